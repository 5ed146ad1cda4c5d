/*
 * Shows the user's installed apps as an uninstall list with a count and a total size line, or an
 * empty view when there are none. refreshAppList reads the list from InstalledAppsHelper and
 * either fills the list layout or switches to the empty layout. Both layouts start as ViewStubs
 * and are inflated on first need. onCreate does the first refresh and then registers a
 * LocalAppsChangeReceiver for the "local.app.changed" local broadcast, so later refreshes can
 * follow app changes. onDestroy unregisters that receiver.
 */
package tv.fun.master.ui.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.util.FormatUtil;

public final class LocalAppsUninstallActivity extends BaseActivity
{
    /**
     * Registered in onCreate after the first refresh and unregistered in onDestroy; the null check
     * there covers a destroy that comes before registration.
     */
    private BroadcastReceiver localAppChangeReceiver;
    /**
     * Root of the inflated list stub; it stays null until the first non-empty refresh, which lets
     * the empty branch tell whether a list was ever shown.
     */
    private View appListView;
    private View emptyView;
    private ListView listView;
    private TextView appNumberView;
    private TextView spaceUsageView;
    
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_uninstall);
        this.refreshAppList();
        this.localAppChangeReceiver = new LocalAppsChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("local.app.changed");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.localAppChangeReceiver, filter);
    }
    
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        if (this.localAppChangeReceiver != null)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.localAppChangeReceiver);
        }
    }
    
    /**
     * 刷新应用列表
     * 
     */
    final void refreshAppList()
    {
        // A null list is handled like an empty one, so both lead to the empty view.
        List<AppDetailItem> packageList = InstalledAppsHelper.INSTANCE.getInstalledApps();
        int appCount = packageList == null ? 0 : packageList.size();
        if (appCount > 0)
        {
            // A ViewStub can be inflated only once, so the list views are looked up a single time
            // and reused by every later refresh.
            if (this.listView == null)
            {
                this.appListView = ((ViewStub) this.findViewById(R.id.viewStubAppList)).inflate();
                this.listView = (ListView) this.appListView.findViewById(R.id.listView);
                this.appNumberView = (TextView) this.appListView.findViewById(R.id.appNumber);
                this.spaceUsageView = (TextView) this.appListView.findViewById(R.id.spaceUsage);
            }
            long totalSize = 0;
            UninstallListAdapter adapter = (UninstallListAdapter) this.listView.getAdapter();
            for (int i = 0; i < appCount; i++)
            {
                totalSize += packageList.get(i).size;
            }
            // The first refresh creates the adapter and makes it the click and selection listener;
            // later refreshes only swap its items and notify the list.
            if (adapter == null)
            {
                adapter = new UninstallListAdapter();
                adapter.context = this;
                adapter.setItems(packageList);
                this.listView.setAdapter(adapter);
                this.listView.setOnItemClickListener(adapter);
                this.listView.setOnItemSelectedListener(adapter);
            }
            else
            {
                adapter.setItems(packageList);
                adapter.notifyDataSetChanged();
            }
            this.listView.requestFocus();
            final Resources resources = this.getResources();
            SpannableString number = new SpannableString(resources.getString(R.string.app_uninstall_app_number, appCount));
            ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.basic_blue_focus_40));
            // Colors the text from index 5 up to two characters before the end, so the formatted
            // string must be at least seven characters long.
            number.setSpan(span, 5, number.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.appNumberView.setText(number);
            // When the sizes sum to zero, the usage line is blanked rather than showing a zero
            // size.
            if (totalSize > 0)
            {
                SpannableString space = new SpannableString(resources.getString(R.string.app_uninstall_space_usage,
                        FormatUtil.formatSize(totalSize, true)));
                space.setSpan(span, 5, space.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.spaceUsageView.setText(space);
            }
            else
            {
                this.spaceUsageView.setText(null);
            }
            this.appListView.setVisibility(View.VISIBLE);
            if (this.emptyView != null)
            {
                this.emptyView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (this.emptyView == null)
            {
                this.emptyView = ((ViewStub) this.findViewById(R.id.viewStubAppEmpty)).inflate();
            }
            this.emptyView.setVisibility(View.VISIBLE);
            // The fade-in runs only when switching from a list that was shown to empty, for
            // example after the last app is removed; an activity that opens with no apps shows the
            // empty view without animation.
            if (this.appListView != null)
            {
                this.appListView.setVisibility(View.GONE);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.emptyView, "alpha", 0.0f, 1.0f);
                alphaAnim.setDuration(800);
                alphaAnim.setInterpolator(new AccelerateInterpolator());
                alphaAnim.start();
            }
        }
    }
}
