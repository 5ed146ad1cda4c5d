/*
 * Receives SpeedMonitor reports for a SpeedTestFragment. Each interim speed updates the circle,
 * the value and unit text, and the chart. A final result or a failure is packed into a Bundle for
 * a new SpeedTestResultFragment, which replaces the test screen through showFragment.
 */
package tv.fun.master.ui.fragment;

import android.os.Bundle;

import tv.fun.master.MasterApplication;
import tv.fun.master.b.SpeedCallback;
import tv.fun.master.b.SpeedUtils;
import tv.fun.master.util.NetworkUtils;

final class SpeedTestCallback implements SpeedCallback
{
	final SpeedTestFragment owner;
	
	SpeedTestCallback(SpeedTestFragment fragment)
	{
		owner = fragment;
	}
	
	/**
	 * 测试失败
	 */
	@Override
	public final void onFailed()
	{
		// paused is set in onPause, so a failure reported while the screen is away is dropped
		// instead of opening the result screen.
		if (owner.paused)
		{
			return;
		}
		SpeedTestResultFragment fragment = new SpeedTestResultFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", false);
		MasterApplication instance = MasterApplication.getInstance();
		bundle.putString("network", instance.getString(NetworkUtils.getNetworkTypeName(instance)));
		bundle.putString("message", "网络异常");
		fragment.setArguments(bundle);
		owner.showFragment(fragment);
	}
	
	/**
	 * 网络测速变化
	 *
	 * @param pSpeed 本次测得的网速
	 */
	@Override
	public final void onSpeedChanged(int pSpeed)
	{
		owner.seekCircle.setProgressBySpeed(pSpeed);
		/** 网络测速单位进行转换 */
		String[] formatted = SpeedUtils.formatSpeed(pSpeed);
		// The circle and chart always update, but the text is written only once onViewCreated or
		// onAnimationEnd has set ready.
		if (owner.ready)
		{
			owner.speedValue.setText(formatted[0]);
			owner.speedUnit.setText(formatted[1]);
		}
		owner.updateChart(pSpeed);
	}
	
	@Override
	public final void onSpeedResult(int pSpeed)
	{
		
		// Entries 0 to 3 are stored as speed, unit, bandwidth and clearity. The raw value also
		// goes in as speedInt, which the result fragment compares against 0 and 20.
		String[] formatted = SpeedUtils.formatSpeed(pSpeed);
		SpeedTestResultFragment fragment = new SpeedTestResultFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", true);
		bundle.putString("speed", formatted[0]);
		bundle.putString("unit", formatted[1]);
		bundle.putString("bandwidth", formatted[2]);
		bundle.putString("clearity", formatted[3]);
		bundle.putInt("speedInt", pSpeed);
		fragment.setArguments(bundle);
		owner.showFragment(fragment);
	}
}
