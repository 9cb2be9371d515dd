/*
 * Reaches android.net.LinkAddress through reflection. The static block resolves its address and
 * prefix-length getters once, and each wrapper invokes them on the platform object it holds.
 */
package tv.zalvetra.console.ui.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;

public class LinkAddressWrapper extends ReflectionHelper {

    private static final Method getAddressMethod;
    private static final Method getPrefixLengthMethod;

    private Object linkAddress;

    static {
        loadClass("android.net.LinkAddress");

        getAddressMethod = getMethod("getAddress");
        getPrefixLengthMethod = getMethod("getNetworkPrefixLength");
    }

    public LinkAddressWrapper(Object linkAddress) {
        this.linkAddress = linkAddress;
    }

    /**
     * Returns null, after logging, when the reflective call fails.
     */
    public InetAddress getAddress() {
        try {
            return (InetAddress) getAddressMethod.invoke(linkAddress);
        } catch (IllegalAccessException e) {
            logInvokeError(e);
        } catch (InvocationTargetException e) {
            logInvokeError(e);
        }

        return null;
    }

    /**
     * Returns 0, after logging, on failure, which cannot be told apart from a real zero-length
     * prefix.
     */
    public int getNetworkPrefixLength() {
        try {
            return (Integer) getPrefixLengthMethod.invoke(linkAddress);
        } catch (IllegalAccessException e) {
            logInvokeError(e);
        } catch (InvocationTargetException e) {
            logInvokeError(e);
        }

        return 0;
    }
}
