package tv.fun.master;

/**
 * Launcher Tab
 */
public final class LauncherTab {

    /**
     * The fields are public and mutable. subtitle may be null, as it is for tabs 1 to 4 and 7.
     */
    public int itemId;
    public int iconResId;
    public int backgroundResId;
    public CharSequence title;
    public CharSequence subtitle;

    /**
     * Constructor
     *
     * @param itemId       the id
     * @param iconResId    the icon resource
     * @param bgResId      the background icon resource
     * @param title        the title
     * @param subtitle subtitle
     */
    public LauncherTab(int itemId, int iconResId, int bgResId, CharSequence title, CharSequence subtitle) {
        this.itemId = itemId;
        this.iconResId = iconResId;
        this.title = title;
        this.backgroundResId = bgResId;
        this.subtitle = subtitle;
    }

}
