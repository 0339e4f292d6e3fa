/*
 * Gets the WifiManager once from the application context and forwards each call to it. The SSID,
 * network id and IP getters read the current connection info each time they are called.
 */
package com.zenrira.wifilist;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * wifi管理类：包装 WifiManager
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	/** WifiManager 的 wifi 状态：3 已打开，1 已关闭 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/** 当前连接的 SSID，系统给出时带双引号 */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public int getNetworkId() {
		return mWifiManager.getConnectionInfo().getNetworkId();
	}

	public int getIPAddress() {
		// Returned as an int in the platform's packed form, not as a dotted string.
		return mWifiManager.getConnectionInfo().getIpAddress();
	}

	public void disconnectWifi(int netId) {
		// Disabling the saved network first keeps the system from rejoining it right after the
		// disconnect.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}
}
