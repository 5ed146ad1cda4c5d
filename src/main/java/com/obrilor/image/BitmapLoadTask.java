/*
 * Base task for fetching one image for an ImageView. load runs it on AsyncTask's thread pool with
 * the URL. doInBackground downloads the whole body into memory and decodes it with the configured
 * bitmap format. onPostExecute hands the bitmap, or null, to the subclass on the UI thread.
 */
package com.obrilor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obrilor.net.DownloadRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Downloads an image in the background and decodes it in the given bitmap format for an image
 * view; a failed download or decode gives null.
 */
public abstract class BitmapLoadTask extends AsyncTask {

	protected final Context context;
	/**
	 * A weak reference, so a pending load does not keep a removed view alive; subclasses must
	 * check for null.
	 */
	protected final WeakReference imageViewRef;
	private final Bitmap.Config config;

	public BitmapLoadTask(Context context, Bitmap.Config config, ImageView view) {
		this.context = context;
		this.config = config;
		this.imageViewRef = new WeakReference(view);
	}

	public final void load(String url) {
		// The thread pool lets several loads run side by side instead of queuing on AsyncTask's
		// serial default.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// params[0] is the URL passed by load. Any non-200 reply gives null before decoding.
			if (new DownloadRequest((String) params[0]).downloadTo(out) != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only a preference: the decoder may still pick another format.
			options.inPreferredConfig = config;
			// BitmapFactory returns null for data it cannot decode, so a bad image also ends as
			// null.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Failures arrive here as null, so onBitmapLoaded must accept a null bitmap.
		onBitmapLoaded((Bitmap) result);
	}

	protected abstract void onBitmapLoaded(Bitmap bitmap);
}
