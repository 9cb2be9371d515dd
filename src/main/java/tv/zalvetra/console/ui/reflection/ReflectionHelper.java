/*
 * Shared reflection support. loadClass records one target class for the whole hierarchy, getMethod
 * looks up a declared method on it and makes it accessible, and failures are logged rather than
 * thrown.
 */
package tv.zalvetra.console.ui.reflection;

import android.util.Log;

import java.lang.reflect.Method;

public abstract class ReflectionHelper {
    private static final String TAG = ReflectionHelper.class.getSimpleName();

    /**
     * All subclasses share this one static slot, so each subclass's static block must call
     * loadClass immediately before its own getMethod calls.
     */
    private static Class targetClass;

    protected static void loadClass(String className) {
        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Unable to find class: " + className, e);
        }
    }

    /**
     * getDeclaredMethod sees only methods declared on the class itself, not inherited ones; a
     * missing method gives null.
     */
    protected static Method getMethod(String methodName, Class... types) {
        Method method = null;
        try {
            method = targetClass.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Unable to find method: " + targetClass.getSimpleName() + "." + methodName);
        }

        return method;
    }

    protected static void logInvokeError(Exception e) {
        Log.e(TAG, "Unable to invoke", e);
    }
}
