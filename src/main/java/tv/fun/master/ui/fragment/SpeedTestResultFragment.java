/*
 * Shows the outcome passed in the arguments Bundle. On success it shows the speed, unit, bandwidth
 * and clarity; on failure it shows the network name and message. onCreate picks the Bundle, and
 * onSaveInstanceState copies it forward so a recreated fragment reads the same keys. onViewCreated
 * switches layouts, buttons and focus on the "success" key. onClick either finishes the activity
 * or retries, choosing the next fragment from the stored success flag, and logs an analytics event
 * either way.
 */
package tv.fun.master.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.R;
import tv.fun.master.b.SpeedUtils;
import tv.fun.master.ui.activity.NetworkTestActivity;

public class SpeedTestResultFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onViewCreated and read by onClick: true makes retry rerun the speed test, false makes
	 * it rerun the network check.
	 */
	private boolean	success;
	/**
	 * 传递过来的参数
	 */
	private Bundle	arguments;
	private Button	retryButton;
	private Button	finishButton;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/** 获取创建此fragment的bundle */
		this.arguments = getArguments();
		
		/**
		 * 如果曾经被系统销毁过，那么重新创建会回调此方法，savedInstanceState就承载着上次销毁时候的值。
		 */
		if (savedInstanceState != null)
		{
			// After recreation the saved state replaces the original arguments. It carries the
			// same keys, which onSaveInstanceState saves into it.
			this.arguments = savedInstanceState;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The guard covers a fragment created without arguments, which then saves nothing extra.
		if (this.arguments != null)
		{
			outState.putAll(this.arguments);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_speedtest_result, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		retryButton = (Button) view.findViewById(R.id.retry_button);
		finishButton = (Button) view.findViewById(R.id.finish_button);
		
		retryButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		View successLayout = view.findViewById(R.id.success_layout);
		View failedLayout = view.findViewById(R.id.failed_layout);
		TextView bandwidthText = (TextView) view.findViewById(R.id.bandwidth_text);
		TextView clarityText = (TextView) view.findViewById(R.id.clearity_text);
		
		// Without arguments no layout is switched and success stays false, so retry opens
		// NetworkCheckFragment.
		if (this.arguments != null)
		{
			// A missing "success" key reads as false, so the failure branch runs.
			if (!this.arguments.getBoolean("success"))
			{
				success = false;
				successLayout.setVisibility(View.INVISIBLE);
				failedLayout.setVisibility(View.VISIBLE);
				// On failure the finish button is removed from layout and focus moves to retry,
				// leaving retry as the only action.
				finishButton.setVisibility(View.GONE);
				retryButton.setVisibility(View.VISIBLE);
				retryButton.setText(R.string.speed_test_retcheck);
				retryButton.requestFocusFromTouch();
				
				TextView speedNetwork = (TextView) view.findViewById(R.id.speed_network);
				TextView speedError = (TextView) view.findViewById(R.id.speed_error);
				speedNetwork.setText(this.arguments.getString("network"));
				speedError.setText(this.arguments.getString("message"));
				bandwidthText.setText(R.string.speed_test_retry_msg);
				clarityText.setText("");
			}
			else
			{
				success = true;
				failedLayout.setVisibility(View.INVISIBLE);
				successLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				finishButton.setVisibility(View.VISIBLE);
				// On success both buttons stay visible, and focus starts on finish.
				finishButton.requestFocusFromTouch();
				
				retryButton.setText(R.string.speed_test_retry);
				TextView speedValue = (TextView) view.findViewById(R.id.speed_value);
				TextView speedUnit = (TextView) view.findViewById(R.id.speed_uint);
				speedValue.setText(this.arguments.getString("speed"));
				speedUnit.setText(this.arguments.getString("unit"));
				
				// speedInt 0 or less gives the zero text, 1 to 20 gives the slow text, and above
				// that the bandwidth string fills speed_equeal_text. For example, 15 shows the
				// slow text, while 21 also sets the clarity text and colour. In the first two
				// cases the clarity view keeps its layout text.
				int speedInt = this.arguments.getInt("speedInt");
				if (speedInt <= 0)
				{
					bandwidthText.setText(getString(R.string.speed_zero_text));
				}
				else if (speedInt <= 20)
				{
					bandwidthText.setText(getString(R.string.speed_slow_text));
				}
				else
				{
					bandwidthText.setText(getString(R.string.speed_equeal_text, this.arguments.getString("bandwidth")));
					clarityText.setText(this.arguments.getString("clearity"));
					String clarityName = this.arguments.getString("clearity");
					// SpeedUtils maps the clarity name to a colour resource id, which getColor
					// resolves.
					clarityText.setTextColor(getResources().getColor(SpeedUtils.getClarityColor(clarityName)));
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		Activity wActivity = getActivity();
		// A click that arrives after detach has no activity to finish or replace into, so it is
		// ignored.
		if (wActivity == null)
		{
			return;
		}
		
		if (v.getId() == R.id.finish_button)
		{
			MobclickAgent.onEvent(wActivity.getApplicationContext(), "clickNetworkTestComplete");
			getActivity().finish();
		}
		else if (v.getId() == R.id.retry_button)
		{
			// The new fragment matches what failed: a failed test goes back to the network check
			// instead of the speed test.
			Fragment wFragment = success ? new SpeedTestFragment() : new NetworkCheckFragment();
			((NetworkTestActivity) wActivity).replaceFragment(wFragment);
			MobclickAgent.onEvent(wActivity.getApplicationContext(), "networkTestRetry");
		}
	}
}
