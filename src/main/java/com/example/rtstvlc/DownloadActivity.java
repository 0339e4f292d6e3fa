/*
 * Lists the movie and photo files a camera reports over HTTP, fetches a thumbnail for each, and
 * downloads tapped files to external storage with per-row progress. onCreate sends two requests
 * and waits on Httpthread.httpruning after each. get_listdata then turns XMLPull.myxmlLists into
 * parallel lists indexed by row, which MyAdapter reads. A downloadnail thread swaps row icons for
 * scaled thumbnails. Taps append row positions to position_list, and one downloadarray thread
 * drains it: for each item it starts a downloadmov or downloadjpg thread and spins until
 * isdownloading clears. The workers write progress into the shared lists and post to
 * listview_refresh, so the adapter redraws on the main thread.
 */
package com.example.rtstvlc;

import XML.XMLPull;
import XML.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

public class DownloadActivity extends Activity {

	public Button backBt;
	public ListView lv;
	public MyAdapter adapter;
	public String myname;
	/**
	 * Row i means the same file in name_list, time_list, downloaditem_status, image_list,
	 * size_list, width_list and bitmap_list; get_listdata appends to all seven together, so they
	 * must keep equal length.
	 */
	public ArrayList<String>name_list = new ArrayList<String>(); 
	public ArrayList<String>time_list = new ArrayList<String>();
	public ArrayList<String>downloaditem_status = new ArrayList<String>();
	/**
	 * File kind per row as set by get_listdata: 1 for a movie, 2 for a photo.
	 */
	public ArrayList<Integer>image_list = new ArrayList<Integer>();
	/**
	 * Size in thousands of bytes (getSize()/1000), read by downloadmov as totolsize.
	 */
	public ArrayList<Integer>size_list = new ArrayList<Integer>();
	/**
	 * Pixel width of each row's progress bar, from 0 up to screenwidth.
	 */
	public ArrayList<Integer>width_list = new ArrayList<Integer>();
	/**
	 * Static, so paths saved by every instance accumulate here; nothing in this class clears it.
	 */
	public static ArrayList<String>picturepath_list = new ArrayList<String>();
	public static ArrayList<String>moviepath_list = new ArrayList<String>();
	ArrayList<Bitmap> bitmap_list = new ArrayList<Bitmap>();// 列表项中添加图标的bitmap
	/**
	 * Queue of rows to download; the head is the item in progress and is removed only once that
	 * item has finished.
	 */
	public ArrayList<Integer> position_list = new ArrayList<Integer>(); // 等待下载的位置队列
	/**
	 * Rows drawn green; a row downloaded twice is added twice, which contains() tolerates.
	 */
	public ArrayList<Integer> itemstatus_list = new ArrayList<Integer>(); // 判断已经下载了的文件
	private boolean isConnected = false;
	private boolean isdln = false;
	/**
	 * Set true by downloadarray before it starts a worker and set false by the worker at the end
	 * of run; volatile so the spinning reader sees the change and the worker's earlier writes.
	 */
	private static volatile boolean isdownloading = false;
	/**
	 * Set by a worker when an exception occurs; downloadarray reads it after the wait ends and
	 * resets it.
	 */
	private boolean downloadfailed = false;
	/**
	 * Set by onDestroy; downloadarray checks it before taking each queued item.
	 */
	private volatile boolean isreturn = false;
	private static boolean stopdownloadnail = false;
	
	private URL url=null;
	public downloadjpg dljpg=null;
	public downloadmov dlmov=null;
	Bitmap bitmap_movie=BitmapFactory.decodeResource(null, R.drawable.item_video);
	Bitmap bitmap_photo=BitmapFactory.decodeResource(null, R.drawable.item_photo);
	/**
	 * Download URLs are WIFIAPP_DOWNLOAD + folder + file name, and thumbnail URLs also append
	 * WIFIAPP_GETNAIL.
	 */
	public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254";
	public static String WIFIAPP_GETNAIL = "?custom=1&cmd=4001";
	public int screenwidth;
	public long currentsize;
	public long totolsize;
	public int wherecome;
	
	/**
	 * These folders serve both as the remote path under WIFIAPP_DOWNLOAD and as the local folder
	 * under external storage.
	 */
	public String PATH_JPG = "/CARDV/PHOTO/";
	public String PATH_MOV = "/CARDV/MOVIE/";
	ImageView img;

	String myjpgnailPath = Environment.getExternalStorageDirectory()+"/CARDV/NAIL/";
	String myjpgPath = Environment.getExternalStorageDirectory()+PATH_JPG;
	String mymovPath = Environment.getExternalStorageDirectory()+PATH_MOV;
	public int screenheight;
	public static final String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	public static final String WIFIAPP_CMD_FILELIST = "http://192.168.1.254/?custom=1&cmd=3015";
	public static final String START_MOVIE_PREVIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_download);
			WindowManager wm = this.getWindowManager();
        screenwidth = wm.getDefaultDisplay().getWidth(); 
        screenheight = wm.getDefaultDisplay().getHeight();
		
		wherecome = getIntent().getIntExtra("where", 0);

    	// The list request must finish before get_listdata reads XMLPull.myxmlLists, so each
    	// request is followed by a loop that blocks the main thread until Httpthread.httpruning
    	// clears.
    	executeHttpGet(CAPTURE_MODE); 
    	while(Httpthread.httpruning); // 等待请求结束
		
		executeHttpGet(WIFIAPP_CMD_FILELIST); 
	    while(Httpthread.httpruning); // 等待请求结束
  
        // Must run before the adapter is built, since MyAdapter takes these same list objects.
        get_listdata();
 
        backBt = (Button) findViewById(R.id.download_back);
        backBt.setOnClickListener(new buttonListener());// 

        lv = (ListView) findViewById(R.id.download_listview);
 
        //绑定监听器
        adapter = new MyAdapter(bitmap_list, name_list, time_list,downloaditem_status,width_list);
       lv.setAdapter(adapter);
       lv.setOnItemClickListener(new myitemclick());
       
        // Started after the adapter is set, because it replaces bitmap_list entries by index and
        // then posts a refresh.
        new downloadnail().start();        
	}
	 /**
	  * Scales to exactly newWidth by newHeight with independent factors, so the aspect ratio can
	  * change: a 640x480 image at 150x120 gets 0.234375 across and 0.25 down. If bgimage is null
	  * because decoding failed, getWidth throws and the too_beauty resource is scaled instead.
	  */
	 public Bitmap zoomImage(Bitmap bgimage, double newWidth,           
	            double newHeight) {   
		 boolean exceiption_yes = false;
		float  width = 1;
		float  height =1 ;
		try {
        width = bgimage.getWidth();
        height = bgimage.getHeight();
		} catch (Exception e) {
			exceiption_yes = true ; 
			log.log_int("width",111111111);
		}
		Bitmap bitmap;
		if (exceiption_yes) {
			Bitmap temp_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.too_beauty);                        
	        width = temp_bitmap.getWidth();
	        height = temp_bitmap.getHeight();
	        Matrix matrix = new Matrix();                   
	        float scaleWidth = (float) newWidth / width;   
	        float scaleHeight = (float) newHeight / height;              

	        matrix.postScale(scaleWidth, scaleHeight);            
	        bitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, (int) width, (int) height,                           
	                matrix, true);  
		} else {
			Matrix matrix = new Matrix();                   
			float scaleWidth = (float) newWidth / width;   
			float scaleHeight = (float) newHeight / height;              
		        matrix.postScale(scaleWidth, scaleHeight);            
		        bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height,                           
		                matrix, true); 
		}

        return bitmap;   

	 }  
	 
	 /**
	  * Resolves both paths canonically and rejects any name that does not land strictly inside the
	  * folder, for example "../x" or ".", which resolves to the folder itself; the IOException
	  * reaches the caller.
	  */
	 private File fileInFolder(String folder, String name) throws IOException {
		 File base = new File(folder).getCanonicalFile();
		 File f = new File(base, name).getCanonicalFile();
		 if (!f.getPath().startsWith(base.getPath() + File.separator)) {
			 throw new IOException("Invalid file name: " + name);
		 }
		 return f;
	 }

	 /**
	  * Saves the row's photo under myjpgPath using the name from name_list. The path is recorded
	  * in picturepath_list before the file is written.
	  */
	 public void saveMyBitmap(String bitName,Bitmap mBitmap,int posi) throws IOException {
		 
			File tmp=new File(myjpgPath);
			if(!tmp.exists()){
				tmp.mkdirs();
			}
		 
		 	File f = fileInFolder(myjpgPath, name_list.get(posi));
		 	picturepath_list.add(myjpgPath + name_list.get(posi)); // 图片路径保存在这里啦
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Quality 100 re-encodes the decoded pixels, so the saved file is not a byte copy of
			// the camera's file.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	 /**
	  * Writes a thumbnail into the NAIL folder as the row name plus ".JPG", and leaves an existing
	  * file untouched.
	  */
	 public void save_itmap(String bitName,Bitmap mBitmap,int posi) throws IOException {		 
			File tmp=new File(myjpgnailPath);
			if(!tmp.exists()){
				tmp.mkdirs();
			}
		 
		 	File f = fileInFolder(myjpgnailPath, name_list.get(posi)+".JPG");
		 	if (!f.exists()) {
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

	
	@Override
	protected void onDestroy() {
		// The lists are cleared here so that the adapter holds no entries once the activity is
		// gone. The queue stops after the file in progress.
		isreturn = true;
		name_list.clear();
		time_list.clear();
		super.onDestroy();
		}
	/**
	 * Makes two passes so every movie row comes before every photo row, matching case-sensitive
	 * "MOV" or "JPG" anywhere in the name. Example: 12,345,678 bytes gives size_list 12345 and the
	 * text "12.35Mb". It ends by nulling XMLPull.myxmlLists, so it can run only once per fetched
	 * list.
	 */
	public void get_listdata(){
		Pattern pmov = Pattern.compile("MOV");
		Pattern pjpg = Pattern.compile("JPG");
		Matcher m ;
		DecimalFormat df=new DecimalFormat(); //用于格式化2位小数
		df.applyPattern("0.00");
		double sizeMb;
		String s;

		for(int i=0;i<XMLPull.myxmlLists.size();i++){
			log.log_int(222222);	
			String namestr = XMLPull.myxmlLists.get(i).getNameString();
			m = pmov.matcher(namestr);
			if(m.find()) {
				sizeMb =XMLPull.myxmlLists.get(i).getSize()/1000.0/1000.0;  //byte ->KB ->MB
				size_list.add(XMLPull.myxmlLists.get(i).getSize()/1000);
				s = df.format(sizeMb);

				name_list.add(XMLPull.myxmlLists.get(i).getNameString());
				time_list.add( XMLPull.myxmlLists.get(i).getTimeString()+"  "+s+"Mb");
				image_list.add(1);// list图片 彩色视频
				width_list.add(0);//下载宽度刷为0
				bitmap_list.add(bitmap_movie);//列表中添加图标mpEG
				downloaditem_status.add(getString(R.string.download_pre)+" ");
			}
		}
		for(int i=0;i<XMLPull.myxmlLists.size();i++){	

			String namestr = XMLPull.myxmlLists.get(i).getNameString();
			m = pjpg.matcher(namestr);
			if(m.find()) {
				sizeMb =XMLPull.myxmlLists.get(i).getSize()/1000.0/1000.0;  //byte ->KB ->MB
				size_list.add(XMLPull.myxmlLists.get(i).getSize()/1000); // 字节以kb为单位
				s = df.format(sizeMb);

				name_list.add(XMLPull.myxmlLists.get(i).getNameString());
				time_list.add( XMLPull.myxmlLists.get(i).getTimeString()+"  "+s+"Mb");
				image_list.add(2); 
				width_list.add(0);
				bitmap_list.add(bitmap_photo);
				downloaditem_status.add(getString(R.string.download_pre)+" ");
			}
		}
		log.log_int("name_list_size",name_list.size());
		log.log_int("bitmap_list",bitmap_list.size());
		XMLPull.myxmlLists = null;
	}
	/**
	 * Marks rows whose names match files in Path as downloaded; indexOf maps a repeated name to
	 * its first row only.
	 */
	public void get_nativedata(String Path){
		File file = new File(Path);
		File[] files = file.listFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				File f = files[i];
				String name = f.getName();
				if (name_list.contains(name)) { // 如果已经下载了就把它下设置为标志已下载
					itemstatus_list.add(name_list.indexOf(name)) ; //索引
					downloaditem_status.set(name_list.indexOf(name),getString(R.string.download_ed)+" ");
				}
			}			 
		}
	}
	/**
	 * Holds references to the activity's own lists rather than copies, so values written by the
	 * worker threads appear on the next notifyDataSetChanged. It also reads itemstatus_list and
	 * image_list directly.
	 */
	public class MyAdapter extends BaseAdapter{

		ArrayList<Bitmap> mbitmap;
		ArrayList<String> name;
		ArrayList<String> time;
		ArrayList<String> download_status;
		ArrayList<Integer> width;		
		
		public MyAdapter(ArrayList<Bitmap> bitmaps,ArrayList<String> names ,ArrayList<String> times,ArrayList<String> downloadStatus,ArrayList<Integer> widths) {
			mbitmap = bitmaps;
			name = names;
			time = times;
			download_status = downloadStatus;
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
			//载入View
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.copyofdownload_item, null);
			//设置Title
			TextView title = (TextView) itemView.findViewById(R.id.name);
			title.setText(name.get(position));

    		LinearLayout linearlayout_background = (LinearLayout)itemView.findViewById(R.id.download_progress);   		
    		// The bar width comes from width_list with a fixed height of 140 px; width 0 leaves no
    		// visible bar.
    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width.get(position),140);
    		linearlayout_background.setLayoutParams(layoutParams);
			
			TextView text = (TextView) itemView.findViewById(R.id.time_size);
			text.setText(time.get(position));
			//设置下载状态
			TextView status = (TextView) itemView.findViewById(R.id.downloaditem_downloadstatus);
			status.setText(download_status.get(position));
			//item中添加图标
			ImageView imageview =(ImageView)itemView.findViewById(R.id.item_leftimageview);
			imageview.setImageBitmap(mbitmap.get(position));
			
			Button infologo = (Button)itemView.findViewById(R.id.datainfo_logo);
			if (itemstatus_list.contains(position)) { //items的颜色
				itemView.setBackgroundColor(Color.GREEN);
			}
			
			if (image_list.get(position)==1) { //图标 1 视频 2 图片	
				infologo.setBackgroundResource(R.drawable.download_tag_video);
			} else {
				infologo.setBackgroundResource(R.drawable.download_tag_image);
			}	
			return itemView;
		}
		
	}
	/*
	 * 返回按钮
	 */
	public class buttonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Worker threads post here instead of touching the adapter; codes 0 and 1 both just redraw.
	 */
	Handler listview_refresh = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 0:
				adapter.notifyDataSetChanged();
            	
                break;
                
            case 1:
				adapter.notifyDataSetChanged();  
            	break;
				
            }  
			super.handleMessage(msg);
		}
	};

    /**
     * Sets httpruning before start() so the caller's wait loop cannot see a stale false. If murl
     * is malformed, url keeps its previous value and that is requested.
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

	/**
	 * Downloads queued rows one at a time, in tap order.
	 */
	public class downloadarray extends Thread {
		int position;
		
		public void run() {
			// Stops when the queue is empty or the activity has been destroyed; the item in
			// progress still runs to its end.
			while (!position_list.isEmpty() && !isreturn) {
				position = position_list.get(0);
				if (image_list.get(position)==1) {
					dlmov = new downloadmov(DownloadActivity.WIFIAPP_DOWNLOAD+PATH_MOV+name_list.get(position),position) ;  
					isdownloading = true ; 
					dlmov.start();					
				} else {
					dljpg = new downloadjpg(DownloadActivity.WIFIAPP_DOWNLOAD+PATH_JPG+name_list.get(position),position) ;  
					isdownloading = true ; 
					dljpg.start();
				}
				//设置正在下载 位置
				downloaditem_status.set(position,getString(R.string.download_ing)+" ");
				listview_refresh.sendEmptyMessage(0);	
				// Busy-waits until the worker's run clears isdownloading, which it does on success
				// and on failure.
				while (isdownloading) {
					// wait for the thread completed.
				}
				if (downloadfailed) {
					// A failed download is not done: the row shows not downloaded again.
					downloadfailed = false;
					downloaditem_status.set(position,getString(R.string.download_pre)+" ");
					width_list.set(position,0);
				} else {
				itemstatus_list.add(position); //已经下载了的的文件标识 绿色
				isdownloading = false ;
				//设置结束 位置
				downloaditem_status.set(position,getString(R.string.download_ed)+" ");
				width_list.set(position,screenwidth); //进度条铺满整行
				}
				listview_refresh.sendEmptyMessage(0);	
				// The head is removed only now, so rows tapped meanwhile stay queued behind it and
				// are picked up by this same loop.
				position_list.remove(0);				
				lv.postInvalidate();
			}
			// Clearing isdln lets the next tap start a fresh downloadarray.
			isdln = false ; 
		}
	}
	
	public class downloadjpg extends Thread {
			String url = "";
			long size ;
			int po;
			public downloadjpg(String myurl,int po){
			    this.url=myurl;
			    this.po = po;
			}

			/**
			 * Decodes the whole stream into a bitmap, then saveMyBitmap writes it; any exception,
			 * including a rejected file name, marks the download failed.
			 */
			public void run(){ 		   
			    try {
			    	InputStream is = new URL(url).openStream();	    	 
			    	size = is.available();
			    	Bitmap tmpBitmap = BitmapFactory.decodeStream(is);    
	                saveMyBitmap("myBitmap",tmpBitmap,this.po);
	    			is.close();
			      }catch (Exception e) {
			    e.printStackTrace();
			    downloadfailed = true;
			      }
			    // Always reached, so downloadarray's wait ends even after a failure.
			    isdownloading = false ;
			    }
		}
	

	public class downloadmov extends Thread {
		String url = "";
		public int read_kb;
		int po;
		public downloadmov(String myurl,int po){
		    this.url=myurl;
		    this.po = po;
		}

		public void run(){ 
			// totolsize is in thousands of bytes while currentsize counts whole millions of bytes,
			// so currentsize*100000/totolsize is a percentage: with 50000 and 10 that gives 20%,
			// and width is screenwidth*20/100, 216 on a 1080 px screen. Files under 1000 bytes
			// give totolsize 0, but they never reach a million bytes, so the division is not
			// reached.
			totolsize = size_list.get(po);
			currentsize = 0;
			read_kb = 0 ;
		    try {
			    	InputStream is = new URL(url).openStream();	    	 
			    	InputStreamReader isr = new InputStreamReader( is );
			    	
	        		File tmp=new File(mymovPath);
	        		if(!tmp.exists()){
	        			tmp.mkdirs();
	        		}
			    	File f = fileInFolder(mymovPath, name_list.get(po));
			 		
				 	// The path is recorded before any bytes are written.
				 	moviepath_list.add(mymovPath + name_list.get(po));

		 			f.createNewFile();
		 			FileOutputStream fOut = null;
		 			try {
		 				fOut = new FileOutputStream(f);
		 			} catch (FileNotFoundException e) {
		 				e.printStackTrace();
		 			}
		 			
				    // read_kb counts bytes since the last progress step; each time it passes
				    // 1,000,000 it drops by that amount and currentsize goes up by one.
				    byte buffer[] = new byte[1000];
				    while (true) {
				    	int len = is.read(buffer, 0, buffer.length);
				    	if (len == -1) {
				    		break;
				    	}

				    	read_kb += len;
				    	if (read_kb > 1000000) {
							read_kb = read_kb -1000000;
				    		currentsize++;
					    	downloaditem_status.set(po,Long.toString(currentsize*100000/totolsize)+"%  ");
					    	width_list.set(po,(int)(screenwidth*(currentsize*100000/totolsize)/100)); //百分比
				    		listview_refresh.sendEmptyMessage(0); 
				    	}

		 		 		// Each chunk is written and flushed before the next read.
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
			      }catch (Exception e) {
			    e.printStackTrace();
			    downloadfailed = true;
			      }
			    isdownloading = false ;
			    }
		}


		/**
		 * First sends CAPTURE_MODE and waits, then fetches each row's thumbnail, scales it to
		 * 150x120 and replaces that row's icon. A failed fetch leaves the default icon. One
		 * refresh at the end shows all thumbnails together.
		 */
		public class downloadnail extends Thread {
			String url = "";
			Bitmap tempbitmap;
			
			 

			public void run(){
				executeHttpGet(CAPTURE_MODE);
				while (Httpthread.httpruning);
				
				XMLPull.function=null;
					for (int i = 0; i < name_list.size(); i++) {	
						if (stopdownloadnail) {
							stopdownloadnail = false ;
							return ;
						}
			 		    if (image_list.get(i)==1) {
			 		    	 url = WIFIAPP_DOWNLOAD+PATH_MOV+name_list.get(i)+WIFIAPP_GETNAIL; 
			 		    	try {
						    	InputStream is = new URL(url).openStream();
						    	tempbitmap = BitmapFactory.decodeStream(is);  
			    			    bitmap_list.set(i,zoomImage(tempbitmap, 150, 120));
			        			is.close();	    			    		   
			 		    	  } catch (Exception e) {
							e.printStackTrace();
							      }		 		    	   
			 		    	  
			 		      } else {
					 		    	 url = WIFIAPP_DOWNLOAD+PATH_JPG+name_list.get(i)+WIFIAPP_GETNAIL; 
					 		    	try {
					 		    	  if (stopdownloadnail) {
											stopdownloadnail = false ;
											return ;
										}									    	 
						    	InputStream is = new URL(url).openStream();
						    	tempbitmap = BitmapFactory.decodeStream(is);  
		    			    bitmap_list.set(i,zoomImage(tempbitmap, 150, 120));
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
			 * While a queue run is active (isdln), a tap appends the row and marks it waiting;
			 * otherwise it appends the row and starts a new downloadarray, which marks it in
			 * progress at once. A row tapped twice is queued twice.
			 */
			public class myitemclick implements AdapterView.OnItemClickListener {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (isdln) {
						position_list.add(position);
						//设置位置
						downloaditem_status.set(position,getString(R.string.download_wait)+" ");
						listview_refresh.sendEmptyMessage(0);
					} else {
						position_list.add(position);
	                    isdln = true ;
	                    new downloadarray().start();
					}
				}
			}
}
