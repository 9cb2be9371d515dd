/*
 * Fills one Wi-Fi list row per scan result: the SSID, a lock icon when the fragment's security
 * type for the result is non-zero, a signal image chosen by the fragment, and a checkmark when the
 * device is connected to that SSID. A row is inflated only when no recycled view is supplied.
 * Every field is therefore set on each call, overwriting whatever a reused row showed before.
 */
package tv.zalvetra.console.ui;

import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.console.util.LayoutResources;

class WifiListAdapter extends ArrayAdapter<ScanResult> {
	
	final WifiSetupFragment fragment;
	WifiSetupFragment parentFragment;
	
	/**
	 * The adapter's context comes from the first fragment's activity, so that fragment must
	 * already be attached when the adapter is built.
	 */
	public WifiListAdapter(WifiSetupFragment fragment, WifiSetupFragment parentFragment) {
		super(fragment.getActivity(), LayoutResources.list_item_wifi);
		
		this.fragment = fragment;
		this.parentFragment = parentFragment;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (null == convertView) {
    		convertView = PseudoLocaleResources.inflate(fragment.inflater(), LayoutResources.list_item_wifi);
    	}
    	ScanResult result = getItem(position);
    	
    	// Bind SSID
		TextView ssidLabel = (TextView)convertView.findViewById(IdResources.ssid);
		ssidLabel.setText(result.SSID);
		
		// Show/hide lock if this uses security
		boolean requiresSecurity = WifiSetupFragment.securityType(result) != 0;
		View lockLabel = convertView.findViewById(IdResources.security);
		lockLabel.setVisibility(requiresSecurity ? View.VISIBLE : View.INVISIBLE);
		
		// Show signal strength
		int signalImageId = fragment.signalStrengthLabel(result);
		Drawable signalImage = fragment.getResources().getDrawable(signalImageId);
		ImageView signalImageView = (ImageView)convertView.findViewById(IdResources.signal_image);
		signalImageView.setImageDrawable(signalImage);
		
		// Show/hide checkmark if this is the connected network
		WifiInfo connectionInfo = fragment.wifiManager.getConnectionInfo();
		// WifiInfo quotes the SSID, a ScanResult does not.
		boolean connectedToThis = connectionInfo != null && connectionInfo.getSSID() != null && result != null
				&& connectionInfo.getSSID().equals("\"" + result.SSID + "\"");
		View checkmark = convertView.findViewById(IdResources.checkmark);
		checkmark.setVisibility(connectedToThis ? View.VISIBLE : View.INVISIBLE);
		
		return convertView;
    }
}
