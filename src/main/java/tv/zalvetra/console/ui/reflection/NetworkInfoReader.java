/*
 * Calls ConnectivityManager's hidden getActiveLinkProperties through reflection, with the method
 * looked up once when the class loads, and wraps whatever comes back.
 */
package tv.zalvetra.console.ui.reflection;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the active network's (hidden) LinkProperties from the ConnectivityManager.
 */
public class NetworkInfoReader extends ReflectionHelper {

    private static final Method getActiveLinkPropertiesMethod;

    static {
        loadClass("android.net.ConnectivityManager");

        getActiveLinkPropertiesMethod = getMethod("getActiveLinkProperties");
    }

    /**
     * A failed call gives a wrapper of null properties, whose lists are empty.
     */
    public static LinkPropertiesWrapper getLinkProperties(ConnectivityManager cm) {
        Object properties = null;
        // When the lookup found no method, no call is made and the wrapper receives null.
        if (getActiveLinkPropertiesMethod != null) {
            try {
                // An access, invocation or runtime failure is logged and leaves properties null,
                // so the caller still gets a wrapper.
                properties = getActiveLinkPropertiesMethod.invoke(cm);
            } catch (IllegalAccessException e) {
                logInvokeError(e);
            } catch (InvocationTargetException e) {
                logInvokeError(e);
            } catch (RuntimeException e) {
                logInvokeError(e);
            }
        }
        return new LinkPropertiesWrapper(properties);
    }
}
