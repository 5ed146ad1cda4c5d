/*
 * Lists packages found on storage in a paged focus grid and passes the clicked one to
 * PackageUtils.installApk. loadPackages cancels any earlier PackageLoadTask, clears and hides the
 * list, and runs a new task on the shared executor. showPackages then either inflates an
 * empty-state view or picks a grid shape by item count. A broadcast receiver for media and
 * package-added events is registered in onCreate and unregistered in onDestroy.
 */
package tv.fun.master.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.MarginItemDecoration;
import android.support.v7.widget.PageGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.PackageUtils;

public final class StoragePackagesActivity extends Activity implements View.OnClickListener {
    PackageListAdapter adapter;
    /**
     * Kept so a new load, or onDestroy, can cancel the one still running; cancel(false) does not
     * interrupt a running task.
     */
    com.obrilor.common.CancelableTask packageScanTask;
    private View emptyView;
    private RecyclerView packageList;
    private PageGridLayoutManager gridLayoutManager;
    private final BroadcastReceiver mediaReceiver = new PackageChangeReceiver(this);

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_packages);

        Resources resources = getResources();
        packageList = (RecyclerView) findViewById(R.id.storage_package_list);
        // The RecyclerView itself takes no focus, so focus goes to its items; showPackages asks
        // for item 0.
        packageList.setFocusable(false);
        packageList.setFocusableInTouchMode(false);

        adapter = new PackageListAdapter(this);
        gridLayoutManager = new PageGridLayoutManager(
                this,
                6,
                1,
                false,
                resources.getDimensionPixelOffset(R.dimen.dimen_1788)
        );

        packageList.setAdapter(adapter);
        packageList.setHasFixedSize(true);
        packageList.setItemAnimator(null);
        packageList.addItemDecoration(new MarginItemDecoration(resources, R.dimen.dimen_24));
        packageList.setLayoutManager(gridLayoutManager);

        loadPackages();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // One filter carries both data schemes, so each listed action matches only with data whose
        // scheme is file or package.
        intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);

        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(mediaReceiver, intentFilter);
    }

    protected final void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected final void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected final void onDestroy() {
        super.onDestroy();
        if (packageScanTask != null) packageScanTask.cancel(false);
        unregisterReceiver(mediaReceiver);
    }

    public final void onClick(View view) {
        // NO_POSITION is returned for a view that is no longer bound to an item, and such clicks
        // are ignored.
        int position = packageList.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) PackageUtils.installApk(this, adapter.selectPackage(position));
    }


    final void loadPackages() {
        if (packageScanTask != null) packageScanTask.cancel(false);

        // emptyView is null until the first empty result inflates it, so it is checked before
        // hiding.
        if (emptyView != null) emptyView.setVisibility(View.GONE);

        // Cleared and hidden while the new task runs, so an outdated list is never shown.
        adapter.setItems(null);
        packageList.setVisibility(View.GONE);
        packageScanTask = new PackageLoadTask(this).executeOn(MasterApplication.executor);
    }


    final void showPackages(List list) {
        int count = list.size();
        if (count <= 0) {
            packageList.setVisibility(View.GONE);
            if (emptyView == null) {
                // The ViewStub can be inflated only once; the inflated view is kept and reused by
                // later empty results.
                emptyView = ((ViewStub) findViewById(R.id.storage_package_empty)).inflate();
                ((TextView) emptyView.findViewById(R.id.empty_content)).setText(R.string.no_install_package);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // More than 12 packages switch to two rows paging horizontally, so 13 packages page
            // sideways, while 1 to 12 fit a six-column vertical grid.
            if (count > 12) {
                gridLayoutManager.setSpanCount(2);
                gridLayoutManager.setOrientation(PageGridLayoutManager.HORIZONTAL);

            } else {
                gridLayoutManager.setSpanCount(6);
                gridLayoutManager.setOrientation(PageGridLayoutManager.VERTICAL);
            }
            adapter.setItems(list);
            packageList.setVisibility(View.VISIBLE);
            // Focus goes to item 0; 12 is passed alongside, matching the item count above which
            // the grid switches shape.
            gridLayoutManager.requestItemFocus(0, 12);
        }
    }
}
