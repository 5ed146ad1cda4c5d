/*
 * When run, replaces the fragment in the hosting NetworkTestActivity with a new SpeedTestFragment.
 * It does nothing if the NetworkCheckFragment it holds has no activity or has already saved its
 * state.
 */
package tv.fun.master.ui.fragment;

import android.support.v4.app.FragmentActivity;

import tv.fun.master.ui.activity.NetworkTestActivity;

/**
 * Posted one second after the connection check succeeds: moves on to the speed test.
 */
final class ConnectSuccessRunnable implements Runnable
{
	final NetworkCheckFragment	owner;
	
	ConnectSuccessRunnable(NetworkCheckFragment fragment)
	{
		owner = fragment;
	}
	
	@Override
	public final void run()
	{
		// A commit after the state is saved throws, which is why the state check comes before
		// replaceFragment. The cast requires the host to be a NetworkTestActivity.
		FragmentActivity wActivity = owner.getActivity();
		// The runnable is posted without regard to detachment; a detached check moves nowhere, nor
		// does one whose screen has left (saved its state): onResume checks again on return.
		if (wActivity != null && !owner.isStateSaved())
		{
			((NetworkTestActivity) wActivity).replaceFragment(new SpeedTestFragment());
		}
	}
}
