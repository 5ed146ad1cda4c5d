/*
 * Turns local "network.state.changed" broadcasts into view changes on the owning
 * NetworkCheckFragment, keyed by the integer "network_state" extra. State 2 shows the
 * no-connection failure at once. State 3 animates the device-to-router bar and hands control to
 * ProgressAnimationListener in success mode, which chains the second bar. State 4 animates the
 * same bar in failure mode and shows the failure circle and reconnect button straight away. Any
 * other value, including 0 when the extra is missing, changes nothing.
 */
package tv.fun.master.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.NetworkUtils;

final class NetworkStateReceiver extends BroadcastReceiver
{
	private final NetworkCheckFragment owner;
	
	NetworkStateReceiver(NetworkCheckFragment fragment)
	{
		owner = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if ("network.state.changed".equals(intent.getAction()))
		{
			int state = intent.getIntExtra("network_state", 0);
			switch (state)
			{
				case 2:
				{
					// State 2 starts no bar animation, so deviceImage and routeImage keep their
					// layout images.
					owner.questionImage.setVisibility(View.INVISIBLE);
					owner.circleImage.clearAnimation();
					owner.circleImage.setVisibility(View.INVISIBLE);
					// 网络名字
					owner.netTypeText.setText(NetworkUtils.getNetworkTypeName(MasterApplication.getInstance()));
					owner.netTypeText.setVisibility(View.INVISIBLE);
					
					// 重置
					owner.resultText.setVisibility(View.VISIBLE);
					owner.failView.setVisibility(View.VISIBLE);
					owner.reconnectButton.setVisibility(View.VISIBLE);
					// Focus moves to the reconnect button so key navigation starts on it.
					owner.reconnectButton.requestFocusFromTouch();
					// 文字
					owner.statusText.setText(R.string.reset_all_net);
					owner.resultText.setText(R.string.no_connect);
					break;
				}
				case 3:
				{
					// The bar goes from 0 to 100 over 1000 ms after a 600 ms delay, so it fills
					// 1.6 s after the broadcast. The listener's onAnimationEnd then starts the
					// router-to-internet bar.
					ObjectAnimator wProgressAnimator = ObjectAnimator.ofInt(owner.drProgress, "progress", 0, 100);
					wProgressAnimator.setDuration(1000);
					wProgressAnimator.addListener(new ProgressAnimationListener(owner, owner.drProgress, true));
					wProgressAnimator.setStartDelay(600);
					wProgressAnimator.start();
					break;
				}
				case 4:
				{
					ObjectAnimator wProgressAnimator = ObjectAnimator.ofInt(owner.drProgress, "progress", 0, 100);
					wProgressAnimator.setDuration(1000);
					// With the false flag, the end of this bar sets connect_web_fail instead of
					// starting the second bar. The failure views below appear while the bar is
					// still filling.
					wProgressAnimator.addListener(new ProgressAnimationListener(owner, owner.drProgress, false));
					wProgressAnimator.setStartDelay(600);
					wProgressAnimator.start();
					owner.questionImage.setVisibility(View.INVISIBLE);
					owner.circleImage.clearAnimation();
					owner.circleImage.setVisibility(View.INVISIBLE);
					// 网络名字
					owner.netTypeText.setText(NetworkUtils.getNetworkTypeName(MasterApplication.getInstance()));
					owner.netTypeText.setVisibility(View.INVISIBLE);
					
					// 重置
					owner.resultText.setVisibility(View.VISIBLE);
					owner.failView.setVisibility(View.VISIBLE);
					owner.reconnectButton.setVisibility(View.VISIBLE);
					owner.reconnectButton.requestFocusFromTouch();
					// 文字
					owner.resultText.setText(R.string.speed_connect_failed);
					break;
				}
				default:
					break;
			}
		}
	}
}
