/*
 * Main screen: it hosts the pager fragment, the bottom tab buttons, the action-bar menu and the
 * sliding menu, and it keeps a Wi-Fi connection to the SSID and password held in Constant.
 * onResume starts a background thread that reconnects every 3 s until Constant.constant_STOP is
 * set by onStop, by the Home key receiver or by a confirmed exit. A local broadcast receiver
 * handles language switches, add-button visibility and restart requests. closeHandler runs the
 * delayed Wi-Fi cleanup that both the Home key and the double-back exit schedule. The language
 * choice is stored through PreferenceUtil and reapplied on create and on restart.
 */
package com.landetro.myeoe;

import Fragment.SetFragment;

import Method.Constant;

import XML.log;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.zenrira.activity.LanguageAcy;
import com.zenrira.wifilist.ConnectWifi;
import com.zenrira.wifilist.WifiAdmin;
import com.zenrira.wifilist.WifiListAcy;
import com.landetro.fragments.ViewPagerContainerFrag;
import com.landetro.myeoecca.R;

import java.util.Locale;

import ui_method.PreferenceUtil;

public class ContentActivity extends MainActivity {

	WifiManager wifiManager;
	ConnectWifi connectWifi;
	WifiAdmin wifiAdmin;
	/**
	 * Static so that ViewPagerContainerFrag's page listener can reach them. Each findViewById call
	 * points them at this activity's current views.
	 */
	public static Button pictures;
	public static Button video;
	public static Button setting;
	public static TextView picTx;
	public View setLayout;
	public static TextView setTx;
	private ViewPagerContainerFrag frag;
	private ContentReceiver receiver;
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	private IntentFilter mIntentFilter;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	/**
	 * Values for pro. pro starts at 0, which matches neither, so the add item keeps its inflated
	 * visibility until a broadcast sets one.
	 */
	public final static int VISIBLE = 16;
	public final static int GONE = 17;
	private int pro ;
	/**
	 * Written on the main thread in onResume and read in connectThread's loop. volatile lets an
	 * older thread see that it has been replaced.
	 */
	private volatile connectThread connecting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		// On recreation the fragment manager restores the pager fragment it already holds, so a
		// new one is only added on a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.vp_frame_container, new ViewPagerContainerFrag(0)).commit();
		}
		// Must run before setLanguage, because switchLanguage writes to picTx and setTx.
		findViewById();
		setLanguage();
		setReceiver();
		startListen();
	}
	
	public void setLanguage(){
		PreferenceUtil.init(this);
		// The "en" default means a first run chooses English.
		String language = PreferenceUtil.getString("language", "en");
		if(language == null){
			switchLanguage(getResources().getConfiguration().locale.getCountry());
		}else{
			switchLanguage(language);
		}
	}

	public void findViewById() {
		pictures=(Button)findViewById(R.id.pictureFra);
		video=(Button)findViewById(R.id.videoFra);
		setting=(Button)findViewById(R.id.settingFra);
		setLayout=SetFragment.setLayout;
		setTx=(TextView)findViewById(R.id.setTx);
		picTx=(TextView)findViewById(R.id.picTx);
		wifiAdmin = new WifiAdmin(getApplicationContext());
		wifiManager=wifiAdmin.getWifiManager();
		connectWifi=new ConnectWifi(wifiManager);
		pictures.setOnClickListener(new buttonListener(0));
		video.setOnClickListener(new buttonListener(1));
		setting.setOnClickListener(new buttonListener(2));
	}
	
	public void switchContent(int index){
		// Looks up the live fragment each time instead of keeping one, so it works after the
		// fragment is recreated. A null result, with no fragment in the container, makes this a
		// no-op.
		frag = (ViewPagerContainerFrag) getSupportFragmentManager().findFragmentById(R.id.vp_frame_container);
		if(frag != null){
			frag.vp.setCurrentItem(index);
			frag.index = index;
			// Because the adapter returns POSITION_NONE, this makes the pager rebuild its pages
			// after the jump.
			frag.fpa.notifyDataSetChanged();
		}
	}
	
	public class buttonListener implements View.OnClickListener{
		private int index = 0;
		
		public buttonListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
		switchContent(index);
		}
	}
	
	/**
	 * Registered locally, so only broadcasts from this app's LocalBroadcastManager, such as
	 * ViewPagerContainerFrag.sendReceiver, arrive here. onDestroy unregisters it.
	 */
	public void setReceiver(){
		receiver = new ContentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenrira.close");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
		
	public final class ContentReceiver extends BroadcastReceiver{
		 /**
		  * Sent with the activity's sendBroadcast, not LocalBroadcastManager, after finish() has
		  * been called.
		  */
		 Intent it=new Intent("com.zenrira.language");
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("contentAcy收到广播");
			// A missing extra reads as 0 and is handled like any other value by the switch.
			int msg=intent.getIntExtra("lan", 0);
			switch (msg) {
			case LanguageAcy.USA:
				switchLanguage("en");
				finish();
				sendBroadcast(it);
				break;
			case LanguageAcy.CHINA:
				Log.i("ContentAcy", "--切换到中文");
				switchLanguage("zh");
				finish();
				sendBroadcast(it);
				break;
			case ViewPagerContainerFrag.ADD_VISIBLE:
				pro=VISIBLE;
				invalidateOptionsMenu();
				break;
			case ViewPagerContainerFrag.ADD_GONE:
				pro=GONE;
				invalidateOptionsMenu();
				break;
			// Restart: the current instance finishes and a fresh one rebuilds its views and
			// language.
			case 3:
				//重新启动本界面
				finish();
				startActivity(new Intent(ContentActivity.this,ContentActivity.class));
				break;
			default:
				break;
			}
			System.out.println("contentAcy广播处理完成");
		}
	}
	
	/**
	 * Any value other than exactly "en", including a country code such as "US" from setLanguage's
	 * fallback, selects simplified Chinese. Only the English branch sets the tab labels directly.
	 */
	private void switchLanguage(String language){
		//设置应用语言类型
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if(language.equals("en")){
			config.locale = Locale.ENGLISH;
			picTx.setText("medias");
			setTx.setText("Settings");
		}else{
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}
		resources.updateConfiguration(config, dm);
		//保存设置语言的类型
		Preference pre=new Preference(getApplicationContext());
		// Stored so that setLanguage reapplies the same choice on the next onCreate or onRestart.
		PreferenceUtil.commitString("language", language);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("------>ContentAcy-->onResume");
		Constant.constant_STOP=false;
		// Back before the Home key's delayed Wi-Fi cleanup: it no longer runs.
		closeHandler.removeMessages(CLOSE_WIFI);
		// A new thread starts on every resume. The earlier one leaves its loop at its next check,
		// since it is no longer the current one.
		connecting=new connectThread();
		connecting.start();
	}
	
	@Override
	protected void onRestart() {
		// Reapplies the saved locale before the activity becomes visible again.
		setLanguage();
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		System.out.println("------>ContentAcy-->onStop"+"--->isPlayed?"+Constant.constant_ISPLAYED);
		// Makes the running connectThread leave its loop at its next check.
		Constant.constant_STOP=true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopListen();
		if(receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		System.out.println("------>ContentAcy-->onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back never reaches super here, so it always goes through exit() instead of the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
			exit();
			flag=false;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private boolean isExit = false;// 判断是否退出应用程序的标志
	/**
	 * Needs two back presses within 2 s. For example, a press at 0 ms sets isExit and schedules
	 * its reset at 2000 ms. A second press at 1500 ms goes to the home screen, and CLOSE_WIFI_EXIT
	 * fires at 4500 ms to clean up Wi-Fi and finish.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.contentaAcy_extit_toast, Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else{
			Constant.constant_STOP=true;
			Intent i=new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			
			Message msg=closeHandler.obtainMessage(CLOSE_WIFI_EXIT);
			closeHandler.sendMessageDelayed(msg, 3000);
		}
	}
	@SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the main thread, so the Wi-Fi cleanup and its 500 ms sleep block the UI while they
	 * run. CLOSE_WIFI_EXIT also finishes the activity, while CLOSE_WIFI leaves it open.
	 */
	Handler closeHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CLOSE_WIFI_EXIT:
				removeWifi();
				finish();
				break;
			case CLOSE_WIFI:
				removeWifi();
			}
			super.handleMessage(msg);
		};
	};
	public final static int CLOSE_WIFI_EXIT=100;
	public final static int CLOSE_WIFI=101;
	
	/**
	 * Forgets the current network, cycles Wi-Fi off and on, then re-enables the network id saved
	 * under "current_wifi".
	 */
	public void removeWifi(){
		WifiAdmin wifiAdmin=new WifiAdmin(getApplicationContext());
		WifiManager wifiManager=wifiAdmin.getWifiManager();
		int id=wifiAdmin.getNetworkId();
		wifiManager.removeNetwork(id);
		wifiAdmin.closeWifi();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		wifiAdmin.openWifi();
		//得到当前链接的wifi
		int networkId=getCurrentWifiInfo();
		wifiManager.enableNetwork(networkId, false);
		System.out.println("ContentAcy---HhHH开始连接"+networkId);
		
		SharedPreferences preferences=getSharedPreferences("current_wifi", MODE_PRIVATE);
		preferences.getAll().clear();
		// Turns Wi-Fi back off if Constant records that it was not open to begin with.
		if(!Constant.constant_ISWIFI_OPEN){
			wifiAdmin.closeWifi();
		}
	}

	/**
	 * Loop trace: while the stop flag is clear and this is still the current thread, it checks the
	 * stored SSID every 3 s. It connects with WPA only when the current SSID differs, and when no
	 * credentials are stored it turns Wi-Fi on instead.
	 */
	public class connectThread extends Thread{
		@Override
		public void run() {
			while(!Constant.constant_STOP && connecting==this){
				try {
				String ssidInfo=Constant.constant_SSID;
				String passwordInfo=Constant.constant_PASSWORD;
				if(ssidInfo!=null && passwordInfo!=null){
					WifiAdmin wifiAdmin=new WifiAdmin(getApplicationContext());
					// WifiManager reports SSIDs wrapped in double quotes, for example "\"Home\"",
					// which is stripped to Home before the compare.
					if(wifiAdmin.getSSID().replace("\"", "").equals(ssidInfo)){
						System.out.println("ConstantAcy-->已连接"+ssidInfo);
					}else{
						System.out.println("ConstantAcy-->连接wifi"+ssidInfo);
						connectWifi.connect(ssidInfo, passwordInfo, ConnectWifi.WifiCipherType.WIFICIPHER_WPA);
					}
				}else{
					System.out.println("ConstantAcy-->wifiinfo为空");
					// Uses the activity's wifiAdmin field, set in findViewById, not the local one
					// created above.
					wifiAdmin.openWifi();
				}
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
				log.log_str("connectwifiing");
				System.out.println("ConstantAcy--->connectThread执行中");
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SlidingMenu sl = getSlidingMenu();
			sl.toggle();
			break;
		case R.id.add:
			startActivity(new Intent(getApplicationContext(),WifiListAcy.class)); 
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mymenu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called after invalidateOptionsMenu from the receiver, applying the last ADD_VISIBLE or
		// ADD_GONE value.
		switch (pro) {
			case VISIBLE:
				menu.findItem(R.id.add).setVisible(true);
				break;
			case GONE:
				menu.findItem(R.id.add).setVisible(false);
				break;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	public void startListen(){
		// Registered on the activity context, not locally, because the system sends this
		// broadcast. stopListen removes it in onDestroy.
		mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		registerReceiver(mHomeKeyBroadcastReceiver, mIntentFilter);
		System.out.println("----> 开始监听");
	}
	
	public void stopListen(){
		if(mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
			System.out.println("----> 停止监听");
		}
	}
	
	class HomeKeyBroadcastReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
				
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The system puts the cause in the "reason" extra. Broadcasts without it are
				// ignored.
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if(reason != null) {
					if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {//按下Home键
						System.out.println("按下Home Receiver");
						Constant.constant_STOP=true;
						
						// When something has been played, it tells other listeners through the
						// global "content_act" broadcast.
						if(Constant.constant_ISPLAYED){
							Intent it=new Intent("content_act");
							sendBroadcast(it);
							System.out.println("--->广播已发送");
						}
						Message msg=closeHandler.obtainMessage(CLOSE_WIFI);
						// Wifi cleanup runs 10 s after Home is pressed, and the activity is left
						// open. Coming back before then cancels it (onResume).
						closeHandler.sendMessageDelayed(msg, 10*1000);
						
					}else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {//长按Home键
						System.out.println("长按Home Receiver");
					}
				}
			}
		}
	}
	
		/**
		 * Reads the network id saved under "current_wifi", with 0 as the default when nothing is
		 * stored.
		 */
		public int getCurrentWifiInfo(){
			SharedPreferences preferences=getSharedPreferences("current_wifi", MODE_PRIVATE);
			return   preferences.getInt("network_id", 0);
		}
	}
