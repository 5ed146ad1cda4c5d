/*
 * Base for one-shot network tasks. A subclass calls createRequest, or its alias prepare, to build
 * a DownloadRequest before execute. doInBackground then passes that request's connection to
 * handleResponse. The default handleResponse reads the whole body and parses it as a JSON object.
 * An IOException or JSONException makes the task's result null.
 */
package com.obrilor.http;

import android.app.Activity;
import android.os.AsyncTask;

import com.obrilor.net.DownloadRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task that runs one prepared request in the background. By default the response of a 200
 * reply is read as a JSON object; any failure gives null. Subclasses may handle the response
 * themselves.
 */
public abstract class HttpTask extends AsyncTask {

	/**
	 * Stays null when the no-argument constructor is used, and getActivity then returns null.
	 */
	protected WeakReference activityRef;
	private DownloadRequest request;

	public HttpTask() {
	}

	public HttpTask(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	protected final Activity getActivity() {
		return activityRef != null ? (Activity) activityRef.get() : null;
	}

	/**
	 * Creates the request of the given type for url (through its String constructor) and keeps it
	 * for doInBackground.
	 */
	protected final <T extends DownloadRequest> T createRequest(String url, Class<T> type) {
		try {
			// Uses reflection, so the type needs a public constructor taking one String. Any
			// failure is rethrown as IllegalArgumentException, with the URL as its message.
			T created = type.getConstructor(String.class).newInstance(url);
			// Only the last created request is kept, and it must exist before execute, because
			// doInBackground reads it.
			request = created;
			return created;
		} catch (Exception e) {
			throw new IllegalArgumentException(url, e);
		}
	}

	protected final <T extends DownloadRequest> T prepare(String url, Class<T> type) {
		return createRequest(url, type);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			// The connection is passed for overriding handlers; the default below ignores it and
			// goes through request.downloadTo.
			return handleResponse(request.connection);
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	protected Object handleResponse(URLConnection connection) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any code other than 200 gives null without parsing.
		if (request.downloadTo(out) != HttpURLConnection.HTTP_OK) {
			return null;
		}
		// The body is decoded as UTF-8. A body that is not a JSON object throws JSONException,
		// which doInBackground turns into null.
		return new JSONObject(out.toString("UTF-8"));
	}

	/**
	 * Runs the request and writes a 200 reply's body to path; returns the response code.
	 */
	protected final int saveTo(String path) throws IOException {
		return request.downloadToFile(path);
	}
}
