package tv.fun.master;

import android.text.TextUtils;

/**
 * PackageWhitelist
 * <p>
 * Package and directory lists
 */
public final class PackageWhitelist {

    /**
     * Self Packages
     */
    public static final String[] selfPackages = {
            "com.milavia.tv"
    };

    public static final String[] signatureHashes = {
            "d5ac39b7b7c41752"
    };

    /**
     * App Store Packages
     */
    public static final String[] storePackages = {
            "com.milavia.tv",
            "tv.fun.appstore"
    };


    /**
     * Protected Packages
     */
    public static final String[] protectedPackages = {
            "com.xiaomi.mitv.remotecontroller.service",
            "com.milavia.tv",
            "tv.fun.appstore"
    };

    /**
     * Storage directories
     */
    public static final String[] storageDirectories = {
            "DCIM",
            "Android",
            "music",
            "notifications",
            "bluetooth"
    };

    /**
     * Find packageName in appPackages
     *
     * @param appPackages the white listed packages
     * @param packageName the target package name
     * @return true if appPackages contains packageName
     */
    public static boolean containsPackage(String[] appPackages, String packageName) {
        // A null list always gives false. TextUtils.equals accepts nulls, so a null packageName
        // matches only a null entry.
        if (appPackages != null) {
            for (String appPackage : appPackages) {
                if (TextUtils.equals(appPackage, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
