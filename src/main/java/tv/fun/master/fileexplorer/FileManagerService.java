/*
 * Tracks the device's mounted storage volumes and starts background scans of them. onCreate asks
 * StorageManager for every volume path, keeps the mounted ones in a concurrent map keyed by path
 * with a primary-or-other type flag, and then registers a receiver for mount, removal and eject
 * broadcasts. startScan looks a root path up in that map and, when it is known, launches a
 * ScanThread with the volume, an optional device-model set and the service's shared scan listener.
 * Binding hands clients a FileBinder built over this service, and onDestroy unregisters the
 * receiver.
 */
package tv.fun.master.fileexplorer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DeviceModels;
import unnamed.ScanThread;
import unnamed.ScanListener;
import unnamed.VolumeInfo;
import unnamed.ServiceScanListener;
import unnamed.FileBinder;

public class FileManagerService extends Service {
    static final String TAG = FileManagerService.class.getSimpleName();
    static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    Thread scanThread = null;
    /**
     * Keyed by the exact absolute path string that StorageManager reports, so startScan only finds
     * a volume when its root path matches that string exactly.
     */
    Map mountedVolumes = new ConcurrentHashMap();
    private List scanningPaths = Collections.synchronizedList(new ArrayList());
    private List listeners = new ArrayList();
    private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
    private ScanListener scanListener = new ServiceScanListener(this);

    public static void dispatchEvent(FileManagerService service, int event, Object data) {
        Message message = new Message();
        message.what = event;
        message.obj = data;
        // the listeners are walked but nothing is sent to them
        Iterator it = service.listeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    /**
     * An unknown or unmounted root path silently starts nothing; scanThread holds only the most
     * recently started thread.
     */
    public static void startScan(FileManagerService service, String rootPath) {
        VolumeInfo vi = (VolumeInfo) service.mountedVolumes.get(rootPath);
        if (vi != null) {
            Set scanModels = null;
            // Type 0 is the primary external storage as set in onCreate, so only that volume gets
            // a model-specific set from Build.MODEL; every other volume scans with a null set.
            if (vi.type == 0) {
                scanModels = DeviceModels.forModel(Build.MODEL);
            }
            service.scanThread = new ScanThread(service, vi, scanModels, service.scanListener);
            service.scanThread.setName(rootPath);
            service.scanThread.start();
        }
    }

    /**
     * Returns the live synchronized list itself, so callers see and share later changes to it.
     */
    public static List getScanningPaths(FileManagerService service) {
        return service.scanningPaths;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FileBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        String[] storagePaths = sm.getVolumePaths();
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String storagePath : storagePaths) {
            // The try sits inside the loop, so a volume whose state lookup throws is skipped and
            // the remaining paths are still checked.
            try {
                if (Environment.MEDIA_MOUNTED.equals(sm.getVolumeState(storagePath))) {
                    // 0 marks the primary storage, 1 any other volume
                    int volumeType;
                    if (storagePath.equals(externalStorage)) {
                        volumeType = 0;
                    } else {
                        volumeType = 1;
                    }
                    this.mountedVolumes.put(storagePath, new VolumeInfo(storagePath, volumeType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Priority 1000 puts this receiver ahead of lower-priority receivers when these broadcasts
        // are delivered in order.
        filter.setPriority(1000);
        // Media broadcasts carry the mount point as a file: URI, and a filter that declares no
        // data scheme would not match intents that carry data.
        filter.addDataScheme("file");
        registerReceiver(this.mediaReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver call in onCreate, because unregistering a receiver
        // that was never registered throws.
        unregisterReceiver(this.mediaReceiver);
    }
}
