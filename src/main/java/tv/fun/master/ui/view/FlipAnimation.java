/*
 * Rotates a view about the vertical axis through a fixed pivot over 500 ms, and passes each
 * interpolated time to an optional progress listener first. The angle runs from 0 to 180 when
 * reversed, or from 360 to 180 otherwise, and drops by 180 past the midpoint, so the view is
 * edge-on at half time and faces front again at the end.
 */
package tv.fun.master.ui.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private Camera camera;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private TransitionProgressListener progressListener;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        this.setDuration(500L);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera exists only once initialize has run, and the Animation framework calls
        // initialize before applying transformations.
        this.camera = new Camera();
    }

    public final void setProgressListener(TransitionProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (this.progressListener != null) {
            this.progressListener.onProgress(interpolatedTime);
        }

        float endAngle;
        float startAngle;
        if (this.reverse) {
            endAngle = 180.0F;
            startAngle = 0.0F;
        } else if (!this.reverse) {
            startAngle = 360.0F;
            endAngle = 180.0F;
        } else {
            endAngle = 0.0F;
            startAngle = 0.0F;
        }

        // Example: reversed at time 0.75 gives 135, then 135 - 180 = -45; forward gives 225, then
        // 45.
        float angle = (endAngle - startAngle) * interpolatedTime + startAngle;
        boolean secondHalf = interpolatedTime > 0.5F;
        if (secondHalf) {
            angle -= 180.0F;
        }

        float zDepth = 0.0F * (0.5F - Math.abs(interpolatedTime - 0.5F));
        Matrix matrix = t.getMatrix();
        this.camera.save();
        this.camera.translate(0.0F, 0.0F, zDepth);
        this.camera.rotateY(angle);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        // Moving the pivot to the origin first and back afterwards makes the camera rotate about
        // (pivotX, pivotY) instead of the top-left corner.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }
}
