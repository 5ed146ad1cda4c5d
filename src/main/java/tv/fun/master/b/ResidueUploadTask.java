/*
 * Uploads the scanned residue directories as encrypted JSON to the residue service on the executor
 * and, on a successful reply, installs the returned residue data. The new list replaces the
 * manager's list and the folder index is rebuilt. Under the manager's lock the raw data is then
 * written to the cache file that ResidueLoadTask reads, and the upload time and directory list are
 * saved. uploadUnsyncedDirs reads those two values to decide whether the next upload can be
 * skipped. The manager's state marks the upload as running and always returns to idle when the
 * task ends.
 */
package tv.fun.master.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.HttpUtils;
import tv.fun.master.util.PrefsUtil;

final class ResidueUploadTask extends AsyncTask {
    final ResidueManager manager;

    ResidueUploadTask(ResidueManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Object doInBackground(Object[] objectArr) {
        return uploadResidue(objectArr);
    }

    private Void uploadResidue(Object... objectArr) {
        // A second upload started while one runs returns at once without sending anything.
        if (manager.state == 2) {
            return null;
        }

        manager.state = 2;
        try {
            // The directory list passed to executeOnExecutor by uploadUnsyncedDirs.
            ArrayList dirList = (ArrayList)objectArr[0];
            String originData = ResidueManager.toJson(dirList);
            Log.e(ResidueManager.TAG, "originData=" + originData);

            String url = "http://api.example/master-service/api/v1/uninstall-residue";
            // The server gets the same JSON as the text logged above, encrypted with CryptUtil.
            String resultStr= HttpUtils.postJson(url, CryptUtil.encrypt(originData));
            Log.e(ResidueManager.TAG, "resultStr=" + resultStr);

            JSONObject jsonObject = JSONObject.parseObject(resultStr);
            // A null parse result ends the task; the finally block still resets state.
            if (jsonObject == null) {
                return null;
            }
            // Only a reply with retCode 200 and a non-empty result.data changes any data; anything
            // else leaves the list, the cache file and the stored record as they were.
            if (jsonObject.getInteger("retCode").intValue() == 200) {
                String data = jsonObject.getJSONObject("result").getString("data");
                if (!FormatUtil.isEmpty(data)) {
                    ArrayList stringList = ResidueManager.parseResidueData(data);
                    // An empty parse result stores nothing, so the saved timestamp and directories
                    // stay old and the next check uploads again.
                    if (stringList != null && stringList.size() > 0) {
                        manager.residueList.clear();
                        manager.residueList.addAll(stringList);
                        // isBusy reports false from here, before the index rebuild and the file
                        // write finish.
                        manager.state = 1;
                        // Build residue folders map for packages
                        manager.buildFolderIndex();
                        // Save residue data to local file system
                        synchronized (manager.lock) {
                            // The version-tagged data goes to the file that ResidueLoadTask reads,
                            // under the same lock it uses.
                            FileUtils.writeToFile(FileUtils.joinWithVersion(data, "master_residue"),
                                    "master_residue");
                            // Save uploaded dirs and timestamp
                            Context context = MasterApplication.getInstance();
                            // The upload time is saved only after a successful reply;
                            // uploadUnsyncedDirs compares it with the 3-day limit.
                            long timestamp = System.currentTimeMillis();
                            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    "dirs_uploaded_ts", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putLong("dirs_uploaded_ts", timestamp);
                            edit.commit();

                            // Joins the directories with commas to match the split in
                            // uploadUnsyncedDirs: [a, b] becomes "a,b," and the trailing comma is
                            // removed to give "a,b". An empty list gives "".
                            StringBuffer sb = new StringBuffer();
                            Iterator it = dirList.iterator();
                            while (it.hasNext()) {
                                String dir = (String)it.next();
                                sb.append(dir).append(",");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() -1);
                            }
                            PrefsUtil.putString(MasterApplication.getInstance(),
                                    "dirs_uploaded", sb.toString());
                        }
                    }
                }
            } else {
                Log.d(ResidueManager.TAG, "no update");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return and exceptions, so state never
            // stays at 2 after the task ends.
            manager.state = 1;
        }
        return null;
    }
}
