package tv.zalvetra.console.ui;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import tv.zalvetra.console.util.ConfigManager;

/**
 * Opens a TCP connection to the server's host (ConfigManager server URL, port 80 unless the URL
 * names one); reachable stays false until the attempt finishes, and any lookup or I/O failure
 * counts as unreachable. The result goes to the fragment.
 */
class ServerReachabilityTask extends AsyncTask<Void,Void,Void> {
	
	final WifiSetupFragment fragment;
	private Boolean reachable = false;
	private boolean retryOnFail;
	
	public ServerReachabilityTask(WifiSetupFragment fragment, boolean retry) {
		super();
		this.fragment = fragment;
		this.retryOnFail = retry;
	}
	
	public boolean isReachable() {
		synchronized(this) {
			return this.reachable;
		}
	}
	
	private void setReachable(boolean reachable) {
		synchronized(this) {
			this.reachable = reachable;
		}
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		Socket s = null;
		boolean connected = false;
        try {
           Uri server = Uri.parse(ConfigManager.getServerUrl());
           s = new Socket(server.getHost(), server.getPort() > 0 ? server.getPort() : 80);
           connected = true;
        }
        catch (UnknownHostException e) {
        }
        catch (IOException e) {
        }
        finally {
           // The socket only proves that a connection can be opened, so it is closed right away.
           if(s!=null)
			try {
				s.close();
			}
			catch(IOException e) {
			}
        }
        
        setReachable(connected);
        return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		fragment.onServerReachable(isReachable());
	}

}
