package tv.fun.master.bean;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public final class LaunchInfo extends AppItem {
    public int flags;
    public String label;
    public Drawable icon;
    public ComponentName componentName;
}
