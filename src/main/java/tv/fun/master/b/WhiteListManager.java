/*
 * Holds the package names to protect in a synchronized list that FetchWhiteListTask also fills.
 * loadWhiteListFromLocal reads the saved list file, and refreshFromServer starts a fetch that may
 * replace the list and rewrite the file. Both paths turn the stored or received text into names
 * with parseWhiteList, and the file is touched only under dataLock. An empty or failed result
 * leaves an existing list as it is.
 */
package tv.fun.master.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.PackageUtils;

public enum WhiteListManager {
    INSTANCE;


    final static String TAG = WhiteListManager.class.getSimpleName();

    Object dataLock = new Object();
    List<String> whiteList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JSON of the package names last posted with a 200 reply. It is null until then, so the first
     * fetch with a non-empty package JSON always posts.
     */
    String lastOriginData = null;


    /**
     * Returns the live synchronized list, and iterating it needs a lock on the list itself, as
     * Collections.synchronizedList requires.
     */
    public List<String> getWhiteList() {
        return whiteList;
    }

    public void loadWhiteListFromLocal() {
        Log.e(TAG, "getWhiteListDataFromLocal");
        try {
        	String localData;
        	// The deletion and the read share the lock, so a save from FetchWhiteListTask cannot
        	// land between them.
        	synchronized (dataLock) {
                FileUtils.deleteIfOutdated("traffic_protection_list");
                localData = FileUtils.readFileAsString("traffic_protection_list");
            }
            
            List<String> list = parseWhiteList(localData);

            if (list != null && !list.isEmpty()) {
                whiteList.clear();
                whiteList.addAll(list);
            }
        } catch (Exception e) {
        	
			e.printStackTrace();
		} finally {
        	FileUtils.closeQuietly((Closeable) null);
        }
    }

    /**
     * Decrypts the text with CryptUtil and reads it as a JSON array of strings. Returns null when
     * the array is empty or when decrypting or parsing throws.
     */
    static List<String> parseWhiteList(String backData)     {
        List<String> list = null;
        try {
            String decryptData = CryptUtil.decrypt(backData);
            Log.e(TAG, "decryptData=" + decryptData);

            JSONArray data = JSONArray.parseArray(decryptData);
            if (data != null && data.size() > 0) {
                list = new ArrayList<String>();
                int size = data.size();

                for (int i = 0; i < size; i++) {
                    String pkg = data.getString(i);
                    list.add(pkg);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Runs on MasterApplication.executor, not the default AsyncTask executor, and returns at once;
     * any new list shows up in whiteList later.
     */
    public void refreshFromServer() {
        FetchWhiteListTask pendingTask = new FetchWhiteListTask(this);
        pendingTask.executeOnExecutor(MasterApplication.executor);
    }

    /**
     * Builds a JSON array of installed non-system package names, such as ["a.b","c.d"]. If the
     * package manager throws, it logs and reports the error and returns what was gathered so far,
     * "[]" when nothing was.
     */
    public static String collectLocalPackages() {
        JSONArray localArray = new JSONArray();
        Context context = MasterApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        try {
            List<PackageInfo> pkgList = pm.getInstalledPackages(0);
            if (pkgList != null && !pkgList.isEmpty()) {
                for (PackageInfo pkg : pkgList) {
                    if (pkg != null && !PackageUtils.isSystemPackageByManager(pm, pkg.packageName)) {
                        localArray.add(pkg.packageName);
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "initLocalApps get all local app failed", e);
            MobclickAgent.reportError(context, e);

        }
        return localArray.toJSONString();
    }
}
