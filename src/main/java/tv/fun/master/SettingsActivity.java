package tv.fun.master;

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

/**
 * Settings list. Switch rows toggle by click or by D-pad right, and the upgrade row starts an
 * update check.
 */
public class SettingsActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {
    private MasterApplication application;
    private ListView listView;
    /**
     * Type 0 rows are switches and type 1 rows are actions. Switch keys double as int preference
     * names in the "master" file.
     */
    private SettingItem[] settingItems = new SettingItem[]{new SettingItem(this, "settings_regular_clear", R.string.setting_auto_optimize_title, R.string.setting_auto_optimize_message, 0, (byte) 0), new SettingItem(this, "settings_clean_residue", R.string.setting_clean_residue_title, R.string.setting_clean_residue_message, 0, (byte) 0), new SettingItem(this, "settings_show_tips", R.string.setting_showtoast_title, R.string.setting_showtoast_message, 0, (byte) 0), new SettingItem(this, "upgrade_check", R.string.setting_update, R.string.setting_version, 1, (byte) 0)};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        this.listView = (ListView) findViewById(R.id.list);
        this.listView.setAdapter(new SettingsAdapter(this.settingItems, this));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnKeyListener(this);
        this.application = (MasterApplication) getApplicationContext();
    }

    private void saveRegularClear(boolean z) {
        // Mode 4 is MODE_MULTI_PROCESS. commit writes synchronously, and the flag is stored as 1
        // or 0.
        this.application.getSharedPreferences("master", 4).edit().putInt("settings_regular_clear", z ? 1 : 0).commit();
    }

    private void saveShowTips(boolean z) {
        this.application.getSharedPreferences("master", 4).edit().putInt("settings_show_tips", z ? 1 : 0).commit();
    }

    private void saveCleanResidue(boolean z) {
        this.application.getSharedPreferences("master", 4).edit().putInt("settings_clean_residue", z ? 1 : 0).commit();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        ListView listView = (ListView) view;
        // Only key-down (action 0) is handled; key-up returns false.
        if (keyEvent.getAction() == 0) {
            SettingItem r = (SettingItem) listView.getSelectedItem();
            switch (i) {
                // 21 and 22 are D-pad left and right. Both are consumed on every row, so the list
                // does not act on them.
                case 21:
                    if (r.type == 0) {
                        SwitchButton switchButton = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                        if ("settings_regular_clear".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                        if ("settings_clean_residue".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                        if ("settings_show_tips".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                        }
                    }
                    return true;
                // Right turns the selected switch on and saves it; pressing again just writes 1
                // again.
                case 22:
                    if (r.type == 0) {
                        SwitchButton switchButton2 = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                        if ("settings_regular_clear".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                            switchButton2.setChecked(true);
                            saveRegularClear(true);
                        } else if ("settings_clean_residue".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                            switchButton2.setChecked(true);
                            saveCleanResidue(true);
                        } else if ("settings_show_tips".equals(r.key)) {
                            MasterApplication masterApplication = this.application;
                            switchButton2.setChecked(true);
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The switch sits inside the row's widget_frame.
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.widget_frame);
        SettingItem r = (SettingItem) adapterView.getItemAtPosition(i);
        switch (r.type) {
            case 0:
                SwitchButton switchButton = (SwitchButton) viewGroup.findViewById(R.id.tv_switch);
                switchButton.toggle();
                // The switch's new state is what gets saved.
                if ("settings_clean_residue".equals(r.key)) {
                    MasterApplication masterApplication = this.application;
                    saveCleanResidue(switchButton.isChecked());
                    return;
                } else if ("settings_regular_clear".equals(r.key)) {
                    MasterApplication masterApplication = this.application;
                    saveRegularClear(switchButton.isChecked());
                    return;
                } else if ("settings_show_tips".equals(r.key)) {
                    MasterApplication masterApplication = this.application;
                    saveShowTips(switchButton.isChecked());
                    return;
                } else {
                    return;
                }
            case 1:
                if ("upgrade_check".equals(r.key)) {
                    UpgradeChecker.checkUpgrade(this, true);
                    // Records the Umeng analytics event "checkUpdate" after the check is started.
                    MobclickAgent.onEvent(getApplicationContext(), "checkUpdate");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
