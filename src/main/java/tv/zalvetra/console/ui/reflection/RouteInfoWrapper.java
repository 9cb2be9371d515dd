/*
 * Wraps an android.net.RouteInfo object and reads its gateway through a getGateway method that is
 * resolved reflectively, once, when the class initializes.
 */
package tv.zalvetra.console.ui.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;

public class RouteInfoWrapper extends ReflectionHelper {

    private static final Method getGatewayMethod;

    private Object routeInfo;

    static {
        loadClass("android.net.RouteInfo");

        getGatewayMethod = getMethod("getGateway");
    }

    public RouteInfoWrapper(final Object routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * Returns null, after logging, when the reflective call fails.
     */
    public InetAddress getGateway() {
        try {
            return (InetAddress) getGatewayMethod.invoke(routeInfo);
        } catch (IllegalAccessException e) {
            logInvokeError(e);
        } catch (InvocationTargetException e) {
            logInvokeError(e);
        }

        return null;
    }
}
