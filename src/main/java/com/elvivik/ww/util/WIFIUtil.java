package com.elvivik.ww.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as the start and device screens use it: state, scans, the current network,
 * joining the camera's hotspot and the local address.
 */
public class WIFIUtil {
	private WifiManager mWifiManager;

	public WIFIUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** One of the WifiManager.WIFI_STATE_* values. */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** The networks of the last scan. */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/** SSID of the joined network as WifiInfo gives it (quoted), or "" when there is none. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if(info == null || info.getSSID() == null)
			return "";
		return info.getSSID();
	}

	/** Leaves the current network and disables it, so the phone does not rejoin it at once. */
	public void disConnectionWifi() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if(info != null && info.getNetworkId() != -1)
			mWifiManager.disableNetwork(info.getNetworkId());
		mWifiManager.disconnect();
	}

	/** Adds the network and joins it. */
	public void addNetWork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
	}

	/** The phone's Wi-Fi IPv4 address, dotted ("0.0.0.0" when there is none). */
	public String GetLocalHostIP() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		int ip = (info == null) ? 0 : info.getIpAddress();
		// WifiInfo keeps the address little-endian: the first byte is the lowest.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
