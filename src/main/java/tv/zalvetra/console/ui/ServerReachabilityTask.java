package tv.zalvetra.console.ui;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Opens a TCP connection to port 80 on a fixed host; reachable stays false until the attempt
 * finishes, and any lookup or I/O failure counts as unreachable.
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
		synchronized(this.reachable) {
			return this.reachable;
		}
	}
	
	private void setReachable(boolean reachable) {
		synchronized(this.reachable) {
			this.reachable = reachable;
		}
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		Socket s = null;
		boolean connected = false;
        try {
           s = new Socket("devs.example", 80);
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

}
