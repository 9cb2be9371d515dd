/*
 * Caps the HTTP connection pool at eight connections for every route; LoginTask's client
 * parameters use it.
 */
package tv.zalvetra.console.launcher.ui;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class ConnPerRouteLimit implements ConnPerRoute {

    @Override
    public int getMaxForRoute(HttpRoute httpRoute) {
        return 8;
    }
}
