/*
 * Holds the colors and positions, gradient type and direction, shape, solid color, stroke,
 * corners, padding and size that ShimmerDrawable draws from. It also serves as that drawable's
 * ConstantState, so newDrawable returns a drawable bound to this same object. The copy constructor
 * gives a mutating drawable a private copy, cloning the arrays and the padding rect so its edits
 * don't reach drawables that still share the original.
 */
package tv.fun.master.ui.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class RoundedGradientState extends Drawable.ConstantState {
    public int[] colors;
    private float centerXRatio = 0.5F;
    private float centerYRatio = 0.5F;
    /**
     * -1 means no stroke; ShimmerDrawable.applyState builds a stroke paint only when this is 0 or
     * more.
     */
    public int strokeWidth = -1;
    public float cornerRadius;
    public float[] cornerRadii;
    /**
     * ShimmerDrawable draws only shape 0; any other value draws nothing.
     */
    public int shapeType = 0;
    /**
     * Only type 0 makes ShimmerDrawable set a linear gradient shader.
     */
    public int gradientType = 0;
    private float gradientRatio = 0.5F;
    public Rect paddingRect;
    public int changingConfigurations;
    public int solidColor;
    public int intrinsicWidth = -1;
    public int intrinsicHeight = -1;
    public float sizeRatioX;
    public float sizeRatioY;
    public int extraWidth;
    public int extraHeight;
    public GradientDirection orientation;
    public float[] positions;
    public int strokeColor;
    public float dashOn;
    public float dashOff;
    public boolean hasSolidColor;
    private boolean hasDither;
    private boolean hasAlphaLayer;

    RoundedGradientState() {
        this.orientation = GradientDirection.TOP_BOTTOM;
    }

    /**
     * Null arrays and a null padding rect stay null, non-null ones are cloned, and the enum
     * orientation is shared.
     */
    public RoundedGradientState(RoundedGradientState state) {
        this.changingConfigurations = state.changingConfigurations;
        this.shapeType = state.shapeType;
        this.gradientType = state.gradientType;
        this.orientation = state.orientation;
        if (state.colors != null) {
            this.colors = state.colors.clone();
        }

        if (state.positions != null) {
            this.positions = state.positions.clone();
        }

        this.hasSolidColor = state.hasSolidColor;
        this.solidColor = state.solidColor;
        this.strokeWidth = state.strokeWidth;
        this.strokeColor = state.strokeColor;
        this.dashOn = state.dashOn;
        this.dashOff = state.dashOff;
        this.cornerRadius = state.cornerRadius;
        if (state.cornerRadii != null) {
            this.cornerRadii = state.cornerRadii.clone();
        }

        if (state.paddingRect != null) {
            this.paddingRect = new Rect(state.paddingRect);
        }

        this.intrinsicWidth = state.intrinsicWidth;
        this.intrinsicHeight = state.intrinsicHeight;
        this.sizeRatioX = state.sizeRatioX;
        this.sizeRatioY = state.sizeRatioY;
        this.extraWidth = state.extraWidth;
        this.extraHeight = state.extraHeight;
        this.centerXRatio = state.centerXRatio;
        this.centerYRatio = state.centerYRatio;
        this.gradientRatio = state.gradientRatio;
        this.hasAlphaLayer = state.hasAlphaLayer;
        this.hasDither = state.hasDither;
    }

    /**
     * Keeps the caller's colors array itself, so later edits to that array show up here.
     */
    RoundedGradientState(GradientDirection orientation, int[] colors) {
        this.orientation = orientation;
        this.colors = colors;
    }

    @Override
    public final Drawable newDrawable() {
        // Resources are ignored, and each new drawable shares this state until it mutates.
        return new ShimmerDrawable(this);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        return new ShimmerDrawable(this);
    }

    @Override
    public final int getChangingConfigurations() {
        return this.changingConfigurations;
    }

    public final void resetShape() {
        this.shapeType = 0;
    }

    public final void setStrokeColor(int color) {
        // Always gives a solid stroke 2 wide, because both dash lengths are cleared.
        this.strokeWidth = 2;
        this.strokeColor = color;
        this.dashOn = 0.0F;
        this.dashOff = 0.0F;
    }

    public final void setCornerRadius(float radius) {
        // Negative radii clamp to 0, and clearing cornerRadii makes ShimmerDrawable use this
        // single radius.
        if (radius < 0.0F) {
            radius = 0.0F;
        }

        this.cornerRadius = radius;
        this.cornerRadii = null;
    }
}
