/*
 * Keeps a list of saved camera Wi-Fi networks, joins the chosen network and marks the joined row
 * as online. The list comes from a name set in shared preferences, and each camera's SSID and
 * password sit in a preferences file named after its list entry. Pressing play clears isconnected,
 * starts a 1.5 s timeout thread, joins the network, shows a progress dialog and registers a
 * connectivity receiver. The receiver opens the next screen once the joined SSID matches
 * chosenCamera; if it has not matched by then, the timeout message closes the dialog. Logo
 * refreshes go from a background check to logoHandler, which repaints the visible rows.
 */
package Fragment;

import Method.Constant;

import XML.XMLPull;
import XML.log;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.rtstvlc.Httpthread;
import com.example.rtstvlc.VideoPlayerActivity;
import com.zenrira.activity.GeneralActivity;
import com.zenrira.activity.WaitAcy;
import com.zenrira.wifilist.ConnectWifi;
import com.zenrira.wifilist.WifiAdmin;
import com.zenrira.wifilist.WifiListAcy;
import com.landetro.myeoecca.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VideoFragment extends Fragment
{
	protected static final String TAG = "ButtonActivity/Vlc";
	/**
	 * Built only by the SHOW_DIALOG case, and dismissed by the receiver, by FINISH_DIALOG and by
	 * the timeout case.
	 */
	private Dialog mDialog = null;
	private static final int SHOW_DIALOG = 100;
	private static final int FINISH_DIALOG = 101;

	private WifiAdmin wifiAdmin;
	private ConnectWifi connectWifi;
	private ListView wifiList;
	public VideoWifiListAdapter adapter;
	/**
	 * The entries shown in the list, in the order the saved set gave them. The adapter holds this
	 * same list, and the row indices used by the logo code index into it.
	 */
	public ArrayList<String> camList = new ArrayList<String>();
	/**
	 * Replaced by the stored set each time setListView runs. The delete dialog removes from it and
	 * writes it back.
	 */
	private Set<String> set = new HashSet<String>();
	private View videoLayout;
	public ImageView imgadd;
	/**
	 * The list entry last chosen with play, which is also the name of its preferences file. The
	 * network receiver reads it to find the expected SSID.
	 */
	public String chosenCamera;
	private URL url;
	/**
	 * Shared poll counter for Check and the download button, reset to zero before each poll and on
	 * timeout.
	 */
	public int timeout;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private WifiManager wifiManager;
	/**
	 * Written on the UI thread and read by the timeout thread after its sleep.
	 */
	public boolean isconnected = false;

	public static final int VIDEO_FRAGMENT = 2;
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	public static final String REMOVE_LAST_USER = "http://192.168.1.254/?custom=1&cmd=3023";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		System.out.println("videoFragment执行onCreateView");
		// The inflated layout is kept across view recreation. It is detached from its old parent
		// here, so it can be returned again without building the list or registering the refresh
		// receiver a second time.
		if (videoLayout != null)
		{
			ViewGroup parent = (ViewGroup) videoLayout.getParent();
			if (parent != null)
			{
				parent.removeView(videoLayout);
			}
		} else
		{
			videoLayout = inflater.inflate(R.layout.video_fragment, container, false);
			findViewById();
			setListView(); 
			setadapterRec();
		}
		// run() is called directly rather than start(), so the logo check runs on this thread
		// before the view is returned.
		logoThread logothread = new logoThread();
		logothread.run();
		return videoLayout;
	}


	private void findViewById()
	{
		wifiAdmin = new WifiAdmin(getActivity());
		wifiManager = wifiAdmin.getWifiManager();
		connectWifi = new ConnectWifi(wifiManager);

		imgadd = (ImageView) videoLayout.findViewById(R.id.img_adddevice);
		wifiList = (ListView) videoLayout.findViewById(R.id.video_wifi_List);

	}

	private void setListView()
	{
		log.log_int(55555);

		// getStringSet returns null when nothing has been saved under this key, so the null test
		// below covers a first launch.
		set = getWifiInfoSet("wifinameset");
		if (getWifiInfoSet("wifinameset") == null)
		{
			System.out.println("未保存");
		} else
		{
			System.out.println("获取的set集合大小" + getWifiInfoSet("wifinameset").size());
			if (getWifiInfoSet("wifinameset").size() != 0)
			{
				camList.clear();
				for (String s : set)
				{
					camList.add(s);
					System.out.println(s);
				}

				adapter = new VideoWifiListAdapter(getActivity(), camList);
				wifiList.setAdapter(adapter);
				System.out.println("Constant-is first in?--->" + Constant.constant_FIRSTIN);
				// The set gives no defined order, so "first" is whichever entry its iteration
				// yielded first.
				if (Constant.constant_FIRSTIN)
				{

					String firSSID = camList.get(0);
					// 第一次刚进来，连接保存的第一个摄像头
					connect(firSSID);
					// 之后就不要连接啦
					Constant.constant_FIRSTIN = false;
				}
			}
			System.out.println("Constant-is first in?--->" + Constant.constant_FIRSTIN);
		}

	}

	/**
	 * Sends the request and waits for the HTTP thread to clear the static flag. Success means
	 * XMLPull.function was filled. It is reset to null so the next check cannot succeed on an old
	 * value. The calling thread sleeps while it waits.
	 */
	public boolean Check()
	{

		boolean flag = false;
		executeHttpGet(MOVIE_MODE);
		// Polls the static flag every 100 ms. The check gives up once timeout passes 40, which is
		// about 4.1 seconds (41 sleeps of 100 ms), counted afresh for each request.
		timeout = 0;
		while (Httpthread.httpruning == true)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			timeout++;

			if (timeout > 40)
			{
				timeout = 0;
				Toast.makeText(getActivity().getApplicationContext(), "连接超时！", Toast.LENGTH_SHORT).show();
				return flag;
			}
		}

		if (XMLPull.function != null)
		{

			XMLPull.function = null;
			flag = true;
		} else
			Toast.makeText(getActivity().getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
		return flag;
	}

	public void setClick()
	{

		// 点击视频按钮，进vlc
		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * 向服务器发送get请求
	 * 
	 * @param murl
	 *            url字符串
	 */
	public void executeHttpGet(String murl)
	{

		try
		{
			// If parsing fails, url keeps whatever value this field last held.
			url = new URL(murl);
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		// 让http线程知道现在要执行操作了
		Httpthread.httpruning = true;
		// The flag is raised before the thread starts, so a poll loop that begins right after this
		// call sees it as busy.
		Httpthread myhttp = new Httpthread(url);
		myhttp.start();
	}

	/**
	 * Each camera has its own preferences file, named by ssid. A missing key gives "", which
	 * callers treat as not configured.
	 */
	public String getWifiInfo(String key, String ssid)
	{
		SharedPreferences preef;
		preef = getActivity().getSharedPreferences(ssid, Context.MODE_PRIVATE);
		return preef.getString(key, "");
	}

	/**
	 * The file and the key both use "wifinameset", and the result is null when the key was never
	 * written.
	 */
	public Set<String> getWifiInfoSet(String key)
	{
		SharedPreferences preef;
		preef = getActivity().getSharedPreferences("wifinameset", Context.MODE_PRIVATE);
		return preef.getStringSet(key, null);
	}

	/**
	 * One row per saved camera with play, download and delete buttons. Each listener captures the
	 * row's position and reads list at click time.
	 */
	public class VideoWifiListAdapter extends BaseAdapter
	{
		private ArrayList<String> list;
		private Context mContext;

		public VideoWifiListAdapter(Context mContext, ArrayList<String> list)
		{
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the list entry.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is not reused.
			convertView = mInflater.inflate(R.layout.video_wifi_item, null);
			final TextView camName = (TextView) convertView.findViewById(R.id.camera_name);

			/**
			 * 重新打开Activity时，给前面的列表的logo设置连接状态
			 */
			camName.setText(list.get(position));
			// Each row that is drawn starts its own logo check on a new thread.
			new logoThread().start();

			final Button play = (Button) convertView.findViewById(R.id.play_Button);
			play.setOnClickListener(new View.OnClickListener()
			{

				private String pass;
				private String name;

				@Override
				public void onClick(View v)
				{
					Toast.makeText(mContext, camName.getText().toString() + "=" + list.get(position),
							Toast.LENGTH_SHORT).show();
					// The network receiver compares the joined SSID against this list entry.
					chosenCamera = list.get(position);
					name = getWifiInfo("SSID", list.get(position));
					pass = getWifiInfo("password", list.get(position));

					// Either value empty means this entry has no saved credentials, so the user is
					// sent to pick a network instead.
					if (name.equals("") || pass.equals(""))
					{
						// 手机保存的wifiid中没有找到相应的ssid或者是密码的ssid
						Intent intent = new Intent(getActivity(), WifiListAcy.class);
						startActivity(intent);

					} else
					{
						// The order matters. isconnected is cleared before the timeout thread
						// starts, and that thread checks it after 1500 ms. connect then holds this
						// thread for 500 ms. The receiver registered last sets isconnected and
						// reads chosenCamera, which was set above.
						isconnected = false;
						new Thread(new timeoutthread()).start();
						connect(list.get(position));
						Message msg = dialogHandler.obtainMessage(SHOW_DIALOG);
						dialogHandler.sendMessage(msg);
						setReceiver();
						System.out.println("执行完毕");
					}
				}
			});

			Button download = (Button) convertView.findViewById(R.id.download_Button);
			download.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Same request and 41-step poll as Check. On success it opens GeneralActivity
					// with where = 1; otherwise it shows a timeout or network error toast.
					executeHttpGet(MOVIE_MODE);
					timeout = 0;

					while (Httpthread.httpruning == true)
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						timeout++;

						if (timeout > 40)
						{
							timeout = 0;
							Toast.makeText(getActivity().getApplicationContext(), "连接超时！", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// Cleared so the next request must fill it again.
					if (XMLPull.function != null)
					{
						XMLPull.function = null;
						Intent mintent = new Intent(getActivity(), GeneralActivity.class);
						mintent.putExtra("where", 1);
						startActivity(mintent);
					} else
						Toast.makeText(getActivity().getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
				}
			});

			Button delete = (Button) convertView.findViewById(R.id.del_button);
			delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Deletion only happens after the user confirms in the dialog.
					showDialog(list.get(position));

				}
			});

			return convertView;
		}
	}

	/**
	 * Looks up the stored SSID and password for the list entry and copies them into the shared
	 * Constant fields before joining with WPA. The caller's thread then sleeps 500 ms.
	 */
	public void connect(String SSID)
	{

		String name = getWifiInfo("SSID", SSID);
		String pass = getWifiInfo("password", SSID);
		Constant.constant_SSID = name;
		Constant.constant_PASSWORD = pass;

		System.out.println(name + ":" + "WXW" + ":" + "12345678");
		// Empty strings from a missing entry are passed through unchanged.
		connectWifi.connect(name, pass, ConnectWifi.WifiCipherType.WIFICIPHER_WPA);

		try
		{
			Thread.sleep(500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 往该Activity注册广播，相应网络变化
	 */
	public void setReceiver()
	{
		// The receiver is registered on every play press, and unregister drops it again on success
		// or timeout.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(myNetReceiver, mFilter);
	}

	public void setadapterRec()
	{
		// Registered once, when the layout is first built; onDestroy unregisters it.
		IntentFilter nFilter = new IntentFilter();
		nFilter.addAction("adapterrefresh");
		getActivity().registerReceiver(myadapterReceiver, nFilter);

	}


	/**
	 * Used after a match and from onDestroy, when the receiver may already be gone.
	 */
	public void unregister()
	{
		try
		{
			getActivity().unregisterReceiver(myNetReceiver);
		} catch (IllegalArgumentException e)
		{
			// Only the not-registered case is swallowed; any other IllegalArgumentException is
			// thrown again.
			if (e.getMessage().contains("Receiver not registered"))
			{
				System.out.println("广播未注册");
			} else
			{
				throw e;
			}
		}
	}

	/**
	 * Reacts to connectivity broadcasts while a play attempt is pending. A lost network only logs,
	 * and a non-Wi-Fi network is ignored.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{

				mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(
						Context.CONNECTIVITY_SERVICE);
				// Null means no active network; that case only logs "断开网络".
				netInfo = mConnectivityManager.getActiveNetworkInfo();

				if (netInfo != null && netInfo.isAvailable())
				{
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
					{
						// Both SSIDs have their double quotes removed before comparing, so a
						// quoted "Cam1" and a stored Cam1 compare equal.
						WifiAdmin wifi = new WifiAdmin(getActivity());
						logoThread logothread = new logoThread();
						logothread.start();
						Toast.makeText(getActivity(), "已连接到" + wifi.getSSID(), Toast.LENGTH_SHORT).show();
						// 当前wifi是配置好的wifi
						if (wifi.getSSID().replace("\"", "").equals(getWifiInfo("SSID", chosenCamera).replace("\"", "")))
						{
							
							mDialog.dismiss();
							
							isconnected  = true;
							// 当前wifi是要连接点击的wifi
							int i = camList.indexOf(chosenCamera);

							// Only the rows on screen are children; one scrolled away is left alone.
							View row = wifiList.getChildAt(i - wifiList.getFirstVisiblePosition());
							if (row != null)
								row.findViewById(R.id.camera_logo).setBackgroundResource(R.drawable.device_online_yes);

							// 这里解注册
							unregister();

							Intent waitAcyIntent = new Intent();
							
							// The next screen gets the joined SSID without quotes and the password
							// saved for chosenCamera.
							waitAcyIntent.putExtra("curssid_o", wifi.getSSID().replace("\"", ""));
							String oldpass = getWifiInfo("password", chosenCamera);
							waitAcyIntent.putExtra("curpass_o", oldpass);
							
							waitAcyIntent.setClass(getActivity(), WaitAcy.class);
							startActivity(waitAcyIntent);
							
							
						} else
						{

							// Any other Wi-Fi triggers a new connect to chosenCamera on each
							// connectivity change. This repeats until the timeout message
							// unregisters the receiver.
							connect(chosenCamera);
							isconnected = false;
							System.out.println("未连接上" + getWifiInfo("SSID", chosenCamera).replace("\"", "") + "-->"
									+ wifi.getSSID());
						}
					}
				} else
					System.out.println("断开网络");
			}

		}
	};

	/**
	 * Any "adapterrefresh" broadcast rebuilds the list from preferences, which may also trigger
	 * the first-entry connect in setListView.
	 */
	public BroadcastReceiver myadapterReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			log.log_int(777);
			if (action.equals("adapterrefresh"))
			{
				log.log_int(6666);
				setListView();
			}
		}
	};

	/**
	 * Wipes every key in the camera's own file and drops it from camList; the name set is updated
	 * separately by the caller.
	 */
	public void delPreference(String ssid)
	{
		SharedPreferences preference = getActivity().getSharedPreferences(ssid, Context.MODE_PRIVATE);
		preference.edit().clear().commit();
		camList.remove(ssid);
	}

	/**
	 * Asks before deleting. Yes removes the camera's credentials, removes it from the saved name
	 * set and rebuilds the list; No does nothing.
	 */
	public void showDialog(final String ssid)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.delete));
		dialog.setMessage(getString(R.string.delete) + " " + ssid + " ?");
		dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				delPreference(ssid);

				// Removing from set before writing it back keeps the stored names in step with
				// camList.
				set.remove(ssid);
				SharedPreferences wifiname = getActivity().getSharedPreferences("wifinameset", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = wifiname.edit();
				// The whole file is cleared first, so the name set becomes its only key after
				// commit.
				editor = editor.clear();
				editor.putStringSet("wifinameset", set);
				editor.commit();

				System.out.println("保存成功from set-->VideoFragment");
				// set is the field read by setListView and can be null if nothing was ever saved.
				if (set != null)
				{
					System.out.println(set.size() + "");

					for (String s : set)
					{
						System.out.println(s);
					}

					adapter = new VideoWifiListAdapter(getActivity(), camList);
					adapter.notifyDataSetChanged();
					wifiList.setAdapter(adapter);
					logoThread logothread = new logoThread();
					logothread.start();

				} else
				{
					System.out.println("全部被删除");
				}

			}
		});

		dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		dialog.create().show();
	}

	@Override
	public void onDestroyView()
	{
		// The kept layout is detached so the next onCreateView can return it again.
		super.onDestroyView();
		((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
	}

	@Override
	public void onDestroy()
	{
		// Both receivers are dropped; only the network one is wrapped against not being
		// registered.
		unregister();
		getActivity().unregisterReceiver(myadapterReceiver);
		super.onDestroy();
	}

	/**
	 * 把当前连接的SSID在列表中的logo设为在线
	 */
	public void refreshLogo()
	{
		// The row is found by using the SSID's list index directly as the child index.
		String s = wifiAdmin.getSSID().replace("\"", "");
		Button b = (Button) wifiList.getChildAt(camList.indexOf(s)).findViewById(R.id.camera_logo);
		b.setBackgroundResource(R.drawable.device_online_yes);
		System.out.println("-------------->logo已更新");
	}

	/**
	 * logo背景刷新线程
	 */
	class logoThread extends Thread
	{
		@Override
		public void run()
		{
			// Compares the joined SSID with the list on this thread and hands only the index to
			// logoHandler, which repaints rows on the handler's thread.
			super.run();

			WifiAdmin wifi = new WifiAdmin(getActivity());

			// The state is read before openWifi, so an adapter that was just switched on counts as
			// not enabled on this pass.
			int state = wifi.checkState();

			wifi.openWifi();
			if (state == WifiManager.WIFI_STATE_ENABLED)
			{
				String s = wifi.getSSID().replace("\"", "");
				int i = camList.indexOf(s);
				// indexOf gives -1 when the joined network is not saved; the handler then marks
				// every visible row offline.
				logoHandler.sendMessage(logoHandler.obtainMessage(i));

			} else
				System.out.println("wifi未连接");

		}

	}

	/**
	 * 刷新已连接SSID列表图标的logo
	 */

	Handler logoHandler = new Handler()
	{
		// Repaints only the rows on screen: the one whose position equals msg.what shows online,
		// the rest show offline.
		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			// Example: first visible position 3 and m = 4 means child 1 is marked online and the
			// others offline.
			int m = msg.what;

			try
			{
				// Child c of the list is the row at position first + c.
				for (int c = 0; c < wifiList.getChildCount(); c++)
				{
					int i = wifiList.getFirstVisiblePosition() + c;
					Button b = (Button) wifiList.getChildAt(c).findViewById(R.id.camera_logo);
					if (i == m)
					{
						b.setBackgroundResource(R.drawable.device_online_yes);
					} else if (i != m)
						b.setBackgroundResource(R.drawable.device_online_no);
				}
			} catch (Exception e)
			{
				// 列表项尚未显示时忽略
			}

		}
	};
	private boolean isConnect;

	/**
	 * Posts code 55 to dialogHandler if isconnected is still false 1500 ms after play was pressed.
	 */
	public class timeoutthread implements Runnable
	{

		@Override
		public void run()
		{

			try
			{
				// Runs on its own thread, so the play handler is not blocked by this wait.
				Thread.sleep(1500);
				if (!isconnected)
				{
					dialogHandler.sendEmptyMessage(55);
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on the calling thread through run(), so logos reflect the current network when the
		// fragment resumes.
		logoThread logothread = new logoThread();
		logothread.run();
		System.out.println("-------------->onresume");
	}

	/**
	 * Runs dialog steps sent from the play button, the timeout thread and the FINISH_DIALOG code.
	 */
	private Handler dialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SHOW_DIALOG:
				// Touches outside the dialog do not close it, so it stays until a match or the
				// timeout closes it.
				mDialog = new Dialog(getActivity(), R.style.Dialog);
				mDialog.setContentView(R.layout.dialog);
				TextView txview = (TextView) mDialog.findViewById(R.id.dialogTx);
				txview.setText("正在连接...");
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				break;
			case FINISH_DIALOG:
				// isConnect picks between opening the network list and showing a failure toast,
				// and it is reset after use.
				mDialog.dismiss();
				if (isConnect)
				{
					Intent intent = new Intent(getActivity(), WifiListAcy.class);
					getActivity().startActivity(intent);
					isConnect = false;
				} else
				{
					Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 55 is the connect timeout. It closes the dialog, drops the network receiver and
			// then falls into default, which only breaks. A fragment already gone has nothing more to do.
			case 55:
				mDialog.dismiss();
				if (getActivity() == null)
					break;
				getActivity().unregisterReceiver(myNetReceiver);
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.timeout), Toast.LENGTH_SHORT)
						.show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
