/*
 * Settings screen listing three switches (auto optimize, clean residue, show tips) and an
 * upgrade-check entry. Clicking a switch row toggles it and stores the new state; D-pad right on a
 * switch row turns it on and stores that. Both paths write the value as 1 or 0 to the "master"
 * preferences under the item's key. Clicking the upgrade entry runs an upgrade check and records a
 * "checkUpdate" analytics event. onKey and onItemClick both pick the preference key by comparing
 * the item's key string.
 */
package tv.fun.master;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.view.SwitchButton;

import unnamed.SettingItem;
import unnamed.SettingsAdapter;
import unnamed.UpgradeChecker;

public class SettingsActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {
    private MasterApplication application;
    private ListView listView;
    /**
     * Each item's key is also its preference key and decides which save method runs. Type 0 marks
     * a switch row and type 1 an action row, and the array order is the list order.
     */
    private SettingItem[] settingItems = new SettingItem[]{new SettingItem(this, "settings_regular_clear", R.string.setting_auto_optimize_title, R.string.setting_auto_optimize_message, 0, (byte) 0), new SettingItem(this, "settings_clean_residue", R.string.setting_clean_residue_title, R.string.setting_clean_residue_message, 0, (byte) 0), new SettingItem(this, "settings_show_tips", R.string.setting_showtoast_title, R.string.setting_showtoast_message, 0, (byte) 0), new SettingItem(this, "upgrade_check", R.string.setting_update, R.string.setting_version, 1, (byte) 0)};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        this.listView = (ListView) findViewById(R.id.list);
        // The adapter builds the rows from this array, so the switch views that later lookups find
        // by id come from it.
        this.listView.setAdapter(new SettingsAdapter(this.settingItems, this));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnKeyListener(this);
        this.application = (MasterApplication) getApplicationContext();
    }

    /**
     * Every save method reopens the preferences in multi-process mode, so other processes reading
     * the same file pick up the change.
     */
    private void saveRegularClear(boolean enabled) {
        // commit writes synchronously, and the flag is stored as 1 or 0.
        this.application.getSharedPreferences("master", Context.MODE_MULTI_PROCESS).edit().putInt("settings_regular_clear", enabled ? 1 : 0).commit();
    }

    private void saveShowTips(boolean enabled) {
        this.application.getSharedPreferences("master", Context.MODE_MULTI_PROCESS).edit().putInt("settings_show_tips", enabled ? 1 : 0).commit();
    }

    private void saveCleanResidue(boolean enabled) {
        this.application.getSharedPreferences("master", Context.MODE_MULTI_PROCESS).edit().putInt("settings_clean_residue", enabled ? 1 : 0).commit();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        ListView listView = (ListView) view;
        // Only key-down is handled; key-up returns false.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Assumes a row is selected; getSelectedItem gives null when none is, and item.type
            // would then throw.
            SettingItem item = (SettingItem) listView.getSelectedItem();
            switch (keyCode) {
                // D-pad left and right are consumed on every row, so the list does not act on
                // them.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (item.type == 0) {
                        // The switch is found inside the currently selected row's view.
                        SwitchButton switchButton = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                        if ("settings_regular_clear".equals(item.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                        if ("settings_clean_residue".equals(item.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                        if ("settings_show_tips".equals(item.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (item.type == 0) {
                        SwitchButton switchButton = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                        // Pressing right on a row that is already on sets it on again and rewrites
                        // 1, so repeated presses are harmless.
                        if ("settings_regular_clear".equals(item.key)) {
                            switchButton.setChecked(true);
                            saveRegularClear(true);
                        } else if ("settings_clean_residue".equals(item.key)) {
                            switchButton.setChecked(true);
                            saveCleanResidue(true);
                        } else if ("settings_show_tips".equals(item.key)) {
                            switchButton.setChecked(true);
                            saveShowTips(true);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The switch lives inside this row's widget frame.
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.widget_frame);
        SettingItem item = (SettingItem) adapterView.getItemAtPosition(position);
        switch (item.type) {
            case 0:
                SwitchButton switchButton = (SwitchButton) viewGroup.findViewById(R.id.tv_switch);
                // Toggling first means the saved value is the state after the click; for example,
                // an off switch becomes on and stores 1.
                switchButton.toggle();
                // The switch's new state is what gets saved.
                if ("settings_clean_residue".equals(item.key)) {
                    saveCleanResidue(switchButton.isChecked());
                    return;
                } else if ("settings_regular_clear".equals(item.key)) {
                    saveRegularClear(switchButton.isChecked());
                    return;
                } else if ("settings_show_tips".equals(item.key)) {
                    saveShowTips(switchButton.isChecked());
                    return;
                } else {
                    return;
                }
            case 1:
                // Among action rows only the upgrade entry does anything; the check runs before
                // the analytics event is recorded.
                if ("upgrade_check".equals(item.key)) {
                    UpgradeChecker.checkUpgrade(this, true);
                    MobclickAgent.onEvent(getApplicationContext(), "checkUpdate");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
