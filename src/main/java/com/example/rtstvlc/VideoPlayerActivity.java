/*
 * Runs a full-screen player for an RTSP stream and remote-controls the device that serves it by
 * sending fixed HTTP GET command URLs. Each device command goes through executeHttpGet, which
 * raises the static flag Httpthread.httpruning and starts an Httpthread. Callers spin until the
 * flag drops, read the parsed reply from XMLPull.function, then set it back to null so the next
 * step starts clean. Most settings changes follow one order: retire the battery poller, stop the
 * local stream, send the command, restart live view, call play and start a new poller. Background
 * threads keep the clock, the heartbeat and battery readings, and the Wi-Fi link going, and report
 * to the UI through Handlers.
 */
package com.example.rtstvlc;

import Method.Constant;
import Method.LocUtil;
import Method.MyListAdapter;
import Method.ScreenBean;
import Method.Shinning;

import XML.XMLPull;
import XML.log;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.wifilist.ConnectWifi;
import com.zenrira.wifilist.WifiAdmin;
import com.landetro.myeoecca.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.WeakHandler;

import ui_method.PreferenceUtil;

/**
 * Implements IVideoPlayer so the player can report frame sizes through setSurfaceSize, and
 * View.OnClickListener so one onClick serves the overlay buttons, dispatching on view id.
 */
public class VideoPlayerActivity extends Activity implements IVideoPlayer, View.OnClickListener {

	/** 正在接收 */
	public boolean ispicturedowned = false;
	/**
	 * Set to true by batteryhander message 12 once heartbeats stop being answered, and back to
	 * false by message 13 after a reconnect. Every click case except back and preview checks it
	 * first and only shows the not-connected toast while it is true.
	 */
	public boolean isconnectexception = false;
	/**
	 * Display mode read by changeSurfaceSize; no other line assigns it, so the 16:9 branch is the
	 * one that runs.
	 */
	private int mCurrentSize = SURFACE_16_9;
	private File nlibvlc = Environment.getExternalStorageDirectory();
	public static final String TAG = "VLC/VideoPlayerActivity";
	public static URL url; // URL对象
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Message code for mHandler, handled by VideoPlayerHandler as a request to run
	 * changeSurfaceSize. It belongs to the message codes, not to the SURFACE_* display modes
	 * above, even though it shares the value 3 with SURFACE_FILL.
	 */
	private static final int SURFACE_SIZE = 3;
	private int mSurfaceYDisplayRange;
	private float mTouchX, mTouchY;
	private float mVol;
	private int mTouchAction;
	private boolean mEnableJumpButtons;
	private int mUiVisibility = -1;
	private String mLocation;
	private boolean mDragging;
	private LibVLC mLibVLC;
	private boolean mShowing;
	private boolean mDisplayRemainingTime = false;
	private int mScreenOrientation;
	private PlayerView mSurface;
	private FrameLayout mSurfaceFrame;
	private SurfaceHolder mSurfaceHolder;
	private ImageButton mPlayPause;
	private TextView mTitle;
	private TextView mSysTime;
	private TextView mInfo;
	private FrameLayout mLayout;
	private boolean mEndReached;
	// size of the video
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;

	private boolean mIsLocked = false;

	private int mLastAudioTrack = -1;
	private int mLastSpuTrack = -2;

	private AudioManager mAudioManager;
	private int mAudioMax;
	private int savedIndexPosition = -1;
	/**
	 * Stream address handed to mSurface.initPlayer by initVlc and by play, so every restart and
	 * reconnect reopens this same stream.
	 */
	private String rtsp_url = "rtsp://192.168.1.254/1.MOV";

	private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();

	// 当前时间
	private String timeS;
	/**
	 * Base that the buttomPic handler prefixes to the device's file path to build the photo
	 * download URL.
	 */
	public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254";

	public static final String DOWNLOAD_ADD = "http://203.0.113.46:8020/download/filedesc.xml/custom=1";
	/**
	 * Each constant is a complete GET URL passed unchanged to executeHttpGet; they differ only in
	 * their cmd and par or str query values, and the reply is then read from XMLPull.function.
	 */
	public static final String START_LIVE_VIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=1";
	public static final String STOP_LIVE_VIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=0";
	public static final String START_RECORD = "http://192.168.1.254/?custom=1&cmd=2001&par=1";
	public static final String STOP_RECORD = "http://192.168.1.254/?custom=1&cmd=2001&par=0";
	public static final String HTTP = "http://192.168.1.254/?custom=1";
	public static final String HEARTBEAT = "http://192.168.1.254/?custom=1&cmd=3016";
	/** 发送拍照命令 */
	public static final String START_CAPTURE = "http://192.168.1.254/?custom=1&cmd=1001";
	/** 视频m模式 */
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	/** 拍照模式 */
	public static final String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
	/** 回放模式 */
	public static final String PLAYBACK_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=2";

	/**
	 * Queried once in setmovieliveopen, where a reply whose getDataState() is 1 marks the time
	 * imprint as on.
	 */
	public static String GET_CURRENT_STATE = "http://192.168.1.254/?custom=1&cmd=3014";
	public static final String GET_DOWNLOAD_URL = "http://192.168.1.254/?custom=1&cmd=3025";
	public static final String Card_Status = "http://192.168.1.254/?custom=1&cmd=3024";
	public static final String WIFIAPP_CMD_FILELIST = "http://192.168.1.254/?custom=1&cmd=3015";
	public static final String Movie_Record_Recording_Time_on = "http://192.168.1.254/?custom=1&cmd=2016&par=1";
	public static final String WIFIAPP_CMD_MOVIE_RECORDING_TIME = "http://192.168.1.254/?custom=1&cmd=2016";
	public static final String Movie_Record_Recording_Time_off = "http://192.168.1.254/?custom=1&cmd=2016&par=0";
	public static final String GET_BATTERY = "http://192.168.1.254/?custom=1&cmd=3019&par=0";
	public static final String POWER_OFF_3 = "http://192.168.1.254/?custom=1&cmd=3007&par=1";

	public static final String RECORDING_TIME = "http://192.168.1.254/?custom=1&cmd=2008";
	public static final String RECORDING_TIME_ON = "http://192.168.1.254/?custom=1&cmd=2008&par=1";
	public static final String RECORDING_TIME_OFF = "http://192.168.1.254/?custom=1&cmd=2008&par=0";

	public static final String TAKE_A_PICTURE_WHILE_RECODING = "http://192.168.1.254/?custom=1&cmd=2017";

	public static final String MOVIE_AUDIO_ON = "http://192.168.1.254/?custom=1&cmd=2007&par=1";
	public static final String MOVIE_AUDIO_OFF = "http://192.168.1.254/?custom=1&cmd=2007&par=0";
	public static final String MOVIE_HDR_on = "http://192.168.1.254/?custom=1&cmd=2004&par=1";
	public static final String MOVIE_HDR_off = "http://192.168.1.254/?custom=1&cmd=2004&par=0";
	/** 动态检测 */
	public static final String MOVIE_MOTION_ON = "http://192.168.1.254/?custom=1&cmd=2006&par=1";
	public static final String MOVIE_MOTION_OFF = "http://192.168.1.254/?custom=1&cmd=2006&par=0";

	public static final String SIEZ_VGA = "http://192.168.1.254/?custom=1&cmd=1002&par=6";
	public static final String SIEZ_12M = "http://192.168.1.254/?custom=1&cmd=1002&par=0";
	public static final String SIEZ_10M = "http://192.168.1.254/?custom=1&cmd=1002&par=1";
	public static final String SIEZ_8M = "http://192.168.1.254/?custom=1&cmd=1002&par=2";
	public static final String SIEZ_5M = "http://192.168.1.254/?custom=1&cmd=1002&par=3";
	public static final String SIEZ_1D3M = "http://192.168.1.254/?custom=1&cmd=1002&par=7";
	public static final String SIEZ_3M = "http://192.168.1.254/?custom=1&cmd=1002&par=4";
	public static final String SIEZ_2M = "http://192.168.1.254/?custom=1&cmd=1002&par=5";

	public static final String SIEZ_2M169 = "http://192.168.1.254/?custom=1&cmd=1002&par=5";

	public static final String MOVIE_RECORED_RATE8 = "http://192.168.1.254/?custom=1&cmd=2014&str=800";

	/** 录像大小 */
	public static final String MOVIE_SIZE_1080P_FULLRES = "http://192.168.1.254/?custom=1&cmd=2002&par=0";
	public static final String MOVIE_SIZE_720P = "http://192.168.1.254/?custom=1&cmd=2002&par=1";
	public static final String MOVIE_SIZE_WVGA = "http://192.168.1.254/?custom=1&cmd=2002&par=2";
	public static final String MOVIE_SIZE_VGA = "http://192.168.1.254/?custom=1&cmd=2002&par=3";
	/** 直播大小 */
	public static final String MOVIE_LIVE_WVGA = "http://192.168.1.254/?custom=1&cmd=2010&par=1";
	public static final String MOVIE_LIVE_VGA16_9 = "http://192.168.1.254/?custom=1&cmd=2010&par=3";
	public static final String MOVIE_LIVE_VGA4_3 = "http://192.168.1.254/?custom=1&cmd=2010&par=2";
	public static final String MOVIE_LIVE_QVGA = "http://192.168.1.254/?custom=1&cmd=2010&par=4";
	public static final String MOVIE_LIVE_720P = "http://192.168.1.254/?custom=1&cmd=2010&par=3";
	/** 直播的比特率 */
	public static final String MOVIE_LIVE_RATE8 = "http://192.168.1.254/?custom=1&cmd=2014&str=800";
	public static final String MOVIE_LIVE_RATE4 = "http://192.168.1.254/?custom=1&cmd=2014&str=400";
	public static final String MOVIE_LIVE_RATE3 = "http://192.168.1.254/?custom=1&cmd=2014&str=300";
	/** 录像的比特率 */
	public static final String MOVIE_RECORED_RATE14 = "http://192.168.1.254/?custom=1&cmd=2013&str=1450";

	/**
	 * Message codes for mHandler. Only FADE_OUT_INFO and SURFACE_SIZE are handled in
	 * VideoPlayerHandler. SHOW_PROGRESS is only ever removed, in hideOverlay.
	 */
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT_INFO = 4;

	/**
	 * Indexes into the PIC/PIC_CMD, VIDEO/VIDEO_CMD and VIDEO_LIVE/VIDEO_LIVE_CMD pairs. onCreate
	 * loads them from the SP_camone preferences with defaults 3, 0 and 1, and the size dialogs
	 * write them back on confirm. Being static, they outlive a single activity instance.
	 */
	public static int currentphotosize;
	public static int currentvideosize;
	public static int  currentlivesize;

	private FrameLayout buttonLayout;
	private ProgressBar downprogressbar;
	// 3.主要组件视图
	private RelativeLayout leftLayout;
	private Button data;// data
	public Button picture;// 拍照
	public Button video;// 视频
	public Button live;//
	private Button WDR;

	private RelativeLayout rightLayout;
	private ImageView cam_battery_level;
	private RelativeLayout topLayout;
	private TextView tx;// 时间
	private TextView chargePercent;// 电量
	private ImageView battery_image;// 电量img
	private ImageView chargeLogo; // 充电
	private Button back;
	private TextView preview;// 预览
	private RelativeLayout buttomLayout;
	private Button snapShot;// Map,快照
	private Button videoRecord;// 录像
	private Button voice;// 声音
	private Button redShin;

	private Animation in, out;// 淡入淡出
	private Animation leftin, leftout;// 左右向左移动
	private Animation rightin, rightout;
	private Animation topin, topout;// 上下的移动

	/**
	 * True while the four control bars are hidden: onSingleTapConfirmed then shows them and clears
	 * it, and the next tap hides them again and sets it.
	 */
	private boolean isVisible = true;
	private boolean isVidSelect = true;
	private boolean isPicSelect = true;
	private boolean isVoice = true;
	/**
	 * Pointer count of the latest touch event, saved by onTouchEvent so
	 * SingleGestureListener.onScroll can ignore two-finger drags.
	 */
	private int finNum = 0;
	private GestureDetector gestDetector;
	private int mMaxVolume;
	/**
	 * A negative mBrightness or an mVolume of -1 means no drag is in progress; the first
	 * changeBrightness or changeVolume call of a drag captures the starting level, and endGesture
	 * puts the sentinels back.
	 */
	private float mBrightness = -1f;
	private int mVolume = -1;
	private ScreenBean screenBean;
	private ImageView pic;
	private TextView changePercent;
	private boolean isFull = true;

	// 状态参数
	private boolean isRecording = false;

	private boolean isExit = false;// 是不是退出
	public boolean changelanguage = false;
	/**
	 * Index 0 holds the Chinese text and index 1 the English text; lockScreen and unlockScreen
	 * choose between them by changelanguage.
	 */
	public String[] lockstr = { "锁定", "locked" };
	public String[] unlockstr = { "解锁", "unlocked" };
	/** 视频文件列表 */
	public ListView VidSelect;
	/** 照片文件列表 */
	public ListView PicSelect;

	/** dialog */
	private ContentReceiver contentReceiver;
	public ProgressDialog dialog;

	// BatteryStatus当前电量状态
	public int batteryvalue;
	/**
	 * Identifies the one poller that may run: Batterylevelthread keeps looping only while
	 * battery_on is true and this field still refers to itself, so assigning null or a new thread
	 * retires the old one at its next check. Volatile so the poller sees the UI thread's writes.
	 */
	public volatile Batterylevelthread batterylevel;

	private String curssid;
	private String curpass;
	private ConnectWifi connectWifi;

	private int height;
	private int width;
	// 照片图片
	String myjpgPath = Environment.getExternalStorageDirectory()
			+ "/CARDV/PHOTO/";
	private Button motion;// 动态检测
	public boolean isHDRon = false;
	public boolean ismotionon = false;
	public boolean isdataon = false;


	/**
	 * Label and command arrays run in parallel: a dialog shows the label at index i and sends the
	 * command at the same index, so each pair must keep the same length and order. For example
	 * currentlivesize 1 shows VGA16_9 and sends MOVIE_LIVE_VGA16_9.
	 */
	private String[] VIDEO_LIVE=new String[]{"WVGA   ","VGA16_9","QVGA   "};
	private String[] VIDEO_LIVE_CMD=new String[]{MOVIE_LIVE_WVGA,MOVIE_LIVE_VGA16_9,MOVIE_LIVE_QVGA};
	private String[] VIDEO=new String[]{"1080P  ","720P   "};
	private String[] VIDEO_CMD=new String[]{MOVIE_SIZE_1080P_FULLRES,MOVIE_SIZE_720P};
	private String[] PIC=new String[]{"3M  ","4M  ","8M  ","12M "};
	private String[] PIC_CMD=new String[]{SIEZ_3M,SIEZ_5M,SIEZ_8M,SIEZ_12M};
	private TextView mTextShowInfo;
	public MyListAdapter videosize_list;
	public MyListAdapter picturesize_list;
	private ActivityReceiver activityReceiver;


	public int picture_index;
	public int video_index;
	public volatile boolean battery_on=true;
	public boolean ispicturesucceed=false;
	public boolean isrecording=false;
	/**
	 * One-hot selection flags handed to the size adapters; setListView clears every entry and sets
	 * the chosen position. The picture array has eight entries for PicSelect positions 0 to 7 and
	 * the video array five for VidSelect positions 0 to 4.
	 */
	public boolean []picture_currentsize=new boolean[]{false,false,false,false,false,false,false,true};
	public boolean []video_currentsize=new boolean[]{false,false,false,true,false};

	/**
	 * The adapters are built in the constructor and receive the same array objects that
	 * setListView later rewrites before posting to size_listviewhandler, which calls
	 * notifyDataSetChanged.
	 */
	public VideoPlayerActivity() {
		videosize_list=new MyListAdapter(this, VIDEO, video_currentsize);
		picturesize_list=new MyListAdapter(this, PIC, picture_currentsize);
	}

	/**
	 * Carries FADE_OUT_INFO for the info text and SURFACE_SIZE for resizing, holding the activity
	 * only weakly.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	private static class VideoPlayerHandler extends WeakHandler<VideoPlayerActivity> {
		public VideoPlayerHandler(VideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity activity = getOwner();

			if(activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
				case FADE_OUT_INFO:
					activity.fadeOutInfo();
					break;
				case SURFACE_SIZE://调整视频大小
					activity.changeSurfaceSize();
					break;
			}
		}
	}

	// 視頻 顯示
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Startup order matters: the layout must be set before findViewById binds the fields, and
		// those fields must exist before setmovieliveopen updates data, redShin and videoRecord
		// from the device's replies.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 消除禁止相机/录制时自动待机的机制
		// The saved language defaults to "wxw" when nothing is stored; only the value "en"
		// switches toasts and info text to their English variants through changelanguage. The
		// device locale is read here only for logging.
		PreferenceUtil.init(VideoPlayerActivity.this);
		String s = PreferenceUtil.getString("language", "wxw");// 获取保存的语言
		Locale localeStr = getResources().getConfiguration().locale;
		String language = localeStr.getLanguage();
		log.log_str("当前语言："+language);// 获取当前语言
		log.log_str("保存语言："+s);
		if(s.equals("en")){
			changelanguage = true;
		}

		setContentView(R.layout.vlc_player);

		// Restores the three size indexes; they must be valid indexes, since setmovieliveopen
		// immediately sends VIDEO_CMD[currentvideosize].
		SharedPreferences sp = VideoPlayerActivity.this .getSharedPreferences("SP_camone", Context.MODE_PRIVATE);
		currentphotosize = sp.getInt("currentphotosize", 3);
		currentvideosize = sp.getInt("currentvideosize", 0);
		currentlivesize=sp.getInt("currentlivesize", 1);

		findViewById();
		// Runs the startup requests one after another and waits on each, so the stream is opened
		// only after the device has answered them.
		setmovieliveopen();//设置当前参数

		// Opens and starts the stream; initVolumeBright then builds the gesture detector that
		// onTouchEvent relies on.
		initVlc();//
		initVolumeBright();
		// setReceiver and setContentReceiver register the two receivers that onDestroy
		// unregisters.
		setReceiver();
		setContentReceiver();

		getTime();
		// Starts the first heartbeat and battery poller; battery_on is already true from its field
		// initializer.
		batterylevel = new Batterylevelthread();// 后台监测电量线程
		batterylevel.start();
		// Marks playback as active in the shared Constant state; onDestroy clears it.
		Constant.constant_ISPLAYED = true;

		// The Wi-Fi watcher reconnects to the network named in Constant.constant_SSID and loops
		// every three seconds with no exit condition.
		connectWifi = new ConnectWifi(new WifiAdmin(getApplicationContext()).getWifiManager());
		new connectThread().start();

	}

	/**
	 * 设置语言设置
	 */
	public void setLanguage(){
		// With no saved choice the device's country code is passed on; switchLanguage compares its
		// argument only with "en", so any other value selects simplified Chinese, and that value
		// is then saved.
		PreferenceUtil.init(VideoPlayerActivity.this);
		String s = PreferenceUtil.getString("language", "wxw");// 获取语言
		if (s.equals("wxw")) {
			log.log_str("language s=null");
			log.log_str("language s=null");
			log.log_str("language s=null");
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getCountry();
			switchLanguage(language);// 设置当前语言
		} else {
			log.log_str("language s 存在="+s);
			switchLanguage(s);// 设置保存后的语言
		}
	}

	/**
	 * 改变语言设置
	 * @param language
	 */
	protected void switchLanguage(String language) {
		// Changes the locale on the app's shared Resources and stores the argument under
		// "language", which onCreate reads back to set changelanguage.
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// 设置app语言
		if (language.equals("en")) {
			configuration.locale = Locale.ENGLISH;
			log.log_str("switch英文");
			log.log_str("switch英文");
		} else {
			log.log_str("switch中文");
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
		}
		resources.updateConfiguration(configuration, dm);
		// 保存配置信息
		PreferenceUtil.commitString("language", language);
	}
	/**
	 * 同步摄像机当前参数
	 */
	public void setmovieliveopen(){
		// Syncs the device with the stored settings before playback: the live bit rate and the
		// stored video size, then queries for the imprint state, the recording state and the
		// battery level. Each request waits until Httpthread.httpruning drops and ends by nulling
		// XMLPull.function, so a later read sees only its own reply. The battery level is posted
		// as the message code itself, so a reply of 2 shows cam_battery_low.
		executeHttpGet(MOVIE_LIVE_RATE3);
		while (Httpthread.httpruning) {

		}
		XMLPull.function = null;
		/**
		 * 设置分辨率
		 */
		executeHttpGet(VIDEO_CMD[currentvideosize]);
		while (Httpthread.httpruning) {

		}
		XMLPull.function = null;

		/**
		 * 判断当前设置
		 */
		executeHttpGet(GET_CURRENT_STATE);
		while (Httpthread.httpruning) {

		}


		// The null check covers a request that produced no reply; in that case the imprint is
		// shown as off.
		if(XMLPull.function!=null && XMLPull.function.getDataState()==1){
			isdataon=true;
			Log.i(TAG, "-------475 isdataon = true--时间已显示");
			data.setBackgroundResource(R.drawable.player_data_imprint_on);
		}else{
			isdataon=false;
			Log.i(TAG, "-------478 isdataon = false--时间未显示");
			data.setBackgroundResource(R.drawable.player_data_imprint_off);
		}
		XMLPull.function = null;


		/** 判断摄像机是否在录制 */
		executeHttpGet(WIFIAPP_CMD_MOVIE_RECORDING_TIME);
		while (Httpthread.httpruning) {

		}
		// With no reply, getValue throws on the null function and the catch leaves the recording
		// indicator off; any non-zero value means recording, so the blinking red dot and the stop
		// icon are shown and isRecording is set.
		try {
			if (XMLPull.function.getValue() != 0) {
				log.log_long("XMLPull.function.getValue()",
						XMLPull.function.getValue());
				redShin.setVisibility(View.VISIBLE);
				Shinning.startFlick(redShin);
				videoRecord.setBackgroundResource(R.drawable.stop_shap);
				isRecording=true;
			}
		} catch (Exception e) {

		}
		XMLPull.function = null;
		/** 设置电量初值 */
		executeHttpGet(GET_BATTERY);
		while (Httpthread.httpruning) {

		}
		// Without a reply batteryvalue keeps its previous value, 0 on first start, which case 0
		// shows as cam_battery_full.
		if (XMLPull.function != null)
			batteryvalue = (int) XMLPull.function.getValue();
		XMLPull.function = null;
		Message msg = new Message();
		msg.what = batteryvalue;
		batteryhander.sendMessage(msg);
	}

	/** 电量变化 */
	@SuppressLint("HandlerLeak")
	Handler batteryhander = new Handler() {
		// msg.what is shared by two kinds of message: 0 to 5 are device battery levels mapped to
		// icons, while 6 to 13 are events posted by click handlers and the poller, namely 6
		// setting saved, 7 and 8 photo result, 9 log only, 10 convert notice, 11 stop recording
		// first, 12 connection lost and 13 reconnected.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					cam_battery_level.setImageResource(R.drawable.cam_battery_full);
					log.log_int(0);
					break;
				case 1:
					cam_battery_level.setImageResource(R.drawable.cam_battery_med);
					log.log_int(1);
					break;
				case 2:
					cam_battery_level.setImageResource(R.drawable.cam_battery_low);
					log.log_int(2);
					break;
				case 3:
					cam_battery_level.setImageResource(R.drawable.battery_level_1);
					log.log_int(3);
					break;
				case 4:
					cam_battery_level.setImageResource(R.drawable.battery_level_0);
					log.log_int(4);
					break;
				case 5:
					cam_battery_level.setImageResource(R.drawable.cam_battery_charge);
					log.log_int(5);
					break;
				case 6:
					if (changelanguage) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.set_successed_e), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.set_successed), Toast.LENGTH_SHORT).show();

					}

					break;
				case 7:
					Toast.makeText(getApplicationContext(),R.string.pic_failed, Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(getApplicationContext(),R.string.pic_success, Toast.LENGTH_SHORT).show();
					break;
				case 9:
					log.log_int(9);
					break;
				case 10:
					Toast.makeText(getApplicationContext(),
							getString(R.string.convert), Toast.LENGTH_SHORT).show();
					break;
				case 11:
					Toast t = Toast.makeText(getApplicationContext(),changelanguage ? R.string.stop_rec_e: R.string.stop_rec, Toast.LENGTH_SHORT);
					t.show();
					break;
				// Posted once by the poller when a heartbeat goes unanswered: stops the local
				// stream and resets the recording indicator, and isconnectexception makes every
				// device button refuse until message 13 arrives.
				case 12:
					Toast t1 = Toast.makeText(getApplicationContext(),changelanguage ? R.string.deviceunconnected_e: R.string.deviceunconnected, Toast.LENGTH_SHORT);
					t1.show();
					mSurface.stop();
					isconnectexception = true;
					Shinning.stopFlick(redShin);
					redShin.setVisibility(View.GONE);
					videoRecord.setBackgroundResource(R.drawable.start_shap);
					isRecording = false;
					break;
				case 13:// 重新连接成功
					// Waits for any request in flight, asks whether the device is recording, then
					// polls the flag up to 31 times at 100 ms, about 3.1 seconds. A non-zero
					// status leaves the screen disconnected; otherwise play reopens the stream,
					// the flag clears, and a non-zero recording time restores the red indicator.
					try {
						while (Httpthread.httpruning) {

						}
						executeHttpGet(WIFIAPP_CMD_MOVIE_RECORDING_TIME);// 判断是否在录制
						log.log_str("WIFIAPP_CMD_MOVIE_RECORDING_TIME");
						int i = 0;
						do {
							if (Httpthread.httpruning == false) {
								try {
									if (XMLPull.function.getStatus() != 0) {// 监测是否连接
										break;
									}
									play();
									isconnectexception = false;
									Toast.makeText(getApplicationContext(),changelanguage ? R.string.deviceconnected_e : R.string.deviceconnected, Toast.LENGTH_SHORT).show();// 判断摄像机当前是否在录像时间
									log.log_long("XMLPull.function.getValue",
											XMLPull.function.getValue());
									if (XMLPull.function.getValue() != 0) {
										redShin.setVisibility(View.VISIBLE);
										Shinning.startFlick(redShin);
										videoRecord.setBackgroundResource(R.drawable.stop_shap);
										isRecording = true;
									}
								} catch (Exception e1) {
								}
								XMLPull.function = null;
								break;
							}
							Thread.sleep(100);
						} while (++i <= 30);
					} catch (Exception e) {
					}
					break;
			}
		}
	};

	/**
	 * VLC初始化
	 */
	private void initVlc() {

		// Binds overlay views and starts the stream. The stored orientation preference, default
		// "4", goes straight to setRequestedOrientation, except 100, which pins whatever
		// orientation getScreenOrientation reports at this moment.
		SharedPreferences pref = PreferenceManager .getDefaultSharedPreferences(VideoPlayerActivity.this);

		mTitle = (TextView) findViewById(R.id.player_overlay_title);
		mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
		mInfo = (TextView) findViewById(R.id.player_overlay_info);

		// Position of video
		mScreenOrientation = Integer.valueOf( pref.getString("screen_orientation_value", "4"));
		mEnableJumpButtons = pref.getBoolean("enable_jump_buttons", false);

		// Play/Pause
		mPlayPause = (ImageButton) findViewById(R.id.player_overlay_play);
		mPlayPause.setOnClickListener(this);

		// lock
		mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
		mLock.setOnClickListener(mLockListener);

		mSurface = (PlayerView) findViewById(R.id.player_surface);
		mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
		pref.getString("chroma_format", "");

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSwitchingView = false;
		mEndReached = false;

		// initPlayer must come before start; play repeats the same pair for every later restart.
		mSurface.initPlayer(rtsp_url);
		// Start playing
		mSurface.start();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setRequestedOrientation(mScreenOrientation != 100 ? mScreenOrientation : getScreenOrientation());
	}

	/**
	 * Clears mSwitchingView so that a normal onDestroy stops the stream; handleVout sets it when
	 * the activity finishes after losing the video track.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mSwitchingView = false;
	}

	/**
	 * battery_on false makes the poller return at its next check; onRestart sets it back and
	 * starts a fresh poller.
	 */
	@Override
	protected void onPause() {
		battery_on = false;
		super.onPause();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Resizing is delegated to PlayerView's own changeSurfaceSize, not to this class's method of
	 * the same name.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mSurface.changeSurfaceSize();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * IVideoPlayer callback that only records the decoded and visible sizes and the sample aspect
	 * ratio for changeSurfaceSize; it resizes nothing itself. A zero width or height is ignored,
	 * keeping the previous values.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0) // Check for incorrect video size
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
	}

	private void lockScreen() {
		// Locking only applies when the preference is ActivityInfo.SCREEN_ORIENTATION_SENSOR, which
		// unlockScreen restores. Before API 18 there is no LOCKED constant, so the current
		// orientation is pinned explicitly instead.
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			} else {
				setRequestedOrientation(getScreenOrientation());
			}
		// Shows the localized locked text for one second; hideOverlay(true) then hides the play
		// button without the fade animation.
		if (changelanguage) {
			showInfo(lockstr[1], 1000);
		} else {
			showInfo(lockstr[0], 1000);
		}
		mLock.setBackgroundResource(R.drawable.ic_lock_glow);
		hideOverlay(true);
	}

	/**
	 * Each showInfo call replaces the text and restarts the one-second FADE_OUT_INFO timer, so
	 * only the last call's text stays on screen.
	 */
	private void unlockScreen() {
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		showInfo(R.string.unlocked, 1000);
		showInfo(changelanguage ? R.string.unlocked_e : R.string.unlocked, 1000);
		if (changelanguage) {
			showInfo(unlockstr[1], 1000);
		} else {
			showInfo(unlockstr[0], 1000);

		}

		mLock.setBackgroundResource(R.drawable.ic_lock);
		mShowing = false;
	}

	/**
	 * show the info text and hide it after the given duration
	 */
	private void showInfo(String text, int duration) {
		// Removing the pending FADE_OUT_INFO before posting a new one restarts the timer, so quick
		// repeated calls show the newest text for the full duration instead of fading early.
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	/**
	 * show the info text and hide it after the given duration
	 */
	private void showInfo(int textid, int duration) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(textid);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	/**
	 * Shows the text with no timer and cancels any pending fade, so it stays until hideInfo or
	 * another showInfo posts FADE_OUT_INFO.
	 */
	private void showInfo(String text) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
	}

	/**
	 * hide the info text after a delay.
	 * */
	private void hideInfo(int delay) {
		// Does not cancel earlier fade messages, so one already pending still fires first.
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
	}

	/**
	 * The fade animation only plays when the text is visible; INVISIBLE keeps the view's layout
	 * space, unlike GONE.
	 */
	private void fadeOutInfo() {
		if (mInfo.getVisibility() == View.VISIBLE)
			mInfo.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
		mInfo.setVisibility(View.INVISIBLE);
	}

	/**
	 * True only when the overlay is showing, no drag is in progress and the stream is playing.
	 */
	private boolean canShowProgress() {
		return !mDragging && mShowing && mSurface.isPlaying();
	}

	/**
	 * Playback errors are handled by reopening the stream from rtsp_url.
	 */
	private void encounteredError() {
		log.log_str("encounteredError","播放错误");
		play();
	}

	private boolean mSwitchingView;
	private ImageButton mLock;

	private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/** 锁定/解锁屏幕 */
	private final View.OnClickListener mLockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is flipped before lockScreen or unlockScreen runs, and setSelected mirrors
			// it on the button afterwards.
			if (mIsLocked) {
				mIsLocked = false;
				unlockScreen();
			} else {
				mIsLocked = true;
				lockScreen();
			}
			mLock.setSelected(mIsLocked);
		}
	};

	/**
	 * A data value of 0 means no video output; unless the end was reached, the activity finishes
	 * with mSwitchingView set, which makes onDestroy skip mSurface.stop.
	 */
	private void handleVout(Message msg) {
		if (msg.getData().getInt("data") == 0 && !mEndReached) {
			/* Video track lost, open in audio mode */
			Log.i(TAG, "Video track lost, switching to audio");
			mSwitchingView = true;
			finish();
		}

	}

	/**
	 * resize the surface according to the current display mode
	 */
	private void changeSurfaceSize() {
		// Sizes the surface and its frame for the current mode. The decor view's sides are swapped
		// when they disagree with the configuration's orientation, and the video's display ratio
		// ar comes from its visible size times the sample aspect ratio. Example: a 1920x1080
		// window and a 640x480 video at 1:1 give ar 1.333 and dar 1.778; in 16:9 mode dar is not
		// below 16/9, so dw becomes 1080 * 1.778 = 1920 and the frame is 1920x1080.
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			int tmp = dw;
			dw = dh;
			dh = tmp;
		}

		// sanity check
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// mSarNum/mSarDen is the pixel aspect ratio; at 1.0 the visible width is used as is,
		// otherwise it is stretched by that ratio, so 720 visible pixels at 32:27 give vw 853.
		double density = (double) mSarNum / mSarDen;
		double ar, vw;
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / mVideoVisibleHeight;

		} else {
			/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * density;
			ar = vw / mVideoVisibleHeight;
		}
		final double dar = (double) dw / dh;

		if (mCurrentSize == SURFACE_BEST_FIT) {
			// Fit the screen, small black bar appears
			if (dar < ar) {
				// Best fit letterboxes: a window narrower than the video derives the height from
				// the width, otherwise the height is kept and the width shrinks, so dh 1080 with
				// ar 1.333 gives dw 1440.
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}

		} else if (mCurrentSize == SURFACE_FIT_HORIZONTAL) {
			// Fit horizontal keeps the window width and derives the height from the ratio, with no
			// comparison against the window height.
			dh = (int) (dw / ar);

		} else if (mCurrentSize == SURFACE_FIT_VERTICAL) {
			dw = (int) (dh * ar);

		} else if (mCurrentSize == SURFACE_16_9) {
			// The fixed ratios use the same letterboxing test as best fit, but against 16/9 or 4/3
			// instead of the video's own ratio.
			double tmp = 16d / 9d;
			if (dar < tmp) {
				dh = (int) (dw / tmp);
			} else {
				dw = (int) (dh * tmp);
			}

		} else if (mCurrentSize == SURFACE_4_3) {
			double tmp = 4d / 3d;
			if (dar < tmp) {
				dh = (int) (dw / tmp);
			} else {
				dw = (int) (dh * tmp);
			}

		} else if (mCurrentSize == SURFACE_ORIGINAL) {
			// set display size (real pixels of video surface)
			dh = mVideoVisibleHeight;
			// Original mode uses the video's visible size, widened by the pixel aspect ratio, in
			// place of the window size.
			dw = (int) vw;
		}

		// force surface buffer size
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		// set display size
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		// The surface is scaled so that its visible region fills dw by dh, and the frame below
		// crops the hidden padding. Example: width 640 with 620 visible and dw 1920 give 640 *
		// 1920 / 620 = 1981.
		lp.width = mVideoWidth * dw / mVideoVisibleWidth;
		lp.height = mVideoHeight * dh / mVideoVisibleHeight;
		mSurface.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp = mSurfaceFrame.getLayoutParams();
		// The frame takes exactly the computed display size.
		lp.width = dw;
		lp.height = dh;

		mSurfaceFrame.setLayoutParams(lp);

		mSurface.invalidate();
	}

	/**
	 * Only single-finger events are fed to the detector here and can end the gesture; finNum is
	 * saved first so onScroll can reject two-finger drags. A single-finger ACTION_UP calls
	 * endGesture, which hides the level indicator half a second later.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finNum = event.getPointerCount();
		if (1 == finNum) {
			gestDetector.onTouchEvent(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					endGesture();
					break;
				default:
					break;
			}
		}
		return gestDetector.onTouchEvent(event);
	}

	public void seek(int delta) {
		mSurface.seek(delta);
	}

	/**
	 * Does nothing unless the overlay is showing; the fade animation plays only for automatic
	 * hides while the screen is unlocked.
	 */
	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			Log.i(TAG, "remove View!");
			if (!fromUser && !mIsLocked) {
				mPlayPause.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
			}
			mPlayPause.setVisibility(View.INVISIBLE);
			mShowing = false;
			dimStatusBar(true);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void dimStatusBar(boolean dim) {
	}

	/**
	 * Chooses the pause or play icon from the player's current state, returning early if the
	 * surface is not bound.
	 */
	private void updateOverlayPausePlay() {
		if (mSurface == null)
			return;

		mPlayPause.setBackgroundResource(mSurface.isPlaying() ? R.drawable.ic_pause
				: R.drawable.ic_play);
	}

	/**
	 * Re-creates the player for rtsp_url before starting it, so the same call serves as the
	 * restart after a settings change and as the reconnect path.
	 */
	private void play() {
		mSurface.initPlayer(rtsp_url);
		mSurface.start();
		mSurface.setKeepScreenOn(true);
	}

	/**
	 * Pauses and lets the screen turn off again; play is the counterpart that re-enables
	 * keep-screen-on.
	 */
	private void pause() {
		mSurface.pause();
		mSurface.setKeepScreenOn(false);
	}

	/**
	 * From FROYO on, getRotation is looked up by reflection and any failure gives rotation 0;
	 * older versions use getOrientation.
	 */
	private int getScreenRotation() {
		WindowManager wm = (WindowManager) VideoPlayerActivity.this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				Method m = display.getClass().getDeclaredMethod("getRotation");
				return (Integer) m.invoke(display);
			} catch (Exception e) {
				return 0;
			}
		} else {
			return display.getOrientation();
		}
	}

	/**
	 * Turns the current rotation into a fixed orientation constant. The display size reflects the
	 * current rotation, so at 90 or 270 degrees the width test is inverted to find the device's
	 * natural shape. Example: a phone held sideways reports 1920x1080 at ROTATION_90, defaultWide
	 * becomes false, ROTATION_90 matches no case in the second switch, and the result stays
	 * SCREEN_ORIENTATION_LANDSCAPE.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressWarnings("deprecation")
	private int getScreenOrientation() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int rot = getScreenRotation();
		boolean defaultWide = display.getWidth() > display.getHeight();

		// 旋转90/270度时宽高关系取反
		if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
			defaultWide = !defaultWide;
		}

		int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (defaultWide) {
			switch (rot) {
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		} else {
			switch (rot) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
			}
		}
		return orientation;
	}

	/**
	 * Stopping the screen also retires the poller; onRestart starts a new one.
	 */
	@Override
	protected void onStop() {
		battery_on = false;
		super.onStop();
	}

	/**
	 * Unregisters both receivers registered in onCreate and stops the stream unless the activity
	 * is finishing after losing the video track. It then copies the Wi-Fi name and password from
	 * the launching Intent's curssid_t and curpass_t extras into Constant, where connectThread
	 * reads them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		battery_on = false;
		unregisterReceiver(activityReceiver);
		unregisterReceiver(contentReceiver);
		if (mSurface != null && !mSwitchingView)
			mSurface.stop();
		mAudioManager = null;
		curssid = getIntent().getStringExtra("curssid_t");
		curpass = getIntent().getStringExtra("curpass_t");
		Constant.constant_ISPLAYED = false;
		Constant.constant_SSID = curssid;
		Constant.constant_PASSWORD = curpass;
	}

	/**
	 * Returning to the screen re-sends the mode and live-view requests before reopening the
	 * stream, replaces the battery receiver with a freshly registered one, and starts a new poller
	 * because onStop retired the old one.
	 */
	@Override
	protected void onRestart() {
		// 重启实时视图传输
		executeHttpGet(MOVIE_MODE);
		while (Httpthread.httpruning) {

		}
		executeHttpGet(START_LIVE_VIEW);
		while (Httpthread.httpruning) {

		}
		XMLPull.function = null;
		unregisterReceiver(activityReceiver);
		setReceiver();
		battery_on = true;
		batterylevel = new Batterylevelthread();// 后台监测电量线程
		batterylevel.start();
		play();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Records the picked path in mSubtitleSelectedFiles; a null Intent or null data adds nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (data.getDataString() == null) {
				Log.d(TAG, "Subtitle selection dialog was cancelled");
			}
			if (data.getData() != null) {
				data.getData().getPath();
				mSubtitleSelectedFiles.add(data.getData().getPath());
			}
		}
	}

	// ------------------------------------------初始化界面视图变量--------------------------------
	private void findViewById() {
		// Binds the overlay controls and hides picture, snapShot and voice; the buttons given this
		// as listener all land in onClick, which dispatches on view id.
		buttonLayout = (FrameLayout) findViewById(R.id.video_player_overlay);
		downprogressbar=(ProgressBar)findViewById(R.id.downloadprogressbar);

		leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
		data = (Button) findViewById(R.id.video_data);
		picture = (Button) findViewById(R.id.leftPic);
		picture.setVisibility(View.GONE);
		video = (Button) findViewById(R.id.leftVid);

		live = (Button) findViewById(R.id.rightVid);

		rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
		cam_battery_level = (ImageView) findViewById(R.id.cam_battery);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);

		tx = (TextView) findViewById(R.id.charge);// 计时器
		chargePercent = (TextView) findViewById(R.id.batteryPercent);// 电量的百分比
		battery_image = (ImageView) findViewById(R.id.battery_imageView);// 电量图片
		chargeLogo = (ImageView) findViewById(R.id.chargeLogo);
		back = (Button) findViewById(R.id.back);
		preview = (TextView) findViewById(R.id.preView);
		buttomLayout = (RelativeLayout) findViewById(R.id.buttomLayout);
		snapShot = (Button) findViewById(R.id.buttomPic);
		snapShot.setVisibility(View.GONE);
		videoRecord = (Button) findViewById(R.id.buttomVideo);
		voice = (Button) findViewById(R.id.voice);
		voice.setVisibility(View.GONE);
		redShin = (Button) findViewById(R.id.redShin);

		data.setOnClickListener(this);
		videoRecord.setOnClickListener(this);
		video.setOnClickListener(this);
		live.setOnClickListener(this);
		back.setOnClickListener(this);
		preview.setOnClickListener(this);
		mLayout = (FrameLayout) findViewById(R.id.video_player_overlay);
		mTextShowInfo = (TextView) findViewById(R.id.sizeText);

	}

	// 初始化视频音量
	private void initVolumeBright() {
		// The detector built here receives the events that onTouchEvent forwards; maximum volume
		// and screen size are read once here and used by every later gesture.
		pic = (ImageView) findViewById(R.id.bright_volume);
		changePercent = (TextView) findViewById(R.id.percent);
		mMaxVolume = LocUtil.getMaxVolume(VideoPlayerActivity.this);
		screenBean = LocUtil.getScreenPix(VideoPlayerActivity.this);
		gestDetector = new GestureDetector(VideoPlayerActivity.this,
				new SingleGestureListener());
	}

	/**
	 * Vertical drags change volume when they start in the right 40% of the screen and brightness
	 * when they start in the left 40%; the middle band does nothing. The change is the distance
	 * from the drag's starting point as a fraction of screen height, added to the level captured
	 * when the drag began. Example: on a 1000-pixel-high screen, dragging up 300 pixels from
	 * brightness 0.5 gives 0.8, shown as 80%.
	 */
	private class SingleGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (2 == finNum) {
				return false;
			} else {
				float mOldX = e1.getX(), mOldY = e1.getY();
				float y = e2.getY();
				if (mOldX > screenBean.getsWidth() * 0.6) {// 播放器右边
					changeVolume((mOldY - y) / screenBean.getsHeight());
				} else if (mOldX < screenBean.getsWidth() * 0.4) {// 左边
					changeBrightness((mOldY - y) / screenBean.getsHeight());
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		// 隐藏和显示button
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 如果isVisible为true，表示状态为没有进入，播放退出动画
			if (isVisible) {
				// The slide-out animations are loaded fresh for each show and attached to the bars
				// as they become visible; hiding uses no animation.
				setAnimations();
				buttomLayout.setAnimation(out);
				leftLayout.setAnimation(leftout);
				rightLayout.setAnimation(rightout);
				topLayout.setAnimation(topout);
				buttomLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				isVisible = false;
			} else {
				buttomLayout.setVisibility(View.GONE);
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				isVisible = true;
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Resetting the sentinels makes the next drag read the current level again. The pending hide
	 * is removed before it is re-posted, so the indicator disappears 500 ms after the last lift.
	 */
	private void endGesture() {
		mVolume = -1;
		mBrightness = -1f;
		missHandler.removeMessages(0);
		missHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Hides the brightness or volume indicator once endGesture's delay expires.
	 */
	private Handler missHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pic.setVisibility(View.GONE);
			changePercent.setVisibility(View.GONE);
		}
	};

	public void changeBrightness(float percent) {
		// The window's screenBrightness is negative when it follows the system setting; that case
		// and 0 start from 0.5, and the result is then clamped to 0.01 through 1.0.
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
			pic.setImageResource(R.drawable.bright);
			changePercent.setVisibility(View.VISIBLE);
			pic.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		// The shown percentage truncates, so 0.505 shows 50%.
		int number = (int) (lpa.screenBrightness * 100);
		changePercent.setText(number + "%");
		getWindow().setAttributes(lpa);
	}

	public void changeVolume(float percent) {
		// The starting volume is read once per drag and clamped to at least 0.
		if (mVolume == -1) {
			mVolume = LocUtil.getCurVolume(VideoPlayerActivity.this);
			if (mVolume < 0) {
				mVolume = 0;
			}
			pic.setImageResource(R.drawable.volume_full);
			changePercent.setVisibility(View.VISIBLE);
			pic.setVisibility(View.VISIBLE);
		}
		// Example: with a maximum of 15, a start of 6 and a drag of a quarter screen height, index
		// = (int) 3.75 + 6 = 9; results are clamped to 0 through the maximum, and 0 shows the
		// muted icon.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;
		// 判断是否静音
		if (index == 0) {
			pic.setImageResource(R.drawable.volume_off);
		} else {
			pic.setImageResource(R.drawable.volume_full);
		}
		LocUtil.setCurVolume(VideoPlayerActivity.this, index);

		// The percentage is computed against the stream's steps. For example, index 9 of 15 shows 60%.
		int number = index * 100 / mMaxVolume;
		changePercent.setText(number + "%");
	}

	// 设置动画
	private void setAnimations() {
		in = AnimationUtils.loadAnimation(this, R.anim.in);
		out = AnimationUtils.loadAnimation(this, R.anim.out);

		leftin = AnimationUtils.loadAnimation(this, R.anim.leftin);
		leftout = AnimationUtils.loadAnimation(this, R.anim.leftout);

		rightin = AnimationUtils.loadAnimation(this, R.anim.rightin);
		rightout = AnimationUtils.loadAnimation(this, R.anim.rightout);

		topin = AnimationUtils.loadAnimation(this, R.anim.topin);
		topout = AnimationUtils.loadAnimation(this, R.anim.topout);
	}

	// 获得时间
	private void getTime() {
		// The ticker posts every half second, so the displayed minute changes within 500 ms of the
		// clock.
		new delayThread(500).start(); // 以半秒钟的间隔启动
	}

	/**
	 * Loops with no exit condition; an interrupt is only printed and the loop goes on.
	 */
	private class delayThread extends Thread { // 继承Thread类
		int millis;

		public delayThread(int millis) {
			this.millis = millis;
		}

		public void run() { // 复写run方法
			while (true) {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler updateHandler = new Handler() {
		// 接收消息
		@Override
		public void handleMessage(Message msg) {
			// Formats the local time as HH:mm in 24-hour form, so 9:05 shows 09:05.
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int mi = c.get(Calendar.MINUTE);
			String hourS = toTime(hour);
			String miS = toTime(mi);

			timeS = hourS + ":" + miS;
			tx.setText(timeS);
			super.handleMessage(msg);
		}
	};



	/**
	 * Pads single digits with a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String toTime(int value) {
		String time;
		if (value < 10) {
			time = "0" + value;
		} else {
			time = value + "";
		}
		return time;
	}

	/** 动态注册电量变化广播 */
	public void setReceiver() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registration also delivers the phone's
		// current battery state right away. onRestart unregisters the old receiver and calls this
		// again to replace it.
		activityReceiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(activityReceiver, filter);
	}

	/**
	 * Shows the phone's own battery; the device's level arrives separately through the poller and
	 * batteryhander.
	 */
	private class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int status = intent
					.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int health = intent
					.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			// The percentage below is level scaled by scale, so level 180 of scale 200 shows 90%.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int temperature = intent
					.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			String technology = intent
					.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// chargePercent百分比
			int percent = level * 100 / scale;
			chargePercent.setText(percent + "%");
			// status状态
			switch (status) {
				// Only the charging and discharging states update the charge logo and level image;
				// other states, such as full, leave them as they were. The level-list drawable
				// picks its image from the raw level.
				case BatteryManager.BATTERY_STATUS_CHARGING:
					chargeLogo.setVisibility(View.VISIBLE);
					battery_image.setImageResource(R.drawable.level);
					battery_image.getDrawable().setLevel(level);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					chargeLogo.setVisibility(View.GONE);
					battery_image.setImageResource(R.drawable.level);
					battery_image.getDrawable().setLevel(level);
					break;
			}
		}
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// Most device actions follow one pattern: refuse with a toast while disconnected, refuse
		// with message 11 while recording where a change is not allowed, otherwise retire the
		// battery poller, wait until no request is running, stop the local stream, send the
		// commands, restart live view, call play and start a new poller.
		switch (v.getId()) {
			// Back and preview both just close the screen, with no device request.
			case R.id.back:
			case R.id.preView:
				finish();
				break;
			// Toggles between MOVIE_HDR_on and MOVIE_HDR_off with live view stopped around the
			// request. isHDRon flips whatever the reply says, while the icon and the toast change
			// only on status 0.
			case R.id.leftWDR: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					mSurface.stop();
					// 禁止直播模式
					executeHttpGet(STOP_LIVE_VIEW);
					while (Httpthread.httpruning) {

					}
					XMLPull.function = null;
					if (isHDRon) {
						executeHttpGet(MOVIE_HDR_off);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							WDR.setBackgroundResource(R.drawable.player_wdr_off);
						}
						XMLPull.function = null;
						isHDRon = false;
					} else {
						executeHttpGet(MOVIE_HDR_on);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							WDR.setBackgroundResource(R.drawable.player_wdr_on);
						}
						XMLPull.function = null;
						isHDRon = true;
					}
					XMLPull.function = null;
					executeHttpGet(START_LIVE_VIEW);
					while (Httpthread.httpruning) {

					}
					XMLPull.function = null;
					play();
				}
				break;
			}
			// Toggles the imprint through RECORDING_TIME_ON and RECORDING_TIME_OFF and is refused
			// while recording. isdataon flips regardless of the reply; the icon and message 6
			// follow only on status 0.
			case R.id.video_data: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected, Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isRecording) {
						batteryhander.sendEmptyMessage(11);
						return;
					}
					// Nulling batterylevel makes the running poller return at its next check, and
					// the spin then waits out any heartbeat it had already sent.
					battery_on = false;// 关闭电量监测
					batterylevel = null;
					while (Httpthread.httpruning) {

					}
					mSurface.stop();
					executeHttpGet(STOP_LIVE_VIEW);// 禁止直播模式
					while (Httpthread.httpruning) {

					}
					XMLPull.function = null;
					// 隐藏显示时间和日期
					if (isdataon) {
						executeHttpGet(RECORDING_TIME_OFF);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							batteryhander.sendEmptyMessage(6);
							data.setBackgroundResource(R.drawable.player_data_imprint_off);
						}
						XMLPull.function = null;
						isdataon = false;
					} else {
						executeHttpGet(RECORDING_TIME_ON);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							data.setBackgroundResource(R.drawable.player_data_imprint_on);
							batteryhander.sendEmptyMessage(6);
						}
						XMLPull.function = null;
						isdataon = true;
					}
					XMLPull.function = null;
					executeHttpGet(START_LIVE_VIEW);
					while (Httpthread.httpruning) {

					}
					XMLPull.function = null;
					play();
					battery_on = true;
					batterylevel = new Batterylevelthread();// 后台监测电量线程
					batterylevel.start();
				}
				break;
			}
			// Switching on first sends START_RECORD and then MOVIE_MOTION_ON; switching off sends
			// MOVIE_MOTION_OFF and then STOP_RECORD, so recording is started and stopped together
			// with this setting.
			case R.id.motion: {// 动作侦测
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (ismotionon) {
						mSurface.stop();
						executeHttpGet(MOVIE_MOTION_OFF);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							motion.setBackgroundResource(R.drawable.player_motion_det_btn_off);
							batteryhander.sendEmptyMessage(6);
						}
						XMLPull.function = null;
						ismotionon = false;

						executeHttpGet(STOP_RECORD);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
					} else {
						mSurface.stop();
						executeHttpGet(START_RECORD);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						executeHttpGet(MOVIE_MOTION_ON);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							motion.setBackgroundResource(R.drawable.player_motion_det_btn_on);
							batteryhander.sendEmptyMessage(6);
						}
						XMLPull.function = null;
						ismotionon = true;
						play();
					}
					XMLPull.function = null;
				}
				break;
			}
			// Runs the capture on a background thread: switch to CAPTURE_MODE, capture, derive the
			// download path from the first entry of XMLPull.myxmlLists, then return to MOVIE_MODE
			// and live view. The photo is fetched only after live view has restarted and a
			// one-second pause, and a failed capture posts message 7.
			case R.id.buttomPic: {// 拍照
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					new Thread() {
						String photodownloadpath;
						String photodownloadname;

						public void run() {
							if (isRecording) {
								batteryhander.sendEmptyMessage(11);
								return;
							} else {
								mSurface.stop();
								log.log_str("ss", "开始拍照");
								battery_on = false;// 关闭电量监测
								batterylevel = null;
								while (Httpthread.httpruning) {

								}
								log.log_str("paizhaochenggon", "即将CAPTURE_MODE");
								executeHttpGet(CAPTURE_MODE);
								while (Httpthread.httpruning) {

								}
								XMLPull.function = null;
								log.log_str("paizhaochenggon", "即将START_CAPTURE");
								executeHttpGet(START_CAPTURE);
								while (Httpthread.httpruning) {

								}
								if (XMLPull.function.getStatus() == 0) {
									try {
										// Backslashes become slashes and the prefix "A:" is
										// removed, so a reply path like A:\dir\f.jpg becomes
										// /dir/f.jpg, which WIFIAPP_DOWNLOAD then prefixes.
										String str = XMLPull.myxmlLists.get(0).getFpathString().replaceAll("\\\\", "/").replaceAll("A:", "");
										log.log_str(str, str);
										photodownloadpath = WIFIAPP_DOWNLOAD + str;
										photodownloadname = XMLPull.myxmlLists.get(0).getNameString();
										// downloadpro only drives a timed progress dialog; the
										// actual fetch starts later in downloadjpg.
										new Thread(new downloadpro()).start();
										ispicturesucceed = true;
										log.log_str("fpath", XMLPull.myxmlLists.get(0).getFpathString());
									} catch (Exception e) {

									}
								} else {
									ispicturesucceed = false;
								}
								// Clears the file list as well as the reply, so a later capture
								// cannot reuse this entry.
								XMLPull.myxmlLists = null;
								XMLPull.function = null;
								log.log_str("paizhaochenggon", "即将MOVIE_MODE");
								executeHttpGet(MOVIE_MODE);
								while (Httpthread.httpruning) {

								}
								XMLPull.function = null;
								log.log_str("paizhaochenggon", "即将START_LIVE_VIEW");
								executeHttpGet(START_LIVE_VIEW);
								while (Httpthread.httpruning) {

								}
								XMLPull.function = null;
								log.log_str("paizhaochenggon", "结束START_LIVE_VIEW");
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (ispicturesucceed) {
									ispicturesucceed = false;
									// 下载并保存照片
									new Thread(new downloadjpg(photodownloadpath, photodownloadname)).start();
								} else {
									ispicturesucceed = false;
									batteryhander.sendEmptyMessage(7);
								}
								battery_on = true;
								batterylevel = new Batterylevelthread();// 后台监测电量线程
								batterylevel.start();
								play();
							}
						}
					}.start();
					break;
				}
			}
			// Saves a local screenshot of the player view under myjpgPath, named by the current
			// time in milliseconds; nothing is sent to the device. If the view has no drawing
			// cache, nothing is saved.
			case R.id.player_overlay_play: {// 屏幕截取
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Bitmap bitmap = Bitmap.createBitmap(mSurface.getWidth(),
							mSurface.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitCanvas = new Canvas(bitmap);
					Bitmap mbitmap = mSurface.getDrawingCache(false);
					if (mbitmap == null) {
						log.log_str("wxw", "mbitmap == null");
						break;
					}
					bitCanvas.drawBitmap(mbitmap, 0f, 0f, null);
					try {
						saveMyBitmap(System.currentTimeMillis() + ".jpg", bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;
			}
			// Starts or stops recording. While the imprint is off, RECORDING_TIME_OFF is re-sent
			// before every toggle, and isRecording and the red indicator change only when the
			// reply status is 0.
			case R.id.buttomVideo: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected, Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (!isdataon) {
						executeHttpGet(RECORDING_TIME_OFF);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						Log.i(TAG, "-------2413 check isdation" );
					}
					if (!isRecording) {
						/** 判断当前是否接受图片 */
						if (Downloadservice.downloadthreadrunning) {
							// When Downloadservice reports a download thread running, recording
							// starts only after the user confirms; the confirm path sets
							// Downloadservice.videostart and then runs the same start sequence as
							// the branch below.
							new AlertDialog.Builder(
									VideoPlayerActivity.this)
									.setTitle(
											getString(changelanguage ? R.string.tip_title_e
													: R.string.tip_title))
									.setMessage(
											getString(changelanguage ? R.string.tip_content_e
													: R.string.tip_content))
									.setPositiveButton(
											getString(changelanguage ? R.string.yes_e
													: R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													Downloadservice.videostart = true;
													battery_on = false;// 关闭电量监测
													batterylevel = null;
													while (Httpthread.httpruning) {

													}
													mSurface.stop();
													executeHttpGet(START_RECORD);
													while (Httpthread.httpruning) {

													}
													if (XMLPull.function
															.getStatus() == 0) {
														redShin.setVisibility(View.VISIBLE);
														Shinning.startFlick(redShin);
														videoRecord.setBackgroundResource(R.drawable.stop_shap);
														isRecording = true;
													}
													XMLPull.function = null;
													executeHttpGet(START_LIVE_VIEW);
													while (Httpthread.httpruning) {

													}
													XMLPull.function = null;
													play();
													battery_on = true;
													batterylevel = new Batterylevelthread();// 后台监测电量线程
													batterylevel.start();
												}
											})
									.setNegativeButton(
											getString(changelanguage ? R.string.no_e
													: R.string.no),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create().show();
							break;
						} else {
							battery_on = false;// 关闭电量监测
							batterylevel = null;
							while (Httpthread.httpruning) {

							}
							mSurface.stop();
							executeHttpGet(START_RECORD);
							while (Httpthread.httpruning) {

							}
							if (XMLPull.function.getStatus() == 0) {
								redShin.setVisibility(View.VISIBLE);
								Shinning.startFlick(redShin);
								videoRecord.setBackgroundResource(R.drawable.stop_shap);
								isRecording = true;
							}
							XMLPull.function = null;
							executeHttpGet(START_LIVE_VIEW);
							while (Httpthread.httpruning) {

							}
							XMLPull.function = null;
							play();
							battery_on = true;
							batterylevel = new Batterylevelthread();// 后台监测电量线程
							batterylevel.start();
						}
					} else {
						// Stopping clears Downloadservice.videostart before sending STOP_RECORD.
						Downloadservice.videostart = false;
						battery_on = false;// 关闭电量监测
						batterylevel = null;
						while (Httpthread.httpruning) {

						}
						mSurface.stop();

						executeHttpGet(STOP_RECORD);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Shinning.stopFlick(redShin);
							redShin.setVisibility(View.GONE);
							videoRecord.setBackgroundResource(R.drawable.start_shap);
							isRecording = false;
						}
						XMLPull.function = null;

						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						battery_on = true;
						batterylevel = new Batterylevelthread();// 后台监测电量线程
						batterylevel.start();
					}
				}
				break;
			}
			// Picks the recording size from VIDEO. The choice is kept in picture_index until the
			// positive button copies it into currentvideosize, persists it and sends VIDEO_CMD at
			// that index; the negative button changes nothing.
			case R.id.leftVid: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isRecording) {
						batteryhander.sendEmptyMessage(11);
						return;
					} else {
						picture_index=currentvideosize;
						battery_on = false;// 关闭电量监测
						batterylevel = null;
						while (Httpthread.httpruning) {

						}
						/** 列表选择视频分辨率 */
						Dialog videoDialog = new AlertDialog.Builder(
								VideoPlayerActivity.this)
								.setTitle(getString(changelanguage ? R.string.set__video_e
										: R.string.set__video))
								.setIcon(R.drawable.video_size1)
								.setSingleChoiceItems(
										VIDEO,currentvideosize ,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												picture_index=which;
											}
										})
								.setPositiveButton(
										getString(changelanguage ? R.string.yes_e
												: R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												currentvideosize=picture_index;
												mSurface.stop();

												SharedPreferences sp = getSharedPreferences("SP_camone",Context.MODE_PRIVATE);
												SharedPreferences.Editor et = sp.edit();
												et.putInt("currentvideosize", currentvideosize);
												et.commit();

												log.log_str("VIDEO_CMD[currentvideosize]",VIDEO_CMD[currentvideosize]);
												executeHttpGet(VIDEO_CMD[currentvideosize]);
												while (Httpthread.httpruning) {

												}
												if (XMLPull.function.getStatus() == 0) {
													batteryhander.sendEmptyMessage(6);
												}
												XMLPull.function = null;

												play();
											}
										})
								.setNegativeButton(
										getString(changelanguage ? R.string.no_e
												: R.string.no),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						videoDialog.show();
						// show() does not wait for the user, so the new poller is already running
						// while the dialog is open.
						battery_on = true; // 开启电量监测
						batterylevel = new Batterylevelthread();// 后台监测电量线程
						batterylevel.start();

						break;
					}
				}
			}
			// Picks the photo size from PIC. Item clicks write currentphotosize directly; the
			// positive button persists it, sends PIC_CMD at that index and restarts live view.
			case R.id.leftPic: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isRecording) {
						batteryhander.sendEmptyMessage(11);
						return;
					} else {
						battery_on = false;// 关闭电量监测
						batterylevel = null;
						while (Httpthread.httpruning) {

						}
						/** 列表选择照片分辨率 */
						Dialog picDialog = new AlertDialog.Builder(
								VideoPlayerActivity.this)
								.setTitle(
										getString(R.string.set__picture))
								.setIcon(R.drawable.picture_size1)
								.setSingleChoiceItems(PIC,
										currentphotosize,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												currentphotosize = which;
											}
										})
								.setPositiveButton(
										getString(changelanguage ? R.string.yes_e
												: R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												mSurface.stop();

												SharedPreferences sp = getSharedPreferences("SP_camone",Context.MODE_PRIVATE);
												SharedPreferences.Editor et = sp.edit();
												et.putInt("currentphotosize", currentphotosize);
												et.commit();

												executeHttpGet(PIC_CMD[currentphotosize]);
												while (Httpthread.httpruning) {

												}
												XMLPull.function = null;

												executeHttpGet(START_LIVE_VIEW);
												while (Httpthread.httpruning) {

												}
												XMLPull.function = null;
												play();
											}
										})
								.setNegativeButton(
										getString(changelanguage ? R.string.no_e
												: R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						picDialog.show();
						battery_on = true; // 开启电量监测
						batterylevel = new Batterylevelthread();// 后台监测电量线程
						batterylevel.start();
					}
					break;
				}

			}
			// Toggles between MOVIE_AUDIO_ON and MOVIE_AUDIO_OFF; the icon and isVoice change
			// whatever the reply status, and only the toast depends on status 0.
			case R.id.voice: {// 启动和关闭声音
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					battery_on = false;// 关闭电量监测
					batterylevel = null;
					while (Httpthread.httpruning) {

					}
					if (isVoice) {
						executeHttpGet(MOVIE_AUDIO_ON);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
						}
						XMLPull.function = null;
						voice.setBackgroundResource(R.drawable.voice_none_shap);
						isVoice = false;
					} else {
						executeHttpGet(MOVIE_AUDIO_OFF);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
						}
						XMLPull.function = null;
						voice.setBackgroundResource(R.drawable.voice_shap);
						isVoice = true;
					}
					battery_on = true;// 开启电量监测
					batterylevel = new Batterylevelthread();// 后台监测电量线程
					batterylevel.start();
				}
				break;
			}
			// Picks the live stream size from VIDEO_LIVE. On confirm, live view is stopped first,
			// the choice persisted, VIDEO_LIVE_CMD at that index sent and live view restarted.
			case R.id.rightVid: {
				if (isconnectexception) {
					Toast.makeText(getApplicationContext(),
							changelanguage ? R.string.deviceunconnected_e
									: R.string.deviceunconnected,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isRecording) {
						batteryhander.sendEmptyMessage(11);
						return;
					} else {
						battery_on = false;// 关闭电量监测
						batterylevel = null;
						while (Httpthread.httpruning) {

						}

						picture_index=currentlivesize;
						Dialog liveDialog = new AlertDialog.Builder(
								VideoPlayerActivity.this)
								.setTitle(
										getString(changelanguage ? R.string.video_livesize_e
												: R.string.video_livesize))
								.setIcon(R.drawable.video_size1)
								.setSingleChoiceItems(VIDEO_LIVE,
										currentlivesize,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												picture_index=which;
											}
										})
								.setPositiveButton(
										getString(changelanguage ? R.string.yes_e
												: R.string.yes),

										new DialogInterface.OnClickListener() {
											@SuppressLint("ShowToast")
											public void onClick(
													DialogInterface dialog,
													int which) {
												currentlivesize=picture_index;
												mSurface.stop();
												executeHttpGet(STOP_LIVE_VIEW);// 禁止直播模式
												while (Httpthread.httpruning) {

												}
												XMLPull.function = null;

												SharedPreferences sp = getSharedPreferences("SP_camone",Context.MODE_PRIVATE);
												SharedPreferences.Editor et = sp.edit();
												et.putInt("currentlivesize", currentlivesize);
												et.commit();

												executeHttpGet(VIDEO_LIVE_CMD[currentlivesize]);
												while (Httpthread.httpruning) {

												}
												if (XMLPull.function.getStatus() == 0) {
													batteryhander.sendEmptyMessage(6);
												}
												XMLPull.function = null;
												executeHttpGet(START_LIVE_VIEW);
												while (Httpthread.httpruning) {

												}
												XMLPull.function = null;
												play();

											}
										})
								.setNegativeButton(
										getString(changelanguage ? R.string.no_e
												: R.string.no),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						liveDialog.show();
						battery_on = true; // 开启电量监测
						batterylevel = new Batterylevelthread();// 后台监测电量线程
						batterylevel.start();
						break;
					}
				}
			}
		}
	}

	/**
	 * Wires the two size lists. Each position sends its requests and, on status 0, makes the
	 * matching flag the only true one in video_currentsize or picture_currentsize, then posts to
	 * size_listviewhandler so both adapters redraw.
	 */
	public void setListView() {
		System.out.println("执行");
		VidSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions 0 and 2 send no size command between stopping and restarting live
				// view; position 1 sends MOVIE_SIZE_WVGA.
				switch (position) {
					case 0:
						mSurface.stop();
						executeHttpGet(STOP_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}

						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();

							for (int i = 0; i < video_currentsize.length; i++) {
								video_currentsize[i] = false;
							}
							video_currentsize[0] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;

						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						break;
					case 1:
						mSurface.stop();
						executeHttpGet(STOP_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						executeHttpGet(MOVIE_SIZE_WVGA);
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();

							for (int i = 0; i < video_currentsize.length; i++) {
								video_currentsize[i] = false;
							}
							video_currentsize[1] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;

						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						break;
					case 2:
						mSurface.stop();
						executeHttpGet(STOP_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}

						XMLPull.function = null;
						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						break;
					case 3:
						mSurface.stop();
						executeHttpGet(STOP_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();

							for (int i = 0; i < video_currentsize.length; i++) {
								video_currentsize[i] = false;
							}
							video_currentsize[3] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;

						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						break;
					case 4:
						mSurface.stop();
						executeHttpGet(STOP_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						while (Httpthread.httpruning) {

						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();

							for (int i = 0; i < video_currentsize.length; i++) {
								video_currentsize[i] = false;
							}
							video_currentsize[4] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;

						executeHttpGet(START_LIVE_VIEW);
						while (Httpthread.httpruning) {

						}
						XMLPull.function = null;
						play();
						break;
				}
			}
		});

		// listView显示在界面主要由adapter决定
		PicSelect.setAdapter(picturesize_list);
		// Positions map in order to SIEZ_1D3M, SIEZ_VGA, SIEZ_2M, SIEZ_3M, SIEZ_5M, SIEZ_8M,
		// SIEZ_10M and SIEZ_12M and index picture_currentsize directly; this list is separate from
		// the PIC and PIC_CMD pair used by the photo dialog.
		PicSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
					case 0:
						executeHttpGet(SIEZ_1D3M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[0] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;

					case 1:
						executeHttpGet(SIEZ_VGA);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[1] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 2:
						executeHttpGet(SIEZ_2M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[2] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 3:
						executeHttpGet(SIEZ_3M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[3] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 4:
						executeHttpGet(SIEZ_5M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[4] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 5:
						executeHttpGet(SIEZ_8M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[5] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 6:
						executeHttpGet(SIEZ_10M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[6] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
					case 7:
						executeHttpGet(SIEZ_12M);
						while (Httpthread.httpruning) {
						}
						if (XMLPull.function.getStatus() == 0) {
							Toast.makeText(
									getApplicationContext(),
									getString(changelanguage ? R.string.set_successed_e
											: R.string.set_successed),
									Toast.LENGTH_SHORT).show();
							for (int i = 0; i < picture_currentsize.length; i++) {
								picture_currentsize[i] = false;
							}
							picture_currentsize[7] = true;
							size_listviewhandler.sendEmptyMessage(0);
						}
						XMLPull.function = null;
						break;
				}
			}
		});
	}

	/**
	 * 访问网络地址
	 *
	 * @param path
	 */
	public void executeHttpGet(String path) {
		// Starts one request and returns at once. The flag is raised before the thread starts, so
		// a caller's spin loop that follows cannot pass before the request has begun. url and
		// Httpthread.httpruning are static and shared, so only one request may be in flight, and
		// callers wait for the flag to drop before issuing the next.
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Httpthread.httpruning = true;
		Httpthread myhttp = new Httpthread(url);
		myhttp.start();

	}

	/** 播放窗口按住两次退出程序 */

	@SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler() {
		// Clears isExit two seconds after the first press, closing the window for a confirming
		// second press.
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
			super.handleMessage(msg);
		}
	};

	/**
	 * A first call shows a toast and arms the two-second window; a second call inside it finishes
	 * the activity and sends a broadcast carrying the extra lan = 3.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(
					VideoPlayerActivity.this,
					changelanguage ? R.string.videoplayAcy_extit_toast_e
							: R.string.videoplayAcy_extit_toast, 500).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			Intent i = new Intent();
			i.putExtra("lan", 3);
			sendBroadcast(i);
		}
	}

	/**
	 * Every three seconds compares the connected network's name, with its quotes stripped, against
	 * Constant.constant_SSID and reconnects with WPA when they differ; when no name or password is
	 * stored it only turns Wi-Fi on. It loops with no exit condition.
	 */
	public class connectThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					sleep(3000);
					String ssid = Constant.constant_SSID;
					String password = Constant.constant_PASSWORD;
					WifiAdmin wifiAdmin = new WifiAdmin(
							VideoPlayerActivity.this
									.getApplicationContext());
					if (ssid != null && password != null) {
						log.log_str("wifiAdmin.getSSID().replace(",wifiAdmin.getSSID().replace("\"", ""));
						if (wifiAdmin.getSSID().replace("\"", "").equals(ssid)) {
							System.out.println("ConstantAcy-->已连接"
									+ ssid);

						} else {
							try {
								System.out.println("ConstantAcy-->连接wifi"
										+ ssid);
								connectWifi.connect(
										ssid,
										password,
										ConnectWifi.WifiCipherType.WIFICIPHER_WPA);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}// ssid,password非空时
					else {
						System.out.println("ConstantAcy-->wifiinfo为空");
						wifiAdmin.openWifi();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
				log.log_str("connectwifiing");
				System.out.println("ConstantAcy--->connectThread执行中");
			}
		}
	}




	/** 电池电量获取 */
	public class Batterylevelthread extends Thread {
		/**
		 * Each outer pass sends up to 20 heartbeats two seconds apart, then stops the stream,
		 * reads the device battery level, reopens the stream and posts the level to batteryhander,
		 * so a reading comes roughly every 40 seconds plus request time. Exceptions are swallowed
		 * and the pass repeats.
		 */
		@Override
		public void run() {
			// excep remembers that message 12 was sent, so a lost connection is reported once and
			// message 13 follows the first good reply after it.
			boolean excep = false;
			// A poller that is no longer the screen's batterylevel has been replaced and ends.
			while (battery_on && batterylevel == this) {
				try {
					int i = 0;
					// 心跳检测，每20次读取一次电量
					while (i < 20) {
						try {
							if (!battery_on || batterylevel != this) {
								return;
							}
							// Waits for any other caller's request before sending, since only one
							// may run at a time.
							while (Httpthread.httpruning) {

							}
							executeHttpGet(HEARTBEAT);
							log.log_str(HEARTBEAT);
							int j = 0;
							// Polls for the reply every 100 ms; after more than 40 polls, about
							// four seconds, the heartbeat counts as lost and i is reset, so the
							// battery read is put off until another 20 heartbeats have passed.
							while (Httpthread.httpruning) {
								Thread.sleep(100);
								j++;
								log.log_int("j大小", j);
								if (j > 40) {
									i = 0;
									if (!excep) {
										excep = true;
										batteryhander.sendEmptyMessage(12);
									}
								}
							}
							// Replaced meanwhile: the reply now waiting is the screen's, not ours.
							if (batterylevel != this) {
								return;
							}
							try {
								// A null reply throws here and is ignored.
								if (XMLPull.function.getStatus() == 0 && excep) {
									excep = false;
									batteryhander.sendEmptyMessage(13);
								}
								XMLPull.function = null;
							} catch (Exception e) {

							}
							Thread.sleep(2000);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					mSurface.stop();
					executeHttpGet(GET_BATTERY);
					while (Httpthread.httpruning) {
					}
					// Without a reply the last level stays, and the stream is reopened all the same.
					if (XMLPull.function != null)
						batteryvalue = (int) XMLPull.function.getValue();
					XMLPull.function = null;
					play();
					// The level is posted as the message code, so batteryhander shows the icon for
					// values 0 to 5.
					Message msg = new Message();
					msg.what = batteryvalue;
					batteryhander.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Any "content_act" broadcast stops the poller by clearing battery_on; it stays stopped until
	 * a click handler or onRestart sets the flag again and starts a new thread.
	 */
	class ContentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-->ContentReceiver接收广播");
			battery_on = false;
		}
	}

	private void setContentReceiver() {
		contentReceiver = new ContentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("content_act");
		registerReceiver(contentReceiver, intentFilter);


	}

	/**
	 * Fetches the photo at url, decodes it and writes it under picname in myjpgPath; any failure
	 * is printed and the file is skipped.
	 */
	public class downloadjpg implements Runnable {
		String url;
		String picname;

		public downloadjpg(String myurl, String picname) {
			this.url = myurl;
			this.picname = picname;
		}

		@Override
		public void run() {
			try {
				log.log_str(url, url);
				InputStream in = new URL(url).openStream();
				Bitmap tmpBitmap = BitmapFactory.decodeStream(in);
				log.log_str(url, "downloaded");
				ispicturedowned = false;
				saveMyBitmap(picname, tmpBitmap);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to myjpgPath plus bitName, creating the folder
	 * first and replacing an existing file. The canonical-path check rejects names that leave the
	 * folder, so "../x.jpg" throws IOException before anything is written.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		File tmp = new File(myjpgPath);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File f = new File(myjpgPath + bitName);
		String basePath = tmp.getCanonicalPath() + File.separator;
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + bitName);
		}
		if (f.exists()) {
			f.delete();
			f.createNewFile();
		} else {
			f.createNewFile();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载进度条
	 */
	public int progress = 0;
	/**
	 * Message 0 creates and shows a new dialog, 1 advances it and 2 cancels it and resets
	 * progress; downloadpro posts them in that order.
	 */
	Handler progressbarhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dialog = new ProgressDialog(VideoPlayerActivity.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setTitle("下载");
					dialog.setIcon(R.drawable.device_img_download_btn);
					dialog.setMax(100);
					dialog.show();
					break;
				case 1:
					// progress is shown before it is incremented, so the bar goes from 0 to 99, and
					// message 2 resets it for the next download.
					dialog.setProgress(progress);
					progress++;
					break;
				case 2:
					dialog.cancel();
					progress = 0;
					break;
			}
		}
	};

	/**
	 * Advances the dialog 100 times at 50 ms each, about five seconds, on its own timer; it reads
	 * no download state.
	 */
	public class downloadpro implements Runnable {
		@Override
		public void run() {
			progressbarhandle.sendEmptyMessage(0);
			for (int i = 0; i < 100; i++) {
				try {
					progressbarhandle.sendEmptyMessage(1);
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			progressbarhandle.sendEmptyMessage(2);
		}
	}

	/**
	 * 刷新尺寸列表的适配器
	 */
	Handler size_listviewhandler=new Handler(){
		// Refreshes both size adapters after setListView changes a selection flag.
		public void handleMessage(android.os.Message msg) {
			videosize_list.notifyDataSetChanged();
			log.log_int(12345678);
			picturesize_list.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	Handler visibleHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

}
