/*
 * Data holder that pairs an app's icon with a type and a sort order.
 */
package tv.fun.master.bean;

import android.graphics.drawable.Drawable;

public final class AppIconInfo extends AppItem {
    public Drawable icon;
    public int type;
    public int sortOrder;
}
