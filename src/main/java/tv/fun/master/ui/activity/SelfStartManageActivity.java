/*
 * Lists apps that can start themselves and lets a remote-control user enable or disable their
 * launch components, uninstall them, or disable all of them at once. onCreate copies the package
 * list and the package-to-LaunchInfo map from AppStartManager, sorts the list, and binds it to a
 * ListView whose adapter and listeners get this activity. A single toggle builds "pm enable" or
 * "pm disable" commands for the components that need changing and runs them through ShellUtil,
 * over adb first where the device allows. On success it updates stateMap in place, and in every
 * case it posts a result code to the handler. Left and right keys slide a focus image between a
 * row's switch and uninstall buttons, and the count view flips to show the new total.
 */
package tv.fun.master.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.bean.LaunchInfo;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.ui.dialog.LoadingDialog;
import tv.fun.master.ui.view.FlipAnimation;
import tv.fun.master.ui.view.TransitionProgressListener;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.RootReporter;
import tv.fun.master.util.ShellResult;
import tv.fun.master.util.ShellUtil;
import tv.fun.master.util.ToastUtil;

public class SelfStartManageActivity extends BaseActivity implements TransitionProgressListener
{
    private static final String TAG = "SelfStartManageFragment";
    ListView listView;
    /**
     * Package names, cast to String wherever read; positions passed to changeSelfStartState and
     * uninstallApp index into it in its sorted order.
     */
    List appList;
    /**
     * Maps a package name to its List of LaunchInfo components; enabledState values are rewritten
     * in place after a successful command, so later command building and hasEnabledState see the
     * new state without a reload.
     */
    Map stateMap;
    TextView countView;
    SelfStartAdapter adapter;
    LoadingDialog loadingDialog;
    /**
     * Holder of the currently selected row; onKeyDown compares its focus image position with its
     * buttons to decide whether a left or right key slides the focus.
     */
    SelfStartViewHolder selectedHolder;
    /**
     * The slide animation last started; while it is running, onKeyDown consumes every key.
     */
    private ObjectAnimator animator;

    /**
     * Receives the result codes posted by changeSelfStartState.
     */
    SelfStartHandler handler = new SelfStartHandler(this);
    // packages whose self-start state change is in progress
    List changedList = new ArrayList();
    int selectedPosition = 0;
    
    private BroadcastReceiver stateReceiver = null;

    /**
     * Flips the self-start state of the package at position: if any of its components is not
     * disabled, it disables them, otherwise it enables them. It returns at once when the package
     * is already in changedList, and otherwise adds the package there before running commands.
     */
    static void changeSelfStartState(SelfStartManageActivity activity, int position)
    {
        int i = 0;
        String pkg = (String) activity.appList.get(position);
        if (!activity.changedList.contains(pkg))
        {
            Log.d(TAG, "doChangeStateEvent" + position);
            activity.changedList.add(pkg);
            // True when at least one component is not disabled, so the target state is always
            // !enabled.
            boolean enabled = activity.hasEnabledState(pkg);
            boolean success;
            // On a supported device without system privileges, the adb-prefixed commands are tried
            // first; elsewhere success starts false so the fallback below runs.
            if (MasterApplication.isSupportedDevice && !MasterApplication.isSystemApp)
            {
                success = activity.executeCommands(activity.buildCommandsForApp(pkg, !enabled, true), !enabled, false);
                Log.d(TAG, "doChangeStateEvent use adb" + success);
            } else
            {
                success = false;
            }
            if (!success)
            {
                // Fallback without the adb prefix: a system app runs the commands with isAdb
                // false, any other app with isAdb true.
                List commands = activity.buildCommandsForApp(pkg, !enabled, false);
                success = MasterApplication.isSystemApp ? activity.executeCommands(commands, !enabled, false)
                        : activity.executeCommands(commands, !enabled, true);
            }
            // Result codes sent to the handler, with arg1 set to position: 1 enabled, 2 disabled,
            // 3 disabling failed, 4 enabling failed.
            Message message = Message.obtain();
            if (success)
            {
                // Every component of the package is marked with the new state, including ones no
                // command touched because they already had it.
                if (!enabled)
                {
                    message.what = 1;
                    List infos = (List) activity.stateMap.get(activity.appList.get(position));
                    for (; i < infos.size(); i++)
                    {
                        ((LaunchInfo) infos.get(i)).enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    }
                } else
                {
                    message.what = 2;
                    List infos = (List) activity.stateMap.get(activity.appList.get(position));
                    for (; i < infos.size(); i++)
                    {
                        ((LaunchInfo) infos.get(i)).enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    }
                }
                message.arg1 = position;
                activity.handler.sendMessage(message);
            } else
            {
                if (!enabled)
                {
                    message.what = 4;
                } else
                {
                    message.what = 3;
                }
                message.arg1 = position;
                activity.handler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards to the private updateButtonColor for callers that only hold the activity.
     */
    static void applyButtonColor(SelfStartManageActivity activity, Button button, boolean focus)
    {
        activity.updateButtonColor(button, focus);
    }

    /**
     * Flips the count view, with this activity as the transition listener, so onProgress
     * can swap the number halfway through. setFillAfter keeps the final frame in place.
     */
    static void startCountAnimation(SelfStartManageActivity activity, boolean reverse)
    {
        // The pivot is the view's centre; for example, a 60 by 40 view flips around (30, 20).
        float centerX = activity.countView.getWidth() / 2.0F;
        float centerY = activity.countView.getHeight() / 2.0F;
        FlipAnimation animation;
        if (!reverse)
        {
            animation = new FlipAnimation(centerX, centerY, true);
        } else
        {
            animation = new FlipAnimation(centerX, centerY, false);
        }
        animation.setProgressListener(activity);
        animation.setFillAfter(true);
        activity.countView.startAnimation(animation);
    }

    /**
     * Forwards to hasEnabledState for callers that only hold the activity.
     */
    static boolean isSelfStartEnabled(SelfStartManageActivity activity, String packageName)
    {
        return activity.hasEnabledState(packageName);
    }

    /**
     * Disables every not-yet-disabled component of all listed packages in one background run; when
     * nothing is left to disable, it only shows a toast. The adb prefix is chosen under the same
     * device condition as in changeSelfStartState.
     */
    static void disableAll(SelfStartManageActivity activity)
    {
        List commands;
        if (MasterApplication.isSupportedDevice && !MasterApplication.isSystemApp)
        {
            commands = activity.buildDisableAllCommands(activity.appList, true);
        } else
        {
            commands = activity.buildDisableAllCommands(activity.appList, false);
        }
        if (commands.size() == 0)
        {
            ToastUtil.getInstance().show(R.string.all_disable);
        } else
        {
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.showOptimizing();
            // The dialog cannot be dismissed, so the user cannot interact while DisableAllTask
            // (SelfStartAdbTask) runs on the shared executor.
            dialog.setCancelable(false);
            dialog.show();
            activity.loadingDialog = dialog;
            MasterApplication.executor.execute(new SelfStartAdbTask(activity, commands, activity));
        }
    }

    /**
     * Starts the uninstall of the package at position through PackageUtils.
     */
    static void uninstallApp(SelfStartManageActivity activity, int position)
    {
        String pkg = (String) activity.appList.get(position);
        // only when no state change is pending
        if (activity.changedList.size() <= 0)
        {
            PackageUtils.uninstallPackage(activity, pkg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While a slide runs, every key is swallowed, so a second slide cannot start from a
        // half-moved focus image.
        if ((animator != null) && animator.isRunning())
            return true;
        if ((listView != null) && (listView.isFocused()))
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The focus image sits on the uninstall button, so left unhighlights that
                    // button and slides the image back to translation 0.
                    if ((selectedHolder != null) && (selectedHolder.focusImage.getX() == selectedHolder.uninstallButton.getX()))
                    {
                        updateButtonColor(selectedHolder.uninstallButton, false);
                        animateSlide(selectedHolder.focusImage, true);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right mirrors this: from the switch button, the image slides forward by its
                    // own width.
                    if ((selectedHolder != null) && (selectedHolder.focusImage.getX() == selectedHolder.switchButton.getX()))
                    {
                        updateButtonColor(selectedHolder.switchButton, false);
                        animateSlide(selectedHolder.focusImage, false);
                        return true;
                    }
                    break;
            }
        }
        // Keys not handled above, and any key when the list lacks focus, go to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the image horizontally over 200 ms: forward from 0 to its own width, or back from
     * wherever its translation currently is to 0; the listener is told which direction was used.
     */
    private void animateSlide(ImageView imageView, boolean back)
    {
        animator = null;
        if (!back)
            animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                    new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationX", new float[] { 0.0F,
                            imageView.getWidth() }) }).setDuration(200L);
        else
            animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                    new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationX",
                            new float[] { imageView.getTranslationX(), 0.0F }) }).setDuration(200L);
        animator.addListener(new SelfStartAnimatorListener(this, back));

        animator.start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Asks AppStartManager to load the self-start apps again each time the screen returns to
        // the front.
        AppStartManager.INSTANCE.loadSelfStartApps();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appList = loadAppList();
        stateMap = loadStateMap();
        // With no apps, only the empty layout is shown and the method returns before any view
        // lookup, listener or receiver setup, so listView, adapter and countView stay null.
        if ((appList == null) || (appList.size() == 0))
        {
            setContentView(R.layout.self_start_manage_no_apps);
            return;
        }
        // Sorting happens before the adapter is created, so list positions follow the sorted order
        // from the first draw.
        sortApps();
        setContentView(R.layout.fragment_self_start_manage);
        initCountView();
        listView = ((ListView) findViewById(R.id.listview));
        adapter = new SelfStartAdapter(this, this);
        listView.setAdapter(adapter);
        listView.requestFocus();
        listView.setOnItemClickListener(new SelfStartItemClickListener(this));
        listView.setOnFocusChangeListener(new SelfStartListFocusListener(this));
        listView.setOnItemSelectedListener(new SelfStartItemSelectedListener(this));
        ((Button) findViewById(R.id.disable_all_btn)).setOnClickListener(new DisableAllSelfStartClickListener(this));
        
        // Listens only on the app-local LocalBroadcastManager for the "local.app.getselfstartapp"
        // action; onDestroy unregisters it.
        stateReceiver = new SelfStartPackageReceiver(this);
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("local.app.getselfstartapp");
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                stateFilter);
    }

    /**
     * Copies the entries of AppStartManager's map into a new HashMap, or returns an empty map when
     * the source is null. The List values are the same instances the returned map holds, so state
     * written into their LaunchInfo objects is visible through both.
     */
    static Map loadStateMap()
    {
        Map map = new HashMap();
        Map state = AppStartManager.INSTANCE.getAppsByPackage();
        if (state != null)
            map.putAll(state);
        return map;
    }

    /**
     * Copies AppStartManager's package list into a new ArrayList, or returns an empty list when
     * the source is null, so sortApps reorders only the activity's copy.
     */
    static List loadAppList()
    {
        List list = new ArrayList();
        List appList = AppStartManager.INSTANCE.getAppList();
        if (appList != null)
            list.addAll(appList);
        return list;
    }

    /**
     * Orders appList with SelfStartComparator; any exception from the sort is printed and
     * swallowed so onCreate continues.
     */
    final void sortApps()
    {
        try
        {
            Collections.sort(appList, new SelfStartComparator(this));

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
    }

    /**
     * Shows the current self-start count from AppStartManager; onProgress refreshes it during a
     * flip.
     */
    final void initCountView()
    {
        countView = ((TextView) findViewById(R.id.app_count));
        countView.setText(String.valueOf(AppStartManager.INSTANCE.getSelfStartCount()));
    }

    /**
     * True if the package has at least one component whose state is anything other than DISABLED,
     * so DEFAULT counts as enabled. An unknown package gives a null list, and the resulting
     * exception is caught and yields false, as does an empty list.
     */
    boolean hasEnabledState(String packageName)
    {
        try
        {
            List infos = (List) stateMap.get(packageName);
            for (int i = 0; i < infos.size(); i++)
            {
                if (((LaunchInfo) infos.get(i)).enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                {
                    return true;
                }
            }
            return false;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the commands through ShellUtil, judges success from the output text, and reports the
     * outcome to RootReporter either way.
     */
    private boolean executeCommands(List commands, boolean enable, boolean isAdb)
    {
        try
        {
            ShellResult result = ShellUtil.exec(commands, isAdb);
            String state;
            if (enable)
            {
                state = "new state: enabled";
            } else
            {
                state = "new state: disabled";
            }

            // Success needs an exit code other than -1 and exactly one occurrence of the state
            // text per command in either stdout or stderr; for example, three disable commands
            // need three "new state: disabled" occurrences, and two would count as failure.
            boolean success = (result.exitCode != -1)
                    && ((FormatUtil.countOccurrences(result.successMsg, state) == commands.size()) || (FormatUtil
                            .countOccurrences(result.errorMsg, state) == commands.size()));

            RootReporter.reportRootStatus(this, success);

            return success;
        } catch (Exception ex)
        {
            Log.d(TAG, "execute selfstart fail");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one "pm enable" or "pm disable" command of the form package/class for each component
     * not already in the target state; a package missing from stateMap gives an empty list.
     * Example: disabling a package with component A enabled and B disabled yields only "pm disable
     * pkg/A".
     */
    private List buildCommandsForApp(String pkg, boolean enable, boolean isAdb)
    {
        List cmds = new ArrayList();
        StringBuilder builder = new StringBuilder();

        if (isAdb)
        {
            Log.d(TAG, "check adb permission  is ok");
            // The prefix runs each command through adb shell on a fixed device serial.
            builder.append("adb -s 127.0.0.1:5555 shell ");
        }
        if (enable)
        {
            builder.append("pm enable ");
        } else
        {
            builder.append("pm disable ");
        }

        if (stateMap.containsKey(pkg))
        {
            List infos = (List) stateMap.get(pkg);

            for (int i = 0; i < infos.size(); i++)
            {
                LaunchInfo info = (LaunchInfo) infos.get(i);
                if (((enable) && (info.enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) || ((!enable) && (info.enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)))
                {
                    // builder holds only the shared prefix and is not changed inside the loop, so
                    // each command is that prefix plus pkg/className.
                    cmds.add(builder + pkg + "/" + info.className);
                }
            }

        }
        return cmds;
    }

    /**
     * Collects a disable command for each not-disabled component of each package, in list order;
     * an empty result means everything is already disabled, which disableAll reports with a toast.
     */
    private List buildDisableAllCommands(List packages, boolean isAdb)
    {
        List commands = new ArrayList();
        for (int i = 0; i < packages.size(); i++)
        {
            String pkg = (String) packages.get(i);
            if (stateMap.containsKey(pkg))
            {
                List infos = (List) stateMap.get(pkg);

                for (int index = 0; index < infos.size(); index++)
                {
                    if (((LaunchInfo) infos.get(index)).enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                    {
                        StringBuilder builder = new StringBuilder();

                        if (isAdb)
                            builder.append("adb -s 127.0.0.1:5555 shell ");
                        builder.append("pm disable " + pkg + "/" + ((LaunchInfo) infos.get(index)).className);
                        Log.d(TAG, "getDisableAllCommands" + builder.toString());
                        commands.add(builder.toString());
                    }
                }

            }
        }
        return commands;
    }

    /**
     * Flip callback: the alpha falls from 1 to 0 over the first half and rises back over the
     * second, and past the midpoint the text is set to the current count. Example: progress 0.25
     * gives alpha 0.5 with the old number, 0.75 gives alpha 0.5 with the new one, and exactly 0.5
     * gives alpha 0.
     */
    @Override
    public final void onProgress(float progress)
    {
        if (progress > 0.5F)
        {
            countView.setText(String.valueOf(AppStartManager.INSTANCE.getSelfStartCount()));
        }
        if (progress > 0.5F)
        {
            countView.setAlpha((progress - 0.5F) * 2.0F);
            return;
        }
        countView.setAlpha(1.0F - progress * 2.0F);
    }

    /**
     * Sets a button's text colour for its focus state: a focused button is always gray_80.
     * Unfocused, the uninstall button uses gray_20, and the switch button uses gray_40 when its
     * text is the forbid string, otherwise basic_blue_focus_20; buttons with other ids are left
     * unchanged.
     */
    private void updateButtonColor(Button button, boolean focus)
    {
        if (button.getId() == R.id.uninstallBtn)
        {
            if (focus)
        	button.setTextColor(getResources().getColor(R.color.gray_80));
            else
        	button.setTextColor(getResources().getColor(R.color.gray_20));
        }
        else if (button.getId() == R.id.switchButton)
        {
            if (button.getText().equals(getResources().getString(R.string.forbid)))
            {
        	if (focus)
        	    button.setTextColor(getResources().getColor(R.color.gray_80));
        	else
        	    button.setTextColor(getResources().getColor(R.color.gray_40));
            }
            else
            {
        	if (focus)
        	    button.setTextColor(getResources().getColor(R.color.gray_80));
        	else
        	    button.setTextColor(getResources().getColor(R.color.basic_blue_focus_20));
            }
        }
    }
}
