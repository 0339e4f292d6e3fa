/*
 * Lists the device's files over HTTP, shows the movie entries in a ListView, fetches their
 * thumbnails in the background, and lets the user download a file through Downloadservice or
 * delete it on the device. load_thread sends STOP_RECORD, then the file-list request, then
 * MOVIE_RECORED_RATE14, waiting on Httpthread.httpruning after each one; the parsed reply comes
 * back through the static XMLPull fields. Rows live in several parallel lists indexed by row
 * position, shared by the UI thread and worker threads. Workers change the UI only through the two
 * Handlers: handler for errors and dialogs, listview_refresh for list updates.
 */
package com.example.rtstvlc;

import XML.XMLPull;
import XML.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landetro.myeoecca.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlvideoActivity extends Activity {
	/**
	 * name_list, time_list, cardv_fullpath, downloaditem_status, image_list, size_list,
	 * bitmap_list and width_list hold one entry per row at the same index. Any add or remove must
	 * touch all of them at that index, as get_listdata and the delete dialog do. size_list holds
	 * getSize()/1000.
	 */
	public ArrayList<String> name_list = new ArrayList<String>(); // 文件名字
	public ArrayList<String> time_list = new ArrayList<String>(); // 时间和大小
	public ArrayList<String> cardv_fullpath = new ArrayList<String>();
	public ArrayList<String> downloaditem_status = new ArrayList<String>();
	/**
	 * get_listdata adds 1 for every row; the download threads and getView branch on this value.
	 */
	public ArrayList<Integer> image_list = new ArrayList<Integer>(); // 视频是1
																		// 照片是2
	public ArrayList<Integer> size_list = new ArrayList<Integer>(); // 文件大小
	/**
	 * Each row starts with the bitmap_movie placeholder until downloadnail replaces it with a
	 * scaled thumbnail.
	 */
	public ArrayList<Bitmap> bitmap_list = new ArrayList<Bitmap>();
	/**
	 * Pixel width of each row's progress bar, from 0 up to screenwidth; getView uses it as the
	 * layout width.
	 */
	public ArrayList<Integer> width_list = new ArrayList<Integer>();
	/**
	 * Queue of row positions for downloadarray, which always takes the head and removes it when
	 * that download ends.
	 */
	public ArrayList<Integer> position_list = new ArrayList<Integer>();
	/**
	 * Row positions already present locally or finished; getView paints these rows green and
	 * myitemclick refuses to download them again.
	 */
	public ArrayList<Integer> itemstatus_list = new ArrayList<Integer>();
	Bitmap bitmap_movie;
	Bitmap bitmap_photo;
	public Button backBt;
	public ListView lv;
	public TextView textview;
	public MyAdapter adapter;
	ImageView img;
	/**
	 * Volatile because downloadarray spins on it while the downloadjpg or downloadmov thread
	 * clears it.
	 */
	private volatile boolean isdownloading = false;
	/**
	 * downloadnail returns at its next check when this is true, and resets it to false first.
	 */
	private boolean stopdownloadnail = false;
	/**
	 * Set in onDestroy; it ends the downloadservice polling loop and stops list refresh messages
	 * from being sent.
	 */
	public boolean isreturn = false;
	/**
	 * True while a downloadservice polling thread should run; checked before starting another one.
	 */
	public boolean isdln=false;
	public int screenwidth;
	public int screenheight;
	/**
	 * totolsize is taken from size_list, so it is in thousands; currentsize counts 1,000,000-byte
	 * steps read by downloadmov.
	 */
	public long totolsize;
	public long currentsize;
	public URL url = null;
	public Thread downloadnailthread;
	public downloadjpg dljpg = null;
	public downloadmov dlmov = null;
	public String PATH_JPG = "/CARDV/PHOTO/";
	public String PATH_MOV = "/CARDV/MOVIE/";
	/**
	 * Local folders for thumbnails, photos and movies, all under external storage.
	 */
	String myjpgnailPath = Environment.getExternalStorageDirectory()
			+ "/CARDV/NAIL/";
	String myjpgPath = Environment.getExternalStorageDirectory() + PATH_JPG;
	String mymovPath = Environment.getExternalStorageDirectory() + PATH_MOV;
	// URL:videos
	public static final String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	public static final String PLAYBACK_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=2";
	public static final String WIFIAPP_CMD_FILELIST = "http://192.168.1.254/?custom=1&cmd=3015";
	public static final String START_MOVIE_PREVIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=1";
	public static final String MOVIE_RECORED_RATE14 = "http://192.168.1.254/?custom=1&cmd=2013&str=1450";
	public static final String STOP_RECORD = "http://192.168.1.254/?custom=1&cmd=2001&par=0";
	/**
	 * Download and thumbnail URLs are this base plus the device path, with backslashes turned to
	 * slashes and "A:" removed.
	 */
	public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254"; // 下载
	public static String WIFIAPP_GETNAIL = "?custom=1&cmd=4001"; // 缩略图url+路径+WIFIAPP_GETNAIL
	// 删除
	public static String DELETE_CMD = "http://192.168.1.254/?custom=1&cmd=4003&str=";
	public static String DELETE_PHOTOPATH = "A:/CARDV/PHOTO/";
	public static String DELETE_MOVIEPATH = "A:/CARDV/MOVIE/";

	/**
	 * Reads the screen size, decodes the two placeholder icons, binds the views and starts
	 * load_thread, so all network work stays off the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlvideoacy);
		 WindowManager wm = this.getWindowManager();
         // screenwidth is the full-length progress bar width used by every progress calculation.
         screenwidth = wm.getDefaultDisplay().getWidth();
         screenheight = wm.getDefaultDisplay().getHeight();
		bitmap_movie = BitmapFactory.decodeResource(getResources(),
				R.drawable.item_video);
		bitmap_photo = BitmapFactory.decodeResource(getResources(),
				R.drawable.item_photo);
		backBt = (Button) findViewById(R.id.dlvideo_back);
		backBt.setOnClickListener(new buttonListener());
		textview = (TextView) findViewById(R.id.dlvideo_tv);
		lv = (ListView) findViewById(R.id.dlvideo_listview);
		try{
			new load_thread().start();
		}catch(Exception e){
		}
		
	}

	/**
	 * Runs the startup request sequence; each request is sent by executeHttpGet and finished when
	 * Httpthread.httpruning drops.
	 */
	public class load_thread extends Thread {
		/**
		 * Counts 100 ms sleeps while waiting for the stop request.
		 */
		private int time = 0;

		@Override
		public void run() {
			try {
				Downloadservice.videostart = false;
				executeHttpGet(STOP_RECORD);
				// After more than 40 sleeps (about 4 seconds) it sends message 0, which shows a
				// timeout and finishes the activity; the loop breaks and the sequence continues
				// anyway.
				while (Httpthread.httpruning) {
					try {
						Thread.sleep(100);
						time++;
						if (time > 40) {
							time = 0;
							handler.sendEmptyMessage(0);
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				// Cleared first, so a null myxmlLists after the list request means no reply was
				// parsed.
				XMLPull.function = null;
				XMLPull.myxmlLists = null;
				executeHttpGet(WIFIAPP_CMD_FILELIST);
				// Spins with no sleep and no time limit until the request thread clears the flag.
				while (Httpthread.httpruning) {
				}
				// No list sends message 1, which shows no_res and finishes the activity.
				if (XMLPull.myxmlLists == null) {
					handler.sendEmptyMessage(1);
					return;
				} else {
					get_listdata();
				}
				// The adapter keeps these same list objects, so later set and remove calls show up
				// on notifyDataSetChanged.
				adapter = new MyAdapter(bitmap_list, name_list, time_list,
						downloaditem_status, width_list);
				// Message 1 shows the list and installs the click listeners on the UI thread;
				// adapter is assigned just above, before this message is sent.
				listview_refresh.sendEmptyMessage(1);
				// 开启获取缩略图线程
				downloadnailthread = new downloadnail();
				downloadnailthread.start();
				isreturn = false;
				// Sent only after the list is built and the thumbnail thread has started.
				executeHttpGet(MOVIE_RECORED_RATE14);
				while (Httpthread.httpruning) {

				}
				XMLPull.function = null;

			} catch (Exception e) {
				handler.sendEmptyMessage(0);
			}

			// A nonzero itemnum in the downloaditem preferences means queued downloads exist. If
			// the service's thread is running, polling starts at once; otherwise message 2 asks
			// the user whether to continue.
			if (getSharedPreferences("downloaditem", Context.MODE_PRIVATE).getInt("itemnum", 0) != 0) {
				if (Downloadservice.downloadthreadrunning == true) {
					isdln = true;
					new Thread(new downloadservice()).start();
				} else {
					handler.sendEmptyMessage(2);
				}
			}
			super.run();
		}

	}

	// 获取列表缩略图
	public class downloadnail extends Thread {
		/**
		 * str and url are reused for each row.
		 */
		String str;
		String url;
		Bitmap tempbitmap;

		/**
		 * Walks the rows in order, fetching each thumbnail from the device and scaling it to
		 * 150x120 with zoomImage. The bound is re-read each pass because a delete can shrink the
		 * lists. When the loop ends it sends refresh message 0.
		 */
		public void run() {
			for (int i = 0; i < name_list.size(); i++) {
				if (stopdownloadnail == true) {
					stopdownloadnail = false;
					return;
				}
				// The thumbnail goes to this file's row, wherever a delete has moved it meanwhile.
				String path = cardv_fullpath.get(i);
				if (image_list.get(i) == 1) {
					// For example "A:\CARDV\MOVIE\F.MOV" becomes "/CARDV/MOVIE/F.MOV", and the URL
					// is WIFIAPP_DOWNLOAD + that path + WIFIAPP_GETNAIL.
					str = cardv_fullpath.get(i).replaceAll("\\\\", "/");
					str = str.replaceAll("A:", "");
					url = WIFIAPP_DOWNLOAD + str + WIFIAPP_GETNAIL;
					try {
						// If the stream cannot be decoded, decodeStream gives null and zoomImage
						// uses its fallback image; if opening throws, the row keeps its
						// placeholder.
						InputStream is = new java.net.URL(url).openStream();
						tempbitmap = BitmapFactory.decodeStream(is);
						bitmap_list.set(cardv_fullpath.indexOf(path), zoomImage(tempbitmap, 150, 120));
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					str = cardv_fullpath.get(i).replaceAll("\\\\", "/");
					str = str.replaceAll("A:", "");
					url = WIFIAPP_DOWNLOAD + str + WIFIAPP_GETNAIL;
					try {
						if (stopdownloadnail == true) {
							stopdownloadnail = false;
							return;
						}
						InputStream is = new java.net.URL(url).openStream();
						tempbitmap = BitmapFactory.decodeStream(is);
						bitmap_list.set(cardv_fullpath.indexOf(path), zoomImage(tempbitmap, 150, 120));
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		
			listview_refresh.sendEmptyMessage(0);
		}
	}

	// 缩小图片大小
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// Scales to exactly newWidth x newHeight, ignoring aspect ratio. A 300x240 source with
		// 150,120 gets factors 0.5 and 0.5. A null source makes getWidth throw, and the too_beauty
		// resource is scaled instead.
		Bitmap bitmap;
		float width = 1, height = 1;
		boolean exceiption_yes = false;
		try {
			width = bgimage.getWidth();
			height = bgimage.getHeight();
		} catch (Exception e) {
			exceiption_yes = true;
		}

		if (exceiption_yes == true) {
			Bitmap temp_bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.too_beauty);
			width = temp_bitmap.getWidth();
			height = temp_bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, (int) width,
					(int) height, matrix, true);
		} else {
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
					(int) height, matrix, true);
		}
		return bitmap;
	}

	/** After the row at deleted is removed, the rows behind it move up one place. */
	static void moveUpAfter(ArrayList<Integer> positions, int deleted) {
		// Example: positions [2, 5, 7] with deleted 5 become [2, 5, 6]; only larger values move,
		// and an equal entry is left as it is.
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i) > deleted)
				positions.set(i, positions.get(i) - 1);
		}
	}

	// 获取列表数据
	public void get_listdata() {
		// find() matches "MOV" anywhere in the name, case-sensitive; other entries get no row.
		Pattern pmov = Pattern.compile("MOV");
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.00");
		for (int i = 0; i < XMLPull.myxmlLists.size(); i++) {
			log.log_int(222222);
			// 获取视频名字
			String namestr = XMLPull.myxmlLists.get(i).getNameString();
			Matcher m = pmov.matcher(namestr);
			if (m.find()) {
				// 获取视频大小
				double a = (double) XMLPull.myxmlLists.get(i).getSize()
						/ 1000 / 1000;
				size_list.add(XMLPull.myxmlLists.get(i).getSize() / 1000);
				String s = df.format(a);
				name_list.add(XMLPull.myxmlLists.get(i).getNameString());
				time_list.add(XMLPull.myxmlLists.get(i).getTimeString() + "  "
						+ s + "Mb");
				cardv_fullpath.add(XMLPull.myxmlLists.get(i).getFpathString());
				image_list.add(1);
				width_list.add(0);
				bitmap_list.add(bitmap_movie);
				downloaditem_status.add(this.getString(R.string.download_pre)
						+ " ");
			}
		}
		// 检测本地文件中有没有这个item
		this.get_nativedata(Environment.getExternalStorageDirectory()
				+ "/CARDV/MOVIE");
		log.log_int("name_list_size", name_list.size());
		log.log_int("bitmap_list", bitmap_list.size());
		// Cleared so the next request starts from null again.
		XMLPull.myxmlLists = null;
	}

	/**
	 * If the folder cannot be listed, statuses and itemstatus_list stay as they were. Otherwise
	 * every row is reset to download_pre, itemstatus_list is rebuilt, and each local file whose
	 * name equals a row name marks that row downloaded. With duplicate names, indexOf marks only
	 * the first row.
	 */
	public void get_nativedata(String Path) {

		File[] files = new File(Path).listFiles();
		if (files != null) {
			for (int i = 0; i < this.downloaditem_status.size(); i++) {
				this.downloaditem_status.set(i, this
						.getString(R.string.download_pre) + " ");
			}
			itemstatus_list.clear();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				String name = f.getName();
				if (name_list.contains(name) == true) {
					itemstatus_list.add(name_list.indexOf(name));
					this.downloaditem_status.set(
							name_list.indexOf(name),
							this.getString(R.string.download_ed) + " ");
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named after the row plus ".JPG" in the thumbnail
	 * folder, only when that file does not yet exist.
	 */
	public void save_itmap(String bitName, Bitmap mBitmap, int posi)
			throws IOException {
		File tmp = new File(myjpgnailPath);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File f = fileInFolder(myjpgnailPath, name_list.get(posi) + ".JPG");
		if (f.exists() == false) {
			f.createNewFile();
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
	}

	/**
	 * Resolves both paths canonically and throws IOException when the name resolves to the folder
	 * itself or anywhere outside it, such as "../x".
	 */
	private File fileInFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File f = new File(base, name).getCanonicalFile();
		if (!f.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}

	// 保存下载的JPG
	public void saveMyBitmap(String bitName, Bitmap mBitmap, int posi)
			throws IOException {
		// Unlike save_itmap, this recreates and overwrites the file every time, re-encoding the
		// bitmap as a quality-100 JPEG.
		File tmp = new File(myjpgPath);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File f = fileInFolder(myjpgPath, name_list.get(posi));
		f.createNewFile();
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

	// 使用handle改变界面或或提示
	Handler handler = new Handler() {
		// what 0 (timeout) and 1 (no files) show a toast and finish the activity; 2 asks whether
		// queued downloads should continue.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 链接超时
				Toast.makeText(getApplicationContext(),
						getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_res), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				// 询问是否继续下载
				AlertDialog alertdialog = new AlertDialog.Builder(
						DlvideoActivity.this)
						.setTitle(getString(R.string.tip_title))
						.setMessage(getString(R.string.tip_continuedownload))
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent intent = new Intent();
											// "oncreate" 1 asks the service to continue; the No
											// button sends 0.
											intent.putExtra("oncreate", 1);
											intent.setClass(DlvideoActivity.this,
													Downloadservice.class);
											startService(intent);
											// The UI thread sleeps one second between starting the
											// service and binding to it.
											Thread.sleep(1000);
											Intent i = new Intent();
											i.setClass(DlvideoActivity.this,
													Downloadservice.class);
											boolean a = bindService(i,
													mServiceConnection,
													Context.BIND_AUTO_CREATE);
											if (a == true) {
												isdln=true;
												new Thread(new downloadservice())
														.start();
											}
										}

										catch (Exception e) {
										}
									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.putExtra("oncreate", 0);
										intent.setClass(DlvideoActivity.this,
												Downloadservice.class);
										startService(intent);
									}
								}).create();
				alertdialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Must run on the UI thread. Message 1 attaches the adapter once; message 0 redraws after any
	 * list change.
	 */
	Handler listview_refresh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				textview.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new myitemclick());
				lv.setOnItemLongClickListener(new onitemlongclicklistener());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rows already downloaded only get a toast. Otherwise the service gets the device URL, file
	 * name, row position and size_list value, and polling starts if it is not already running.
	 */
	public class myitemclick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (itemstatus_list.contains(position) == true) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.download_ed_info),
						Toast.LENGTH_SHORT).show();
			} else {
				String str = cardv_fullpath.get(position)
						.replaceAll("\\\\", "/");
				str = str.replaceAll("A:", "");
				// 开启事务管理器 开始下载
				Intent mintent = new Intent(DlvideoActivity.this,
						Downloadservice.class);
				mintent.putExtra("fileaddr", WIFIAPP_DOWNLOAD + str);
				mintent.putExtra("filename", name_list.get(position));
				mintent.putExtra("position", position);
				mintent.putExtra("totalsize", size_list.get(position));
				startService(mintent);
				// isdln guards against starting a second polling thread. It is set first, as the
				// thread polls only while it is set.
				if (isdln == false) {
					isdln = true;
					new Thread(new downloadservice()).start();
				}
			}
		}
	}

	/**
	 * Every 500 ms it copies Downloadservice state into the row lists until isdln is false or
	 * isreturn is true. Until myservice is set by the connection callback, each pass tries to bind
	 * again.
	 */
	public class downloadservice implements Runnable {
		public void run() {
			while (isdln == true && isreturn == false) {
				try {
					Thread.sleep(500);
					if (myservice == null) {
						log.log_str("绑定失败了");
						Intent i = new Intent();
						i.setClass(DlvideoActivity.this, Downloadservice.class);
						bindService(i, mServiceConnection,
								Context.BIND_AUTO_CREATE);
					} else {
						log.log_str("获取数据");
						if (Downloadservice.downloadthreadrunning == true) {
							try {
								// The head of downloadposition_list is the active download. At 40
								// percent on a 1080-pixel screen, its bar becomes 432 pixels wide.
								int po = myservice.downloadposition_list.get(0);
								width_list.set(po, screenwidth
										* myservice.downloadpercent / 100);
								downloaditem_status.set(
										po,
										Integer.toString(myservice.downloadpercent)
												+ "%  ");
								// Every other queued position shows download_wait.
								for (int i = 1; i < myservice.fileaddr_list
										.size(); i++) {
									downloaditem_status
											.set(myservice.downloadposition_list
													.get(i),
													getString(R.string.download_wait));
								}
								// Three cancel slots; a used slot resets its row to download_pre
								// and is set back to -1 so it is handled once.
								for (int i = 0; i < 3; i++) {
									if (myservice.canceldownloadposition[i] != -1) {
										downloaditem_status
												.set(myservice.canceldownloadposition[i],
														getString(R.string.download_pre));
										myservice.canceldownloadposition[i] = -1;
									}
								}
								if (myservice.downloadcompleted != -1) {
									downloaditem_status
											.set(myservice.downloadcompleted,
													getString(R.string.download_ed));
									itemstatus_list
											.add(myservice.downloadcompleted);
								}
								if (isreturn == false) {
									listview_refresh.sendEmptyMessage(0);
								}
							} catch (Exception e) {
							}
						} else {
							try {
								downloaditem_status
										.set(myservice.downloadcompleted,
												getString(R.string.download_ed));
								itemstatus_list
										.add(myservice.downloadcompleted);
								if (isreturn == false) {
									listview_refresh.sendEmptyMessage(0);
								}
							} catch (Exception e) {
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Stores the service instance from the binder; a disconnect leaves myservice as it is.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			myservice = ((Downloadservice.MyBinder) service).getService();
		}
	};
	private Downloadservice myservice;

	// 下载响应的文件列表
	public class downloadarray extends Thread {
		/**
		 * Takes queued positions one at a time from the head, starts a download thread, spins
		 * until it clears isdownloading, then marks the row done with a full-width bar and removes
		 * the head.
		 */
		int position;
		String str;

		@Override
		public void run() {
			try {
				while (position_list.isEmpty() != true) {
					position = position_list.get(0);
					if (image_list.get(position) == 1) {
						str = cardv_fullpath.get(position).replaceAll("\\\\", "/");
						str = str.replaceAll("A:", "");
						dlmov = new downloadmov(WIFIAPP_DOWNLOAD + str, position);
						log.log_str(str, "wxw");
						// Set before start(), so the wait below cannot pass before the download
						// thread has run.
						isdownloading = true;
						dlmov.start();
					} else {
						// Photo URLs use PATH_JPG plus the row name instead of the device path.
						dljpg = new downloadjpg(WIFIAPP_DOWNLOAD + PATH_JPG
								+ name_list.get(position), position);
						isdownloading = true;
						dljpg.start();
					}

					downloaditem_status.set(
							position,
							getString(R.string.download_ing)
									+ " ");
					if (isreturn == false) {
						listview_refresh.sendEmptyMessage(0);
					}
					while (isdownloading == true) {

					}
					itemstatus_list.add(position);
					isdownloading = false;
					downloaditem_status.set(position,
							getString(R.string.download_ed)
									+ " ");
					width_list.set(position, screenwidth);
					if (isreturn == false) {
						listview_refresh.sendEmptyMessage(0);
					}
					position_list.remove(0);
				}
				isdln=false;
			} catch (Exception e) {

			}

		}

	}

	// 下载jpg(拍照)
	public class downloadjpg extends Thread {

		/**
		 * Fetches one image, decodes it and saves it through saveMyBitmap under the row's name.
		 */
		String url;
		int po;

		public downloadjpg(String myurl, int posi) {
			url = myurl;
			po = posi;
		}

		public void run() {
			try {
				InputStream is = new java.net.URL(url).openStream();
				Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
				saveMyBitmap("myBitmap", tmpBitmap, po);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the try, so downloadarray's wait ends even when the download fails.
			isdownloading = false;
		}
	}

	// 下载MOV
	public class downloadmov extends Thread {

		/**
		 * Streams one movie into the local movie folder, updating the row's bar and percent once
		 * per 1,000,000 bytes.
		 */
		String url;
		int po;
		public int read_kb;

		public downloadmov(String myurl, int posi) {
			url = myurl;
			po = posi;

		}

		public void run() {
			try {
				totolsize = size_list.get(po);
				currentsize = 0;
				read_kb = 0;
				InputStream is = new java.net.URL(url).openStream();
				InputStreamReader isr = new InputStreamReader(is);
				File tmp = new File(mymovPath);
				if (!tmp.exists()) {
					tmp.mkdirs();
				}
				File f = fileInFolder(mymovPath, name_list.get(po));
				// An existing file is deleted and recreated, so every download starts from zero
				// bytes.
				if (f.exists() == true) {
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

				byte[] buffer = new byte[1000];
				while (true) {
					int len = is.read(buffer, 0, buffer.length);
					if (len == -1) {

						break;
					}
					read_kb += len;
					// With 1000-byte reads, after 1001 reads read_kb is 1,001,000, so 1000 carries
					// over and currentsize becomes 1.
					if (read_kb > 1000 * 1000) {
						read_kb -= 1000 * 1000;
						currentsize++;
						// totolsize is in kilobytes (size/1000), so currentsize*100000/totolsize
						// is a percent. E.g. 50 MB of a 100,000 KB file gives 50, and width
						// becomes screenwidth*50/100. currentsize is a long, so the product does
						// not overflow int.
						width_list
								.set(po,
										(int) (screenwidth
												* (currentsize * 100000 / totolsize) / 100));
						downloaditem_status.set(po, Long.toString(currentsize
								* 100000 / totolsize)
								+ "%  ");
						if (isreturn == false) {
							listview_refresh.sendEmptyMessage(0);
						}
					}
					fOut.write(buffer, 0, len);
					fOut.flush();
				}
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared whether the copy finished or threw, so downloadarray moves on in both cases.
			isdownloading = false;
		}
	}

	/**
	 * Sets Httpthread.httpruning on the caller's thread before the request thread starts, so a
	 * wait loop right after this call does not read the previous request's value. A malformed URL
	 * leaves the previous url in place.
	 */
	public void executeHttpGet(String murl) {
		try {
			url = new URL(murl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Httpthread.httpruning = true;
		Httpthread myhttp = new Httpthread(url);
		myhttp.start();
	}

	@Override
	protected void onDestroy() {
		try {
			isreturn = true;
			downloadnailthread.interrupt();
			Intent intent = new Intent(this, Downloadservice.class);
			unbindService(mServiceConnection);
		this.finish();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public class buttonListener implements View.OnClickListener {
		public void onClick(View v) {

			finish();
		}
	}

	/**
	 * Holds references to the activity's row lists, not copies.
	 */
	public class MyAdapter extends BaseAdapter {
		ArrayList<Bitmap> mbitmap;
		ArrayList<String> name;
		ArrayList<String> time;
		ArrayList<String> download_status;
		ArrayList<Integer> width_list;

		public MyAdapter(ArrayList<Bitmap> bitmapList,
				ArrayList<String> nameList, ArrayList<String> timeList,
				ArrayList<String> statusList, ArrayList<Integer> widthList) {

			mbitmap = bitmapList;
			name = nameList;
			time = timeList;
			download_status = statusList;
			this.width_list = widthList;
		}

		public int getCount() {
			return name.size();
		}

		public Object getItem(int position) {
			return name.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row view on each call. The progress background is width_list pixels wide
		 * and 140 pixels high, and the tag icon follows image_list.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.copyofdownload_item, null);
			TextView title = (TextView) itemView.findViewById(R.id.name);
			title.setText(name.get(position));

			LinearLayout linearlayout_background = (LinearLayout) itemView
					.findViewById(R.id.download_progress);
			FrameLayout.LayoutParams layoutParams_set = new FrameLayout.LayoutParams(
					width_list.get(position), 140);
			linearlayout_background.setLayoutParams(layoutParams_set);

			TextView text = (TextView) itemView.findViewById(R.id.time_size);
			text.setText(time.get(position));

			TextView status = (TextView) itemView
					.findViewById(R.id.downloaditem_downloadstatus);
			status.setText(download_status.get(position));

			ImageView imageview = (ImageView) itemView
					.findViewById(R.id.item_leftimageview);
			imageview.setImageBitmap(mbitmap.get(position));

			Button infologo = (Button) itemView.findViewById(R.id.datainfo_logo);
			if (itemstatus_list.contains(position) == true) {
				itemView.setBackgroundColor(Color.GREEN);
			}

			if (image_list.get(position) == 1) {
				infologo.setBackgroundResource(R.drawable.download_tag_video);
			} else {
				infologo.setBackgroundResource(R.drawable.download_tag_image);
			}
			return itemView;
		}

	}

	/**
	 * Asks for confirmation and then deletes the file on the device. The request is sent from the
	 * dialog callback on the UI thread, which spins until it completes.
	 */
	public class onitemlongclicklistener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(DlvideoActivity.this);
			builder.setTitle(getString(R.string.device_videos));
			builder.setMessage(getString(R.string.delete_device));

			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							executeHttpGet(DELETE_CMD
									+ cardv_fullpath.get(position));
							while (Httpthread.httpruning == true) {

							}
							// Status 0 from the device's reply means the delete succeeded. Only
							// then are the rows removed; no reply counts as a failure.
							if (XMLPull.function != null && XMLPull.function.getStatus() == 0) {
								name_list.remove(position);
								bitmap_list.remove(position);
								time_list.remove(position);
								cardv_fullpath.remove(position);
								image_list.remove(position);
								size_list.remove(position);
								// indexOf returns an int, so remove takes an index here, not a
								// value. Entries for later rows are not shifted; get_nativedata
								// rebuilds the list below.
								if (itemstatus_list.contains(position) == true) {
									itemstatus_list
											.remove(itemstatus_list
													.indexOf(position));
								}
								downloaditem_status.remove(position);
								width_list.remove(position);
								// The rows after it move up one place, and so do their queued
								// downloads and the last one done.
								if (myservice != null) {
									moveUpAfter(myservice.downloadposition_list, position);
									if (myservice.downloadcompleted == position)
										myservice.downloadcompleted = -1;
									else if (myservice.downloadcompleted > position)
										myservice.downloadcompleted--;
									myservice.refreshqueue();
								}
								// 检测本地文件中有没有这个item
								get_nativedata(Environment
										.getExternalStorageDirectory()
										+ "/CARDV/MOVIE");
								listview_refresh.sendEmptyMessage(0);
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.delfailed),
										Toast.LENGTH_SHORT).show();
							}
							// Cleared so the next request's reply is not confused with this one.
							XMLPull.function = null;
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();

			// Returning true consumes the long click, so no item click follows it.
			return true;
		}
	}
}
