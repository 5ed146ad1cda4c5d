/*
 * Tracks the mounted storage volumes and starts background scans of them for bound clients.
 * onCreate fills mountedVolumes, keyed by path, from the StorageManager's mounted volumes and
 * registers a MediaReceiver, which updates that map, pendingPaths and scanThread as media
 * broadcasts arrive. startScan runs a FileScanThread for a volume already in the map and names the
 * thread after the volume path. The receiver later matches on that name to interrupt the scan on
 * eject. onDestroy unregisters the receiver that onCreate registered.
 */
package com.milavia.launcher.fileexplorer.filestore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.FileManagerBinder;
import unnamed.FileManagerInterface;
import unnamed.FileScanThread;
import unnamed.ModelFilter;
import unnamed.NetworkInfoUtils;
import unnamed.ScanCallback;
import unnamed.StorageVolumeInfo;

public class FileManagerService extends Service implements FileManagerInterface {

    static final String TAG = FileManagerService.class.getSimpleName();
    /**
     * Read once when the class loads; MediaReceiver compares mounted paths against it to tell
     * internal storage (type 0) from other volumes (type 1).
     */
    static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Keyed by volume path; written by onCreate and MediaReceiver, read by startScan, so only
     * mounted, known paths can be scanned.
     */
    Map mountedVolumes = new ConcurrentHashMap();
    /**
     * MediaReceiver removes an ejected path from this list and dispatches event 5 when that
     * removal empties it.
     */
    private List pendingPaths = Collections.synchronizedList(new ArrayList());
    /**
     * Holds only the most recently started scan; each startScan call replaces the reference
     * without stopping an earlier thread.
     */
    Thread scanThread = null;
    private BroadcastReceiver mediaReceiver = new MediaReceiver(this);
    private ScanCallback callback = new NetworkInfoUtils(this);
    private List listeners = new ArrayList();

    /**
     * Returns the live list rather than a copy, so MediaReceiver's removals change the service's
     * own state.
     */
    public static List getPendingPaths(FileManagerService service) {
        return service.pendingPaths;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new FileManagerBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        String[] volumePaths = storageManager.getVolumePaths();
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each volume's state query is caught on its own, so one failing path does not stop the
        // rest from being recorded.
        for (String path : volumePaths) {
            try {
                String volumeState = storageManager.getVolumeState(path);
                if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
                    // type 0 marks the internal storage, 1 any other volume
                    this.mountedVolumes.put(path, new StorageVolumeInfo(path, !path.equals(absolutePath) ? 1 : 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Media broadcasts carry a file: URI, and a filter with no data scheme would not match
        // intents that have data, so without this no mount or eject would arrive.
        intentFilter.addDataScheme("file");
        registerReceiver(this.mediaReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.mediaReceiver);
    }

    public static void startScan(FileManagerService service, String path) {
        // A path that is not in the map (never mounted, or already ejected) starts nothing.
        StorageVolumeInfo volume = (StorageVolumeInfo) service.mountedVolumes.get(path);
        if (volume != null) {
            Set filters = null;
            // Only internal storage gets a filter set chosen by the device model; every other
            // volume scans with a null filter set.
            if (volume.storageType == 0) {
                filters = ModelFilter.getFilterSet(Build.MODEL);
            }
            service.scanThread = new FileScanThread(service, volume, filters, service.callback);
            service.scanThread.setName(path);
            service.scanThread.start();
        }
    }

    /**
     * Event codes used by MediaReceiver: 1 is a new mount, 2 an eject and 5 the pending list
     * becoming empty; data is the path or null.
     */
    public static void dispatchEvent(FileManagerService service, int event, Object data) {
        Message message = new Message();
        message.what = event;
        message.obj = data;
        for (Object next : service.listeners) {
        }
    }
}
