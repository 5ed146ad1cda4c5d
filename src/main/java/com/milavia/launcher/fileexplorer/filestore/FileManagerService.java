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

/**
 * Tracks mounted storage volumes by path and scans one volume at a time on a thread named after
 * that volume's path.
 */
public class FileManagerService extends Service implements FileManagerInterface {

    static final String TAG = FileManagerService.class.getSimpleName();
    static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Keyed by volume path. The media receiver writes to it and startScan reads it, so it uses a
     * concurrent map.
     */
    Map mountedVolumes = new ConcurrentHashMap();
    /**
     * Paths that are still waiting for a scan. When an eject removes the last one, event 5 is
     * dispatched.
     */
    private List pendingPaths = Collections.synchronizedList(new ArrayList());
    Thread scanThread = null;
    private BroadcastReceiver mediaReceiver = new MediaReceiver(this);
    private ScanCallback callback = new NetworkInfoUtils(this);
    private List listeners = new ArrayList();

    public static List getPendingPaths(FileManagerService fileManagerService) {
        return fileManagerService.pendingPaths;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FileManagerBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StorageManager storageManager = (StorageManager) getSystemService("storage");
        String[] volumePaths = storageManager.getVolumePaths();
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only volumes reported as "mounted" at creation are recorded here. Later mounts and
        // ejects arrive through mediaReceiver.
        for (String str : volumePaths) {
            try {
                String volumeState = storageManager.getVolumeState(str);
                if ("mounted".equals(volumeState)) {
                    // type 0 marks the internal storage, 1 any other volume
                    this.mountedVolumes.put(str, new StorageVolumeInfo(str, !str.equals(absolutePath) ? 1 : 0));
                }
            } catch (Exception e) {
                // If a volume's state cannot be read, that volume is skipped and the loop goes on
                // to the next path.
                e.printStackTrace();
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        // The high priority puts this receiver early in the order for these broadcasts.
        intentFilter.setPriority(1000);
        // Media broadcasts carry the volume as a file: URI. A filter with no data scheme would
        // match none of them.
        intentFilter.addDataScheme("file");
        registerReceiver(this.mediaReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(this.mediaReceiver);
    }

    /**
     * A path missing from mountedVolumes starts nothing. Only internal storage (type 0) gets the
     * model-specific filter set; other volumes scan with a null set. The thread name is what lets
     * the eject handler find this scan.
     */
    public static void startScan(FileManagerService fileManagerService, String str) {
        StorageVolumeInfo volume = (StorageVolumeInfo) fileManagerService.mountedVolumes.get(str);
        if (volume != null) {
            Set set = null;
            if (volume.storageType == 0) {
                set = ModelFilter.getFilterSet(Build.MODEL);
            }
            fileManagerService.scanThread = new FileScanThread(fileManagerService, volume, set, fileManagerService.callback);
            fileManagerService.scanThread.setName(str);
            fileManagerService.scanThread.start();
        }
    }

    /**
     * Event codes used so far are 1 for mounted, 2 for ejected, and 5 for the pending list
     * becoming empty.
     */
    public static void dispatchEvent(FileManagerService fileManagerService, int i, Object obj) {
        Message message = new Message();
        message.what = i;
        message.obj = obj;
        for (Object next : fileManagerService.listeners) {
        }
    }
}
