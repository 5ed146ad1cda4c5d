/*
 * Draws a plain or rounded rectangle, filled with a solid color or a linear gradient and
 * optionally outlined by a stroke, all configured through a RoundedGradientState. Setters update
 * the state and mark flags; draw then rebuilds the stroke inset and shader when boundsDirty is
 * set, and the per-corner path when pathDirty is set. The drawable's alpha and color filter go
 * either through one offscreen layer or onto the paints, whose alphas are restored afterwards. The
 * state is shared with sibling drawables until mutate copies it.
 */
package tv.fun.master.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ShimmerDrawable extends Drawable {
    /**
     * Taken from the state by applyState; when it is null, getPadding falls back to the Drawable
     * default.
     */
    private Rect paddingRect;
    /**
     * Null while the state's stroke width is negative, until setStrokeColor creates it; draw
     * touches it only when it is non-null, because a missing paint leaves the stroke alpha at 0.
     */
    private Paint strokePaint;
    private Paint layerPaint;
    private boolean dither;
    private boolean mutated;
    /**
     * Set by corner, shape, bounds and level changes; draw rebuilds the per-corner path only while
     * this is set.
     */
    private boolean pathDirty;
    private ColorFilter colorFilter;
    private float gradientX0;
    private float gradientY0;
    private float gradientX1;
    private float gradientY1;
    private final Paint fillPaint;
    /**
     * Drawable-wide alpha from 0 to 255, starting at 255, combined with each paint's own alpha by
     * scaleAlpha.
     */
    private int alpha;
    private RoundedGradientState state;
    private final Path path;
    private final RectF bounds;
    private boolean boundsDirty;

    /**
     * The new drawable shares the given state object, not a copy.
     */
    ShimmerDrawable(RoundedGradientState state) {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.alpha = 255;
        this.path = new Path();
        this.bounds = new RectF();
        this.pathDirty = true;
        this.state = state;
        // Must run after the state is stored, because it copies the state's padding, solid color
        // and stroke onto this drawable's paints.
        this.applyState(state);
        this.boundsDirty = true;
    }

    public ShimmerDrawable() {
        this(new RoundedGradientState(GradientDirection.TOP_BOTTOM, null));
    }

    public ShimmerDrawable(GradientDirection orientation, int[] colors) {
        this(new RoundedGradientState(orientation, colors));
    }

    public final void setCornerRadius(float radius) {
        this.state.setCornerRadius(radius);
        this.pathDirty = true;
        this.invalidateSelf();
    }

    public final void setStrokeColor(int color) {
        this.state.setStrokeColor(color);
        // The paint is updated directly to match the solid stroke 2 wide that the state now holds;
        // the stroke inset is recomputed only after the next bounds or level change.
        if (this.strokePaint == null) {
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokePaint.setStyle(Paint.Style.STROKE);
        }

        this.strokePaint.setStrokeWidth(2.0F);
        this.strokePaint.setColor(color);
        this.strokePaint.setPathEffect(null);
        this.invalidateSelf();
    }

    public final void resetShape() {
        this.pathDirty = true;
        this.state.resetShape();
        this.invalidateSelf();
    }

    /**
     * Adding alpha >> 7 turns 255 into 256, so >> 8 leaves a full paint alpha unchanged; for
     * example, drawable 128 with paint 255 gives 129 * 255 >> 8 = 128.
     */
    private int scaleAlpha(int alpha) {
        return (this.alpha + (this.alpha >> 7)) * alpha >> 8;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.boundsDirty) {
            this.boundsDirty = false;
            Rect bounds = this.getBounds();
            float strokeWidth = 0.0F;
            if (this.strokePaint != null) {
                strokeWidth = this.strokePaint.getStrokeWidth() * 0.5F;
            }

            RoundedGradientState state = this.state;
            // Insets by half the stroke width so a stroke centred on the edge stays inside the
            // bounds; for example, stroke 2 on 0..100 draws on 1..99.
            this.bounds.set(bounds.left + strokeWidth, bounds.top + strokeWidth, bounds.right - strokeWidth, bounds.bottom - strokeWidth);
            int[] colors = state.colors;
            if (colors != null) {
                // Only type 0 sets a shader, a clamped LinearGradient between the stored
                // endpoints; null positions spread the colors evenly.
                switch (state.gradientType) {
                    case 0:
                        this.fillPaint.setShader(new LinearGradient(this.gradientX0, this.gradientY0, this.gradientX1, this.gradientY1, colors, state.positions, Shader.TileMode.CLAMP));
                }
            }
        }

        boolean shouldDraw = true;
        // Empty inset bounds skip all drawing; for example, bounds 2 wide with a stroke of 2 inset
        // to zero width.
        if (this.bounds.isEmpty()) {
            shouldDraw = false;
        }

        if (shouldDraw) {
            int prevFillAlpha = this.fillPaint.getAlpha();
            int prevStrokeAlpha = 0;
            if (this.strokePaint != null) {
                prevStrokeAlpha = this.strokePaint.getAlpha();
            }

            int fillAlpha = this.scaleAlpha(prevFillAlpha);
            int strokeAlpha = this.scaleAlpha(prevStrokeAlpha);
            boolean shouldDrawStroke = strokeAlpha > 0 && this.strokePaint.getStrokeWidth() > 0.0F;
            boolean shouldDrawFill = fillAlpha > 0;
            RoundedGradientState state = this.state;
            // A layer lets the fill and the translucent stroke be composited first, with alpha and
            // filter applied once, so their overlap isn't blended twice.
            boolean useLayer = shouldDrawStroke && shouldDrawFill && state.shapeType != 2 && strokeAlpha < 255 && (this.alpha < 255 || this.colorFilter != null);
            if (useLayer) {
                if (this.layerPaint == null) {
                    this.layerPaint = new Paint();
                }

                this.layerPaint.setDither(this.dither);
                this.layerPaint.setAlpha(this.alpha);
                this.layerPaint.setColorFilter(this.colorFilter);
                float rad = this.strokePaint.getStrokeWidth();
                // The layer reaches a full stroke width past the inset bounds, so the stroke's
                // outer half isn't clipped; the paints drop their filters because the layer paint
                // applies it.
                canvas.saveLayer(this.bounds.left - rad, this.bounds.top - rad, this.bounds.right + rad, this.bounds.bottom + rad, this.layerPaint, 4);
                this.fillPaint.setColorFilter(null);
                this.strokePaint.setColorFilter(null);
            } else {
                this.fillPaint.setAlpha(fillAlpha);
                this.fillPaint.setDither(this.dither);
                this.fillPaint.setColorFilter(this.colorFilter);
                if (shouldDrawStroke) {
                    this.strokePaint.setAlpha(strokeAlpha);
                    this.strokePaint.setDither(this.dither);
                    this.strokePaint.setColorFilter(this.colorFilter);
                }
            }

            switch (state.shapeType) {
                case 0:
                    // Per-corner radii are drawn from the cached path, which is rebuilt when
                    // pathDirty is set, and every bounds or level change also sets it.
                    if (state.cornerRadii != null) {
                        if (this.pathDirty || this.boundsDirty) {
                            this.path.reset();
                            this.path.addRoundRect(this.bounds, state.cornerRadii, Path.Direction.CW);
                            this.boundsDirty = false;
                            this.pathDirty = false;
                        }

                        canvas.drawPath(this.path, this.fillPaint);
                        if (shouldDrawStroke) {
                            canvas.drawPath(this.path, this.strokePaint);
                        }
                    } else if (state.cornerRadius > 0.0F) {
                        float cornerRadius = state.cornerRadius;
                        // The radius is capped at half the shorter side; for example, radius 40 on
                        // a 60 by 30 rect becomes 15.
                        float r = Math.min(this.bounds.width(), this.bounds.height()) * 0.5F;
                        if (cornerRadius > r) {
                            cornerRadius = r;
                        }

                        canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, this.fillPaint);
                        if (shouldDrawStroke) {
                            canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, this.strokePaint);
                        }
                    } else {
                        canvas.drawRect(this.bounds, this.fillPaint);
                        if (shouldDrawStroke) {
                            canvas.drawRect(this.bounds, this.strokePaint);
                        }
                    }
                    break;
                default:
                    break;
            }

            if (useLayer) {
                canvas.restore();
            } else {
                // Restoring the unscaled alphas keeps scaleAlpha from compounding across frames;
                // for example, drawable alpha 128 would otherwise halve the fill alpha on every
                // draw.
                this.fillPaint.setAlpha(prevFillAlpha);
                if (shouldDrawStroke) {
                    this.strokePaint.setAlpha(prevStrokeAlpha);
                }
            }
        }
    }

    @Override
    public final int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.state.changingConfigurations;
    }

    @Override
    public final void setAlpha(int alpha) {
        if (alpha != this.alpha) {
            this.alpha = alpha;
            this.invalidateSelf();
        }
    }

    @Override
    public final void setDither(boolean dither) {
        if (dither != this.dither) {
            this.dither = dither;
            this.invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (cf != this.colorFilter) {
            this.colorFilter = cf;
            this.invalidateSelf();
        }
    }

    @Override
    public final int getOpacity() {
        // Reported whatever the colors are.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.pathDirty = true;
        this.boundsDirty = true;
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // Any level change rebuilds the shader and path on the next draw, and returns true to
        // report the change.
        super.onLevelChange(level);
        this.boundsDirty = true;
        this.pathDirty = true;
        this.invalidateSelf();
        return true;
    }

    /**
     * Stores the array uncopied in a state that other drawables may share unless mutate has run;
     * the shader picks it up only after boundsDirty is next set.
     */
    public final void setGradientPositions(float[] positions) {
        if (this.state != null) {
            this.state.positions = positions;
        }

    }

    /**
     * y0 is fixed at 0, and like positions, new endpoints reach the shader only after the next
     * bounds or level change.
     */
    public final void setGradientEndpoints(float x0, float x1, float y1) {
        this.gradientX0 = x0;
        this.gradientY0 = 0.0F;
        this.gradientX1 = x1;
        this.gradientY1 = y1;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.state.intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.state.intrinsicHeight;
    }

    @Override
    public final boolean getPadding(Rect padding) {
        boolean result;
        if (this.paddingRect != null) {
            padding.set(this.paddingRect);
            result = true;
        } else {
            result = super.getPadding(padding);
        }

        return result;
    }

    @Override
    public final ConstantState getConstantState() {
        // Writes the combined changing configurations into the shared state before returning it,
        // so drawables made from it report them too.
        this.state.changingConfigurations = this.getChangingConfigurations();
        return this.state;
    }

    @Override
    public final Drawable mutate() {
        // Copies the state only on the first call and only if the superclass returns this
        // drawable, then rebuilds the paints from the copy.
        if (!this.mutated && super.mutate() == this) {
            this.state = new RoundedGradientState(this.state);
            this.applyState(this.state);
            this.mutated = true;
        }

        return this;
    }

    private void applyState(RoundedGradientState state) {
        if (state.hasSolidColor) {
            this.fillPaint.setColor(state.solidColor);
        }

        this.paddingRect = state.paddingRect;
        if (state.strokeWidth >= 0) {
            // A new stroke paint replaces any earlier one, and a nonzero dashOn adds a dash
            // pattern of dashOn drawn and dashOff skipped.
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(state.strokeWidth);
            this.strokePaint.setColor(state.strokeColor);
            if (state.dashOn != 0.0F) {
                this.strokePaint.setPathEffect(new DashPathEffect(new float[]{state.dashOn, state.dashOff}, 0.0F));
            }
        }
    }
}
