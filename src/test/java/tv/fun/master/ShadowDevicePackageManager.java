package tv.fun.master;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the device's package manager where Robolectric's does nothing: freeing storage
 * answers the observer, as the device does once it has cleared the apps' caches (Robolectric
 * never calls it back). Registered for every test in robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        if (observer != null) {
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
