/*
 * Final subclass of AppItem adding four public mutable fields, with no methods or logic.
 */
package tv.fun.master.bean;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public final class LaunchInfo extends AppItem {
    public int enabledState;
    public String className;
    public Drawable icon;
    public ComponentName componentName;
}
