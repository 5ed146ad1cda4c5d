/*
 * Loads a bitmap in RGB_565 for an ImageView and shows it with rounded corners of radius dimen_6.
 * onPostExecute passes the task result straight to onBitmapLoaded.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrilor.image.BitmapLoadTask;

import tv.fun.master.R;
import tv.fun.master.a.RoundRectDrawable;

final class RoundedBitmapLoader extends BitmapLoadTask {

	@Override
	protected final void onPostExecute(Object result) {
		onBitmapLoaded((Bitmap) result);
	}
	
	public RoundedBitmapLoader(final Context ctx, final ImageView view) {
		super(ctx, Bitmap.Config.RGB_565, view);
	}

	@Override
	protected final void onBitmapLoaded(final Bitmap bitmap) {
		ImageView adView = (ImageView) imageViewRef.get();
		// Nothing is set when loading failed or the reference no longer yields a view.
		if ((bitmap == null) || (adView == null)) {
			return;
		}
		final float adCardRadius = context.getResources().getDimension(R.dimen.dimen_6);
		final RoundRectDrawable drawable = new RoundRectDrawable(bitmap);
        drawable.setRadii(adCardRadius, adCardRadius);
        adView.setImageDrawable(drawable);
	}
}
