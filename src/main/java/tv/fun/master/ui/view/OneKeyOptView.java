/*
 * An animated dial that plays a clearing sequence over the arcs drawn by DialView: a planet with a
 * tail, wind streaks inside a circular clip, and a cloud. stage tracks the sequence. It is 1 while
 * idle, startClearAnimation moves it to 2, runFadeOut moves it to 3, and resetStage returns it to
 * 1. Bitmaps and geometry are loaded in the background by AnimAssetLoader after each size change.
 * Most animators are created on first use and reused by later runs. The looping pulse and wind
 * animators are the exception: cancelLoopAnimators discards them.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import java.util.Random;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.BitmapScaler;

public class OneKeyOptView extends DialView {

	/**
	 * Each entry point checks this value, so a step of the sequence cannot start twice or out of
	 * order.
	 */
	int stage = 1;
	private ValueAnimator planetOutAnimator;
	private ValueAnimator cloudOutAnimator;
	private ValueAnimator cloudFadeAnimator;
	boolean fadeOutReady = false;
	boolean fadeOutPending = false;
	private ValueAnimator planetInAnimator;
	private ValueAnimator alphaInAnimator;
	int planetAlpha;
	Bitmap planetBitmap;
	Rect planetSrc;
	Rect planetDst;
	ValueAnimator pulseAnimator;
	ValueAnimator[] windAnimators;
	Paint paint;
	Path clipPath;
	Rect windSrc;
	Rect windDst;
	Bitmap windBitmap;
	Rect tailRect;
	Rect tailSrc;
	Rect tailDst;
	Bitmap tailBitmap;
	Bitmap cloudBitmap;
	int cloudX;
	int cloudStartY;
	int cloudY;
	int cloudAlpha;
	Point[] windPoints;
	ClearAnimationListener clearListener;

	// Decodes and scales the animation bitmaps, then prepares the clip circle and the wind points
	static void loadAnimAssets(final OneKeyOptView view) {
		final Resources resources = view.getResources();
		final Bitmap planet = BitmapFactory.decodeResource(resources, R.drawable.home_clear_anim_planet);
		// Each bitmap is scaled by target size over actual size. The planet and cloud are matched
		// to a width, the tail and wind to a height.
		final Bitmap scaledPlanet = BitmapScaler.scale(planet,
				resources.getDimension(R.dimen.home_clear_anim_planet_width) / planet.getWidth());
		view.planetSrc = new Rect(0, 0, scaledPlanet.getWidth(), scaledPlanet.getHeight());
		view.planetDst = new Rect(view.planetSrc);
		view.planetDst.offsetTo(resources.getDimensionPixelOffset(R.dimen.dimen_75), 0);
		view.planetBitmap = scaledPlanet;
		final Bitmap tail = BitmapFactory.decodeResource(resources, R.drawable.home_clear_anim_planet_tail);
		final Bitmap scaledTail = BitmapScaler.scale(tail,
				resources.getDimension(R.dimen.home_clear_anim_tail_height) / tail.getHeight());
		view.tailSrc = new Rect(0, 0, scaledTail.getWidth(), scaledTail.getHeight());
		view.tailRect = new Rect(view.tailSrc);
		view.tailRect.offset(resources.getDimensionPixelOffset(R.dimen.dimen_146), 0);
		view.tailBitmap = scaledTail;
		final Bitmap wind = BitmapFactory.decodeResource(resources, R.drawable.home_clear_anim_wind);
		final Bitmap scaledWind = BitmapScaler.scale(wind,
				resources.getDimension(R.dimen.home_clear_anim_wind_height) / wind.getHeight());
		view.windSrc = new Rect(0, 0, scaledWind.getWidth(), scaledWind.getHeight());
		view.windDst = new Rect(view.windSrc);
		view.windBitmap = scaledWind;
		final Bitmap cloud = BitmapFactory.decodeResource(resources, R.drawable.home_clear_anim_cloud);
		view.cloudBitmap = BitmapScaler.scale(cloud,
				resources.getDimension(R.dimen.home_clear_anim_cloud_width) / cloud.getWidth());
		view.cloudX = resources.getDimensionPixelOffset(R.dimen.dimen_87);
		view.cloudStartY = resources.getDimensionPixelOffset(R.dimen.dimen_220);
		// The clip radius comes from DialView's fields, which its onSizeChanged has updated before
		// this load is queued. A width of 300, inset 20 and stroke 5 give (300 - 20 - 20) / 2 =
		// 130, centred in the view.
		final float radius = (view.viewWidth - view.inset - view.strokeWidth * 4.0F) / 2.0F;
		final int centerX = view.viewWidth / 2;
		final int centerY = view.viewHeight / 2;
		view.clipPath = new Path();
		view.clipPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
		view.windPoints = generateWindPoints((int) (centerX - radius), (int) (radius + centerX));
		view.paint = new Paint();
		view.paint.setFilterBitmap(true);
	}

	/**
	 * Returns the sequence to idle so startClearAnimation can run again, and returns the new
	 * value, 1.
	 */
	static int resetStage(final OneKeyOptView view) {
		view.stage = 1;
		return 1;
	}

	/**
	 * Cancels and drops the endless pulse and wind animators. The next startClearAnimation then
	 * rebuilds them with new random delays and the current view height.
	 */
	static void cancelLoopAnimators(final OneKeyOptView view) {
		if (view.pulseAnimator != null) {
			view.pulseAnimator.cancel();
			view.pulseAnimator = null;
		}
		if (view.windAnimators != null) {
			final int length = view.windAnimators.length;
			for (int i = 0; i < length; i++) {
				view.windAnimators[i].cancel();
			}
			view.windAnimators = null;
		}
	}

	public OneKeyOptView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public OneKeyOptView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Assets are reloaded in the background on every size change, replacing the bitmaps, paths
		// and wind points; the loader holds the view's lock, so onDraw, startClearAnimation and
		// runFadeOut wait for a load that is running.
		MasterApplication.executor.execute(new AnimAssetLoader(this));
	}

	protected synchronized void onDraw(final Canvas canvas) {
		super.drawArcs(canvas);
		// In state 1 the view redraws every frame. Only state 2 goes on to draw the overlay, and
		// then only after startClearAnimation has moved stage past 1.
		switch (state) {
		default:
			return;
		case 1:
			invalidate();
			return;
		case 2:
		}
		if (stage == 1) {
			return;
		}
		canvas.save();
		canvas.clipPath(clipPath);
		// Streaks get more opaque the lower they are: alpha is 255 * y / viewHeight, so y 150 in a
		// 300 pixel view gives 127.
		for (int i = 0; i < windPoints.length; i++) {
			final Point point = windPoints[i];
			windDst.offsetTo(point.x, point.y);
			paint.setAlpha(255 * point.y / viewHeight);
			canvas.drawBitmap(windBitmap, windSrc, windDst, paint);
		}
		// Only the vertical position of tailDst follows tailRect; its left edge is kept.
		tailDst.offsetTo(tailDst.left, tailRect.top);
		canvas.drawBitmap(tailBitmap, tailSrc, tailDst, null);
		paint.setAlpha(planetAlpha);
		canvas.drawBitmap(planetBitmap, planetSrc, planetDst, paint);
		// The clip is restored before the cloud is drawn, so the cloud may extend outside the
		// circle.
		canvas.restore();
		paint.setAlpha(cloudAlpha);
		canvas.drawBitmap(cloudBitmap, cloudX, cloudY, paint);
		// Requests another frame, so the overlay keeps redrawing while state is 2 and stage is
		// past 1.
		invalidate();
	}

	/**
	 * Splits [left, right] into six slots and puts one point at a random x in each, with y 0. The
	 * +1 keeps slotWidth at least 1, since nextInt needs a positive bound. For example, left 20
	 * and right 280 give slots 44 wide, so point 0 lands in 20..63 and point 5 in 240..283.
	 */
	private static Point[] generateWindPoints(final int left, final int right) {
		final int count = 6;
		final int slotWidth = (right - left) / count + 1;
		final Point[] points = new Point[count];
		final Random random = new Random();
		for (int k = 0; k < count; k++) {
			final int slotEnd = left + slotWidth * (k + 1);
			final Point point = new Point();
			point.x = ((slotEnd - slotWidth) + random.nextInt(slotWidth));
			points[k] = point;
		}
		return points;
	}

	/**
	 * Runs only from stage 1 and expects the assets to be loaded already, since planetBitmap and
	 * windPoints are used directly. It starts all animators together, resets the cloud, and
	 * notifies the listener. state is set to 2 last, which lets onDraw begin drawing the overlay.
	 */
	public final synchronized void startClearAnimation() {
		if (stage != 1) {
			return;
		}
		stage = 2;
		// Devices at API 16 and below use a software layer for this drawing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		final Resources resources = getResources();
		// The planet animator's start and end come from viewHeight and the bitmap height at the
		// time it is first created. Later runs reuse those values.
		if (planetInAnimator == null) {
			planetInAnimator = ValueAnimator.ofInt(viewHeight - planetBitmap.getHeight(), resources
					.getDimensionPixelOffset(R.dimen.home_clear_anim_planet_offset_y));
			planetInAnimator.setDuration(1000L);
			final int tailOffset = resources.getDimensionPixelOffset(R.dimen.home_clear_anim_tail_offset_y);
			planetInAnimator.addUpdateListener(new PlanetInUpdateListener(this, tailOffset));
			// Added once with the animator, which is reused by every later run.
			planetInAnimator.addListener(new PlanetInEndListener(this));
		}
		if (alphaInAnimator == null) {
			alphaInAnimator = ValueAnimator.ofInt(0, 255);
			alphaInAnimator.setDuration(1000L);
			alphaInAnimator.addUpdateListener(new AlphaInUpdateListener(this));
		}
		if (pulseAnimator == null) {
			// Repeats forever until cancelLoopAnimators cancels it.
			pulseAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.6F, 1.0F });
			pulseAnimator.addUpdateListener(new PulseUpdateListener(this));
			pulseAnimator.setDuration(800L);
			pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		if (windAnimators == null) {
			final Random random = new Random();
			final int windOffset = resources.getDimensionPixelOffset(R.dimen.home_clear_anim_wind_offset_y);
			final int count = windPoints.length;
			final ValueAnimator[] windArray = new ValueAnimator[count];
			// Each wind animator resets its point's y to 0 and runs from 0 to viewHeight minus the
			// wind offset every 800 ms. A random start delay of 0 to 950 ms in 50 ms steps keeps
			// the six streaks out of step.
			for (int j = 0; j < count; j++) {
				final Point point = windPoints[j];
				point.y = 0;
				final ValueAnimator windAnimator = ValueAnimator.ofInt(0, viewHeight - windOffset);
				windAnimator.setStartDelay(random.nextInt(20) * 50);
				windAnimator.setDuration(800L);
				windAnimator.addUpdateListener(new WindPointUpdateListener(this, point));
				windAnimator.setRepeatCount(ValueAnimator.INFINITE);
				windArray[j] = windAnimator;
			}
			windAnimators = windArray;
		}
		// The cloud returns to its start position at alpha 180, the value the cloud fade animator
		// starts from.
		cloudY = cloudStartY;
		cloudAlpha = 180;
		final AnimatorSet animatorSet = new AnimatorSet();
		// Both playTogether calls add to the same set, so the wind, planet, alpha and pulse
		// animators all start at once.
		animatorSet.playTogether(windAnimators);
		animatorSet.playTogether(new Animator[] { planetInAnimator, alphaInAnimator, pulseAnimator });
		animatorSet.start();
		invalidate();
		if (clearListener != null) {
			clearListener.onClearStart();
		}
		state = 2;
	}

	/**
	 * A request that arrives before fadeOutReady is set is remembered in fadeOutPending instead of
	 * being dropped.
	 */
	public final void requestFadeOut() {
		if (fadeOutReady) {
			runFadeOut();
		} else {
			fadeOutPending = true;
		}
	}

	/**
	 * Runs only from stage 2 and moves the sequence to 3, so a repeated call, or one made before
	 * startClearAnimation, does nothing. Over 800 ms the planet animator runs from the resting
	 * offset to minus the planet's height. At the same time the cloud animators run from
	 * cloudStartY to cloudStartY plus the cloud height, and alpha goes from 180 to 0.
	 */
	final synchronized void runFadeOut() {
		if (stage != 2) {
			return;
		}
		stage = 3;
		// The pending request is used up here, so the next run waits for its own.
		fadeOutPending = false;
		final Resources resources = getResources();
		if (planetOutAnimator == null) {
			planetOutAnimator = ValueAnimator.ofInt(resources.getDimensionPixelOffset(R.dimen.home_clear_anim_planet_offset_y), -planetBitmap
					.getHeight());
			planetOutAnimator.setDuration(800L);
			final int tailOffset = resources.getDimensionPixelOffset(R.dimen.home_clear_anim_tail_offset_y);
			planetOutAnimator.addUpdateListener(new PlanetOutUpdateListener(this, tailOffset));
			planetOutAnimator.addListener(new FadeOutEndListener(this));
		}
		if (cloudOutAnimator == null) {
			cloudOutAnimator = ValueAnimator.ofInt(cloudStartY, cloudStartY + cloudBitmap.getHeight());
			cloudOutAnimator.setDuration(800L);
			cloudOutAnimator.addUpdateListener(new CloudOutUpdateListener(this));
		}
		if (cloudFadeAnimator == null) {
			cloudFadeAnimator = ValueAnimator.ofInt(180, 0);
			cloudFadeAnimator.setDuration(800L);
			cloudFadeAnimator.addUpdateListener(new CloudFadeUpdateListener(this));
		}
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(new Animator[] { cloudFadeAnimator, cloudOutAnimator, planetOutAnimator });
		animatorSet.start();
	}

	public void setClearAnimationListener(final ClearAnimationListener listener) {
		clearListener = listener;
	}

	public ClearAnimationListener getClearAnimationListener() {
		return clearListener;
	}

	/**
	 * Scales a rectangle about its centre, keeping scaleFactor of its width and height. For
	 * example, (0, 0, 100, 100) with 0.5 gives (25, 25, 75, 75). A factor of 1 keeps the edges,
	 * and 0 collapses the rectangle to its centre. Results are truncated to int.
	 */
	public static Rect scaleRect(final Rect inRect, final float scaleFactor) {
		final float plus = 1.0F + scaleFactor;
		final float minus = 1.0F - scaleFactor;
		final int left = inRect.left;
		final int right = inRect.right;
		final int top = inRect.top;
		final int bottom = inRect.bottom;
		final Rect scaled = new Rect();
		scaled.left = ((int) (left * plus / 2.0F + right * minus / 2.0F));
		scaled.right = ((int) (left * minus / 2.0F + right * plus / 2.0F));
		scaled.top = ((int) (top * plus / 2.0F + minus * bottom / 2.0F));
		scaled.bottom = ((int) (bottom * plus / 2.0F + top * minus / 2.0F));
		return scaled;
	}
}
