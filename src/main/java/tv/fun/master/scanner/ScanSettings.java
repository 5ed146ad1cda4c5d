/*
 * Holds the two switches a file listing reads: whether hidden entries are skipped, and whether
 * directories holding the marker file named by getMediaIgnoreFilename are skipped.
 */
package tv.fun.master.scanner;

public class ScanSettings {

    private boolean mIgnoreHidden;
    private boolean mIgnoreDirectoryContainsDotNoMedia;

    public ScanSettings(boolean ignoreHidden, boolean ignoreDirectoryContainsDotNoMedia) {
        this.mIgnoreHidden = ignoreHidden;
        this.mIgnoreDirectoryContainsDotNoMedia = ignoreDirectoryContainsDotNoMedia;
    }

    public void setIgnoreHidden(boolean ignoreHidden) {
        this.mIgnoreHidden = ignoreHidden;
    }

    public void setIgnoreDirectoryContainsDotNoMedia(boolean ignoreDirectoryContainsDotNoMedia) {
        this.mIgnoreDirectoryContainsDotNoMedia = ignoreDirectoryContainsDotNoMedia;
    }

    /**
     * A fixed marker name that neither flag changes.
     */
    public String getMediaIgnoreFilename() {
        return ".nomedia";
    }

    public boolean ignoreHidden() {
        return mIgnoreHidden;
    }

    public boolean ignoreDirectoryContainsDotNoMedia() {
        return mIgnoreDirectoryContainsDotNoMedia;
    }
}
