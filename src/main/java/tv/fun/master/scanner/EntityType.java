/*
 * Integer codes for classifier types, stored in FileEntry type lists. FileLister sends the two
 * directory codes to directory classifiers and the other non-negative codes to file classifiers.
 */
package tv.fun.master.scanner;

public class EntityType {
    public static final int ENTITY_TYPE_AUDIO = 0;
    public static final int ENTITY_TYPE_VIDEO = 1;
    public static final int ENTITY_TYPE_IMAGE = 2;
    public static final int ENTITY_TYPE_APK = 3;
    public static final int ENTITY_TYPE_TEXT = 4;
    public static final int ENTITY_TYPE_COMPRESS = 5;
    public static final int ENTITY_TYPE_DIR = 6;
    public static final int ENTITY_TYPE_EMPTY_DIR = 7;
    public static final int ENTITY_TYPE_BIG_FILE = 8;
    public static final int ENTITY_TYPE_UNKNOWN = -1;
}
