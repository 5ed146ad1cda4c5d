/*
 * Wraps AsyncTask for work started from an activity. onPreExecute, on the UI thread, builds the
 * subclass's dialog and shows it. Whichever of onPostExecute or onCancelled runs afterwards
 * dismisses it. executeOn starts the task and hands it back only as a CancelableTask.
 */
package com.obrilor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * A background task for an activity that shows the subclass's dialog while it runs and dismisses
 * it when the result arrives or the task is cancelled.
 */
public abstract class LoadingTask extends AsyncTask implements CancelableTask {

	/**
	 * Held weakly so a running task does not keep the activity alive; once the activity is
	 * collected, no dialog is created.
	 */
	private final WeakReference activityRef;
	private Dialog dialog;

	public LoadingTask(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	protected final Activity getActivity() {
		return (Activity) activityRef.get();
	}

	protected abstract Dialog createDialog(Context context);

	public final CancelableTask executeOn(Executor executor) {
		// No parameters are passed, so subclasses' doInBackground receives a null array.
		executeOnExecutor(executor, (Object[]) null);
		return this;
	}

	@Override
	protected void onPreExecute() {
		Activity activity = getActivity();
		// With the activity gone, dialog stays null and the later dismiss step does nothing.
		if (activity != null) {
			dialog = createDialog(activity);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissDialog();
	}

	@Override
	protected void onCancelled(Object result) {
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a second dismiss call has no effect.
		dialog = null;
	}
}
