/*
 * Lists the apps in AppManager's shared update list in a horizontal list, with a detail panel for
 * the highlighted app and buttons to update all apps or just one. onCreate copies the shared list
 * into a local snapshot, binds it to the adapter and registers two receivers: one on the local
 * broadcast manager for download state and progress actions, and one for system package-added
 * broadcasts. The static helpers that take the activity let those receivers and listeners flag a
 * refresh, relabel the item button, show a row's badge or progress, and test membership. onResume
 * unregisters both receivers once the shared list is empty, and onDestroy unregisters them
 * otherwise.
 */
package tv.fun.master.localapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.widget.HorizontalListView;
import tv.fun.master.widget.HorizontalListViewWithFocus;

import unnamed.AppInstaller;
import unnamed.AppManager;
import unnamed.AppUpdateInfo;
import unnamed.NetworkInfoUtils;
import unnamed.OnSelectedIndexListener;
import unnamed.UpdateAllFocusListener;
import unnamed.UpdateHelper;
import unnamed.UpdateListAdapter;

public class LocalAppsUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnSelectedIndexListener {
    private HorizontalListView appList;
    private TextView appNameView;
    private HorizontalListViewWithFocus listView;
    Button updateItemButton;
    /**
     * Snapshot of the shared update list taken in onCreate; its indexes match adapter positions
     * and selectedIndex. It stays null if the list was empty when the activity started.
     */
    List<AppUpdateInfo> apps = null;
    /**
     * Position of the app shown in the detail panel, set by the list's selection callback and by
     * item clicks, and bounds-checked in getSelectedApp.
     */
    private int selectedIndex = 0;
    /**
     * Set through markNeedsRefresh and reset by the next onResume, which then checks again whether
     * anything is left to update.
     */
    boolean needsRefresh = false;
    private Button updateAllButton = null;
    View detailLayout = null;
    private TextView versionView = null;
    private TextView descriptionView = null;
    private ApkDownloadStatusReceiver downloadStatusReceiver = null;
    /**
     * Also marks whether the receivers are still registered: onResume nulls it after unregistering
     * both, and onDestroy skips unregistering when it is null.
     */
    private NewApkInstallReceiver newApkInstallReceiver = null;

    public static View getDetailLayout(LocalAppsUpdateActivity activity) {
        return activity.detailLayout;
    }

    /**
     * Flags the activity so that the next onResume checks the shared update list again.
     */
    static void markNeedsRefresh(LocalAppsUpdateActivity activity, boolean refresh) {
        activity.needsRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_appsupdate);
        this.updateAllButton = (Button) findViewById(R.id.update_all);
        this.listView = (HorizontalListViewWithFocus) findViewById(R.id.update_listview);
        this.appList = this.listView.getListView();
        this.detailLayout = findViewById(R.id.detail_layout);
        this.appNameView = (TextView) findViewById(R.id.update_appname);
        this.versionView = (TextView) findViewById(R.id.update_version);
        this.updateItemButton = (Button) findViewById(R.id.update_item);
        this.descriptionView = (TextView) findViewById(R.id.update_description);
        this.appList.setOnItemClickListener(this);
        this.appList.selectedIndexListener = this;
        this.updateAllButton.setOnClickListener(this);
        this.updateItemButton.setOnClickListener(this);
        this.updateAllButton.setOnFocusChangeListener(new UpdateAllFocusListener(this));
        // Focus starts on the update-all button so a remote can act at once.
        this.updateAllButton.requestFocusFromTouch();
        if (!isUpdateListEmpty()) {
            List<AppUpdateInfo> allApps = AppManager.getInstance().updateList;
            // Copying into a separate list means later additions or removals in the shared list do
            // not shift the rows bound here.
            this.apps = new ArrayList();
            for (AppUpdateInfo appInfo : allApps) {
                this.apps.add(appInfo);
            }
            this.appList.bindAdapter(new UpdateListAdapter(this.apps));
            this.selectedIndex = 0;
            this.updateAllButton.requestFocusFromTouch();
            // If a download for any listed app is already active, the update-all button opens with
            // its loading label.
            if (UpdateHelper.hasActiveDownloads(this.apps)) {
                this.updateAllButton.setText(R.string.update_all_loading);
            }
        } else {
            NetworkInfoUtils.showToast(MasterApplication.getAppContext(), R.string.update_all_completed);
            // finish() does not return, so the receivers below are still registered; onDestroy
            // then unregisters them because newApkInstallReceiver is non-null.
            finish();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_download_state_changed");
        filter.addAction("action_download_progress_changed");
        this.downloadStatusReceiver = new ApkDownloadStatusReceiver(this);
        LocalBroadcastManager.getInstance(MasterApplication.getAppContext()).registerReceiver(this.downloadStatusReceiver, filter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so the filter must name that scheme
        // or it matches nothing.
        packageFilter.addDataScheme("package");
        this.newApkInstallReceiver = new NewApkInstallReceiver(this);
        // This receiver is registered on the activity itself, while the download receiver goes
        // through the app's local broadcast manager, so each must be unregistered the same way it
        // was registered.
        registerReceiver(this.newApkInstallReceiver, packageFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers that onResume has not already unregistered go here.
        if (this.newApkInstallReceiver != null) {
            LocalBroadcastManager.getInstance(MasterApplication.getAppContext()).unregisterReceiver(this.downloadStatusReceiver);
            unregisterReceiver(this.newApkInstallReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a refresh flagged since the last resume triggers the check, so ordinary resumes
        // leave the receivers registered.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            if (isUpdateListEmpty()) {
                // Both receivers are unregistered here once nothing is left to update, and the
                // field is cleared so onDestroy does not unregister them a second time.
                LocalBroadcastManager.getInstance(MasterApplication.getAppContext()).unregisterReceiver(this.downloadStatusReceiver);
                unregisterReceiver(this.newApkInstallReceiver);
                this.newApkInstallReceiver = null;
                this.updateAllButton.setText(R.string.update_all_completed);
            }
        }
    }

    /**
     * Reads the shared list, not the local snapshot, so it sees apps removed from AppManager after
     * onCreate; null and size 0 both count as empty.
     */
    private static boolean isUpdateListEmpty() {
        List<AppUpdateInfo> list = AppManager.getInstance().updateList;
        return list == null || list.size() == 0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.updateAllButton == v) {
            this.updateAllButton.setText(R.string.update_all_loading);
            // Walks the snapshot and starts a download only for apps where UpdateHelper.hasUpdate
            // holds for the listed versionCode; the rest are skipped.
            int size = this.apps.size();
            for (int i = 0; i < size; i++) {
                AppUpdateInfo appInfo = this.apps.get(i);
                if (UpdateHelper.hasUpdate(appInfo.packageName, appInfo.versionCode)) {
                    startUpdate(appInfo);
                }
            }
        } else if (this.updateItemButton == v) {
            // Four cases: a downloaded package is installed, one that is downloading or waiting is
            // only relabelled, any other pending update starts a download, and an app with no
            // pending update is launched.
            AppUpdateInfo item = getSelectedApp();
            if (UpdateHelper.hasUpdate(item.packageName, item.versionCode)) {
                String packageName = item.packageName;
                if (UpdateHelper.isDownloaded(packageName)) {
                    this.updateItemButton.setText(R.string.update_item_install);
                    AppInstaller.install(packageName);
                } else if (UpdateHelper.isDownloading(packageName) || UpdateHelper.isWaiting(packageName)) {
                    this.updateItemButton.setText(R.string.update_item_loading);
                } else {
                    this.updateItemButton.setText(R.string.update_item);
                    startUpdate(item);
                }
            } else {
                AppInstaller.launch(item.packageName);
            }
        }
    }

    private static void startUpdate(AppUpdateInfo app) {
        if (app != null && !TextUtils.isEmpty(null)) {
            UpdateHelper.startDownload(app.packageName, null);
        }
    }

    @Override // unnamed.OnSelectedIndexListener
    public final void onSelectedIndexChanged(int index) {
        this.selectedIndex = index;
        AppUpdateInfo item = getSelectedApp();
        if (item != null) {
            this.detailLayout.setVisibility(View.VISIBLE);
            this.appNameView.setText(item.appName);
            this.descriptionView.setText(AppInstaller.getDescription(null));
            if (UpdateHelper.hasUpdate(item.packageName, item.versionCode)) {
                String packName = item.packageName;
                String versionText = UpdateHelper.getVersionText(packName, item.versionName);
                this.versionView.setText(versionText);
                if (UpdateHelper.isDownloaded(packName)) {
                    this.updateItemButton.setText(R.string.update_item_install);
                } else if (UpdateHelper.isDownloading(packName) || UpdateHelper.isWaiting(packName)) {
                    this.updateItemButton.setText(R.string.update_item_loading);
                } else {
                    this.updateItemButton.setText(R.string.update_item);
                }
            } else {
                this.versionView.setText(item.versionName);
                this.updateItemButton.setText(R.string.update_item_open);
            }
        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        this.selectedIndex = position;
        AppUpdateInfo appUpdateInfo = getSelectedApp();
        if (appUpdateInfo != null) {
            AppInstaller.launch(appUpdateInfo.packageName);
        }
    }

    /**
     * Returns null for any index outside the snapshot, e.g. index 3 with three apps; expects apps
     * to be set, which onCreate does only when the shared list was non-empty.
     */
    final AppUpdateInfo getSelectedApp() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.apps.size()) {
            return null;
        }
        return this.apps.get(this.selectedIndex);
    }

    /**
     * Converts an adapter position to a child index by subtracting the first visible position,
     * since only rows on screen have child views: with rows 4 to 9 visible, position 6 maps to
     * child 2.
     */
    private static View getItemViewAt(int pos, HorizontalListView listView) {
        try {
            return listView.getChildAt(pos - listView.getFirstVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Relabels the button only when the detail panel is showing the package the event concerns, so
     * events for other apps leave it alone.
     */
    static void setItemButtonText(LocalAppsUpdateActivity activity, String packageName, int textId) {
        if (activity.detailLayout.getVisibility() == View.VISIBLE && activity.getSelectedApp().packageName.equals(packageName)) {
            activity.updateItemButton.setText(textId);
        }
    }

    /**
     * Rows scrolled off screen have no view, so the badge is not set for them.
     */
    static void showUpdatedBadge(LocalAppsUpdateActivity activity, String packageName) {
        View itemView = activity.findItemView(packageName);
        if (itemView != null) {
            itemView.findViewById(R.id.updated_badge).setVisibility(View.VISIBLE);
        }
    }

    private View findItemView(String pkg) {
        return getItemViewAt(indexOfPackage(pkg), this.appList);
    }

    static void setItemProgress(LocalAppsUpdateActivity activity, String packageName, int progress) {
        // Finds the row by package name, so the row's progress updates whatever row is currently
        // selected.
        View itemView = activity.findItemView(packageName);
        if (itemView != null) {
            ProgressBar bar = (ProgressBar) itemView.findViewById(R.id.app_update_progress);
            // 100 means the download is finished: the bar is reset and hidden; any other value
            // shows the bar.
            if (progress != 100) {
                bar.setProgress(progress);
                bar.setVisibility(View.VISIBLE);
            } else {
                bar.setProgress(0);
                bar.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Gives -1, which has no row view, when the package is not in the list.
    private int indexOfPackage(String pkg) {
        if (this.apps != null) {
            int size = this.apps.size();
            for (int i = 0; i < size; i++) {
                // A failure reading an entry is printed and treated as no match, so one bad entry
                // does not stop the search.
                String packageName = null;
                try {
                    packageName = this.apps.get(i).packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null or empty package names never match.
                if (!TextUtils.isEmpty(packageName) && pkg.equals(packageName)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Checks the local snapshot, not the shared list, so a package added to the shared list after
     * onCreate is reported as absent.
     */
    static boolean containsPackage(LocalAppsUpdateActivity activity, String packageName) {
        if (activity.apps != null) {
            int size = activity.apps.size();
            for (int i = 0; i < size; i++) {
                if (packageName.equals(activity.apps.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
