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
            s = new Socket( "devs.console.example", 80 );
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
            setConnected(connect);
        }
        return null;
    }
}
