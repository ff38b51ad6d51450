/*
 * Stand-in for the device's OBB mount service: a Robolectric shadow of StorageManager (registered
 * with shadows= in robolectric.properties) that keeps Robolectric's own behaviour otherwise.
 * Mounting an existing file gives a folder it creates under the cache dir, named after the file,
 * and posts MOUNTED to the listener on the main looper (ERROR_COULD_NOT_MOUNT for a missing file);
 * unmounting posts UNMOUNTED, or ERROR_NOT_MOUNTED when nothing was mounted. Like the platform,
 * it holds the listener only weakly until then.
 */
package com.zenlevel.host;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    private final Map<String, String> mountedObbs = new HashMap<String, String>();

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        File obbFile = new File(rawPath);
        int state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        if (obbFile.isFile()) {
            File mountDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), obbFile.getName());
            mountDir.mkdirs();
            mountedObbs.put(rawPath, mountDir.getPath());
            state = OnObbStateChangeListener.MOUNTED;
        }
        post(listener, rawPath, state);
        return true;
    }

    @Implementation
    protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
        boolean wasMounted = mountedObbs.remove(rawPath) != null;
        post(listener, rawPath, wasMounted ? OnObbStateChangeListener.UNMOUNTED : OnObbStateChangeListener.ERROR_NOT_MOUNTED);
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return mountedObbs.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return mountedObbs.get(rawPath);
    }

    private static void post(OnObbStateChangeListener listener, final String rawPath, final int state) {
        final WeakReference<OnObbStateChangeListener> heldListener = new WeakReference<OnObbStateChangeListener>(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnObbStateChangeListener listener = heldListener.get();
                if (listener != null) {
                    listener.onObbStateChange(rawPath, state);
                }
            }
        });
    }
}
