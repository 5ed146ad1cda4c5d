/*
 * Shows one risky app as a focusable row with an uninstall button and a whitelist toggle. bind
 * stores the AppInfo as the view's tag and fills in the icon, the colour-coded risk level, the
 * title and the description. Both buttons send their clicks to onClick, which passes the pressed
 * view and the tagged AppInfo to the listener given to bind. While the row is attached, a global
 * focus listener watches for focus entering or leaving its direct children and then scales the row
 * and swaps its background. onFinishInflate must run before bind, because bind writes to
 * descriptionView.
 */
package tv.fun.master.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.master.R;
import tv.fun.master.util.AppInfo;
import tv.fun.master.util.ViewUtil;

public class SecurityUnhealthItem extends LinearLayout
		implements View.OnClickListener, ViewTreeObserver.OnGlobalFocusChangeListener {

	/**
	 * Both backgrounds are loaded once in the constructor and swapped by applyFocus instead of
	 * being decoded on every focus change.
	 */
	private final Drawable normalBackground;
	private final Drawable focusedBackground;

	/**
	 * Set in onFinishInflate; applyFocus also uses it to turn the description's marquee on and
	 * off.
	 */
	TextView descriptionView;
	/**
	 * Stays null until bind runs, so a button click before bind would fail in onClick.
	 */
	private SecurityItemListener listener;

	public SecurityUnhealthItem(Context context) {
		this(context, null);
	}

	public SecurityUnhealthItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SecurityUnhealthItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources r = context.getResources();
		normalBackground = r.getDrawable(
				R.drawable.security_unhealth_item_bg_normal);
		focusedBackground = r.getDrawable(
				R.drawable.security_unhealth_item_bg_focused);
	}

	public final void bind(AppInfo appInfo, SecurityItemListener listener) {
		this.listener = listener;
		Resources r = getResources();
		float iconRadius = r.getDimension(R.dimen.dimen_108) / 2;
		// The tag is what onClick later passes to the listener and what SecurityUnhealthView reads
		// to match rows to packages.
		setTag(appInfo);
		ImageView icon = (ImageView) findViewById(R.id.unhealth_icon);
		icon.setImageDrawable(AppInfo.toRounded(appInfo.icon, iconRadius));
		// riskLevel defaults to 1 when missing. Level 5 maps to high (orange), 3 or 4 to normal
		// (yellow), and every other value, including 0, 2 or 6, to low (green). For example, level
		// 4 gives the yellow normal string formatted with 4.
		int resId, color, level = appInfo.json.optInt("riskLevel", 1);
		TextView levelView = (TextView) findViewById(R.id.unhealth_level);
		switch (level) {
			default:
				color = 0xFF73E175;
				resId = R.string.security_risk_level_low;
				break;
			case 5:
				color = 0xFFFF6101;
				resId = R.string.security_risk_level_high;
				break;
			case 3:
			case 4:
				color = 0xFFFFC000;
				resId = R.string.security_risk_level_normal;
				break;
		}
		levelView.setTextColor(color);
		levelView.setText(r.getString(resId, level));
		TextView titleView = (TextView) findViewById(R.id.unhealth_title);
		titleView.setText(appInfo.label);
		// optString yields an empty string when the key is absent, so a missing description leaves
		// the text blank rather than throwing.
		descriptionView.setText(appInfo.json.optString("riskDescription"));
	}

	/**
	 * The button then offers the opposite action: once whitelisted it reads "remove", and the
	 * toast confirms the change just made.
	 */
	public final void setWhitelisted(boolean whitelisted) {
		TextView whitelistButton = (TextView) findViewById(R.id.unhealth_add_whitelist);
		if (whitelisted) {
			whitelistButton.setText(R.string.security_remove_white_list);
			whitelistButton.setBackgroundResource(R.drawable.security_unhealth_item_removal_button_bg);
			Toast.makeText(getContext(), R.string.security_add_white_list_toast, Toast.LENGTH_LONG).show();
		} else {
			whitelistButton.setText(R.string.security_add_white_list);
			whitelistButton.setBackgroundResource(R.drawable.security_unhealth_item_button_bg);
			Toast.makeText(getContext(), R.string.security_remove_white_list_toast, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		// indexOfChild returns -1 for null and for any view that is not a direct child, so focus
		// on a deeper descendant counts as outside the row.
		int oldIdx = indexOfChild(oldFocus);
		int newIdx = indexOfChild(newFocus);
		// Only entering or leaving the row triggers a change; moving focus between the two buttons
		// leaves the row scaled up.
		if (oldIdx == -1 && newIdx != -1) {
			applyFocus(true);
		} else if (oldIdx != -1 && newIdx == -1) {
			applyFocus(false);
		}
	}

	@Override
	public void onClick(View view) {
		// The view is passed along so the listener can tell the uninstall button from the
		// whitelist button.
		listener.onItemAction(view, (AppInfo) getTag());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached, and removed on detach, so a row taken out of the
		// container stops receiving focus events.
		getViewTreeObserver().addOnGlobalFocusChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
	}

	@Override
	protected void onFinishInflate() {
		findViewById(R.id.unhealth_uninstall).setOnClickListener(this);
		findViewById(R.id.unhealth_add_whitelist).setOnClickListener(this);
		descriptionView = (TextView) findViewById(R.id.unhealth_description);
	}

	/**
	 * The background switches at once, while the scale, 1.08 focused and 1.0 otherwise, animates
	 * over 200 ms.
	 */
	private void applyFocus(boolean focus) {
		float scale;
		if (focus) {
			scale = 1.08F;
			setBackgroundDrawable(focusedBackground);
		} else {
			scale = 1.0F;
			setBackgroundDrawable(normalBackground);
		}
		ViewUtil.setMarquee(descriptionView, focus);
		animate().scaleX(scale).scaleY(scale).setDuration(200).start();
	}
}
