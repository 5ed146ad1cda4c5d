/*
 * A SwitchButton for the self-start list: its state drawable sits on the right, its size comes
 * from the selfstart dimensions, and its label reads start or forbid instead of on or off.
 */
package tv.fun.master.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.fun.master.R;

public class SelfStartSwitchButton extends SwitchButton {
    public SelfStartSwitchButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public SelfStartSwitchButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SelfStartSwitchButton(Context context) {
        super(context);
    }

    /**
     * SwitchButton.setChecked reads this to place the on/off drawable on the right.
     */
    @Override
    protected final boolean isDrawableOnRight() {
        return true;
    }

    @Override
    protected final void init() {
        // super.init loads the drawables and sets the initial state before the sizes here are
        // assigned.
        super.init();
        this.switchWidth = getResources().getDimensionPixelSize(R.dimen.selfstart_switch_button_width);
        this.switchHeight = getResources().getDimensionPixelSize(R.dimen.selfstart_switch_button_height);
    }

    @Override
    protected final void updateLabel() {
        // Called by setChecked after every state change, so the label always matches the checked
        // flag.
        if (isChecked()) {
            setText(R.string.start);
        } else {
            setText(R.string.forbid);
        }
    }
}
