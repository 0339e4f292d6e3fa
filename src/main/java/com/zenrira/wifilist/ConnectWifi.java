/*
 * Turns Wi-Fi on if needed and builds a WPA-PSK configuration. It then removes saved entries with
 * the same quoted SSID and adds and enables the new one, returning false if either of those two
 * steps fails.
 */
package com.zenrira.wifilist;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 连接wifi类：加入网络的配置并连接它
 */
public class ConnectWifi {
	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	private WifiManager wifiManager;

	public ConnectWifi(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public boolean connect(String SSID, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// The platform stores SSID and key wrapped in double quotes, so the duplicate check below
		// compares the quoted form as well.
		config.SSID = "\"" + SSID + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// 已保存的同名配置先删掉，避免重复
		List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
		if (existing != null) {
			for (WifiConfiguration c : existing) {
				if (config.SSID.equals(c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
