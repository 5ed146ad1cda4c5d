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

	private File[] downloadedFiles;

	public DialogExitMultiView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public DialogExitMultiView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	@Override
	public final void setApps(JSONArray paramJSONArray) {
		// Only items with an APK get a row, so items keeps those in row order.
		this.items = new JSONArray();
		Context ctx = getContext();
		LayoutInflater localLayoutInflater = LayoutInflater.from(ctx);
		int i = paramJSONArray.length();
		this.downloadedFiles = new File[i];

		for (int i1 = 0; i1 < i; i1++) {
			JSONObject itemObject = paramJSONArray.optJSONObject(i1);
			if (!TextUtils.isEmpty(itemObject.optString("apkUrl"))) {
				this.items.put(itemObject);
				View itemView = localLayoutInflater.inflate(
						R.layout.dialog_exit_item, this.container, false);
				View downloadState = itemView
						.findViewById(R.id.app_download);
				int k = PackageUtils.isPackageInstalled(ctx,
						itemObject.optString("pkgName")) ? R.string.dialog_exit_open_app
								: R.string.dialog_exit_download;
				((TextView) downloadState
						.findViewById(R.id.app_download_title))
						.setText(k);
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
	public final boolean hasApps() {
		boolean flag = false;
		int i = this.container.getChildCount() - 1;
		while (i >= 0) {
			if (this.container.getChildAt(i).getTag() == null) {
				i--;
			} else {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public final void onError(String err) {
		int k = -1;
		int i = this.items.length() - 1;
		while (true) {
			if (i < 0) {
				i = k;
				break;
			} else {
				if (err.equals(this.items.optJSONObject(i).optString("pkgName")))
					break;
				i--;
			}
		}
		if (i != k) {
			updateItemState(this.container.getChildAt(i), 8 , 
					R.string.dialog_exit_open_app , null);
			// an app installed without a download from this row has no file
			if (this.downloadedFiles[i] != null) {
				this.downloadedFiles[i].delete();
			}
		}
	}

	@Override
	public final void onFileReady(int i, File file) {
		Context ctx = getContext();
		View itemView = this.container.getChildAt(i);
		this.downloadedFiles[i] = file;
		if (file == null) {
			Toast.makeText(ctx , R.string.dialog_exit_download_error, 1).show();
			updateItemState(itemView, View.GONE ,
					R.string.dialog_exit_download , null);
		} else {
			PackageUtils.installApk(ctx, file);
			updateItemState(itemView, View.GONE, 
					R.string.dialog_exit_install_app, null);
		}
	}

	@Override
	public void onClick(View v) {
		int i = this.container.indexOfChild(v);
		if (i != -1) {
			Context localContext = getContext();
			JSONObject itemObject = this.items.optJSONObject(i);
			String pkgName = itemObject.optString("pkgName");

			if (PackageUtils.isPackageInstalled(localContext, pkgName)) {
				PackageUtils.launchApp(localContext, pkgName);
			} else if (this.downloadedFiles[i] != null) {
				PackageUtils.installApk(localContext, this.downloadedFiles[i]);
			} else if (v.getTag() != null) {
			} else {
				UrlCacheDownloadTask downloadTask = new UrlCacheDownloadTask(
						localContext, this, i);
				String url = itemObject.optString("apkUrl");
				downloadTask.start(url);
				updateItemState(v, View.VISIBLE, R.string.dialog_exit_downloading, downloadTask);
				StatisticsReporter.reportClick("recommendAppClick", pkgName, "",
						"recommend");
			}
		}
	}

	protected void onFinishInflate() {
		this.container = ((ViewGroup) findViewById(R.id.app_container));
	}

	private static void updateItemState(View itemView, int i, int j, Object tag) {
		itemView.setTag(tag);
		itemView.findViewById(R.id.app_download_progress).setVisibility(i);
		((TextView) itemView.findViewById(R.id.app_download_title)).setText(j);
	}

}
