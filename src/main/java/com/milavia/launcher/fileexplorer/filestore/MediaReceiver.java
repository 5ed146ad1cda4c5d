/*
 * Keeps FileManagerService's shared state in step with media broadcasts. A mount of a path not yet
 * in mountedVolumes adds it as type 0 when it equals the internal storage path and as type 1
 * otherwise, then dispatches event 1. An eject interrupts the matching live scan, removes the path
 * from the pending list and then from the volume map, and dispatches event 2. It dispatches event
 * 5 first if that removal emptied the pending list. ACTION_MEDIA_REMOVED matches neither branch
 * and changes nothing.
 */
package com.milavia.launcher.fileexplorer.filestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.StorageVolumeInfo;

class MediaReceiver extends BroadcastReceiver {
    private FileManagerService service;

    MediaReceiver(FileManagerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The service's filter requires the file scheme, so matching broadcasts carry a URI whose
        // path is the volume root.
        String path = intent.getData().getPath();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            new StringBuilder("mounted path is : ").append(path).append(",internal storage:")
                    .append(FileManagerService.externalStoragePath);
            if (path != null && !TextUtils.isEmpty(path)) {
                // A repeated mount broadcast for a known path is ignored, so event 1 fires once
                // per mount.
                if (!this.service.mountedVolumes.containsKey(path)) {
                    if (path.equals(FileManagerService.externalStoragePath)) {
                        this.service.mountedVolumes.put(path, new StorageVolumeInfo(path, 0));
                    } else {
                        this.service.mountedVolumes.put(path, new StorageVolumeInfo(path, 1));
                    }
                    FileManagerService.dispatchEvent(this.service, 1, path);
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT) && path != null && !TextUtils
                .isEmpty(path)) {
            new StringBuilder(String.valueOf(path)).append(" EJECT");
            // The scan thread is named after its volume path in startScan, so this interrupts it
            // only when the current scan is of the ejected volume and still running.
            if (this.service.scanThread != null && this.service.scanThread.getName().equals(path)
                    && this.service.scanThread.isAlive()) {
                this.service.scanThread.interrupt();
            }
            // Event 5 fires only when this eject empties a list that held the path, not when the
            // list was already empty.
            if (FileManagerService.getPendingPaths(this.service).contains(path)) {
                FileManagerService.getPendingPaths(this.service).remove(path);
                if (FileManagerService.getPendingPaths(this.service).isEmpty()) {
                    FileManagerService.dispatchEvent(this.service, 5, null);
                }
            }
            if (this.service.mountedVolumes.containsKey(path)) {
                this.service.mountedVolumes.remove(path);
            }
            // Sent for every non-empty ejected path, whether or not it was in the volume map.
            FileManagerService.dispatchEvent(this.service, 2, path);
        }
    }
}
