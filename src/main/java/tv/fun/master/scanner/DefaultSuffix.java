/*
 * Holds dot-prefixed lowercase extension lists for six file kinds as public static arrays, for
 * code that sorts files by suffix. The private constructor keeps the class from being
 * instantiated.
 */
package tv.fun.master.scanner;

/**
 * File suffixes by kind, lowercase with their dot, as FileEntry.getSuffix returns them.
 */
public final class DefaultSuffix {
    public static final String[] INSTALLABLE = {".apk"};
    public static final String[] AUDIO = {".mp3", ".wav", ".wma", ".aac", ".flac", ".ape", ".ogg", ".m4a"};
    public static final String[] COMPRESS = {".zip", ".rar", ".7z", ".tar", ".gz", ".tar.gz", ".tar.bz2", ".tar.lzma"};
    public static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    public static final String[] VIDEO = {".mp4", ".mkv", ".avi", ".rmvb", ".rm", ".flv", ".wmv", ".mov", ".ts", ".3gp", ".mpg"};
    public static final String[] DOCUMENTATION = {".txt", ".doc", ".docx", ".pdf", ".xls", ".xlsx", ".ppt", ".pptx"};

    private DefaultSuffix() {
    }
}
