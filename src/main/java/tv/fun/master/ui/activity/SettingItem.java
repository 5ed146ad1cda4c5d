/*
 * An immutable record for one settings row, holding its key, two int title and message values, the
 * row type and a flag mask, all set once in the constructor and only read afterwards.
 */
package tv.fun.master.ui.activity;

/**
 * One settings row: type 0 is a switch, type 1 an action; requiredFlags bits hide the row (see
 * SettingsActivity).
 */
final class SettingItem {
    public final String key;
    public final int title;
    public final int message;
    public final int type;
    public final int requiredFlags;

    public SettingItem(String key, int title, int message, int type, int requiredFlags) {
        this.key = key;
        this.title = title;
        this.message = message;
        this.type = type;
        this.requiredFlags = requiredFlags;
    }
}
