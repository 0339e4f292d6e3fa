/*
 * Lists the movie files on a camera device reached over HTTP, lets the user download them one at a
 * time into local storage, and lets the user delete them on the device. A background thread first
 * sends the capture-mode and file-list commands, then turns the XMLPull result into parallel
 * per-row lists that the adapter shows. A second thread then replaces each row's placeholder icon
 * with a thumbnail. Taps build a queue that one downloadarray thread works through, starting one
 * worker per item. Threads coordinate through shared flags: isdownloading, isinterrupt, isreturn
 * and isdln, plus Httpthread.httpruning, which callers spin on after executeHttpGet.
 */
package com.example.rtstvlc;

import XML.XMLPull;
import XML.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

public class CopyOfDlvideoActivity extends Activity {

	/**
	 * name_list through width_list are parallel: index i in each describes list row i.
	 * get_listdata appends to all of them together, and a delete removes the same index from all
	 * of them.
	 */
	public ArrayList<String> name_list = new ArrayList<String>();
	public ArrayList<String> time_list = new ArrayList<String>();
	public ArrayList<String> cardv_fullpath = new ArrayList<String>();
	/**
	 * Status text shown at the right of each row: not downloaded, waiting, downloading, a
	 * percentage, or downloaded.
	 */
	public ArrayList<String> downloaditem_status = new ArrayList<String>();
	/**
	 * A value of 1 marks a movie row. The download and thumbnail threads choose their URL and
	 * worker from it.
	 */
	public ArrayList<Integer> image_list = new ArrayList<Integer>();
	/**
	 * File size in thousands of bytes (getSize()/1000). downloadmov uses it as the total when it
	 * computes progress.
	 */
	public ArrayList<Integer> size_list = new ArrayList<Integer>();
	ArrayList<Bitmap> bitmap_list = new ArrayList<Bitmap>();
	/**
	 * Pixel width of each row's progress background: 0 means no progress and screenwidth means
	 * complete.
	 */
	public ArrayList<Integer> width_list = new ArrayList<Integer>();
	/**
	 * Download queue of row indices. The head is the item being downloaded and is removed only
	 * after its worker ends.
	 */
	public ArrayList<Integer> position_list = new ArrayList<Integer>();
	/**
	 * Row indices already present locally or finished downloading. The adapter paints these rows
	 * green, and tapping one only shows a toast.
	 */
	public ArrayList<Integer> itemstatus_list = new ArrayList<Integer>();
	
	 /**
	  * saveMyBitmap appends the local path of every photo it writes.
	  */
	 public static  ArrayList<String> picturepath_list = new ArrayList<String>();
	 public static ArrayList<String> moviepath_list = new ArrayList<String>();
	 
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	public static final String PLAYBACK_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=2";
	public static final String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
	public static final String WIFIAPP_CMD_FILELIST = "http://192.168.1.254/?custom=1&cmd=3015";
	public static final String START_MOVIE_PREVIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=1";
	/**
	 * downloadarray sets this flag before starting a worker and busy-waits until the worker clears
	 * it, so only one transfer runs at a time.
	 */
	private static volatile boolean isdownloading = false;
	/**
	 * downloadnail checks this flag before each thumbnail; when it is true, the thread resets it
	 * to false and stops.
	 */
	private static boolean stopdownloadnail = false;
	public Button backBt;
	public TextView textview;
	public ListView lv;
	public int screenwidth;
	public int screenheight;
	/**
	 * A device path with "A:" removed and backslashes turned into slashes is appended to this
	 * prefix. WIFIAPP_GETNAIL is then added to request a thumbnail instead of the file.
	 */
	public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254";
	public static String WIFIAPP_GETNAIL = "?custom=1&cmd=4001";
	/**
	 * The device's full file path is appended unchanged to form the delete request.
	 */
	public static String DELETE_CMD = "http://192.168.1.254/?custom=1&cmd=4003&str=";
	public static String DELETE_PHOTOPATH = "A:/CARDV/PHOTO/";
	public static String DELETE_MOVIEPATH = "A:/CARDV/MOVIE/";
	public MyAdapter adapter;
	public  long totolsize;
	public  long currentsize;
	public String myname;
	public Thread downloadnailthread  ;
	/**
	 * Set in onDestroy. It ends the downloadarray loop and makes a running movie download delete
	 * its partial file.
	 */
	private boolean isreturn = false;
	/**
	 * Set when the active item is tapped, when the screen is left, or when a movie download fails.
	 * downloadarray then resets it instead of marking the item downloaded.
	 */
	private boolean isinterrupt = false;
	/**
	 * True while a downloadarray thread is working through position_list, so a tap adds to the
	 * queue instead of starting another thread.
	 */
	private boolean isdln = false;
	private URL url = null; 
	public downloadjpg dljpg = null;
	public downloadmov dlmov = null;
	public String PATH_JPG = "/CARDV/PHOTO/";
	public String PATH_MOV = "/CARDV/MOVIE/";
	/**
	 * Local folders under external storage for thumbnails, photos and movies. Each ends with "/"
	 * because fileInFolder joins folder and name by plain concatenation.
	 */
	String myjpgnailPath = Environment.getExternalStorageDirectory()+"/CARDV/NAIL/";
	String myjpgPath = Environment.getExternalStorageDirectory()+PATH_JPG;
	String mymovPath = Environment.getExternalStorageDirectory()+PATH_MOV;
	Bitmap bitmap_movie;
	Bitmap bitmap_photo;
	

	/**
	 * Stores the screen width, which is the full length of a progress bar, and decodes the two
	 * placeholder icons used as row images until thumbnails arrive. It then starts load_thread;
	 * the list stays hidden until listview_refresh gets message 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlvideoacy);
		WindowManager wm = this.getWindowManager();  
		screenwidth = wm.getDefaultDisplay().getWidth();
		screenheight = wm.getDefaultDisplay().getHeight(); 
		bitmap_movie = BitmapFactory.decodeResource(getResources(),R.drawable.item_video);
		bitmap_photo = BitmapFactory.decodeResource(getResources(),R.drawable.item_photo);
		backBt = (Button) findViewById(R.id.dlvideo_back);
		backBt.setOnClickListener(new buttonListener());
		textview = (TextView) findViewById(R.id.dlvideo_tv);
		lv = (ListView) findViewById(R.id.dlvideo_listview);
		try {
			(new load_thread()).start();
		} catch (Exception e) {
		}
		

	}
	
	ImageView img;
	/**
	 * Scales a bitmap to exactly newWidth by newHeight using separate x and y factors. For
	 * example, 300x240 scaled to 150x120 gives factors 0.5 and 0.5. If bgimage cannot report its
	 * size, for instance when decoding returned null, the too_beauty drawable is scaled instead.
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) { 
	     boolean exceiption_yes = false;
		// 获取这个图片的宽和高 
		float width =1,height=1; 
		try {
		    width = bgimage.getWidth();
			height = bgimage.getHeight();
		} catch (Exception e) {
			exceiption_yes = true;
		}
		//缩放图?
		Bitmap bitmap;
		if(exceiption_yes){
			
			Bitmap temp_bitmap = BitmapFactory.decodeResource(CopyOfDlvideoActivity.this.getResources(), R.drawable.too_beauty);
			width = temp_bitmap.getWidth();
		    height = temp_bitmap.getHeight();
		    Matrix matrix = new Matrix(); 
		    // 计算宽高缩放?
		    float scaleWidth = ((float) newWidth) / width; 
		    float scaleHeight = ((float) newHeight) / height; 
		    // 缩放图片?
		    matrix.postScale(scaleWidth, scaleHeight); 
		    // 得到新的图? 
			bitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, (int) width,(int) height, matrix, true); 
		}else{
		    Matrix matrix = new Matrix(); 
	    // 计算宽高缩放?
	    float scaleWidth = ((float) newWidth) / width; 
	    float scaleHeight = ((float) newHeight) / height; 
	    // 缩放图片?
	    matrix.postScale(scaleWidth, scaleHeight); 
	    // 得到新的图? 
		bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, 
				(int) height, matrix, true);
		} return bitmap; 
	} 
	 /**
	  * Joins folder and name, then requires the canonical result to lie inside the canonical
	  * folder. A name such as "../x" resolves outside the folder and raises IOException before any
	  * file is created.
	  */
	 private File fileInFolder(String folder, String name) throws IOException {
		 File base = new File(folder).getCanonicalFile();
		 File f = new File(folder + name);
		 if (!f.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
			 throw new IOException("File name outside folder: " + name);
		 }
		 return f;
	 }
	 /**
	  * Writes the bitmap as a quality-100 JPEG into the photo folder, under the row's name taken
	  * from name_list. The path is recorded in picturepath_list before the file is written.
	  */
	 public void saveMyBitmap(String bitName,Bitmap mBitmap,int posi) throws IOException {
		 File tmp = new File(myjpgPath);
		 if (!tmp.exists()) {
			 tmp.mkdirs();
		 }
		 File f = fileInFolder(myjpgPath, name_list.get(posi));
		picturepath_list.add(myjpgPath+name_list.get(posi));
		        // If the file already exists, createNewFile leaves it in place, and the
		        // FileOutputStream below truncates it, so an older copy is overwritten.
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
	 /**
	  * Caches a thumbnail in the nail folder as the row name plus ".JPG". An existing file is left
	  * untouched, so each name is written once.
	  */
	 public void save_itmap(String bitName,Bitmap mBitmap,int posi) throws IOException {
		 File tmp = new File(myjpgnailPath);
		 if (!tmp.exists()) {
			 tmp.mkdirs();
		 }
		 File f = fileInFolder(myjpgnailPath, name_list.get(posi)+".JPG");
		 if(!f.exists()){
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
	 * isreturn is set first so that downloadarray and a running downloadmov see it and stop. If
	 * the thumbnail thread was never created, the resulting exception is swallowed and
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			isreturn = true;
			downloadnailthread.interrupt();
			this.finish();
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs the start-up requests in order. Each executeHttpGet is followed by a spin until
	 * Httpthread clears httpruning, so the file-list request starts only after capture mode is
	 * set.
	 */
	public class load_thread extends Thread{		
		private int time = 0;
		@Override
		public void run() {
			executeHttpGet(CAPTURE_MODE);
			while(Httpthread.httpruning){
			}
			// XMLPull results are cleared before the list request, so a null list afterwards means
			// nothing was parsed. In that case the no_res toast shows and the activity closes.
			XMLPull.function = null;
			XMLPull.myxmlLists = null;
			executeHttpGet(WIFIAPP_CMD_FILELIST);
			while (Httpthread.httpruning) {

			}
			if (XMLPull.myxmlLists == null) {
				 handler.sendEmptyMessage(1);
			}else{			
			get_listdata();
			adapter = new MyAdapter(bitmap_list,name_list, time_list,downloaditem_status, width_list);
			// The adapter is built here, but it is attached through the handler because views may
			// only be touched on the main thread. Thumbnails start only after that message is
			// posted.
			listview_refresh.sendEmptyMessage(1);	
			downloadnailthread = new downloadnail();
			downloadnailthread.start();
			super.run();
			}
					
		}
	}
	
	/**
	 * Worker threads post here to change views. Message 0 redraws rows after the shared lists
	 * change; message 1 replaces the waiting text with the list and attaches the adapter and both
	 * listeners.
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
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Keeps only entries whose name contains "MOV" anywhere, because find() matches a substring.
	 * For getSize() 12345678 it stores 12345 in size_list and shows "12.35Mb" after the time. It
	 * then marks rows already stored locally and clears the parsed list.
	 */
	public  void get_listdata() {
		Pattern pmov = Pattern.compile("MOV");
		DecimalFormat df = new DecimalFormat();  
		df.applyPattern("0.00");  
		String namestr;
		for (int i = 0; i < XMLPull.myxmlLists.size(); i++) {
			log.log_int(222222);
			namestr = XMLPull.myxmlLists.get(i).getNameString();
			Matcher m = pmov.matcher(namestr);
			
	     if(m.find()){
	    	 double a = XMLPull.myxmlLists.get(i).getSize() / 1000.0 / 1000.0;
	    	 size_list.add(XMLPull.myxmlLists.get(i).getSize()/1000);
	    	 String s = df.format(a);
		name_list.add(XMLPull.myxmlLists.get(i).getNameString());
		time_list.add(XMLPull.myxmlLists.get(i).getTimeString() + "  " + s
				+ "Mb");
		cardv_fullpath.add(XMLPull.myxmlLists.get(i).getFpathString());
		// New rows start as movies with no progress, the movie placeholder icon, and the
		// not-downloaded status.
		image_list.add(1);
		width_list.add(0);
		bitmap_list.add(bitmap_movie);
		downloaditem_status.add(getString(R.string.download_pre)+ " ");
}
	}
	get_nativedata(Environment.getExternalStorageDirectory()+"/CARDV/MOVIE");
		log.log_int("name_list_size", name_list.size());
		log.log_int("bitmap_list", bitmap_list.size());	
		XMLPull.myxmlLists = null;
			}
	
	/**
	 * For each local file whose name exactly matches a row, records that row as downloaded and
	 * sets its status. With duplicate names, indexOf picks the first row. A missing folder makes
	 * listFiles return null, and then nothing is marked.
	 */
	public void get_nativedata(String Path) {
		File[] files = new File(Path).listFiles();
		String name;
		File f;
		if(files != null){
			for (int i = 0; i < files.length; i++) {
				f = files[i];
				name = f.getName();
				if(name_list.contains(name)){
					itemstatus_list.add(name_list.indexOf(name));
					downloaditem_status.set(name_list.indexOf(name), getString(R.string.download_ed)+ " ");
					
				}
			}
		}
	}
	
	public void executeHttpGet(String murl) {
		try {
			url = new URL(murl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The flag is set before the thread starts so that a caller spinning on it right after
		// this call cannot see false before the request runs.
		Httpthread.httpruning = true;
		Httpthread myhttp = new Httpthread(url);
		myhttp.start();
	}
	
	/**
	 * Both messages show a toast and close the activity: 0 for timeout and 1 for no resources.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(CopyOfDlvideoActivity.this.getApplicationContext(),
						getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				CopyOfDlvideoActivity.this.finish();
				break;
			case 1:
				Toast.makeText(CopyOfDlvideoActivity.this.getApplicationContext(),
						getString(R.string.no_res), Toast.LENGTH_SHORT).show();
				CopyOfDlvideoActivity.this.finish();
				break;
			}
		};
	};
	
	/**
	 * Takes the queue head, starts the matching worker, and shows it as downloading. It then waits
	 * for the worker and either marks the row done or, after a cancel or failure, resets
	 * isinterrupt. The head is removed only afterwards, so myitemclick can treat
	 * position_list.get(0) as the active item.
	 */
	public class downloadarray extends Thread{
		int position;
		String str;
		public void run() {
			while(!position_list.isEmpty()&&!isreturn){
				position = position_list.get(0);	
				if(image_list.get(position) == 1){
					// replaceAll takes a regex, so "\\\\" matches one backslash. For example,
					// "A:\CARDV\MOVIE\X.MOV" becomes "/CARDV/MOVIE/X.MOV".
					str = cardv_fullpath.get(position).replaceAll("\\\\", "/");
					str = str.replaceAll("A:","");
					dlmov = new downloadmov(WIFIAPP_DOWNLOAD+str+"", position);
					log.log_str(str, "wxw");
					isdownloading = true;
					dlmov.start();
				}else{
					dljpg = new downloadjpg(WIFIAPP_DOWNLOAD+PATH_JPG+name_list.get(position)+"", position);
					isdownloading = true;
					dljpg.start();
				}
				downloaditem_status.set(position, getString(R.string.download_ing)+ " ");
				listview_refresh.sendEmptyMessage(0);
				while(isdownloading){
					
				}
				
				if(isinterrupt){
					isinterrupt = false;
				}else{
				itemstatus_list.add(position);
				 isdownloading = false;
					downloaditem_status.set(position, getString(R.string.download_ed)+ " ");
					width_list.set(position, screenwidth);
					listview_refresh.sendEmptyMessage(0);
				}
					position_list.remove(0);
			}
			// Cleared once the queue is empty or the screen is left, so the next tap starts a new
			// thread.
			isdln = false;
		}
	}
	
	/**
	 * Streams one movie into the local movie folder and replaces any existing file of that name.
	 * Progress is updated once per million bytes. currentsize counts millions of bytes and
	 * totolsize is in thousands, so percent = currentsize*100000/totolsize. For example, 10 of
	 * 50000 gives 20, which shows "20%" and a bar of screenwidth*20/100.
	 */
	public class downloadmov extends Thread {
		String url;
		int po;
		public int read_kb;
		
		
		public downloadmov(String myurl, int posi){
			url = myurl;
			po = posi;
			
		}
		@Override
		public void run() {
			totolsize = size_list.get(po);
			currentsize = 0;
			read_kb =0;
			try {
				InputStream is = new URL(url).openStream();
				new InputStreamReader(is);
				
				File tmp = new File(mymovPath);
				 if (!tmp.exists()) {
					 tmp.mkdirs();
				 }
				File f = fileInFolder(mymovPath, name_list.get(po));
				
				// The file is recreated so the download always starts from an empty file.
				if(f.exists()){
					f.delete();
					f.createNewFile();
				}else{
					f.createNewFile();
				}

				FileOutputStream fOut = null;
				try {
		                fOut = new FileOutputStream(f);
		        } catch (FileNotFoundException e) {
		                e.printStackTrace();
		      }
		    byte[] buffer = new byte[1000];			
			int len;

			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				// A tap on the active row cancels it: the partial file is deleted and the row goes
				// back to not downloaded. isinterrupt stays true so downloadarray skips marking
				// the row.
				if(isinterrupt){
					 fOut.close();
					 is.close();
					 f.delete();
					 width_list.set(po, 0);
					 downloaditem_status.set(po, getString(R.string.download_pre)+ " ");
						listview_refresh.sendEmptyMessage(0);
						isdownloading = false;
					return;
				}
				
				// Leaving the screen also sets isinterrupt, so downloadarray skips marking this
				// item as downloaded, and it is released to end its queue.
				if(isreturn){
					fOut.close();
					is.close();
					f.delete();
					isinterrupt = true;
					isdownloading = false;
					return;
				}
				
				    read_kb = read_kb+len;
				    // Bytes above one million carry over, so no data is lost between progress
				    // updates.
				    if(read_kb>1000*1000){
				    	read_kb = read_kb-1000*1000;
				    	currentsize= currentsize+1;
				    	width_list.set(po, (int)(screenwidth*(currentsize*100000/totolsize)/100));
				    	downloaditem_status.set(po, Long.toString(currentsize*100000/totolsize)+"%"+"  ");
				    	listview_refresh.sendEmptyMessage(0);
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
				// A failed download is not done: its partial file goes and the row shows not
				// downloaded, as after a cancel.
				new File(mymovPath, name_list.get(po)).delete();
				width_list.set(po, 0);
				downloaditem_status.set(po, getString(R.string.download_pre)+ " ");
				listview_refresh.sendEmptyMessage(0);
				isinterrupt = true;
			}
			// Releases the waiting downloadarray after a normal end or a failure.
			isdownloading = false;
		}

	}
	/**
	 * Decodes the whole photo into a bitmap and re-encodes it through saveMyBitmap. Whatever the
	 * outcome, it clears isdownloading at the end so the queue can move on.
	 */
	public class downloadjpg extends Thread {
		String url;
		int po;
		public downloadjpg(String myurl, int posi){
			url = myurl;
			po = posi;
		}
		@Override
		public void run() {
			
			
			try {
				InputStream is = new URL(url).openStream();
				Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
				saveMyBitmap("myBitmap",tmpBitmap,po);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isdownloading = false;
		}

	}
	
	/**
	 * Fetches each row's thumbnail from the device, scales it to 150x120, and replaces the
	 * placeholder. The loop rereads name_list.size() on every pass, so rows deleted meanwhile
	 * shorten it. Only one redraw is posted, at the end, so the thumbnails appear together.
	 */
	public class downloadnail extends Thread{
		Bitmap tempbitmap ;
		String str ;
		String url;
		public void run() {
			 for(int i=0;i<name_list.size();i++){
				 if(stopdownloadnail){
					 stopdownloadnail = false;
						return;
					}
				 // The thumbnail goes to this file's row, wherever a delete has moved it meanwhile.
				 String path = cardv_fullpath.get(i);
				 if(image_list.get(i) == 1){
					str = cardv_fullpath.get(i).replaceAll("\\\\", "/");
					str = str.replaceAll("A:","");
					url = WIFIAPP_DOWNLOAD+str+""+WIFIAPP_GETNAIL;
					 try {
							InputStream is = new URL(url).openStream();
							// If decoding fails and returns null, zoomImage substitutes its
							// fallback drawable, so the row still gets an image.
							tempbitmap = BitmapFactory.decodeStream(is);
							bitmap_list.set(cardv_fullpath.indexOf(path),zoomImage(tempbitmap, 150, 120));
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				 }else{
					 str = cardv_fullpath.get(i).replaceAll("\\\\", "/");
						str = str.replaceAll("A:","");
					 url = WIFIAPP_DOWNLOAD+str+""+WIFIAPP_GETNAIL;
						 try {
							 if(stopdownloadnail){
								 stopdownloadnail = false;
									return;
								}
								InputStream is = new URL(url).openStream();
								tempbitmap = BitmapFactory.decodeStream(is);
								bitmap_list.set(cardv_fullpath.indexOf(path),zoomImage(tempbitmap, 150, 120));
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}					
				 }
			 }
			 listview_refresh.sendEmptyMessage(0);
		}
	}
	
	
	/**
	 * Holds the activity's own list objects, so changes made elsewhere show once
	 * notifyDataSetChanged runs. Every call inflates a new row view.
	 */
	public class MyAdapter extends BaseAdapter {

		ArrayList<Bitmap> mbitmap;
		ArrayList<String> name;
		ArrayList<String> time;
		ArrayList<String> download_status;
		ArrayList<Integer> width;

		public MyAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> names,
				ArrayList<String> times, ArrayList<String> downloadStatuses,
				ArrayList<Integer> widths) {
			mbitmap = bitmaps;
			name = names;
			time = times;
			download_status = downloadStatuses;
			width = widths;
		}

		@Override
		public int getCount() {
			return name.size();
		}

		@Override
		public Object getItem(int position) {
			return name.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) CopyOfDlvideoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(
					R.layout.copyofdownload_item, null);

			TextView title = (TextView) itemView.findViewById(R.id.name);
			title.setText(name.get(position));
			LinearLayout linearlayout_background = (LinearLayout) itemView
					.findViewById(R.id.download_progress);
			// The progress background is as wide as width_list gives for the row, from 0 up to the
			// screen width, and 140 pixels high.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					width.get(position), 140);
			linearlayout_background.setLayoutParams(layoutParams);

			TextView text = (TextView) itemView.findViewById(R.id.time_size);
			text.setText(time.get(position));
			TextView status = (TextView) itemView
					.findViewById(R.id.downloaditem_downloadstatus);
			status.setText(download_status.get(position));

			ImageView imageview = (ImageView) itemView
					.findViewById(R.id.item_leftimageview);
			imageview.setImageBitmap(mbitmap.get(position));
			Button infologo = (Button) itemView.findViewById(R.id.datainfo_logo);
			if (itemstatus_list.contains(position)) {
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
	 * When the row is already downloaded, a tap only shows a toast. While a queue runs, a tap
	 * cancels the active row, removes a waiting row, or queues a new one. With no queue running,
	 * the tap starts a queue for this row.
	 */
	public class myitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemstatus_list.contains(position)) {

				Toast.makeText(
						CopyOfDlvideoActivity.this.getApplicationContext(),
						getString(R.string.download_ed_info),
						Toast.LENGTH_SHORT).show();

			} else if (isdln) {
				if (position_list.contains(position)) {
					if(position_list.get(0) == position){//当下载的项正是要停止 的项；
						isinterrupt =true;
					}else{
					// remove is called with an int index found by indexOf. Calling
					// remove(position) directly would remove by index, not by value.
					position_list.remove(position_list.indexOf(position));
					downloaditem_status.set(position, getString(R.string.download_pre)+ " ");
					}
				} else {
					position_list.add(position);
					downloaditem_status.set(position, getString(R.string.download_wait)+ " ");
					listview_refresh.sendEmptyMessage(0);
				}
			} else {

				position_list.add(position);
				isdln = true;
				new downloadarray().start();
			}

		}
	}
	
	/**
	 * After confirmation, sends the delete command with the device path and spins until it
	 * completes. It then removes the row at the same index from every parallel list and drops its
	 * downloaded mark. Returning true consumes the long press so no click follows.
	 */
	public class onitemlongclicklistener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfDlvideoActivity.this);
			builder.setTitle(getString(R.string.device_videos));
			builder.setMessage(getString(R.string.delete_device));// 提示语
			// 确定按钮
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {             
					
					executeHttpGet(DELETE_CMD+cardv_fullpath.get(position));
					while (Httpthread.httpruning) {

					}
					XMLPull.function = null;			
					name_list.remove(position);
					bitmap_list.remove(position);
					time_list.remove(position);
					cardv_fullpath.remove(position);
					image_list.remove(position);
					size_list.remove(position);
					if(itemstatus_list.contains(position)){
						// indexOf gives the slot that holds this row number, so the mark is
						// removed by its place in the list.
						itemstatus_list.remove(itemstatus_list.indexOf(position));					
					}
					downloaditem_status.remove(position);
					width_list.remove(position);
					// The rows after it move up one place, and so do their marks and queue places.
					DlvideoActivity.moveUpAfter(itemstatus_list, position);
					DlvideoActivity.moveUpAfter(position_list, position);
					listview_refresh.sendEmptyMessage(0);
				}
			});
			// 取消按钮
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
				}
			});
			// 显示出该对话框
			builder.create().show();
			return true;
		}
	}
		
	
	
	public class buttonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closing the activity leads to onDestroy, which stops the download and thumbnail
			// threads.
			CopyOfDlvideoActivity.this.finish();
		}

	}
}
