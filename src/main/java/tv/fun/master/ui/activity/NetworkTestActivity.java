/*
 * Chooses the first network-test screen: a speed test on Wi-Fi or Ethernet, and a network check
 * for any other connection type. On a recreated screen no new fragment is added.
 */
package tv.fun.master.ui.activity;

import android.net.ConnectivityManager;
import android.os.Bundle;

import tv.fun.master.R;
import tv.fun.master.ui.fragment.NetworkCheckFragment;
import tv.fun.master.ui.fragment.SpeedTestFragment;
import tv.fun.master.util.NetworkUtils;

public class NetworkTestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(android.R.id.content).setBackgroundColor(
				this.getResources().getColor(R.color.main_bg));
		// A recreated screen gets its fragment back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}
		
		boolean canTestSpeed = false;
        // Any other type returned here leaves canTestSpeed false, which leads to the check
        // fragment.
        switch (NetworkUtils.getNetworkType(this))
        {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            	canTestSpeed = true;
                break;
        }
		if (canTestSpeed) {
			showFragment(new SpeedTestFragment());
		} else {
			showFragment(new NetworkCheckFragment());
		}
	}

}
