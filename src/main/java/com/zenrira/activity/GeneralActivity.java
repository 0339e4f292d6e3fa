/*
 * Shows a settings screen whose rows send HTTP GET commands to a camera at a fixed LAN address,
 * mostly through confirm or choice dialogs. Each request goes through executeHttpGet, which raises
 * the static Httpthread.httpruning flag and starts an Httpthread; callers then poll that flag,
 * either for about 3 s or with no limit, and reset XMLPull.function to null once an exchange is
 * over. Chosen photo, video and live-preview sizes live in VideoPlayerActivity's static fields and
 * in the SP_camone preferences, which onCreate loads. On entry the recording state is queried,
 * every click first sends the stop-record request, and leaving by the back button or key sends the
 * restore request when recording was on.
 */
package com.zenrira.activity;

import XML.XMLPull;
import XML.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.rtstvlc.Httpthread;
import com.example.rtstvlc.VideoPlayerActivity;
import com.zenrira.wifilist.WifiAdmin;
import com.landetro.myeoecca.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class GeneralActivity extends Activity implements OnClickListener{
	
	private Button back;
	/**
	 * Input box of the SSID or password dialog; a new one replaces it each time either dialog
	 * opens, and the OK handler reads whichever is current.
	 */
	public EditText et;
	final public static String RECONNECT	     =	"http://192.168.1.254/?custom=1&cmd=3018";
	final public static String SET_SSID			 =  "http://192.168.1.254/?custom=1&cmd=3003&str=";
	final public static String SET_PASSWORD		 =  "http://192.168.1.254/?custom=1&cmd=3004&str=";
	final public static String SET_date			 =  "http://192.168.1.254/?custom=1&cmd=3005&str=";
	final public static String SET_time			 =  "http://192.168.1.254/?custom=1&cmd=3006&str=";
	final public static String SET_FORMATION	 =  "http://192.168.1.254/?custom=1&cmd=4004";
	final public static String CAPTURE_MODE		 =	"http://192.168.1.254/?custom=1&cmd=3001&par=0";
	final public static String MOVIE_MODE		 =	"http://192.168.1.254/?custom=1&cmd=3001&par=1";
	final public static String PLAYBACK_MODE	 =	"http://192.168.1.254/?custom=1&cmd=3001&par=2";
	final public static String STOP_RECORD	     =  "http://192.168.1.254/?custom=1&cmd=2001&par=0";
	
	final public static String SIEZ_12M	         =  "http://192.168.1.254/?custom=1&cmd=1002&par=0";
	final public static String SIEZ_10M  	     =	"http://192.168.1.254/?custom=1&cmd=1002&par=1";
	final public static String SIEZ_8M	     	 =  "http://192.168.1.254/?custom=1&cmd=1002&par=2";
	final public static String SIEZ_5M	         =  "http://192.168.1.254/?custom=1&cmd=1002&par=3";
	final public static String SIEZ_3M           =  "http://192.168.1.254/?custom=1&cmd=1002&par=4";
	final public static String SIEZ_2M	         =  "http://192.168.1.254/?custom=1&cmd=1002&par=5";
	final public static String SIEZ_VGA	         =  "http://192.168.1.254/?custom=1&cmd=1002&par=6";
	final public static String SIEZ_1D3M	     =  "http://192.168.1.254/?custom=1&cmd=1002&par=7";
	final public static String MOVIE_LIVE_QVGA	 =  "http://192.168.1.254/?custom=1&cmd=2010&par=4";
	final public static String MOVIE_LIVE_WVGA	 =  "http://192.168.1.254/?custom=1&cmd=2010&par=1";
	final public static String MOVIE_LIVE_VGA16_9=  "http://192.168.1.254/?custom=1&cmd=2010&par=3";
	final public static String MOVIE_LIVE_VGA4_3 =  "http://192.168.1.254/?custom=1&cmd=2010&par=2";
	final public static String MOVIE_LIVE_720P	 =	"http://192.168.1.254/?custom=1&cmd=2010&par=0";
	final public static String MOVIE_SIZE_WVGA	 =	"http://192.168.1.254/?custom=1&cmd=2002&par=2";
	final public static String MOVIE_SIZE_720P	 =	"http://192.168.1.254/?custom=1&cmd=2002&par=1";
	final public static String MOVIE_SIZE_VGA	 =	"http://192.168.1.254/?custom=1&cmd=2002&par=3";
	final public static String MOVIE_SIZE_1080P_FULLRES = "http://192.168.1.254/?custom=1&cmd=2002&par=0";
	final public static String START_LIVE_VIEW   =  "http://192.168.1.254/?custom=1&cmd=2015&par=1";
	final public static String STOP_LIVE_VIEW    =  "http://192.168.1.254/?custom=1&cmd=2015&par=0";
	public LinearLayout picture_layout;
	public LinearLayout video_layout;
	public LinearLayout ssid_layout;
	public LinearLayout password_layout;
	public LinearLayout live_layout;
	public LinearLayout formation_Layout;
	public LinearLayout timeset_layout;
	/**
	 * Each label array pairs by index with the command array after it; for example, choosing index
	 * 0 in PIC ("3M  ") sends PIC_CMD[0], which is SIEZ_3M.
	 */
	private String VIDEO_LIVE[]={"WVGA   ","VGA16_9","QVGA   "};
	private String VIDEO_LIVE_CMD[]={
			MOVIE_LIVE_WVGA,
			MOVIE_LIVE_VGA16_9,
			MOVIE_LIVE_QVGA,
	};
	private String VIDEO[]={"1080P  ","720P   "};
	private String VIDEO_CMD[]={
			MOVIE_SIZE_1080P_FULLRES,
			MOVIE_SIZE_720P,			
	};
	private String PIC[]={"3M  ","5M  ","8M  ","12M "};
	private String PIC_CMD[]={
			SIEZ_3M,
			SIEZ_5M,
			SIEZ_8M,
			SIEZ_12M,			
	};
	/**
	 * Holds the row in the open choice dialog until OK copies it into the matching
	 * VideoPlayerActivity field; all three size dialogs share it.
	 */
	public int picture_index;
	public int video_index;
	/**
	 * URL of the most recent request built by executeHttpGet.
	 */
	public URL url;
	/**
	 * Count of 100 ms waits in the current bounded poll; more than 30 counts as a timeout, about
	 * 3.1 s.
	 */
	public int time=0;
	/**
	 * Set from the device's reply in onCreate; decides whether leaving the screen sends the
	 * restore-recording request.
	 */
	public boolean isRecording=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_setting);
		setlayoutonclick();
		//获取保存的照片尺寸、视频尺寸和实时预览尺寸
		SharedPreferences sp=getSharedPreferences("SP_camone", Context.MODE_PRIVATE);
		// Defaults apply on first run: photo 3 is "12M " in PIC, video 0 is "1080P  " and live 1
		// is "VGA16_9", so each default is a valid index into its dialog's array.
		VideoPlayerActivity.currentphotosize=sp.getInt("currentphotosize", 3);
		VideoPlayerActivity.currentvideosize=sp.getInt("currentvideosize", 0);
		VideoPlayerActivity.currentlivesize=sp.getInt("currentlivesize", 1);
		//查询设备是否在录制，退出时据此恢复录制
		executeHttpGet("http://192.168.1.254/?custom=1&cmd=2016");
		// No reply within the wait reads as not recording.
		awaitReply();
		try{
			// A reply value of 0 means not recording and any other value means recording; when no
			// reply arrived, the null function throws and the empty catch leaves the flag false.
			if(XMLPull.function.getValue()==0){
			isRecording=false;
			}
			else{
				isRecording=true;
			}
		}catch(Exception e){}
		// The parsed reply is cleared so that later requests start without this one's result.
		XMLPull.function=null;
	}
	public void setlayoutonclick(){
		picture_layout=(LinearLayout)findViewById(R.id.layout_picturesize);
		video_layout  =(LinearLayout)findViewById(R.id.layout_videosize);
		live_layout    =(LinearLayout)findViewById(R.id.layout_videolivesize);
		ssid_layout   =(LinearLayout)findViewById(R.id.layout_setssid);
		password_layout=(LinearLayout)findViewById(R.id.layout_setpassword);
		formation_Layout=(LinearLayout)findViewById(R.id.layout_formation);
		timeset_layout	 =(LinearLayout)findViewById(R.id.layout_settime);
		back=(Button)findViewById(R.id.general_back);
		picture_layout.setOnClickListener(this);
		video_layout.setOnClickListener(this);
		live_layout.setOnClickListener(this);
		ssid_layout.setOnClickListener(this);
		password_layout.setOnClickListener(this);
		timeset_layout.setOnClickListener(this);
		formation_Layout.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every click, the back button included, first stops recording and waits up to about 3.1
		// s; if the flag is still up after that, the click only shows a toast and does nothing
		// else.
		executeHttpGet(STOP_RECORD);
		while(Httpthread.httpruning!=false){
			try {
				Thread.sleep(100);
				time++;
				if(time>30){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(time>30){
			Toast.makeText(getApplicationContext(), getString(R.string.deviceunconnected), Toast.LENGTH_SHORT).show();
			time=0;
			return;
		}
		else
			time=0;
		// Drops the reply to the stop request before the chosen row sends its own commands.
		XMLPull.function=null;
		switch(v.getId()){
		case R.id.layout_picturesize:
			log.log_int(12345);
			// The dialog starts on the stored size so that pressing OK without touching the list
			// keeps it.
			picture_index=VideoPlayerActivity.currentphotosize;
			// The camera is put into capture mode before the photo-size dialog opens; this request
			// is not waited on here, but OK and Cancel both wait for it.
			executeHttpGet(CAPTURE_MODE);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.set__picture))
			.setIcon(R.drawable.picture_size1)
			.setSingleChoiceItems(PIC,VideoPlayerActivity.currentphotosize,
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					picture_index=which;
				}
			}).setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// Waits for the capture-mode request, then saves and sends the size, then
					// returns the camera to movie mode, each step waiting for the one before.
					while(Httpthread.httpruning!=false){
						try {
							Thread.sleep(100);
							time++;
							if(time>30){
								time=0;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					XMLPull.function=null;
					// The choice is saved to memory and preferences before the command is sent, so
					// it is kept even if the camera gives no reply.
					VideoPlayerActivity.currentphotosize=picture_index;
					SharedPreferences sp=getSharedPreferences("SP_camone",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putInt("currentphotosize", VideoPlayerActivity.currentphotosize);
					editor.commit();
					executeHttpGet(PIC_CMD[VideoPlayerActivity.currentphotosize]);
					while(Httpthread.httpruning!=false){
						try {
							Thread.sleep(100);
							time++;
							if(time>30){
								time=0;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					XMLPull.function=null;
					// This final wait has no time limit, so the dialog handler returns only once
					// the flag clears.
					executeHttpGet(GeneralActivity.MOVIE_MODE);
					while(Httpthread.httpruning);
					XMLPull.function=null;
				}
			}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// Cancel keeps the old size but still waits for the capture-mode request and
					// switches back to movie mode.
					while(Httpthread.httpruning!=false){
						try {
							Thread.sleep(100);
							time++;
							if(time>30){
								time=0;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					XMLPull.function=null;
					// Back to movie mode, as after OK.
					executeHttpGet(GeneralActivity.MOVIE_MODE);
					while(Httpthread.httpruning);
					XMLPull.function=null;
			}
		}).create().show();
			break;
			
		case R.id.layout_videosize:
			// Video size changes need no mode switch, so the dialog opens straight away and Cancel
			// sends nothing.
			picture_index=VideoPlayerActivity.currentvideosize;
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.set__video))
			.setIcon(R.drawable.item_video)
			.setSingleChoiceItems(VIDEO,VideoPlayerActivity.currentvideosize,
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					picture_index=which;
				}
			}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("ShowToast")
				public void onClick(DialogInterface dialog, int which) {
					VideoPlayerActivity.currentvideosize=picture_index;
					SharedPreferences sp=getSharedPreferences("SP_camone", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putInt("currentvideosize", VideoPlayerActivity.currentvideosize);
					editor.commit();
					// For example, choosing row 1 ("720P   ") sends MOVIE_SIZE_720P.
					executeHttpGet(VIDEO_CMD[VideoPlayerActivity.currentvideosize]);
					while(Httpthread.httpruning);
					XMLPull.function=null;
					}
			}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			break;
		case R.id.layout_videolivesize:
			// Initial row comes from currentlivesize, which must stay within the three entries of
			// VIDEO_LIVE.
			picture_index=VideoPlayerActivity.currentlivesize;
			new AlertDialog.Builder(this).setTitle(getString(R.string.video_livesize))
			.setIcon(R.drawable.video_size1)
			.setSingleChoiceItems(VIDEO_LIVE,VideoPlayerActivity.currentlivesize,
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					picture_index=which;
				}
			}).setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener(){
				@SuppressLint("ShowToast")
				@Override
				public void onClick(DialogInterface dialog,int which){
					VideoPlayerActivity.currentlivesize=picture_index;
					SharedPreferences sp=getSharedPreferences("SP_camone", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putInt("currentlivesize", VideoPlayerActivity.currentlivesize);
					editor.commit();
					// Order is kept: live view is stopped, the new size is sent, then live view is
					// started again, each step waiting with no time limit for the one before.
					executeHttpGet(STOP_LIVE_VIEW);
					while(Httpthread.httpruning);
					XMLPull.function=null;
					executeHttpGet(VIDEO_LIVE_CMD[VideoPlayerActivity.currentlivesize]);
					while(Httpthread.httpruning);
					XMLPull.function=null;
					executeHttpGet(START_LIVE_VIEW);
					while(Httpthread.httpruning);
					XMLPull.function=null;
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
				}
			}).create().show();
			break;
			
		case R.id.layout_setssid:
			et=new EditText(this);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.set__ssid))
			.setIcon(R.drawable.ssid1)
			.setView(et)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
				//改ssid
				@Override
				public void onClick(DialogInterface dialog, int which){
					// Only exactly empty text is refused; text made only of spaces passes this
					// check.
					if(et.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(),"网络名称不能为空！",Toast.LENGTH_SHORT).show();
					}
					else{
						executeHttpGet(GeneralActivity.SET_SSID+encode(et.getText().toString()));
						while(Httpthread.httpruning!=false);
						XMLPull.function=null;
						try{
							WifiAdmin wifiAdmin=new WifiAdmin(GeneralActivity.this);
							// The phone's current network name has its quotes stripped so that it
							// matches the preference file names written by saveWifi.
							String ssid_temp=wifiAdmin.getSSID().replace("\"", "");
							log.log_str(ssid_temp);
							SharedPreferences sp_ssid_temp=getSharedPreferences(ssid_temp,Context.MODE_PRIVATE);
							// The stored password for the old network name is carried over to the
							// new name, with "12345678" used when none is stored.
							String password_temp=sp_ssid_temp.getString("password","12345678");
							saveWifi(et.getText().toString().trim(), password_temp);
							log.log_str("保存结束");
							executeHttpGet(RECONNECT);
							// Clearing the flag straight after starting the reconnect request
							// means the next loop does not wait for its reply.
							Httpthread.httpruning=false;
							while(Httpthread.httpruning);
							XMLPull.function=null;
							log.log_str("adapter刷新");
							
							//把已保存的旧名称替换成新名称
							Set<String> set=getWifiInfoSet("wifinameset");
							// Removing inside the for-each is followed at once by break, so
							// iteration ends before the set is read again; a null set from
							// getWifiInfoSet throws here and lands in the catch below.
							for(String s:set){
								if(s.equals(ssid_temp)){
									set.remove(s);
									s=et.getText().toString().trim();
									set.add(s);
									break;
								}
							}
							// Writes the renamed set back, then broadcasts the "adapterrefresh"
							// action for any receiver that shows the saved names.
							saveWifiSet(set);
							Intent mintent=new Intent();
							mintent.setAction("adapterrefresh");
							sendBroadcast(mintent);
							log.log_str("set保存");
						}catch(Exception e2){
							log.log_str("Exception e2");
						}
					}
				}
			}).setNegativeButton(getString(R.string.no),null).show();
			break;
		case R.id.layout_setpassword:
			et=new EditText(this);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.set__password))
			.setIcon(R.drawable.password1)
			.setView(et)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				//改password
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(et.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(),"网络密码不能为空！",Toast.LENGTH_SHORT).show();
					}
					else{
						// The new password goes to the camera, then is stored under the current
						// network name, after which the same reconnect step as the SSID change
						// runs.
						executeHttpGet(GeneralActivity.SET_PASSWORD+encode(et.getText().toString().trim()));
						while(Httpthread.httpruning!=false);
						XMLPull.function=null;
						try{
							WifiAdmin wifiAdmin=new WifiAdmin(GeneralActivity.this);
							String ssid_temp=wifiAdmin.getSSID().replace("\"","");
							saveWifi(ssid_temp, et.getText().toString().trim());
							log.log_str("保存结束");
							executeHttpGet(RECONNECT);
							Httpthread.httpruning=false;
							while(Httpthread.httpruning);
							XMLPull.function=null;
						}catch(Exception e1){
							
						}
					}
				}
			}).setNegativeButton(getString(R.string.no), null).show();
			break;
		case R.id.layout_settime:
			// These values only fill in the question shown in the dialog.
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");    
			SimpleDateFormat stimeFormat=new SimpleDateFormat("HH:mm:ss");
			String date=sDateFormat.format(new java.util.Date());
			String mtime=stimeFormat.format(new java.util.Date());
			new AlertDialog.Builder(this).setTitle(getString(R.string.set_time))
			.setIcon(R.drawable.time1)
			.setMessage(getString(R.string.set_curtime)+date+"/"+mtime+"?")
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The time is read again on OK, so the camera gets the moment of confirmation,
					// not of opening; date and time go as two requests, in formats yyyy-MM-dd and
					// HH:mm:ss.
					SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");    
					SimpleDateFormat stimeFormat=new SimpleDateFormat("HH:mm:ss");
					String date=sDateFormat.format(new java.util.Date());    
					String mtime=stimeFormat.format(new java.util.Date());
					executeHttpGet(GeneralActivity.SET_date+date);
					while(Httpthread.httpruning);
					XMLPull.function=null;
					executeHttpGet(GeneralActivity.SET_time+mtime);
					while(Httpthread.httpruning);
					XMLPull.function=null;
				}
			}).setNegativeButton(getString(R.string.no), null).show();
			break;
		case R.id.layout_formation:
			// The camera is switched to playback mode, with a wait of up to about 3.1 s, before
			// the format question is shown; Cancel sends nothing more.
			executeHttpGet(GeneralActivity.PLAYBACK_MODE);
			while(Httpthread.httpruning!=false){
				try {
					Thread.sleep(100);
					time++;
					if(time>30){
						time=0;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			XMLPull.function=null;
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.set__format))
			.setIcon(R.drawable.formation)
			.setMessage(getString(R.string.set__format_content)+"?")
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// The format request is sent only after the user confirms, with the same
					// bounded wait.
					executeHttpGet(GeneralActivity.SET_FORMATION);
					while(Httpthread.httpruning!=false){
						try {
							Thread.sleep(100);
							time++;
							if(time>30){
								time=0;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					XMLPull.function=null;
				}
			}).setNegativeButton(getString(R.string.no), null).show();
			break;
		case R.id.general_back:
			//需要恢复设备录制状态并退出Activity
			if(isRecording){
				// The click handler has already sent the stop-record request, so recording is
				// restarted here only when the device reported it on entry.
				executeHttpGet("http://192.168.1.254/?custom=1&cmd=2001&par=1");
				awaitReply();
				XMLPull.function=null;
			}
			finish();
			break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
	    // The back key follows the same restore-then-finish path as the back button, without the
	    // stop-record request that clicks send first.
	    if (keyCode==KeyEvent.KEYCODE_BACK){
	    	if(isRecording){
				executeHttpGet("http://192.168.1.254/?custom=1&cmd=2001&par=1");
				awaitReply();
				XMLPull.function=null;
			}
	        finish();
	    }
	    // The result of the superclass handler is returned for every key, the back key included.
	    return super.onKeyDown(keyCode, event);
	}
	public void saveWifiSet(Set<String> set){
		SharedPreferences prefereances=getSharedPreferences("wifinameset",Context.MODE_PRIVATE);
		// clear() empties the whole wifinameset file before the set is written, so after commit
		// that key is the only entry left in it.
		SharedPreferences.Editor editor=prefereances.edit().clear();
		editor.putStringSet("wifinameset", set);
		editor.commit();
		System.out.println("保存成功from set");
	}
	public Set<String> getWifiInfoSet(String key) {
		SharedPreferences prefereances=getSharedPreferences("wifinameset",Context.MODE_PRIVATE);
		// Returns null when the key has never been saved.
		return prefereances.getStringSet(key,null);
	}
	public void saveWifi(String SSID,String password){
		// Each network gets its own preference file named after the SSID without quotes, for
		// example "\"Cam01\"" is stored in file Cam01 holding keys SSID and password.
		String s=SSID.replace("\"","");
		SharedPreferences prefereances=getSharedPreferences(s,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefereances.edit();
		editor.putString("SSID",s);
		editor.putString("password",password);
		editor.commit();
		System.out.println("保存成功");
	}
	/** Waits for the camera's reply for about 3 s at most, as the other waits here do. */
	private void awaitReply(){
		// waited runs from 0 to 30, so the loop stops after at most 31 sleeps of 100 ms, about 3.1
		// s, or sooner once the flag clears.
		for(int waited=0; Httpthread.httpruning && waited<=30; waited++){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/** Typed text as one query value: spaces, "&" and "#" reach the camera as typed. */
	private static String encode(String text){
		try {
			// URLEncoder writes a space as "+", which is then turned into "%20"; for example "my
			// cam&1" becomes "my%20cam%261".
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	//一个辅助函数，获取httpget
	public void executeHttpGet(String murl){
		try {
			// On a malformed address the exception is printed and url keeps its previous value,
			// which is then the one requested.
			url=new URL(murl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The flag is raised before the thread starts, so a caller polling right after this call
		// sees true until the request finishes.
		Httpthread.httpruning=true;
		Httpthread myhttp=new Httpthread(url);
		myhttp.start();
	}
}
