/*
 * Unbound Android service that launches a DaemonWorker, given this service, on each start request.
 */
package tv.fun.master.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DaemonWorker;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new worker is made per start command; earlier workers are not stopped here.
        new DaemonWorker(this).start();
        return super.onStartCommand(intent, flags, startId);
    }
}
