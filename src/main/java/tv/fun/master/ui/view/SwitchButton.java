/*
 * A text view that works as an on/off switch: its left compound drawable and its text follow the
 * checked flag. Both drawables are loaded once in init and sized to the switch dimensions.
 * setChecked swaps the drawable and the text, and toggle flips the state.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import tv.fun.master.R;

public class SwitchButton extends TextView implements Checkable {

	protected int switchWidth = 0;
	protected int switchHeight = 0;
	private Drawable onDrawable;
	private Drawable offDrawable;
	private boolean checked = false;

	public SwitchButton(final Context context) {
		super(context);
		init();
	}

	public SwitchButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public boolean isChecked() {
        return checked;
    }

	private void init() {
		switchWidth = getResources().getDimensionPixelSize(R.dimen.switch_button_width);
		switchHeight = getResources().getDimensionPixelSize(R.dimen.switch_button_height);
		onDrawable = getResources().getDrawable(R.drawable.set_on);
		offDrawable = getResources().getDrawable(R.drawable.set_off);		
		// Bounds are set here because setCompoundDrawables draws drawables at the bounds they
		// already have.
		onDrawable.setBounds(0, 0, switchWidth, switchHeight);
		offDrawable.setBounds(0, 0, switchWidth, switchHeight);
		// Shows the off image and text before any caller sets a state.
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setCompoundDrawables(getSelectDrawable(), null, null, null);
		if (checked) {
			setText(R.string.setting_switch_on);
		} else {
			setText(R.string.setting_switch_off);
		}
	}
	
	private Drawable getSelectDrawable() {
		return checked ? onDrawable : offDrawable;
	}
	
	public void toggle() {
        setChecked(!isChecked());
    }
}
