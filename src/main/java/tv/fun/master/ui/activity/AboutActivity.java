/*
 * Shows the about screen by inflating its layout after the shared base activity setup.
 */
package tv.fun.master.ui.activity;

import android.os.Bundle;

import tv.fun.master.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
