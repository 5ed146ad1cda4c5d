/*
 * Shows the about screen by inflating its layout on top of what BaseActivity sets up.
 */
package tv.fun.master;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
