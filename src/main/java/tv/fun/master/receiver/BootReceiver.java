package tv.fun.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fun.master.service.GuardService;

/**
 * Starts the guard service when the device has booted; the launcher calls init at start too.
 */
public class BootReceiver extends BroadcastReceiver {

    public static void init(Context context) {
        context.startService(new Intent(context, GuardService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            init(context);
        }
    }
}
