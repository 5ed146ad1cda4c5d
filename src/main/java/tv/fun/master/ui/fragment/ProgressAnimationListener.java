/*
 * Sequences the two-bar connection animation of a NetworkCheckFragment. Which step runs depends on
 * whether the watched bar is drProgress or riProgress, and the success flag decides whether the
 * chain goes on. When drProgress ends in success mode, an identical animator starts on riProgress
 * with a new listener. The end of that animator shows the connected state and posts the fragment's
 * speedTestRunnable one second later.
 */
package tv.fun.master.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.NetworkUtils;

final class ProgressAnimationListener implements Animator.AnimatorListener
{
	final NetworkCheckFragment	owner;
	final ProgressBar			bar;
	final boolean				success;
	
	ProgressAnimationListener(NetworkCheckFragment owner, ProgressBar bar, boolean success)
	{
		this.owner = owner;
		this.bar = bar;
		this.success = success;
	}
	
	@Override
	public final void onAnimationStart(Animator animation)
	{
		// Identity comparison with the owner's field tells the two bars apart. A riProgress
		// listener does nothing at start.
		if (bar == owner.drProgress)
		{
			if (success)
			{
				owner.resultText.setVisibility(View.VISIBLE);
				// A successful run clears any earlier result text as soon as the first bar starts.
				owner.resultText.setText("");
			}
			owner.deviceImage.setImageResource(R.drawable.progress_circle);
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animator animation)
	{
	}
	
	@Override
	public final void onAnimationEnd(Animator animation)
	{
		if (bar == owner.drProgress)
		{
			owner.routeImage.setImageResource(R.drawable.progress_circle);
			
			if (success)
			{
				// The same timing as the first bar: 600 ms delay, then 1000 ms to fill, so the
				// whole chain takes about 3.2 s.
				ObjectAnimator wProgressAnimator = ObjectAnimator.ofInt(owner.riProgress, "progress", 0, 100);
				wProgressAnimator.setDuration(1000);
				wProgressAnimator.addListener(new ProgressAnimationListener(owner, owner.riProgress, success));
				wProgressAnimator.setStartDelay(600);
				wProgressAnimator.start();
			}
			else
			{
				owner.statusText.setText(R.string.connect_web_fail);
			}
		}
		else
		{
			// Only a riProgress animator reaches this branch, and one is created only in the
			// success branch above, so this is always the connected outcome.
			owner.questionImage.setVisibility(View.INVISIBLE);
			owner.statusText.setText(R.string.connect_success);
			owner.internetImage.setImageResource(R.drawable.progress_circle);
            /** 清除动画 */
			owner.circleImage.clearAnimation();
			owner.circleImage.setVisibility(View.INVISIBLE);
			owner.failView.setVisibility(View.VISIBLE);
			
			owner.resultText.setText(R.string.speed_connect_success);
			owner.resultText.setVisibility(View.VISIBLE);
			
			owner.netTypeText.setText(NetworkUtils.getNetworkTypeName(MasterApplication.getInstance()));
			
			owner.netTypeText.setVisibility(View.VISIBLE);
			// speedTestRunnable runs 1000 ms after the connected state is drawn.
			new Handler().postDelayed(owner.speedTestRunnable, 1000);
		}
	}
	
	@Override
	public final void onAnimationCancel(Animator animation)
	{
	}
}
