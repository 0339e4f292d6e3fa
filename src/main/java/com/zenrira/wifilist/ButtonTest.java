/*
 * Test screen whose buttons drive WiFi actions through WifiAdmin and ConnectWifi and show the
 * results in text views. One private SharedPreferences file holds a single SSID and password pair.
 * The connect button reads that pair, starts a WPA connect, registers a connectivity receiver and
 * posts a message that shows a blocking dialog. When the receiver sees a WiFi network whose SSID
 * equals the saved one, it sets isConnect, posts FINISH_DIALOG and unregisters itself. The handler
 * then dismisses the dialog and opens WifiListAcy, or shows a failure toast if isConnect is false.
 * A WiFi network with any other SSID is disconnected and the saved one is tried again.
 */
package com.zenrira.wifilist;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landetro.myeoecca.R;

import java.util.List;

public class ButtonTest extends Activity implements View.OnClickListener{
	private static final String TAG = ButtonTest.class.getSimpleName();
	/** 是否连接上wifi */
	private boolean isConnect;
	/** wifi管理类 */
	private WifiManager wifiManager;
	/** 打开wifi */
	private Button open;
	/** 关闭wifi */
	private Button close;
	/** 获取wifi当前状态 */
	private Button getState;
	/** 扫描wifi */
	private Button getWifiList;
	/** 打开wifi列表界面 */
	private Button getConfigurationList;
	/** 断开wifi */
	private Button getMac;
	/** 获取名字 */
	private Button getSSID;
	/** 获取ip */
	private Button getIpAdress;
	/** 获取已连接wifi的networkId */
	private Button getCurrentIp;
	/** 保存当前wifi信息 */
	private Button getInfo;
	/** 获取保存的WIFI */
	private Button saveWifi;
	/** 显示wifi状态 */
	private TextView state;
	/** 显示mac地址 */
	private TextView mac;
	/** 显示ip地址 */
	private TextView ipAdress;
	/** 显示已连接wifi的networkId */
	private TextView currentIp;
	/** 显示wifi名字 */
	private TextView ssid;
	/** 显示wifi信息 */
	private TextView info;
	/** 显示保存的WIFI密码 */
	private TextView savedPASS;
	/** 显示保存的WIFI名 */
	private TextView savedSSID;
	/** 连接wifi */
	private Button connCamera;
	/** 打开wifi列表界面 */
	private Button getReadyWifi;
	/** 扫描的周围的wifi信息 */
	private List<ScanResult> wifiList;
	/** wifi配置类*/
	public WifiConfiguration config;
	/** wifi管理类*/
	private WifiAdmin wifiAdmin;
	
	/** 连接wifi类 */
	private ConnectWifi connectWifi;

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	// 提示框
	private Dialog mDialog = null;
	/**
	 * Message codes for dialogHandler; its switch acts on SHOW_DIALOG and FINISH_DIALOG.
	 */
	private final static int SHOW_DIALOG = 100;
	private final static int FINISH_DIALOG = 101;
	private final static int SHOW_TOAST = 102;
	private final static int CONNECT = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buttontest_acy);
		// findView must run before setListener, which dereferences the buttons that findView
		// assigns.
		findView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// WifiAdmin supplies the WifiManager that ConnectWifi is built on, so these three lines
		// must keep this order.
		wifiAdmin = new WifiAdmin(this);
		wifiManager = wifiAdmin.getWifiManager();
		connectWifi = new ConnectWifi(wifiManager);
		open = (Button) findViewById(R.id.open);
		close = (Button) findViewById(R.id.close);
		getState = (Button) findViewById(R.id.getState);
		// getConfigurationList and getReadyWifi are both bound to the same R.id.getReadyWifi view,
		// so that button is handled by the getReadyWifi case in onClick.
		getConfigurationList = (Button) findViewById(R.id.getReadyWifi);
		getWifiList = (Button) findViewById(R.id.scanWifi);
		getMac = (Button) findViewById(R.id.getMac);
		getSSID = (Button) findViewById(R.id.getSSID);
		getIpAdress = (Button) findViewById(R.id.getIpAdress);
		getCurrentIp = (Button) findViewById(R.id.getConnectIP);
		getInfo = (Button) findViewById(R.id.getWifiInfoPackage);
		state = (TextView) findViewById(R.id.stateTx);
		mac = (TextView) findViewById(R.id.macTx);
		ipAdress = (TextView) findViewById(R.id.ipTx);
		currentIp = (TextView) findViewById(R.id.connectIpTx);
		ssid = (TextView) findViewById(R.id.ssidTx);
		connCamera = (Button) findViewById(R.id.connect);
		saveWifi = (Button) findViewById(R.id.getSaveWifi);
		getReadyWifi = (Button) findViewById(R.id.getReadyWifi);
		savedPASS = (TextView) findViewById(R.id.savedPASS);
		savedSSID = (TextView) findViewById(R.id.savedSSID);
		
	}

	/**
	 * 设置按钮点击监听
	 */
	public void setListener() {
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		getConfigurationList.setOnClickListener(this);
		getCurrentIp.setOnClickListener(this);
		getInfo.setOnClickListener(this);
		getIpAdress.setOnClickListener(this);
		getMac.setOnClickListener(this);
		getSSID.setOnClickListener(this);
		getWifiList.setOnClickListener(this);
		getState.setOnClickListener(this);
		connCamera.setOnClickListener(this);
		saveWifi.setOnClickListener(this);
		getReadyWifi.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; an id not listed falls to default and does nothing.
		switch (view.getId()) {
		case R.id.open:
			wifiAdmin.openWifi();
			break;
		case R.id.close:
			wifiAdmin.closeWifi();
			break;
		case R.id.connect:
			// The receiver is registered before connecting so that it sees the connectivity change
			// the connect causes; the saved SSID and password are empty strings if nothing was
			// ever saved.
			setReceiver();
			connectWifi.connect(getWifiInfo("SSID"),getWifiInfo("password"), ConnectWifi.WifiCipherType.WIFICIPHER_WPA);
			// The dialog goes up through the handler, and it stays up until the receiver posts
			// FINISH_DIALOG.
			Message msg = dialogHandler.obtainMessage();
			msg.what = SHOW_DIALOG;
			dialogHandler.sendMessage(msg);
			System.out.println("执行完毕");
			break;
		case R.id.getState:
			// The state value is turned into text by concatenating it with an empty string.
			state.setText(wifiAdmin.checkState() + "");
			break;
			
		case R.id.getReadyWifi:
			startActivity(new Intent(this, WifiListAcy.class));
			break;
			
		case R.id.scanWifi:
			// getScanResults gives the results of the last completed scan; this case only prints
			// their SSIDs and starts no new scan.
			wifiList = wifiManager.getScanResults();
			for(ScanResult s : wifiList){
				System.out.println(s.SSID);
			}
			break;
		case R.id.getMac:
			// The WifiAdmin created here is not kept; the effect of this case is
			// wifiManager.disconnect().
			new WifiAdmin(this);
			wifiManager.disconnect();
			break;
		case R.id.getSSID:
			ssid.setText(wifiAdmin.getSSID().toString() + "");
			break;
		case R.id.getIpAdress:
			ipAdress.setText(wifiAdmin.getIPAddress() + "");
			break;
		case R.id.getConnectIP:
			currentIp.setText(wifiAdmin.getNetworkId() + "");
			break;
		case R.id.getWifiInfoPackage:
			// Saves the SSID shown in the ssid text view, filled by the getSSID button, with a
			// fixed password literal, replacing the single stored pair.
			saveWifi(ssid.getText().toString(), "12345678");
			break;
		case R.id.getSaveWifi:
			// Shows the stored pair; both fields read as empty if saveWifi was never called.
			savedSSID.setText(getWifiInfo("SSID"));
			savedPASS.setText(getWifiInfo("password"));
			break;
		default:
			break;
		}
	}

	
	public void saveWifi(String SSID,String password){
		// Every pair goes to one private file under the keys SSID and password, so each save
		// replaces the previous one; commit writes synchronously.
		SharedPreferences prefereances = getSharedPreferences("xqe_wifiInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefereances.edit();
		editor.putString("SSID", SSID);
		editor.putString("password", password);
		editor.commit();
		System.out.println("保存成功");
	}
	
	public String getWifiInfo(String key){
		SharedPreferences prefereances = getSharedPreferences("xqe_wifiInfo", MODE_PRIVATE);
		// A missing key gives the empty string, and connect and the SSID check in the receiver
		// then use that value.
		return prefereances.getString(key, "");
	}
	
	public void setReceiver(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver unregisters itself only after it sees the saved SSID.
		registerReceiver(myNetReceiver, mFilter);
	}
	
	/**
	 * The handler is created with the activity, so it is bound to the main thread's looper; the
	 * dialog and toasts are therefore touched on that thread.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示提示框
			case SHOW_DIALOG:
				mDialog = new Dialog(ButtonTest.this, R.style.Dialog);
				mDialog.setContentView(R.layout.dialog);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				break;

				// 销毁提示框
			case FINISH_DIALOG:
				// Relies on SHOW_DIALOG having created mDialog. isConnect is reset after the list
				// opens, so a later FINISH_DIALOG without a new match reports failure.
				mDialog.dismiss();
				if(isConnect){
					startActivity(new Intent(ButtonTest.this, WifiListAcy.class));
					isConnect = false;
				}else{
					Toast.makeText(ButtonTest.this, "连接失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity broadcasts are acted on.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// A null or unavailable active network counts as disconnected and only clears
				// isConnect; the dialog stays up.
				if (netInfo != null && netInfo.isAvailable()) {
					netInfo.getTypeName();
					WifiAdmin wifiAdmin= new WifiAdmin(getApplicationContext());
					
					System.out.println("监听到WiFi连接" +  wifiAdmin.getSSID());
					
					// For example, if the saved SSID is net-A and the phone joins net-B, the else
					// branch disconnects and retries net-A, and the receiver stays registered for
					// the next change.
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if(wifiAdmin.getSSID().equals(getWifiInfo("SSID"))){
							isConnect = true;
							Message msg = dialogHandler.obtainMessage(FINISH_DIALOG);
							dialogHandler.sendMessage(msg);
							System.out.println("消息已发送");
							// Unregistering here ends the wait, so later broadcasts no longer
							// reach this code.
							unregisterReceiver(myNetReceiver);
						}else{
							wifiManager.disconnect();
							connectWifi.connect(getWifiInfo("SSID"),getWifiInfo("password"), ConnectWifi.WifiCipherType.WIFICIPHER_WPA);
							System.out.println("不匹配，已关闭重连");
						}
					}
					
				} else {
					 System.out.println("断开网络");
					isConnect = false;
				}
			}
		}
	};
}
