/*
 * Lists nearby WiFi SSIDs, lets the user pick one and type a password, and connects to it as WPA
 * while a waiting dialog shows. A click on the login button starts the connect, a 15-second
 * timeout thread, the dialog and a connectivity receiver. When the receiver sees WiFi whose SSID
 * matches the chosen name, it saves the credentials, adds the name to a persisted set, copies them
 * into Constant and closes the screen. If no match has set isconnected by the time the timeout
 * ends, message 55 dismisses the dialog, reloads the list and unregisters the receiver. UI work
 * runs through handler on the main thread, and closing the screen sends a local com.zenrira.close
 * broadcast with extra lan set to 3.
 */
package com.zenrira.wifilist;

import Method.Constant;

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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landetro.myeoecca.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiListAcy extends Activity{
	/** wifi管理类 */		
	private WifiManager wifiManager;
	/** wifi列表 */		
	private List<ScanResult> list;
	/** wifi列表 */		
	private ArrayList<String> names = new ArrayList<String>();
	/** ListView */		
	private ListView listView;
	/** WifiListAdapter */		
	private WifiListAdapter adapter;
	/** 用户输入密码框 */		
	private EditText password;
	/** 被连接wifi名字 */		
	private TextView conName;
	/** 被添加按钮 */	
	private Button add;
	/** 返回按钮 */	
	private Button back;
	/** wifi扫描管理类 */		
	private WifiAdmin wifiAdmin;
	/** wifi连接类 */
	private ConnectWifi connectWifi;
	/** 刷新显示wifi列表类 */
	RefreshableView refreshableView;
	
	/** 提示框 */
	private Dialog mDialog = null;
	
	/** 连接状态*/
	private ConnectivityManager mConnectivityManager;
	/** 网络连接情况*/
	private NetworkInfo netInfo;
	/** 当前wifi名字*/
	private String curname;
	/** 界面引用*/
	private Context mContext;
	
	/**
	 * Message codes for handler; the timeout uses the separate literal 55.
	 */
	public final static int UPDATE_LIST = 0;
	public final static int SHOW_DIALOG = 1;
	public final static int FINISH_DIALOG = 2;
	
	/** 保存数组set类 */
	private Set<String> set = new HashSet<String>();
	/** 保存与设备连接的WIFI */
	public String saveName;
	/** 保存的WIFI密码  */
	public String savePass;
	/** 是否已连接WIFI */
	public boolean isconnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifilist_acy);
		mContext = this;
		// Sets the shared Constant.constant_STOP flag to true each time this screen is created.
		Constant.constant_STOP = true;
		// setWifiList fills names and sets wifiManager before setView runs, because setView builds
		// both the adapter and ConnectWifi from them.
		setWifiList();
		setView();
		setListener();
		// The stored set replaces the empty one from the field initializer; getStringSet returns
		// null when nothing was saved, hence the fallback.
		set = getWifiInfoSet("wifinameset");
		if(set == null){
			System.out.println("保存信息为空");
			set = new HashSet<String>();
		}else{
			System.out.println("wifilistAcy所保存set大小：" + set.size());
		}
	}
	
	/*
	* @Title:getWifiInfo 
	* @Description: 从以SSID命名的配置中读取信息
	* @param key 所要得到的信息标志  SSID 或 password
	* @param SSID 配置文件名
	* @return String
	*/
	public String getWifiInfo(String key, String SSID){
		// Each SSID has its own preferences file named after it, the same file that saveWifi
		// writes; a missing key gives an empty string.
		SharedPreferences prefereances = mContext.getSharedPreferences(SSID, Context.MODE_PRIVATE);
		return prefereances.getString(key, "");
	}
	
	/*
	* @Title:getWifiInfoSet 
	* @Description: 读取保存的wifi名字集合
	* @param key 集合的键
	* @return Set<String>，未保存时为null
	*/
	public Set<String> getWifiInfoSet(String key){
		// The file name is always wifinameset whatever key is passed; only the key selects the
		// entry.
		SharedPreferences prefereances = mContext.getSharedPreferences("wifinameset", Context.MODE_PRIVATE);
		return prefereances.getStringSet(key, null);
	}
	
	/*
	* @Title:setCurWifi 
	* @Description: 关闭当前连接的wifi
	* @param
	* @return void
	*/
	public void setCurWifi(){
		// Disconnects the network id that WifiAdmin reports, but only when it reports a non-null
		// SSID.
		WifiAdmin wa = new WifiAdmin(this);
		if(wa.getSSID() != null){
			wa.disconnectWifi(wa.getNetworkId());
		}
		
	}
	
	/*
	* @Title:setWifiList 
	* @Description: 将扫描到的WIFI存入数组
	* @param
	* @return void
	*/
	private void setWifiList(){
		wifiAdmin = new WifiAdmin(this);
		wifiManager = wifiAdmin.getWifiManager();
		// With WiFi off there are no scan results to read, so WiFi is turned on, the dialog is
		// shown and FINISH_DIALOG is scheduled after 3000 ms. Handling FINISH_DIALOG calls
		// updateList, which calls this method again; if WiFi is still off at that point, the same
		// cycle repeats.
		if(!wifiManager.isWifiEnabled()){
			System.out.println("wifi未打开");
			wifiAdmin.openWifi();
			sendMsg(SHOW_DIALOG);
			Message msg = new Message();
			msg.what = FINISH_DIALOG;
			handler.sendMessageDelayed(msg, 3000);
		}else{
			list = wifiManager.getScanResults();
			// Appends to names without clearing it; updateList clears it first. An SSID reported
			// by several scan results appears once per result.
			for(ScanResult s : list){
					names.add(s.SSID);
				}
		}
		
	}
	
	/*
	* @Title:setView 
	* @Description: 设置界面相关控件显示
	* @param
	* @return void
	*/
	private void setView(){
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// Needs the wifiManager that setWifiList has already set.
		connectWifi = new ConnectWifi(wifiManager);
		password = (EditText) findViewById(R.id.wifi_password);
		conName = (TextView) findViewById(R.id.wifi_name);
		add = (Button) findViewById(R.id.wifi_login);
		listView = (ListView) findViewById(R.id.wifi_listview);
		// The adapter is built over the names list that setWifiList filled.
		adapter = new WifiListAdapter(this, names);
		listView.setAdapter(adapter);
		back = (Button) findViewById(R.id.wifilist_back);
	}
	
	/*
	* @Title: sendMsg 
	* @Description: 发送消息
	* @param  i：类型
	* @return void
	*/
	public void sendMsg(int i){
		// Posting through handler puts the work on the main thread's queue, where it runs after
		// the caller returns.
		Message msg = new Message();
		msg.what = i;
		handler.sendMessage(msg);
	}
	
	/*
	* @Title: showDialog 
	* @Description: 显示提示框
	* @param
	* @return void
	*/
	public void showDialog(){
		// Each call creates a new dialog and stores it in mDialog, which FINISH_DIALOG, the
		// timeout and the receiver dismiss; a touch outside the dialog does not cancel it.
		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
	
	/**
	 * Created with the activity, so it runs on the main thread; timeoutthread and other callers
	 * reach the UI only by posting to it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("收到消息");
			switch (msg.what) {
			// 显示提示框
			case SHOW_DIALOG:
				showDialog();
				break;
			case FINISH_DIALOG:
				mDialog.dismiss();
				updateList();
				break;
			case UPDATE_LIST:
				updateList();
				break;
			//超时处理
			case 55:
				// Timeout from timeoutthread: dismisses the waiting dialog, reloads the list,
				// stops listening for connectivity and tells the user.
				mDialog.dismiss();
				updateList();
				unregister();
				Toast.makeText(getApplicationContext(), getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/*
	* @Title: saveWifi 
	* @Description: 保存连接的WIFI
	* @param SSID 名字  password 密码
	* @return void
	*/
	public void saveWifi(String SSID, String password){
		// Double quotes are stripped from the name used for both the file and the stored SSID, so
		// "home" written with quote characters and home without them share one file.
		String s = SSID.replace("\"","");
		SharedPreferences prefereances = getSharedPreferences(s, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefereances.edit();
		editor.putString("SSID", s);
		editor.putString("password", password);
		editor.commit();
		System.out.println("保存成功");
	}
	
	/*
	* @Title: saveWifiSet 
	* @Description: 保存连接过的WIFI名字集合
	* @param set 名字集合
	* @return void
	*/
	public void saveWifiSet(Set<String> set){
		SharedPreferences prefereances = getSharedPreferences("wifinameset", Context.MODE_PRIVATE);
		// clear empties the file before the write, so the set is its only entry.
		SharedPreferences.Editor editor = prefereances.edit().clear();
		editor.putStringSet("wifinameset", set);
		editor.commit();
		System.out.println("保存成功from set");
	}
	
	
	protected void onDestroy() {
		// unregister tolerates a receiver that was never registered, so this also works when no
		// connect was started.
		unregister();
		super.onDestroy();
	}
	
	/*
	* @Title: unregister 
	* @Description: 注销广播
	* @param
	* @return void
	*/
	public void unregister(){
		try {
			// Called from onDestroy, the timeout and the receiver, so it may run when nothing is
			// registered; only the not-registered IllegalArgumentException is absorbed, and it is
			// recognised by its message text.
			unregisterReceiver(myNetReceiver);
		} catch (IllegalArgumentException e) {
			   if (e.getMessage().contains("Receiver not registered")) {
	               //Ignore this exception. This is exactly what is desired
				   System.out.println("广播未注册");
	           } else {
	               //unexpected, re-throw
	               throw e;
	           }
		}
	}
	
	/*
	* @Title: setReceiver 
	* @Description: 注册广播
	* @param
	* @return void
	*/
	public void setReceiver(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on each login click; unregister runs on a match, on timeout and on destroy.
		registerReceiver(myNetReceiver, mFilter);
	}
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null or unavailable active network only clears isconnected; the dialog and the
				// timeout keep running.
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						//获取当前连接的WIFI名字
						WifiAdmin wa= new WifiAdmin(getApplicationContext());
						curname = wa.getSSID();
						Toast.makeText(getApplicationContext(), "已连接到" + curname, Toast.LENGTH_SHORT).show();
						// Only the network chosen here counts, not the one the phone is still on.
						if (!curname.replace("\"", "").equals(conName.getText().toString())) {
							return;
						}
						// Setting isconnected stops the timeout thread from posting message 55
						// when its 15 seconds end.
						isconnected = true;
						/** 保存连接信息 */
						mDialog.dismiss();
						//保存WIFI连接用户名密码, 
						saveWifi(conName.getText().toString(), password.getText().toString().trim());
						// The chosen name joins the set of networks this screen has connected to;
						// a repeated name is stored once, and saveWifiSet rewrites the whole file.
						set.add(conName.getText().toString());
						saveWifiSet(set);
						System.out.println("set大小：" + set.size());
						// Stops listening before the screen closes, so no further broadcasts run
						// against this finishing activity.
						unregister();
						// Publishes the joined network through the shared Constant fields, with
						// the password text as typed.
						Constant.constant_FIRSTIN = false;
						Constant.constant_SSID = conName.getText().toString();
						Constant.constant_PASSWORD = password.getText().toString();
						closeAcy();
					}
				} else {
					isconnected = false;
					System.out.println("断开网络");
				}
			}
		}
	};
	
	/* 
	* @Title: setListener 
	* @Description: 设置列表、按钮及下拉刷新的监听
	* @param  
	* @return void    
	*/

	public void setListener(){
		// Picking a row only copies its displayed name into conName; nothing connects until the
		// login button is pressed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3){
				TextView tx = (TextView) v.findViewById(R.id.video_selectName);
				String name = tx.getText().toString();
				conName.setText(name);
			}
		});
		
		add.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0){
				String name = conName.getText().toString();
				String pass = password.getText().toString().trim();
				// The password is trimmed, then refused if it is empty or shorter than 8
				// characters, the WPA minimum; for example, "  abc1234 " trims to 7 characters and
				// is refused.
				if(pass.equals("")){
					Toast.makeText(getApplicationContext(), R.string.wifilist_acy_intput_your_password, Toast.LENGTH_SHORT).show();
				}else if(pass.length()<8){
					Toast.makeText(getApplicationContext(), R.string.wifilist_acy_at_least_eight, Toast.LENGTH_SHORT).show();
				}else{
					//开始连接WIFI，出现等待提示框
					connectWifi.connect(name, pass, ConnectWifi.WifiCipherType.WIFICIPHER_WPA);
					// Blocks the main thread for 800 ms before the dialog and the receiver are set
					// up.
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Cleared before the timeout thread starts, so a true left over from an
					// earlier connect cannot suppress this timeout.
					isconnected = false;
					//开启超时判断线程
					new Thread(new timeoutthread()).start();
					sendMsg(SHOW_DIALOG);
					// 注册网络连接广播接收器
					setReceiver();
					//保存连接的WIFI用户名 密码
					saveWifi(name, pass);
					
					System.out.println("正在连接" +name);
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does the same as closeAcy: it finishes the screen and sends com.zenrira.close
				// with lan 3 through LocalBroadcastManager, which delivers it only inside this
				// app.
				Intent intent = new Intent("com.zenrira.close");
				intent.putExtra("lan", 3);
				finish();
				LocalBroadcastManager.getInstance(WifiListAcy.this).sendBroadcast(intent);
			}
		});
		
		// The callback sleeps 2 seconds and then queues UPDATE_LIST, so the list reload runs later
		// on the handler, after finishRefreshing has been called.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMsg(UPDATE_LIST);
				// 刷新完成后回调，隐藏下拉刷新页面
				refreshableView.finishRefreshing();
			}
		}, 0);
	}
	
	/*
	* @Title: updateList 
	* @Description: 更新wifi列表
	* @param
	* @return void
	*/
	public void updateList(){
		// Clears first because setWifiList appends; when WiFi is off, names stays empty until the
		// FINISH_DIALOG that setWifiList schedules calls this method again.
		names.clear();
		setWifiList();
		// The list view gets its own new adapter over names, so it shows the refreshed contents;
		// the adapter field holds a different instance.
		adapter = new WifiListAdapter(this, names);
		adapter.notifyDataSetChanged();
		listView.setAdapter(new WifiListAdapter(this, names));
	}
	
	/**
	 * Sleeps 15000 ms off the main thread, then posts 55 only if isconnected is still false.
	 */
	public class timeoutthread implements Runnable{

			@Override
			public void run() {
				try {
					Thread.sleep(15000);
					if(!isconnected){
						handler.sendEmptyMessage(55);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}

	/**
	 * The back key closes the screen through closeAcy and still passes the event on to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAcy();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends this screen and broadcasts com.zenrira.close within the app with extra lan set to 3; it
	 * runs on the back key and after a successful connect.
	 */
	public void closeAcy(){
		Intent intent = new Intent("com.zenrira.close");
		intent.putExtra("lan", 3);
		finish();
		LocalBroadcastManager.getInstance(WifiListAcy.this).sendBroadcast(intent);
	}
	
	
}
