/*
 * Checks that the Robolectric-created MasterApplication registers itself as the instance, reads
 * its version and channel, and builds one launcher tab per MasterConfig.launcherTabIds entry, in
 * that order.
 */
package tv.fun.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasterApplicationTest {

    @Test
    public void startBuildsTheLauncherTabsInConfigOrderWithTheirStringsAndArt() {
        MasterApplication app = (MasterApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MasterApplication.getInstance());
        assertEquals("1.0", app.appVersion);
        assertEquals("1", app.sourceChannel);

        LauncherTab[] tabs = app.getLauncherTabs();
        // Config ids start at 1, so id 3 picks ids[2], launcher_speed_test; each tab's itemId must
        // follow the config order.
        int[] ids = {R.id.launcher_memory_clear, R.id.launcher_storage_clean, R.id.launcher_speed_test,
                R.id.launcher_app_uninstall, R.id.launcher_safe_check, R.id.launcher_app_install,
                R.id.launcher_self_launch, R.id.launcher_reboot_device, R.id.launcher_device_info};
        assertEquals(MasterConfig.launcherTabIds.length, tabs.length);
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(ids[MasterConfig.launcherTabIds[i] - 1], tabs[i].itemId);
        }
        assertEquals(app.getString(R.string.main_tab_memoryspeedup), tabs[0].title);
        // The tab at index 0 has no subtitle; index 7 carries the reboot subtitle and index 8 the
        // device-info icon and background.
        assertNull(tabs[0].subtitle);
        assertEquals(app.getString(R.string.main_tab_reboot_subtitle), tabs[7].subtitle);
        assertEquals(R.drawable.ic_device_info, tabs[8].iconResId);
        assertEquals(R.drawable.bg_device_info, tabs[8].backgroundResId);
    }
}
