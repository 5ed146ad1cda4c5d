/*
 * Bundles a package's info, icon, label and a JSON object into one record whose fields cannot be
 * reassigned. It also has a helper that rounds the corners of bitmap icons.
 */
package tv.fun.master.util;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import tv.fun.master.a.RoundRectDrawable;

public final class AppInfo {
    public final PackageInfo packageInfo;
    public final Drawable icon;
    public final CharSequence label;
    public final JSONObject json;

    public AppInfo(PackageInfo packageInfo, Drawable icon, CharSequence label, JSONObject json){
    this.packageInfo = packageInfo;
    this.icon = icon;
    this.label = label;
    this.json = json;
  }

    public static Drawable toRounded(Drawable icon, float radius) {
        // Only BitmapDrawable icons are wrapped. Any other drawable, including null, is returned
        // unchanged, so callers must use the returned value.
        if (icon instanceof BitmapDrawable) {
            RoundRectDrawable rounded = new RoundRectDrawable(((BitmapDrawable) icon).getBitmap());
            rounded.setRadius(radius);
            icon = rounded;
        }
        return icon;
    }

}
