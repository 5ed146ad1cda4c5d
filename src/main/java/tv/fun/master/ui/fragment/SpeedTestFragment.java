/*
 * Runs the live speed-test screen. onViewCreated binds the views, sets ready, starts the circle
 * animation and submits a SpeedTestStarter to the application executor. The starter stores its
 * SpeedMonitor in speedMonitor and feeds a SpeedTestCallback, which reads ready, paused and the
 * view fields and calls updateChart and showFragment. onPause stops the monitor and sets paused,
 * onResume starts a new test only if paused, and onDestroy stops and drops the monitor. The
 * animator callbacks scale the views and set ready when an animation ends.
 */
package tv.fun.master.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.SpeedMonitor;
import tv.fun.master.ui.activity.NetworkTestActivity;
import tv.fun.master.ui.view.LineChartView;
import tv.fun.master.ui.view.ProgressCircle;

public class SpeedTestFragment extends Fragment implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
{
	/**
	 * 等待开始的动画
	 */
	private View				baseImage;
	/**
	 * 网速曲线图
	 */
	private LineChartView		lineChart;
	
	/**
	 * 是否准备好
	 */
	boolean						ready	= false;
	/**
	 * 是否已经暂停
	 */
	boolean						paused	= false;
	SpeedMonitor				speedMonitor;
	ProgressCircle				seekCircle;
	TextView					speedValue;
	TextView					speedUnit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Cleared because a kept instance can create its view again. onViewCreated then starts the
		// test, and onResume, seeing paused false, does not start a second one.
		this.paused = false;
		return inflater.inflate(R.layout.activity_speedtest, container, false);
	}
	
	/**
	 * 为view的初始化请在此方法中进行
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		/** 最开始的动画图 */
		this.baseImage = view.findViewById(R.id.base_img);
		this.baseImage.setVisibility(View.INVISIBLE);
		/** 动画圈 */
		this.seekCircle = (ProgressCircle) view.findViewById(R.id.seek_circle);
		this.seekCircle.setProgressBySpeed(0);
		/** 网速显示 */
		this.speedValue = (TextView) view.findViewById(R.id.speed_value);
		this.speedValue.setVisibility(View.INVISIBLE);
		/** 网速的单位 */
		this.speedUnit = (TextView) view.findViewById(R.id.speed_uint);
		this.speedUnit.setVisibility(View.INVISIBLE);
		/** 线形图 */
		this.lineChart = (LineChartView) view.findViewById(R.id.line_chart_view);
		this.lineChart.setLineAreaCount(29);
		/** 最终将所有view的可见性进行修改 */
		speedValue.setVisibility(View.VISIBLE);
		speedUnit.setVisibility(View.VISIBLE);
		baseImage.setVisibility(View.VISIBLE);
		/** 准备就绪 */
		this.ready = true;
		// ready is set before the test is submitted, so the first reported speed already reaches
		// the text views.
		this.seekCircle.startAnimation();
		/** 进行真正的网络测试的异步加载和执行 */
		MasterApplication.executor.execute(new SpeedTestStarter(this));
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// Animator callbacks can arrive after the fragment is detached, and this guard keeps them
		// from touching views.
		if (!isAdded())
		{
			return;
		}
		// The cast expects an animator that produces Float values, and the same factor scales the
		// circle radius and all three views.
		float value = (Float) animation.getAnimatedValue();
		this.seekCircle.setRadiusFactor(value);
		baseImage.setScaleX(value);
		baseImage.setScaleY(value);
		speedValue.setScaleX(value);
		speedValue.setScaleY(value);
		speedUnit.setScaleX(value);
		speedUnit.setScaleY(value);
	}
	
	@Override
	public void onAnimationStart(Animator animation)
	{
	}
	
	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}
	
	/**
	 * 动画结束后，允许显示测速数值
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (!isAdded())
		{
			return;
		}
		this.ready = true;
		seekCircle.startAnimation();
	}
	
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}
	
	/**
	 * Each reported speed is appended as one more point on the line chart.
	 */
	protected final void updateChart(int pKbps)
	{
		lineChart.addValue(pKbps);
	}
	
	void showFragment(Fragment pFragment)
	{
		// getActivity is null once the fragment is detached, so a result that arrives then is
		// dropped.
		FragmentActivity wActivity = getActivity();
		if (wActivity != null)
		{
			((NetworkTestActivity) wActivity).replaceFragment(pFragment);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Starts again the test that onPause stopped; a first resume finds it started by
		// onViewCreated.
		if (paused)
		{
			paused = false;
			// A new starter creates a new SpeedMonitor, so the test restarts from zero rather than
			// resuming.
			MasterApplication.executor.execute(new SpeedTestStarter(this));
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Once paused, failure results are suppressed by SpeedTestCallback.onFailed, and the test
		// is stopped until onResume, so no result replaces the screen while it is away.
		paused = true;
		// speedMonitor stays null until SpeedTestStarter has run on the executor, so a quick pause
		// can find nothing to stop.
		if (speedMonitor != null)
		{
			speedMonitor.stop();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (speedMonitor != null)
		{
			speedMonitor.stop();
			// Dropping the reference means a later onPause call has nothing to stop.
			speedMonitor = null;
		}
		
	}
}
