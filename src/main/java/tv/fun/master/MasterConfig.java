package tv.fun.master;

/**
 * MasterConfig
 * <p>
 * Basic options for Master
 */
public final class MasterConfig {

    /**
     * Default Option
     */
    public static boolean enabledFlag = true;

    /**
     * Update check option
     */
    public static boolean updateCheckEnabled = true;

    /**
     * Configure String
     */
    public static String configString = "";

    /**
     * LauncherTab ids
     */
    public static final int[] launcherTabIds = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9
    };

}
