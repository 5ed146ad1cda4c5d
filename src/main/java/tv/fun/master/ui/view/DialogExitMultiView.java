/*
 * Builds one row for each recommended app that has an APK link and lets each row launch, install
 * or download its app. A row's index links its child in container, its entry in items and its slot
 * in downloadedFiles, and is also the position the download task reports back through onFileReady.
 * A row's tag holds its running download task and is null otherwise, which is how isDownloading
 * and onClick detect a download in flight. onFinishInflate must have found the container before
 * setApps runs.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obrilor.image.SimpleImageLoader;

import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.ui.dialog.AppExitView;
import tv.fun.master.ui.dialog.UrlCacheDownloadTask;

public class DialogExitMultiView extends LinearLayout
		implements View.OnClickListener, AppExitView {

	private JSONArray items;

	private ViewGroup container;

	/**
	 * Indexed by row and sized by the full JSON length, which is never smaller than the row count,
	 * since only some entries get rows.
	 */
	private File[] downloadedFiles;

	public DialogExitMultiView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogExitMultiView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void setApps(JSONArray apps) {
		// Only items with an APK get a row, so items keeps those in row order.
		this.items = new JSONArray();
		Context ctx = getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		int count = apps.length();
		this.downloadedFiles = new File[count];

		for (int i = 0; i < count; i++) {
			JSONObject itemObject = apps.optJSONObject(i);
			if (!TextUtils.isEmpty(itemObject.optString("apkUrl"))) {
				this.items.put(itemObject);
				View itemView = inflater.inflate(
						R.layout.dialog_exit_item, this.container, false);
				View downloadState = itemView
						.findViewById(R.id.app_download);
				// The label shows the install state when the row is built: open for an installed
				// package, download otherwise.
				int titleRes = PackageUtils.isPackageInstalled(ctx,
						itemObject.optString("pkgName")) ? R.string.dialog_exit_open_app
								: R.string.dialog_exit_download;
				((TextView) downloadState
						.findViewById(R.id.app_download_title))
						.setText(titleRes);
				((TextView) itemView
						.findViewById(R.id.app_title))
						.setText(itemObject.optString("name"));
				((TextView) itemView
						.findViewById(R.id.app_desc))
						.setText(itemObject.optString("recommendDesc"));				
				if (!TextUtils.isEmpty(itemObject.optString("recommendIconUrl"))){
					SimpleImageLoader loader = new SimpleImageLoader( ctx , Bitmap.Config.ARGB_8888 , 
							(ImageView) itemView.findViewById(R.id.app_image) );
					loader.load(itemObject.optString("recommendIconUrl"));
				}				
				itemView.setOnClickListener(this);
				this.container.addView(itemView);
			}
		}
		// The last row, not the last JSON entry, which may have had no APK
		int rows = this.container.getChildCount();
		if (rows > 0) {
			this.container.getChildAt(rows - 1).findViewById(R.id.app_line)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean isDownloading() {
		boolean downloading = false;
		// Scans rows from last to first and stops at the first tagged one, since any tag means a
		// download is running.
		int i = this.container.getChildCount() - 1;
		while (i >= 0) {
			if (this.container.getChildAt(i).getTag() == null) {
				i--;
			} else {
				downloading = true;
				break;
			}
		}
		return downloading;
	}

	@Override
	public final void onPackageAdded(String pkgName) {
		int notFound = -1;
		// Searches from the last entry, so when package names repeat the last matching row is
		// updated; a package with no row changes nothing.
		int i = this.items.length() - 1;
		while (true) {
			if (i < 0) {
				i = notFound;
				break;
			} else {
				if (pkgName.equals(this.items.optJSONObject(i).optString("pkgName")))
					break;
				i--;
			}
		}
		if (i != notFound) {
			updateItemState(this.container.getChildAt(i), View.GONE , 
					R.string.dialog_exit_open_app , null);
			// an app installed without a download from this row has no file
			if (this.downloadedFiles[i] != null) {
				this.downloadedFiles[i].delete();
			}
		}
	}

	@Override
	public final void onFileReady(int position, File file) {
		Context ctx = getContext();
		View itemView = this.container.getChildAt(position);
		this.downloadedFiles[position] = file;
		// A null file means the download failed: the row goes back to its download label with a
		// cleared tag, so another click can retry.
		if (file == null) {
			Toast.makeText(ctx , R.string.dialog_exit_download_error, Toast.LENGTH_LONG).show();
			updateItemState(itemView, View.GONE ,
					R.string.dialog_exit_download , null);
		} else {
			// Starts the installer at once; the file kept in downloadedFiles lets a later click
			// reinstall without downloading again.
			PackageUtils.installApk(ctx, file);
			updateItemState(itemView, View.GONE, 
					R.string.dialog_exit_install_app, null);
		}
	}

	@Override
	public void onClick(View v) {
		int i = this.container.indexOfChild(v);
		if (i != -1) {
			Context ctx = getContext();
			JSONObject itemObject = this.items.optJSONObject(i);
			String pkgName = itemObject.optString("pkgName");

			// Checks run in order: an installed app launches, a kept file reinstalls, a tagged row
			// is mid-download and the click is ignored, and only then does row i start a new
			// download.
			if (PackageUtils.isPackageInstalled(ctx, pkgName)) {
				PackageUtils.launchApp(ctx, pkgName);
			} else if (this.downloadedFiles[i] != null) {
				PackageUtils.installApk(ctx, this.downloadedFiles[i]);
			} else if (v.getTag() != null) {
			} else {
				UrlCacheDownloadTask downloadTask = new UrlCacheDownloadTask(
						ctx, this, i);
				String url = itemObject.optString("apkUrl");
				downloadTask.start(url);
				// Tagging the row with the task marks it busy until onFileReady or onPackageAdded
				// clears the tag.
				updateItemState(v, View.VISIBLE, R.string.dialog_exit_downloading, downloadTask);
				StatisticsReporter.reportClick("recommendAppClick", pkgName, "",
						"recommend");
			}
		}
	}

	protected void onFinishInflate() {
		this.container = ((ViewGroup) findViewById(R.id.app_container));
	}

	/**
	 * Every row transition goes through here, so the tag, the progress view and the label always
	 * change together.
	 */
	private static void updateItemState(View itemView, int visibility, int titleRes, Object tag) {
		itemView.setTag(tag);
		itemView.findViewById(R.id.app_download_progress).setVisibility(visibility);
		((TextView) itemView.findViewById(R.id.app_download_title)).setText(titleRes);
	}

}
