/*
 * Shows the progress of a security scan, with a moving indicator and the app currently being
 * checked. The animator is loaded once, given cosine easing, and is attached to the indicator view
 * by startScan and detached by stopScan. Between those calls, showAppTransition cross-fades the
 * app icon and updates the status text and the "n / total" count. Every method relies on the child
 * views that onFinishInflate looks up, so the layout must be fully inflated before any of them is
 * called.
 */
package tv.fun.master.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.util.AppInfo;

public class SecurityScanView extends FrameLayout {

	/**
	 * Created once per view and reused for every scan; only its target changes.
	 */
	private final Animator scanAnimator;
	private TextView statusView;
	private TextView countView;
	private ImageView appIcon;

	public SecurityScanView(Context context) {
		this(context, null);
	}

	public SecurityScanView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SecurityScanView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scanAnimator = AnimatorInflater.loadAnimator(context, R.animator.security_scan);
		// Set after loading, so it replaces any interpolator declared in the animator resource.
		scanAnimator.setInterpolator(new CosineInterpolator());
	}

	public final void startScan() {
		View indicator = findViewById(R.id.security_scan_indicator);
		// Clears the icon left over from a previous scan before the indicator starts moving.
		appIcon.setImageDrawable(null);
		scanAnimator.setTarget(indicator);
		scanAnimator.start();
	}

	public final void stopScan() {
		scanAnimator.cancel();
		// Dropping the target keeps the cancelled animator from holding a reference to the
		// indicator view.
		scanAnimator.setTarget(null);
	}

	/**
	 * index is zero-based: index=0 and size=12 shows "1 / 12". The icon cross-fades from source to target
	 * over security_scan_duration, both rounded with the same radius.
	 */
	public final void showAppTransition(Drawable source, Drawable target, String label, int index, int size) {
		Resources r = getResources();
		float cornerRadius = r.getDimension(R.dimen.dimen_24);
		TransitionDrawable icon = new TransitionDrawable(new Drawable[] {
				AppInfo.toRounded(source, cornerRadius),
				AppInfo.toRounded(target, cornerRadius)
		});
		appIcon.setImageDrawable(icon);
		// With cross-fade enabled, the source icon fades out while the target fades in, rather
		// than the target being drawn over a still-opaque source.
		icon.setCrossFadeEnabled(true);
		icon.startTransition(r.getInteger(R.integer.security_scan_duration));
		statusView.setText(r.getString(R.string.security_scan_status, label));
		// 9 is only the starting capacity; the buffer grows for longer counts.
		StringBuffer buffer = new StringBuffer(9);
		countView.setText(buffer.append(index + 1).append(" / ").append(size));
		View indicator = findViewById(R.id.security_scan_indicator);
		// Made visible here, so the indicator can appear even if startScan was never called.
		indicator.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		// These fields stay null until inflation finishes, so startScan and showAppTransition fail
		// if called earlier.
		countView = (TextView) findViewById(R.id.security_scan_count);
		appIcon = (ImageView) findViewById(R.id.security_scan_app);
		statusView = (TextView) findViewById(R.id.security_scan_status);
	}
}
