/*
 * Lists the apps held in the application's shared selfStartApps data and lets the user turn off
 * their components at startup, one package at a time or all at once. The list is sorted with
 * SelfStartAppComparator, and the count shown beside it comes from AppStats. Both the per-package
 * toggle and "disable all" build "pm enable"/"pm disable" command strings from componentMap and
 * run them on MasterApplication.executor through ToggleComponentTask or DisableAllTask. A local
 * "local.app.getselfstartapp" broadcast then reloads the list and map, re-sorts them, refreshes
 * the adapter, dismisses any showing progress dialog and updates the count. The static accessors
 * let the separate listener, adapter and task classes reach the private fields.
 */
package tv.fun.master.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.fun.master.BaseActivity;
import tv.fun.master.MasterApplication;
import tv.fun.master.R;

import unnamed.AppComponent;
import unnamed.AppItemClickListener;
import unnamed.AppStats;
import unnamed.DisableAllClickListener;
import unnamed.DisableAllTask;
import unnamed.FlipAnimation;
import unnamed.FlipAnimationListener;
import unnamed.ListFocusChangeListener;
import unnamed.LoadingDialog;
import unnamed.NetworkInfoUtils;
import unnamed.SelfStartAppAdapter;
import unnamed.SelfStartAppComparator;
import unnamed.SelfStartHelper;
import unnamed.ToggleComponentTask;

public class SelfStartManageActivity extends BaseActivity implements FlipAnimationListener {
    private ListView listView;
    /**
     * Holds the same list object as appData.selfStartApps, so sortApps reorders the shared list in
     * place.
     */
    List appList;
    /**
     * Maps a package name to its List of AppComponent entries, read by disableAll, isAnyEnabled
     * and buildToggleCommands.
     */
    Map componentMap;
    SelfStartAppAdapter adapter;
    private SelfStartHelper helper = new SelfStartHelper(this, (byte) 0);
    /**
     * Set by disableAll and dismissed by the status receiver; null until a disable-all run starts.
     */
    private LoadingDialog progressDialog;
    private List selectedItems = new ArrayList();
    private BroadcastReceiver statusReceiver = null;
    /**
     * Found by updateAppCount, so updateAppCount must run before startFlipAnimation or
     * onAnimationProgress use it.
     */
    private TextView appCountView;

    /**
     * These accessors return the live field objects, so callers that change the lists or map
     * change the activity's state.
     */
    public static ListView getListView(SelfStartManageActivity activity) {
        return activity.listView;
    }

    public static List getAppList(SelfStartManageActivity activity) {
        return activity.appList;
    }

    public static Map getComponentMap(SelfStartManageActivity activity) {
        return activity.componentMap;
    }

    public static SelfStartHelper getHelper(SelfStartManageActivity activity) {
        return activity.helper;
    }

    public static LoadingDialog getProgressDialog(SelfStartManageActivity activity) {
        return activity.progressDialog;
    }

    public static List getSelectedItems(SelfStartManageActivity activity) {
        return activity.selectedItems;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appList = MasterApplication.getInstance().appData.selfStartApps;
        this.componentMap = MasterApplication.getInstance().appData.selfStartComponents;
        // A null or empty list only sets the no-apps layout; listView, adapter and the receiver
        // are then never created.
        if (this.appList == null || this.appList.size() == 0) {
            setContentView(R.layout.self_start_manage_no_apps);
            return;
        }
        // Sorting before the adapter is bound makes the first display ordered.
        sortApps();
        setContentView(R.layout.fragment_self_start_manage);
        // Runs after setContentView because updateAppCount looks up R.id.app_count in the inflated
        // layout.
        updateAppCount();
        this.listView = (ListView) findViewById(R.id.listview);
        this.adapter = new SelfStartAppAdapter(this, this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AppItemClickListener(this));
        this.listView.requestFocus();
        this.listView.setOnFocusChangeListener(new ListFocusChangeListener(this));
        ((Button) findViewById(R.id.disable_all_btn)).setOnClickListener(new DisableAllClickListener(this));
        this.statusReceiver = new BroadcastReceiver() {
            final SelfStartManageActivity activity = SelfStartManageActivity.this;

            public final void onReceive(Context context, Intent intent) {
                // Only this action triggers the reload; the filter below registers the same
                // string.
                if (intent.getAction().equals("local.app.getselfstartapp")) {
                    // The list is re-read and re-sorted before notifyDataSetChanged, so the
                    // adapter is refreshed against the new, ordered data.
                    this.activity.appList = MasterApplication.getInstance().appData.selfStartApps;
                    this.activity.sortApps();
                    this.activity.componentMap = MasterApplication.getInstance().appData.selfStartComponents;
                    this.activity.adapter.notifyDataSetChanged();
                    // The dialog exists only after disableAll has run, hence the null check; this
                    // is what ends its non-cancelable spinner.
                    if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dialog.dismiss();
                    }
                    this.activity.updateAppCount();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("local.app.getselfstartapp");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy undoes this.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.statusReceiver, filter);
    }

    final void sortApps() {
        Collections.sort(this.appList, new SelfStartAppComparator(this));
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.statusReceiver);
    }

    protected void onPause() {
        super.onPause();
    }

    final void updateAppCount() {
        this.appCountView = (TextView) findViewById(R.id.app_count);
        // The number shown is AppStats.INSTANCE.selfStartCount, not the size of appList.
        this.appCountView.setText(String.valueOf(AppStats.INSTANCE.selfStartCount));
    }

    /**
     * Builds one "pm disable pkg/cls" command for each component not disabled. Packages with no
     * map entry are skipped.
     */
    public static void disableAll(SelfStartManageActivity activity) {
        List appList = activity.appList;
        List commands = new ArrayList();
        // Example: package "pkg" with components A (disabled) and B (any other state) adds only
        // "pm disable pkg/B".
        for (int i = 0; i < appList.size(); i++) {
            String packageName = (String) appList.get(i);
            if (activity.componentMap.containsKey(packageName)) {
                List components = (List) activity.componentMap.get(packageName);
                for (int j = 0; j < components.size(); j++) {
                    if (((AppComponent) components.get(j)).enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        String command = "pm disable " + packageName + "/" + ((AppComponent) components.get(j)).className;
                        new StringBuilder("getDisableAllCommands").append(command);
                        commands.add(command);
                    }
                }
            }
        }
        // With nothing left to disable, a toast is shown and no dialog or task starts.
        if (commands.size() == 0) {
            NetworkInfoUtils.showToast(activity, R.string.all_disable);
            return;
        }
        LoadingDialog progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(R.string.optimizing);
        // Not cancelable, so it stays until the receiver's reload dismisses it; storing it in the
        // field lets the receiver find it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        activity.progressDialog = progressDialog;
        // The commands run off the UI thread; this method returns right after queuing the task.
        MasterApplication.executor.execute(new DisableAllTask(activity, commands));
    }

    /**
     * Returns true as soon as one component is not disabled. Precondition: componentMap holds an
     * entry for packageName; a missing one yields null and the loop throws.
     */
    public static boolean isAnyEnabled(SelfStartManageActivity activity, String packageName) {
        boolean anyEnabled = false;
        List<AppComponent> list = (List) activity.componentMap.get(packageName);
        for (int i = 0; i < list.size(); i++) {
            if (((AppComponent) list.get(i)).enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                anyEnabled = true;
                break;
            }
        }
        return anyEnabled;
    }

    public static void setComponentState(SelfStartManageActivity activity, List componentList, int position, SwitchButton switchButton, boolean isChecked) {
        // Returns at once; the task receives the switch, row position, wanted state and component
        // list and does the work on the executor.
        MasterApplication.executor.execute(new ToggleComponentTask(activity, switchButton, position, isChecked, componentList));
    }

    /**
     * Enabling emits commands only for disabled components, and disabling only for those not
     * disabled, so components already in the wanted state are skipped. An unknown package gives an
     * empty list.
     */
    public static List buildToggleCommands(SelfStartManageActivity activity, String packageName, boolean enable) {
        List commands = new ArrayList();
        String prefix = enable ? "pm enable " : "pm disable ";
        if (activity.componentMap.containsKey(packageName)) {
            List components = (List) activity.componentMap.get(packageName);
            for (int i = 0; i < components.size(); i++) {
                AppComponent component = (AppComponent) components.get(i);
                // Example: enable=true with components A (disabled) and B (enabled) adds only "pm
                // enable pkg/A"; enable=false would add only "pm disable pkg/B".
                if ((enable && component.enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) || (!enable && component.enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
                    commands.add(new StringBuilder(String.valueOf(prefix)).append(packageName).append("/").append(component.className).toString());
                }
            }
        }
        return commands;
    }

    public static void startFlipAnimation(SelfStartManageActivity activity, boolean isFlipped) {
        // The flip pivots on the center of the count view, using its current laid-out width and
        // height.
        float centerX = ((float) activity.appCountView.getWidth()) / 2.0f;
        float centerY = ((float) activity.appCountView.getHeight()) / 2.0f;
        FlipAnimation flipAnimation;
        // An unflipped view gets true as the third FlipAnimation argument, and a flipped one gets
        // false.
        if (!isFlipped) {
            flipAnimation = new FlipAnimation(centerX, centerY, true);
        } else {
            flipAnimation = new FlipAnimation(centerX, centerY, false);
        }
        // Setting the activity as listener routes each frame's progress to onAnimationProgress.
        flipAnimation.listener = activity;
        // fillAfter keeps the view in its end state once the animation stops.
        flipAnimation.setFillAfter(true);
        activity.appCountView.startAnimation(flipAnimation);
    }

    /**
     * The count fades out over the first half and back in over the second half. For example,
     * progress=0.25 gives alpha 0.5, progress=0.5 gives 0, and progress=0.75 gives 0.5. The text is swapped only past
     * the midpoint, while the view is faded.
     */
    @Override
    public final void onAnimationProgress(float progress) {
        float alpha;
        if (progress > 0.5f) {
            this.appCountView.setText(Integer.toString(AppStats.INSTANCE.selfStartCount));
        }
        TextView textView = this.appCountView;
        if (progress > 0.5f) {
            alpha = (progress - 0.5f) * 2.0f;
        } else {
            alpha = 1.0f - (progress * 2.0f);
        }
        textView.setAlpha(alpha);
    }
}
