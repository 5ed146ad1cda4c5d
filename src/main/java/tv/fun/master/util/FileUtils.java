/*
 * Static helpers for app-private files, cache file names, external storage, free-space figures and
 * directory cleanup. Versioned files tie several methods together. joinWithVersion puts the
 * asset's first-line version in front of the content, and writeToFile stores that text in
 * app-private storage. deleteIfOutdated removes the stored copy once the bundled asset's version
 * is higher, and readFileAsString reads the local copy first, falls back to the asset and drops a
 * numeric first line. cleanDirectory and deleteAndGetSize recurse into each other to delete trees,
 * while calculateSize measures them; all three skip fixed excluded path endings and stop past a
 * path depth of 20.
 */
package tv.fun.master.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;

import tv.fun.master.MasterApplication;

/**
 * Utils for File
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Lowercase hex digits indexed by a 4-bit value; md5Hex uses them, so cache names come out
     * lowercase.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };
    /**
     * Compound archive suffixes that getArchiveSuffix returns whole instead of only the text after
     * the last dot.
     */
    private static final String[] ARCHIVE_SUFFIXES = {"tar.gz", "tar.bz2", "tar.lzma"};

    /**
     * Hashes the string's bytes in the platform default charset and spells the 16-byte digest as
     * 32 hex characters.
     */
    private static String md5Hex(String str) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            char[] chars = new char[bytes.length * 2];
            int i = 0;
            for (byte b : bytes) {
                // b is sign-extended to int, so the mask after >>> 4 is what keeps only the high
                // nibble; for (byte) 0xAB this picks index 10 ('a') and the next line picks 11
                // ('b').
                chars[i++] = HEX_DIGITS[(b >>> 4) & 0xF];
                chars[i++] = HEX_DIGITS[b & 0xF];
            }
            result = new String(chars);
        } catch (Exception e) {
            // If MD5 is unavailable, the name falls back to the decimal hashCode, which may start
            // with a minus sign.
            result = String.valueOf(str.hashCode());
        }
        return result;
    }

    /**
     * Maps any filename, slashes included, to one flat entry in the app cache directory; the same
     * filename always gives the same File.
     */
    public static File getCacheFile(String filename) {
        File dir = MasterApplication.getInstance().getCacheDir();
        String md5 = md5Hex(filename);
        return new File(dir, md5);
    }

    /**
     * put version on first line of content
     *
     * @return result String from content with version on first line
     */
    public static String joinWithVersion(String content, String filename) {
        // Example: asset first line "5" and content "{...}" give "5\n{...}"; once writeToFile
        // stores that, readLocalVersion reads 5 back and readFileAsString drops the line.
        int versionNumber = readAssetVersion(filename);
        return versionNumber + "\n" + content;
    }

    /**
     * Deletes the local copy only when the asset version is strictly higher: asset 3 with local 2
     * deletes it, while equal versions keep it. A missing or non-numeric version line counts as 0.
     * After deletion, readFileAsString falls back to the asset.
     */
    public static void deleteIfOutdated(String filename) {
        File file = MasterApplication.getInstance().getApplicationContext().getFileStreamPath(filename);
        if (file.exists()) {
            int assetVersion = readAssetVersion(filename);
            int localVersion = readLocalVersion(filename);
            if (assetVersion > localVersion) {
                file.delete();
            }
        }
    }

    /**
     * A missing file raises FileNotFoundException, which is an IOException, so it reads as version
     * 0; readVersionNumber closes the stream.
     */
    private static int readLocalVersion(String filename) {
        int version = 0;
        try {
            File file = MasterApplication.getInstance().getApplicationContext().getFileStreamPath(filename);
            FileInputStream input = new FileInputStream(file);
            version = FileUtils.readVersionNumber(input);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    private static int readAssetVersion(String filename) {
        int version = 0;
        try {
            InputStream input = MasterApplication.getInstance().getAssets().open(filename);
            version = FileUtils.readVersionNumber(input);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * Parses only the first line and yields 0 when that line is empty or has any non-digit, such
     * as "v3" or " 3". The stream is closed in finally, so callers must not reuse it.
     */
    private static int readVersionNumber(InputStream input) {
        int version = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String lineStr = reader.readLine();
            if (!TextUtils.isEmpty(lineStr) && TextUtils.isDigitsOnly(lineStr)) {
                version = Integer.valueOf(lineStr);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(input);
        }
        return version;
    }

    /**
     * get external storage
     *
     * @return java.io.File obj of external root, may null
     */
    public static File getExternalStorageDir() {
        String status = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount also gives null.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * generates a set of external storage path for paths, if external not exists return a null, empty &
     * null path return a null.
     *
     * @param paths String[] path with a-relation path to external storage
     */
    public static String[] toExternalPaths(String[] paths) {
        // Null when paths is null or external storage is not mounted. Otherwise the result has the
        // same length, with null for each null or empty entry and externalDir + separator + path
        // for the rest, so "a/b" becomes "<root>/a/b".
        String[] result = null;
        if (paths != null) {
            File file = getExternalStorageDir();
            if (file != null) {
                String externalDir = file.getAbsolutePath();
                int len = paths.length;
                result = new String[len];
                for (int i = 0; i < len; i++) {
                    String path = paths[i];
                    if (TextUtils.isEmpty(path)) {
                        result[i] = null;
                        continue;
                    }
                    result[i] = externalDir + File.separator + path;
                }
            }
        }
        return result;
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * 计算文件或目录大小
     */
    public static long calculateSize(File fileOrDirectory) {
        // Sums file lengths recursively; a missing or null target gives 0.
        long result = 0;
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                // A directory deeper than 20 path pieces counts as 0, and recursion stops there.
                if (getPathDepth(fileOrDirectory) > 20) {
                    return result;
                }

                File[] children = null;
                try {
                    children = fileOrDirectory.listFiles();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // A null listing, or one that threw above, counts as an empty directory.
                if (null != children) {
                    for (int i = 0, len = children.length; i < len; i++) {
                        // Excluded path endings and everything under them add nothing; a null
                        // entry passes through, and calculateSize(null) returns 0.
                        if (children[i] == null || !isExcludedPath(children[i].getAbsolutePath())) {
                            result += calculateSize(children[i]);
                        }
                    }
                }
            } else {
                result += fileOrDirectory.length();
            }
        }
        return result;
    }

    /**
     * 清理目录
     */
    public static long clearDirectories(String[] dirs) {
        // Deletes each listed path with deleteAndGetSize and sums the bytes it reports; a null
        // array gives 0 and empty entries are skipped.
        long size = 0;

        if (dirs == null) {
            return size;
        }

        int length = dirs.length;
        for (int i = 0; i < length; ++i) {
            String path = dirs[i];
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            try {
                File dir = new File(path);
                size += deleteAndGetSize(dir);
            } catch (Exception e) {
                // A failure in one path, including the IOException that cleanDirectory rethrows
                // unchecked, is logged and the loop moves on, so that path's partly freed bytes
                // are not added.
                Log.e(TAG, "clear directory failed path : " + path, e);
            }
        }

        return size;
    }

    private static int getPathDepth(File file) {
        String path = file.getAbsolutePath();
        // Example: "/data/a/b" splits into "", "data", "a", "b", giving depth 4.
        return path.split("/").length;
    }

    /**
     * 清理目录(特定路径下的不清理)
     */
    public static long cleanDirectory(File directory) {
        // Deletes a directory's contents but not the directory itself and returns the bytes
        // removed.
        long deleteSize = 0;
        if (directory == null || !directory.exists()) {
            Log.w(TAG, directory + " does not exist");
            return deleteSize;
        }

        if (!directory.isDirectory()) {
            Log.w(TAG, directory + " is not a directory");
            // A plain file is not deleted here; its length is returned so that deleteAndGetSize,
            // which deletes it afterwards, can report its size.
            return directory.length();
        }

        // Beyond depth 20 nothing is deleted and 0 is returned.
        if (getPathDepth(directory) > 20) {
            return deleteSize;
        }

        File[] files = null;
        try {
            files = directory.listFiles();
        } catch (final Throwable e) {
            e.printStackTrace();
        }

        if (files == null) {
            return deleteSize;
        }

        // Only the last IOException is kept; the remaining entries are still processed before it
        // is rethrown.
        IOException exception = null;
        for (File file : files) {
            try {
                // Excluded entries stay on disk and add nothing to the count.
                if (file == null || !isExcludedPath(file.getAbsolutePath())) {
                    if (file.isDirectory()) {
                        // An IOException rethrown unchecked from a deeper level is still caught
                        // below, because catch matches the runtime type; that subtree's bytes are
                        // then not added.
                        deleteSize += deleteAndGetSize(file);
                    } else {
                        final boolean existed = file.exists();
                        // The length is read before delete because a deleted file reports 0;
                        // existed decides which exception type is thrown when delete fails.
                        final long fileLen = file.length();
                        if (!file.delete()) {
                            if (!existed) {
                                throw new FileNotFoundException("File does not exist: " + file);
                            }
                            throw new IOException("Unable to delete file: " + file);
                        }

                        deleteSize += fileLen;
                    }
                    Log.d(TAG, "cleanDirectory file : " + file);
                    Log.d(TAG, "cleanDirectory deleteSize : " + deleteSize);
                }
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            // The checked IOException escapes unchecked, and the bytes already deleted are not
            // reported to the caller.
            throw FileUtils.<RuntimeException>sneakyThrow(exception);
        }

        return deleteSize;
    }

    /**
     * 清理目录或文件, 并获取删除的大小
     *
     * @param fileOrDirectory 目录或文件
     * @return 删除的大小
     */
    public static long deleteAndGetSize(File fileOrDirectory) {
        long deleteSize = 0;
        // Empties or sizes the target through cleanDirectory and then deletes the target itself,
        // ignoring the delete result. If cleanDirectory throws, the target is left in place and
        // the exception propagates.
        deleteSize = cleanDirectory(fileOrDirectory);

        if (fileOrDirectory != null) {
            fileOrDirectory.delete();
        }

        return deleteSize;
    }

    /**
     * 获取apk外部缓存目录
     */
    public static File getAppExternalCacheDir(String packageName) {
        // Returns <external root>/Android/data/<packageName>/cache only when storage is mounted
        // and that path already exists as a directory; otherwise returns null.
        File checkedCacheDir = null;

        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + File.separator + "cache");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                checkedCacheDir = cacheDir;
            }
        }
        return checkedCacheDir;
    }


    public static long getDataTotalSize() {
        File root = Environment.getDataDirectory();
        // -1 means there is no data directory, while a StatFs failure inside getTotalSize yields 0
        // instead.
        if (root != null) {
            return getTotalSize(root.getAbsolutePath());
        }
        return -1;
    }

    public static long getDataAvailableSize() {
        File root = Environment.getDataDirectory();
        if (root != null) {
            return getAvailableSize(root.getAbsolutePath());
        }
        return -1;

    }

    public static float getDataFreeRatio() {
        float ratio = -1;
        File root = Environment.getDataDirectory();
        if (root != null) {
            ratio = getAvailableRatio(root.getAbsolutePath());
        }
        return ratio;
    }

    public static long getExternalTotalSize() {
        // getExternalStorageDir returns null when storage is unmounted, which gives -1 here.
        File root = getExternalStorageDir();
        if (root != null) {
            return getTotalSize(root.getAbsolutePath());
        }
        return -1;
    }

    public static long getExternalAvailableSize() {
        File root = getExternalStorageDir();
        if (root != null) {
            return getAvailableSize(root.getAbsolutePath());
        }
        return -1;
    }

    public static float getExternalFreeRatio() {
        float ratio = -1;
        File root = getExternalStorageDir();
        if (root != null) {
            ratio = getAvailableRatio(root.getAbsolutePath());
        }
        return ratio;
    }

    /**
     * 数据分区 + 外部存储空间可用比例
     */
    public static float getTotalUsageRatio() {
        // Combines both partitions into one available fraction; an unmounted or failing partition
        // adds 0 to both sums. Example: external 8 GB with 2 GB free and data 8 GB with 6 GB free
        // give 8 / 16 = 0.5.
        long externalTotal = 0;
        long externalAvailable = 0;
        long dataTotal = 0;
        long dataAvailable = 0;

        File root = getExternalStorageDir();
        if (root != null) {
            try {
                StatFs statFs = new StatFs(root.getAbsolutePath());
                // blockSize is a long, so these products are computed in long.
                long blockSize = statFs.getBlockSize();
                externalTotal = blockSize * statFs.getBlockCount();
                externalAvailable = blockSize * statFs.getAvailableBlocks();
            } catch (Throwable t) {
            }
        }


        root = Environment.getDataDirectory();
        if (root != null) {
            try {
                StatFs statFs = new StatFs(root.getAbsolutePath());
                long blockSize = statFs.getBlockSize();
                dataTotal = blockSize * statFs.getBlockCount();
                dataAvailable = blockSize * statFs.getAvailableBlocks();
            } catch (Throwable t) {
            }
        }

        long total = externalTotal + dataTotal;
        // -1 when neither partition reported any size.
        return total > 0 ? 1.0f * (externalAvailable + dataAvailable) / total : -1.0f;
    }

    /**
     * Fraction of available blocks, so 250 of 1000 gives 0.25; -1 when the block count is 0 or
     * StatFs throws.
     */
    private static float getAvailableRatio(String path) {
        try {
            StatFs statFs = new StatFs(path);
            int blockCount = statFs.getBlockCount();
            if (blockCount > 0) {
                return 1.0f * statFs.getAvailableBlocks() / blockCount;
            }
        } catch (Throwable t) {
        }
        return -1.0f;
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableSize(String path) {
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            // 1L makes the multiplication long; in int alone, 1,000,000 blocks of 4096 bytes would
            // exceed the int range.
            size = 1L * statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Throwable t) {
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    private static long getTotalSize(String path) {
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            // Same long widening as getAvailableSize; any StatFs failure leaves 0.
            size = 1L * statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Throwable t) {
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static long getStorageTotalSize(String path) {
        long nTotalBlocks;
        long nBlocSize;
        long nSDTotalSize;

        try {
            StatFs stat = new StatFs(path);
            nBlocSize = stat.getBlockSize();
            nTotalBlocks = stat.getBlockCount();
            // Both counts were widened to long on assignment, so the product is long; an exception
            // is logged and 0 is returned.
            nSDTotalSize = nTotalBlocks * nBlocSize;
            return nSDTotalSize;
        } catch (Exception e) {
            Log.i("FileUtils", "getTotalSdcardMemorySize error, " + e.getMessage());
        }

        return 0;
    }

    public static boolean verifyFileMd5(File file, String targetMd5) {
        boolean bContinue = true;
        // A path that is not a regular file, or one of length 0, gives false without hashing.
        if (!file.isFile() || file.length() <= 0) {
            bContinue = false;
        }


        if (bContinue && file.isFile()) {
            String fileMd5 = CryptUtil.fileMd5(file);
            try {
                // The comparison ignores case. A null targetMd5 throws inside the try and gives
                // false, and a null digest never matches.
                if (targetMd5.equalsIgnoreCase(fileMd5)) {
                    bContinue = true;
                } else {
                    bContinue = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                bContinue = false;
            }
        } else {
            bContinue = false;
        }

        if (bContinue) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isExcludedPath(String path) {
        // Matches by suffix on the absolute path, so the four endings are excluded under any
        // parent directory.
        return path != null
                && (path.endsWith("/funtv/fun_download") || path.endsWith("/funtv/obrilor")
                || path.endsWith("/funtv/obrilor.ini") || path.endsWith("/funtv/temp_config.ini"));
    }

    public static String getArchiveSuffix(String basename) {
        // Examples: "a.tar.gz" gives ".tar.gz", "a.gz" gives ".gz", and "noext" or ".hidden" give
        // null; basename must not be null.
        int dotIdx = basename.lastIndexOf('.');
        if (dotIdx == -1 || dotIdx == 0) {
            return null;
        }

        for (int i = 0, len = ARCHIVE_SUFFIXES.length; i < len; i++) {
            if (basename.endsWith("." + ARCHIVE_SUFFIXES[i])) {
                return "." + ARCHIVE_SUFFIXES[i];
            }
        }

        return basename.substring(dotIdx);
    }

    /**
     * write str to data_data/filename
     */
    public static void writeToFile(String str, String fileName) {
        Log.d(TAG, "writeToFile:" + fileName);
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file. Errors are only printed, so callers
            // cannot tell whether the write happened. The bytes use the platform default charset.
            fos = new FileOutputStream(MasterApplication.getInstance().getApplicationContext().getFileStreamPath(fileName));
            fos.write(str.getBytes());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * read a file to String, read order is data_data, then asset
     */
    public static String readFileAsString(String fileName) {
        // Null when neither the local file nor the asset opens or reading fails; lines are
        // appended without separators, so a multi-line file comes back as one line.
        String json = null;
        InputStream is = null;
        try {
            is = openFileOrAssetStream(fileName);
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                boolean first = true;
                while ((line = br.readLine()) != null) {
                    // Only the first line can be the version line that joinWithVersion puts there.
                    if (!first || !TextUtils.isDigitsOnly(line)) {
                        sb.append(line);
                    }
                    first = false;
                }
                json = sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return json;
    }


    /**
     * Scans back from the end and stops at the first '.' or '/': "dir/a.txt" gives "txt", while
     * "a." and "a.b/c" give null.
     */
    public static String getExtension(String file) {
        if (file == null) {
            return null;
        }

        final int length = file.length();
        for (int i = length - 1; i >= 0; i--) {
            char c = file.charAt(i);
            if (c == '.') {
                if (i == length - 1) {
                    return null;
                } else {
                    return file.substring(i + 1);
                }
            } else if (c == '/') {
                return null;
            }
        }

        return null;
    }

    private static InputStream openFileOrAssetStream(String fileName) {
        InputStream is = null;

        // A file in app-private storage wins over a bundled asset of the same name; null is
        // returned when opening fails, and the caller must close the stream.
        File file = MasterApplication.getInstance().getApplicationContext().getFileStreamPath(fileName);
        try {
            if (file.exists()) {
                //have read file firstly
                Log.d(TAG, "getFileInputStream from data/data" + fileName);
                is = new FileInputStream(file);
            } else {
                Log.d(TAG, "getFileInputStream from asset" + fileName);
                is = MasterApplication.getInstance().getApplicationContext().getAssets().open(fileName);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * Reads at most 24 bytes and trims one trailing newline. An empty file gives an empty string.
     */
    public static String readFirstLine(String filePath) throws IOException {
        InputStream input = new FileInputStream(filePath);
        try {
            byte[] buf = new byte[24];
            // A single read call supplies up to 24 bytes; -1 at end of file and 0 both give an
            // empty string.
            int len = input.read(buf, 0, buf.length);
            if (len <= 0) {
                return "";
            }
            if (buf[len - 1] == '\n') {
                len--;
            }
            // Decoded with the platform default charset; a carriage return before the newline is
            // kept.
            return new String(buf, 0, len);
        } finally {
            input.close();
        }
    }

    /**
     * Copies the bytes from an {@code InputStream} to an {@code OutputStream}, checking for cancel.
     *
     * @param in     the InputStream from which to read.
     * @param out    the OutputStream where to write.
     * @param cancel a signal that can cancel this operation from another thread.
     * @throws IOException if an I/O error occurs.
     */
    public static void copyStream(InputStream in, OutputStream out, Cancellable cancel) throws IOException {
        byte[] buffer = new byte[8192];
        // cancel passes through NoOpCancellable.nullToNoOp before the loop queries it on each
        // round.
        cancel = NoOpCancellable.nullToNoOp(cancel);
        while (true) {
            int bytesRead = in.read(buffer, 0, buffer.length);
            // Cancellation is checked after each read, so the chunk read when it is seen is not
            // written; neither stream is closed here.
            if (bytesRead <= 0 || cancel.isCancelled()) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so thrown leaves as is whatever its declared
        // type.
        throw (T) thrown;
    }

}
