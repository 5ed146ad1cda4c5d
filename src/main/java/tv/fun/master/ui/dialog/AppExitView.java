/*
 * Callbacks for the exit dialog's app view: app list, downloaded files, package installs.
 */
package tv.fun.master.ui.dialog;

import java.io.File;

import org.json.JSONArray;

public interface AppExitView {
    void setApps(JSONArray packageList);
    void onFileReady(int position, File file);
    boolean isDownloading();
    void onPackageAdded(String packageName);
}
