/*
 * Shows a list of settings built from a fixed item table filtered by MasterConfig flags. Items of
 * type 0 are on/off switches backed by CleanSettings: a click toggles them, and the left and right
 * keys turn them off and on. Items of type 1 start the update check, the about screen or the white
 * list. Every switch change and every one of those actions also sends an analytics event through
 * MobclickAgent.
 */
package tv.fun.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tv.fun.master.MasterConfig;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.c.UpdateChecker;
import tv.fun.master.ui.view.SwitchButton;

/**
 * The activity serves as both the list's key listener and its item click listener.
 */
public class SettingsActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * The last two constructor ints are read here as type and requiredFlags. Bit 1 hides an item
	 * unless MasterConfig.enabledFlag is set, and bit 2 hides it unless updateCheckEnabled is
	 * set.
	 */
	private SettingItem[] settingItems = {
                new SettingItem("settings_regular_clear", R.string.setting_auto_optimize_title,
                                R.string.setting_auto_optimize_message, 0, 1),
                new SettingItem("clean_installed_apk", R.string.setting_clean_installed_apk_title,
                                R.string.setting_clean_installed_apk_message, 0, 0),
                new SettingItem("settings_clean_residue", R.string.setting_clean_residue_title,
                                R.string.setting_clean_residue_message, 0, 0),
                new SettingItem("settings_show_tips", R.string.setting_showtoast_title,
                                R.string.setting_showtoast_message, 0, 1),
                new SettingItem("white_list", R.string.setting_white_list, R.string.setting_white_list_summary,
                                1, 0),
                new SettingItem("upgrade_check", R.string.setting_update, R.string.setting_version,
                                1, 2),
                new SettingItem("about", R.string.setting_about, R.string.setting_qq_group,
                                1, 0) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		listView = (ListView) findViewById(R.id.list);
		// Only items that pass the flag filter reach the adapter, so list positions count visible
		// items only.
		SettingsAdapter adapter = new SettingsAdapter(getVisibleItems(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnKeyListener(this);
	}
	
	/**
	 * Returns the items whose required flags are all enabled. With both flags off, the result
	 * drops settings_regular_clear and settings_show_tips (flag 1) and upgrade_check (flag 2),
	 * leaving four items.
	 */
	private SettingItem[] getVisibleItems() {
		// Arrays.asList is fixed-size and its iterator cannot remove, so the items are copied into
		// an ArrayList first.
		List<SettingItem> items = new ArrayList<>(Arrays.asList(settingItems));
		
		if (!MasterConfig.enabledFlag) {
			for (Iterator<SettingItem> it = items.iterator(); it.hasNext();) {
				// Tests bit 1 only, so a value of 3 would be removed here as well as by the bit 2
				// test below.
				if ((it.next().requiredFlags & 1) == 1) {
					it.remove();
				}
			}
		}
		
		if (!MasterConfig.updateCheckEnabled) {
			for (Iterator<SettingItem> it = items.iterator(); it.hasNext();) {
				if ((it.next().requiredFlags & 2) != 0) {
					it.remove();
				}
			}
		}
		
		return items.toArray(new SettingItem[]{});
	}

	/**
	 * Each setter sends an on or off event and then writes the value to CleanSettings; the switch
	 * view is not touched here, so callers update it themselves.
	 */
	private void setAutoOptimize(boolean isOn) {
		MobclickAgent.onEvent(getApplicationContext(), isOn ? "switchAutoOptimizeOn" : "switchAutoOptimizeOff");
		CleanSettings.setRegularClear(isOn);
	}

	private void setShowTips(boolean isOn) {
		MobclickAgent.onEvent(getApplicationContext(), isOn ? "switchSwitchShowTipsOn" : "switchSwitchShowTipsOff");
		CleanSettings.setShowTips(isOn);
	}

        private void setCleanResidue(boolean isOn) {
                MobclickAgent.onEvent(getApplicationContext(), isOn ? "switchCleanResidueOn" : "switchCleanResidueOff");
                CleanSettings.setCleanResidue(isOn);
        }

        private void setCleanApk(boolean isOn) {
                MobclickAgent.onEvent(getApplicationContext(), isOn ? "switchCleanApkAfterInstallOn" : "switchCleanApkAfterInstallOff");
                CleanSettings.setDeleteApkAfterInstall(isOn);
        }
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final ListView listView = (ListView) v;
            // Only key presses are handled; a press with no selected item returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final SettingItem item = (SettingItem) listView.getSelectedItem();
                if (item == null) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left only turns a switch off, and only when the stored value is on, so a
                        // switch already off stays off and no event is sent.
                        if (item.type == 0) {
                            SwitchButton switchButton = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                            if ("settings_regular_clear".equals(item.key) && CleanSettings.isRegularClear()) {
                                switchButton.setChecked(false);
                                setAutoOptimize(false);
                                return true;
                            }
                            if ("settings_clean_residue".equals(item.key) && CleanSettings.isCleanResidue()) {
                                switchButton.setChecked(false);
                                setCleanResidue(false);
                                return true;
                            }
                            if ("settings_show_tips".equals(item.key) && CleanSettings.isShowTips()) {
                                switchButton.setChecked(false);
                                setShowTips(false);
                                return true;
                            }
                            if ("clean_installed_apk".equals(item.key) && CleanSettings.isDeleteApkAfterInstall()) {
                                switchButton.setChecked(false);
                                setCleanApk(false);
                                return true;
                            }
                        }
                        // Left and right are consumed for every item, including type 1, so the
                        // list's default handling of these keys does not run.
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right mirrors left: it turns a switch on only when its stored value is
                        // off.
                        if (item.type == 0) {
                            SwitchButton switchButton = (SwitchButton) listView.getSelectedView().findViewById(R.id.tv_switch);
                            if ("settings_regular_clear".equals(item.key) && !CleanSettings.isRegularClear()) {
                                switchButton.setChecked(true);
                                setAutoOptimize(true);
                                return true;
                            }
                            if ("settings_clean_residue".equals(item.key) && !CleanSettings.isCleanResidue()) {
                                switchButton.setChecked(true);
                                setCleanResidue(true);
                                return true;
                            }
                            if ("settings_show_tips".equals(item.key) && !CleanSettings.isShowTips()) {
                                switchButton.setChecked(true);
                                setShowTips(true);
                                return true;
                            }
                            if ("clean_installed_apk".equals(item.key) && !CleanSettings.isDeleteApkAfterInstall()) {
                                switchButton.setChecked(true);
                                setCleanApk(true);
                                return true;
                            }
                        }
                        return true;
                }
            }
            // Other keys and key releases return false so the default handling applies.
            return false;
        }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewGroup widgetFrame = (ViewGroup) view.findViewById(R.id.widget_frame);
		SettingItem item = (SettingItem) parent.getItemAtPosition(position);
		// Dispatches on item type; any other type value does nothing.
		switch (item.type) {
		case 0:
			SwitchButton switchButton = (SwitchButton) widgetFrame.findViewById(R.id.tv_switch);
			// The view is toggled and the stored value is set to the inverse of its current value
			// as two separate steps, so they match after the click only if they matched before it.
			switchButton.toggle();
			if ("settings_clean_residue".equals(item.key)) {
				setCleanResidue(!CleanSettings.isCleanResidue());
			} else if ("settings_regular_clear".equals(item.key)) {
				setAutoOptimize(!CleanSettings.isRegularClear());
			} else if ("settings_show_tips".equals(item.key)) {
				setShowTips(!CleanSettings.isShowTips());
                        } else if ("clean_installed_apk".equals(item.key)) {
                                setCleanApk(!CleanSettings.isDeleteApkAfterInstall());
			}
			break;
		case 1:
                    // A type 1 item whose key is not one of these three does nothing.
                    if ("upgrade_check".equals(item.key)) {
                        UpdateChecker.checkUpdate(this, true, true);
			MobclickAgent.onEvent(getApplicationContext(), "checkUpdate");
		    } else if ("about".equals(item.key)) {
			startActivity(new Intent(this, AboutActivity.class));
			MobclickAgent.onEvent(getApplicationContext(), "about");
		    } else if ("white_list".equals(item.key)) {
			startActivity(new Intent(this, WhiteListActivity.class));
			MobclickAgent.onEvent(getApplicationContext(), "whiteList");
		    }
		    break;
		}
	}
}
