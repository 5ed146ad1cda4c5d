/*
 * Drives the network-check screen. onCreateView inflates the layout, starts the rotating circle,
 * wires the reconnect button and registers a NetworkStateReceiver with the local broadcast manager
 * for "network.state.changed". onResume then asks NetworkMonitor to check the network. The
 * receiver, and the ProgressAnimationListener objects it creates, read and write the
 * package-private view fields directly. Registration therefore happens only after every field has
 * been looked up. The receiver is unregistered in onDestroyView, and a reconnect swaps in a new
 * instance instead of resetting these views.
 */
package tv.fun.master.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.b.NetworkMonitor;

public final class NetworkCheckFragment extends Fragment
{
	/** 网络状态显示 */
	ImageView	circleImage;
	TextView	statusText;
	TextView	resultText;
	TextView	netTypeText;
	
	/** 网络连接流程显示 */
	ProgressBar	drProgress;
	ProgressBar	riProgress;
	ImageView	deviceImage;
	ImageView	routeImage;
	ImageView	internetImage;
	/** 问号 */
	ImageView	questionImage;
	
	/** 结果圈与重新检测按钮 */
	View		failView;
	Button		reconnectButton;
	
	/** 网络状态广播接收 */
	private BroadcastReceiver	networkReceiver;
	
	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View fragView = pInflater.inflate(R.layout.fragment_network_check, null);
		
		statusText = (TextView) fragView.findViewById(R.id.tv_netchecktest);
		resultText = (TextView) fragView.findViewById(R.id.result);
		
		/** 加载动画资源 */
		circleImage = (ImageView) fragView.findViewById(R.id.tv_netcheck_circle);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.net_check_circle);
		animation.setInterpolator(new LinearInterpolator()); // 设置匀速运动
		circleImage.startAnimation(animation);
		
		drProgress = (ProgressBar) fragView.findViewById(R.id.dr_progress);
		riProgress = (ProgressBar) fragView.findViewById(R.id.ri_progress);
		deviceImage = (ImageView) fragView.findViewById(R.id.img_device);
		routeImage = (ImageView) fragView.findViewById(R.id.img_route);
		internetImage = (ImageView) fragView.findViewById(R.id.img_internet);
		questionImage = (ImageView) fragView.findViewById(R.id.iv_netcheck_question_mark);
		
		failView = fragView.findViewById(R.id.tv_faile_circle);
		netTypeText = (TextView) fragView.findViewById(R.id.net_type);
		reconnectButton = (Button) fragView.findViewById(R.id.button_reconnect);
		reconnectButton.setOnClickListener(new ReconnectClickListener(this));
		
		// The null check keeps one registration per view lifetime. Because onDestroyView clears
		// the field, a view created again registers a new receiver.
		if (networkReceiver == null)
		{
			networkReceiver = new NetworkStateReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("network.state.changed");
			// The application context gives the process-wide LocalBroadcastManager, and
			// onDestroyView uses the same context so the unregister reaches the same manager.
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(networkReceiver, intentFilter);
		}
		
		return fragView;
	}
	
	/** 开始检测网络 */
	@Override
	public void onResume()
	{
		super.onResume();
		// The check runs on every resume, so returning to the screen starts it again. Its outcome
		// reaches the views only through the registered receiver.
		NetworkMonitor.INSTANCE.checkNetwork();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (this.networkReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(networkReceiver);
			// Clearing the field lets the next onCreateView register again, and it keeps a second
			// onDestroyView from unregistering twice.
			this.networkReceiver = null;
		}
	}
	
	/**
	 * ProgressAnimationListener posts this one second after the second progress bar finishes in
	 * success mode.
	 */
	Runnable	speedTestRunnable	= new ConnectSuccessRunnable(this);
}
