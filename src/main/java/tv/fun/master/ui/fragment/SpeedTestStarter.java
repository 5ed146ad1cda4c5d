/*
 * Runs on the application executor to create a SpeedMonitor, store it where onPause and onDestroy
 * can stop it, and start it with a SpeedTestCallback.
 */
package tv.fun.master.ui.fragment;

import tv.fun.master.b.SpeedMonitor;

final class SpeedTestStarter implements Runnable
{
	final SpeedTestFragment owner;
	
	SpeedTestStarter(SpeedTestFragment fragment)
	{
		owner = fragment;
	}
	
	@Override
	public final void run()
	{
		SpeedMonitor wSpeedMonitor = new SpeedMonitor();
		/** 将实例保存起来 */
		owner.speedMonitor = wSpeedMonitor;
		wSpeedMonitor.start(new SpeedTestCallback(owner));
	}
}
