/*
 * Handles media mount and eject broadcasts for FileManagerService by changing the service's shared
 * mountedVolumes map and scanning-path list and by sending numbered events back through the
 * service. A mount records a new path once and sends event 1. An eject interrupts a matching scan
 * thread, drops the path from the scanning list and the map, and always sends event 2. It also
 * sends event 5 when that eject empties the scanning list. The receiver keeps no state of its own
 * beyond the service reference.
 */
package tv.fun.master.fileexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.VolumeInfo;

/**
 * Keeps mountedVolumes and the scanning path list in step with mount and eject broadcasts.
 * MEDIA_REMOVED reaches this receiver but is not handled.
 */
class MediaMountReceiver extends BroadcastReceiver {
    private FileManagerService service;

    MediaMountReceiver(FileManagerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // The filter requires the file scheme, so matched intents carry data.
        String path = intent.getData().getPath();
        if (intentAction.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            String tag = FileManagerService.TAG;
            new StringBuilder("mounted path is : ").append(path).append(",internal storage:").append(FileManagerService.storagePath);
            // A repeated mount broadcast for a known path is ignored and sends no second event.
            if (path != null && !TextUtils.isEmpty(path) && !this.service.mountedVolumes.containsKey(path)) {
                // Type 0 only for the primary external storage path, matching onCreate.
                if (path.equals(FileManagerService.storagePath)) {
                    this.service.mountedVolumes.put(path, new VolumeInfo(path, 0));
                } else {
                    this.service.mountedVolumes.put(path, new VolumeInfo(path, 1));
                }
                // This is sent only for a path that was not yet recorded, and only after its map
                // entry is added.
                FileManagerService.dispatchEvent(this.service, 1, path);
            }
        } else if (intentAction.equals(Intent.ACTION_MEDIA_EJECT) && path != null && !TextUtils.isEmpty(path)) {
            String tag = FileManagerService.TAG;
            new StringBuilder().append(path).append(" EJECT");
            // Only a live scan thread named after this path is interrupted. Other volumes' scans
            // continue.
            if (this.service.scanThread != null && this.service.scanThread.getName().equals(path) && this.service.scanThread.isAlive()) {
                // interrupt only signals the thread and does not wait for it, so the scan may
                // still be running when the eject events go out.
                this.service.scanThread.interrupt();
            }
            // The list is fetched through the service accessor each time. It is removed before the
            // isEmpty check so that the path just ejected no longer counts.
            if (FileManagerService.getScanningPaths(this.service).contains(path)) {
                FileManagerService.getScanningPaths(this.service).remove(path);
                // Event 5 goes out only when the last scanning path has been removed.
                if (FileManagerService.getScanningPaths(this.service).isEmpty()) {
                    FileManagerService.dispatchEvent(this.service, 5, null);
                }
            }
            if (this.service.mountedVolumes.containsKey(path)) {
                this.service.mountedVolumes.remove(path);
            }
            // Event 2 is sent for every eject, including paths that were never recorded.
            FileManagerService.dispatchEvent(this.service, 2, path);
        }
    }
}
