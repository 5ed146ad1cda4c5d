/*
 * Minimal BitmapLoadTask that puts the decoded bitmap into the view unchanged, with no scaling or
 * caching.
 */
package com.obrilor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads an image and shows it as it is in the image view, if the view is still there.
 */
public final class SimpleImageLoader extends BitmapLoadTask {

	public SimpleImageLoader(Context context, Bitmap.Config config, ImageView view) {
		super(context, config, view);
	}

	@Override
	protected final void onBitmapLoaded(Bitmap bitmap) {
		ImageView view = (ImageView) imageViewRef.get();
		// A null bitmap leaves the view's current image in place, and a collected view is skipped.
		if (bitmap != null && view != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
