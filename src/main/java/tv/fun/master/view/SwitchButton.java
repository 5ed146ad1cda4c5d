/*
 * A TextView that works as a checkable switch: the checked flag picks an on or off drawable, shown
 * as a compound drawable, along with a matching label. Every constructor calls init, which loads
 * both drawables, sizes them from switchWidth and switchHeight and sets the unchecked state.
 * Subclasses change the drawable's side, the sizes and the label by overriding isDrawableOnRight,
 * init and updateLabel.
 */
package tv.fun.master.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import tv.fun.master.R;

public class SwitchButton extends TextView implements Checkable {
    private Drawable onDrawable;
    private Drawable offDrawable;
    private boolean checked = false;
    /**
     * Protected so a subclass init can set them; init uses them for the drawables' bounds.
     */
    protected int switchWidth = 0;
    protected int switchHeight = 0;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SwitchButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * setCompoundDrawables uses each drawable's existing bounds, which init sets before its first
     * call here.
     */
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        Drawable drawable = this.checked ? this.onDrawable : this.offDrawable;
        if (isDrawableOnRight()) {
            setCompoundDrawables(null, null, drawable, null);
        } else {
            setCompoundDrawables(drawable, null, null, null);
        }
        updateLabel();
    }

    public void toggle() {
        // Goes through setChecked, so the drawable and label update too.
        setChecked(!isChecked());
    }

    protected boolean isDrawableOnRight() {
        return false;
    }

    /**
     * Runs from SwitchButton's constructors, before any subclass constructor body, so overrides
     * cannot rely on subclass fields being set.
     */
    protected void init() {
        this.switchWidth = getResources().getDimensionPixelSize(R.dimen.switch_button_width);
        this.switchHeight = getResources().getDimensionPixelSize(R.dimen.switch_button_height);
        this.onDrawable = getResources().getDrawable(R.drawable.set_on);
        this.offDrawable = getResources().getDrawable(R.drawable.set_off);
        // Bounds are set explicitly because setCompoundDrawables does not size the drawables.
        this.onDrawable.setBounds(0, 0, this.switchWidth, this.switchHeight);
        this.offDrawable.setBounds(0, 0, this.switchWidth, this.switchHeight);
        // Called last, once both drawables exist and have bounds, to show the initial off state.
        setChecked(false);
    }

    protected void updateLabel() {
        if (this.checked) {
            setText(R.string.setting_switch_on);
        } else {
            setText(R.string.setting_switch_off);
        }
    }
}
