/*
 * Presents one recommended app on exit: shows the first entry's description and poster and makes
 * the OK button launch, install or download it. The button's tag holds the running download task
 * and is null otherwise, and apkFile keeps a finished download for later reinstalls.
 * onFinishInflate must have looked up the views before setApps is called.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.ui.dialog.AppExitView;
import tv.fun.master.ui.dialog.UrlCacheDownloadTask;

public class DialogExitView extends LinearLayout
		implements View.OnClickListener, AppExitView {

	private View okButton;

	private TextView descText;

	private ImageView posterImage;

	private JSONObject appInfo;

	private File apkFile;

	public DialogExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogExitView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void setApps(JSONArray apps) {
		// Only the first entry is used; the rest of the array is ignored.
		this.appInfo = apps.optJSONObject(0);
		this.descText.setText(this.appInfo.optString("recommendDesc"));
		this.okButton.setOnClickListener(this);
		String posterUrl = this.appInfo.optString("recommendPosterUrl");
		if (!TextUtils.isEmpty(posterUrl)) {
			new RoundedBitmapLoader(getContext(), this.posterImage).load(posterUrl);
		}
	}

	@Override
	public final boolean isDownloading() {
		return this.okButton.getTag() != null;
	}

	@Override
	public final void onPackageAdded(String pkgName) {
		if (pkgName.equals(this.appInfo.optString("pkgName"))) {
			updateButton(View.GONE , R.string.dialog_exit_open_app , null);
			// an app installed without a download from here has no file
			if (this.apkFile != null) {
				this.apkFile.delete();
			}
		}
	}

	@Override
	public final void onFileReady(int position, File file) {
		Context ctx = getContext();
		this.apkFile = file;
		// position is ignored because this view starts its only download with position 0; a null
		// file means failure, and clearing the tag lets the next click retry.
		if (file == null) {
			Toast.makeText(ctx, R.string.dialog_exit_download_error, Toast.LENGTH_LONG).show();
			updateButton(View.GONE , R.string.dialog_exit_download , null);
		} else {
			PackageUtils.installApk(ctx, file);
			updateButton(View.GONE , R.string.dialog_exit_install_app , null);
		}
	}

	public void onClick(View view) {
		Context ctx = getContext();

		String pkgName = this.appInfo.optString("pkgName");
		// Launches an installed app, reinstalls a kept file, ignores clicks while the tag shows a
		// download, and otherwise starts one.
		if (PackageUtils.isPackageInstalled(ctx, pkgName)) {
			PackageUtils.launchApp(ctx, pkgName);
		} else if (this.apkFile != null) {
			PackageUtils.installApk(ctx, this.apkFile);
		} else if (okButton.getTag() == null) {
			UrlCacheDownloadTask downloadTask = new UrlCacheDownloadTask(ctx, this, 0);
			String apkUrl = appInfo.optString("apkUrl");
			downloadTask.start(apkUrl);
			updateButton(View.VISIBLE, R.string.dialog_exit_downloading, downloadTask);
			StatisticsReporter.reportClick("recommendAppClick", pkgName, "",
					"recommend");
		}
	}

	protected void onFinishInflate() {
		this.okButton = findViewById(R.id.ok);
		this.descText = ((TextView) findViewById(R.id.app_desc));
		this.posterImage = ((ImageView) findViewById(R.id.app_image));
	}

	/**
	 * Keeps the tag, the progress view and the label in step for every button transition.
	 */
	private void updateButton(int visibility, int resource, Object tag) {
		this.okButton.setTag(tag);
		this.okButton.findViewById(R.id.app_download_progress).setVisibility(visibility);
		((TextView) this.okButton.findViewById(R.id.app_download_title)).setText(resource);
	}
}
