/*
 * Network test screen on the main background colour. On first creation it shows the speed-test
 * fragment when the intent's "isSpeedTestFragment" extra is true, and the network-check fragment
 * otherwise.
 */
package tv.fun.master;

import android.os.Bundle;

import tv.fun.master.view.NetworkCheckFragment;
import tv.fun.master.view.SpeedTestFragment;

public class NetworkTestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.main_bg));
        // A recreated screen gets its fragment back from the fragment manager.
        if (bundle != null) {
            return;
        }
        // A missing extra counts as false, so the network check is the default.
        if (getIntent().getBooleanExtra("isSpeedTestFragment", false)) {
            showFragment(new SpeedTestFragment());
        } else {
            showFragment(new NetworkCheckFragment());
        }
    }
}
