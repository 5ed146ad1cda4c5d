/*
 * A SwitchButton that always shows its text and takes its switch width and height from its own
 * dimension resources. It labels the checked state with the recovery string and the unchecked
 * state with the forbid string.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.fun.master.R;

public class SelfStartSwitchButton extends SwitchButton {

    public SelfStartSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelfStartSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean isTextShown() {
        return true;
    }

    @Override
    protected final void initSize() {
        super.initSize();
        // Runs after super.initSize, so these sizes replace whatever the parent set.
        SelfStartSwitchButton.this.switchWidth = this.getResources().getDimensionPixelSize(R.dimen.selfstart_switch_button_width);
        SelfStartSwitchButton.this.switchHeight = getResources().getDimensionPixelSize(R.dimen.selfstart_switch_button_height);
    }

    @Override
    protected final void updateText() {
        if(this.isChecked()) {
            this.setText(R.string.recovery);
        } else {
            this.setText(R.string.forbid);
        }
    }
}
