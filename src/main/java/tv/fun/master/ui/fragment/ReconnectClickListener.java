/*
 * Handles the reconnect button by having the host NetworkTestActivity replace the screen with a
 * new NetworkCheckFragment, which reruns the whole check.
 */
package tv.fun.master.ui.fragment;

import android.view.View;

import tv.fun.master.ui.activity.NetworkTestActivity;

final class ReconnectClickListener implements View.OnClickListener
{
	final NetworkCheckFragment	owner;
	
	ReconnectClickListener(NetworkCheckFragment fragment)
	{
		owner = fragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		((NetworkTestActivity) owner.getActivity()).replaceFragment(new NetworkCheckFragment());
	}
}
