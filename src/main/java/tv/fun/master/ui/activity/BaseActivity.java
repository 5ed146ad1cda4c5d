/*
 * A FragmentActivity base that gives subclasses one-line helpers to add or replace a fragment in
 * the root content container.
 */
package tv.fun.master.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a fragment host whose fragments fill the content view.
 */
public class BaseActivity extends FragmentActivity {

    public void showFragment(Fragment fragment) {
        // add stacks the fragment over any already in the container, while replace removes those
        // first. commit schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
