/*
 * Checks reachability by opening a plain TCP socket to the host of the configured server URL and
 * closing it at once. The result is kept in a field set from doInBackground's finally block.
 * isConnected reads false until the task has run, and also when the host is unknown or the
 * connection fails.
 */
package tv.zalvetra.console.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetworkCheckTask extends AsyncTask<Void,Void,Void> {

    private boolean connected = false;

    public boolean isConnected() {
        return connected;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    protected Void doInBackground( Void... params ) {
        Socket s = null;
        boolean connect = false;

        try {
            // The server named by OUYA_SERVER_URL (by default devs.console.example), port 80 when it names none.
            java.net.URI server = java.net.URI.create( ConfigManager.getServerUrl() );
            s = new Socket( server.getHost(), server.getPort() < 0 ? 80 : server.getPort() );
            connect = true;
        } catch ( UnknownHostException e ) {
            // Do nothing
        } catch ( IOException e ) {
            // Do nothing
        }
        finally {
            if ( s != null ) {
                try {
                    s.close();
                }
                catch ( IOException e ) {
                    // Do nothing
                }
            }
            // connect becomes true only after the Socket constructor returns, so an IOException
            // from close leaves the outcome unchanged.
            setConnected(connect);
        }
        return null;
    }
}
