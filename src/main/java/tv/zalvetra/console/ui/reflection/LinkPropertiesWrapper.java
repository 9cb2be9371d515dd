/*
 * Reads android.net.LinkProperties through reflection, resolving its getters once in the static
 * block and converting link addresses and routes into LinkAddressWrapper and RouteInfoWrapper
 * objects. The static block must load the class before its getMethod calls, because
 * ReflectionHelper looks methods up on the class most recently loaded.
 */
package tv.zalvetra.console.ui.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class LinkPropertiesWrapper extends ReflectionHelper {

    private static final Method getAddressesMethod;
    private static final Method getLinkAddressesMethod;
    private static final Method getDnsesMethod;
    private static final Method getRoutesMethod;

    private Object linkProperties;

    static {
        loadClass("android.net.LinkProperties");

        getAddressesMethod = getMethod("getAddresses");
        getLinkAddressesMethod = getMethod("getLinkAddresses");
        // getDnses became getDnsServers in later platform versions.
        Method dnses = getMethod("getDnses");
        getDnsesMethod = dnses != null ? dnses : getMethod("getDnsServers");
        getRoutesMethod = getMethod("getRoutes");
    }

    public LinkPropertiesWrapper(final Object linkProperties) {
        this.linkProperties = linkProperties;
    }

    /**
     * Three outcomes: a null wrapped object gives an empty mutable LinkedList, success gives an
     * unmodifiable collection of LinkAddressWrapper, and a failed reflective call gives null after
     * logging, so callers must handle null.
     */
    public Collection getLinkAddresses() {
        Collection addresses = null;

        if (linkProperties == null) {
            addresses = new LinkedList();
        } else {
            try {
                addresses = (Collection) getLinkAddressesMethod.invoke(linkProperties);
                // The elements are wrapped into a new list, so the result does not follow later
                // changes to the collection the getter returned.
                final ArrayList mappedAddresses = new ArrayList();
                for (Object address : addresses) {
                    mappedAddresses.add(new LinkAddressWrapper(address));
                }

                addresses = Collections.unmodifiableCollection(mappedAddresses);
            } catch (IllegalAccessException e) {
                logInvokeError(e);
            } catch (InvocationTargetException e) {
                logInvokeError(e);
            }
        }

        return addresses;
    }

    /**
     * Unlike the other getters, this returns the platform collection as it is, without wrapping
     * its elements; it returns null after a failed call.
     */
    public Collection getDnses() {
        Collection addresses = null;

        if (linkProperties == null) {
            addresses = new LinkedList();
        } else {
            try {
                addresses = (Collection) getDnsesMethod.invoke(linkProperties);
            } catch (IllegalAccessException e) {
                logInvokeError(e);
            } catch (InvocationTargetException e) {
                logInvokeError(e);
            }
        }

        return addresses;
    }

    /**
     * Same outcomes as getLinkAddresses, with each route wrapped in a RouteInfoWrapper; two
     * platform routes, for example, yield an unmodifiable collection of two wrappers.
     */
    public Collection getRoutes() {
        Collection routes = null;

        if (linkProperties == null) {
            routes = new LinkedList();
        } else {
            try {
                routes = (Collection) getRoutesMethod.invoke(linkProperties);
                final ArrayList mappedRoutes = new ArrayList();
                for (Object route : routes) {
                    mappedRoutes.add(new RouteInfoWrapper(route));
                }

                routes = Collections.unmodifiableCollection(mappedRoutes);
            } catch (InvocationTargetException e) {
                logInvokeError(e);
            } catch (IllegalAccessException e) {
                logInvokeError(e);
            }
        }
        return routes;
    }
}
