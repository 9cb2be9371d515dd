package tv.zalvetra.console.util.unmount;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Unmounts external storage. Reflection is used to reach the hidden
 * StorageManager.unmountVolume API.
 */
public class StorageUnmounter {

    private static final String TAG = StorageUnmounter.class.getSimpleName();

    // The unmount method on StorageManager
    private static final Method unmountMethod;
    static {
        // If the lookup fails, unmountMethod stays null; the invoke later throws, is caught, and
        // unmounting reports false.
        Method m = null;
        try {
            m = StorageManager.class.getDeclaredMethod("unmountVolume", String.class,
                    boolean.class, boolean.class);
            // Lets the method be called even though it is not public.
            m.setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, "Unable to reflect StorageManager.unmountVolume!", e);
        }
        unmountMethod = m;
    }

    /**
     * Unmounts external storage.
     * 
     * @param context the calling context
     * @return true if it was unmounted, false otherwise
     */
    public static boolean unmountExternalStorage(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean success = false;
        try {
            // Any exception, including a null result failing to unbox, leaves success false.
            success = (Boolean) unmountMethod.invoke(manager, Environment.getExternalStorageDirectory().getPath(),
                true, false);
        } catch (Exception e) {
            Log.e(TAG, "Unable to invoke unmountVolume");
        }

        return success;
    }
}
