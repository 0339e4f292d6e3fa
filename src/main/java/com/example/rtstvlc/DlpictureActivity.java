/*
 * Lists the pictures held on a device reached over HTTP, downloads the ones the user taps, fetches
 * thumbnails, and deletes a remote file after a long-press confirmation. onCreate starts
 * load_thread, which sends two requests through executeHttpGet and waits on the
 * Httpthread.httpruning flag. It then has get_listdata fill a set of parallel row lists from
 * XMLPull.myxmlLists, attaches MyAdapter through the listview_refresh handler, and starts
 * downloadnail. Taps queue row positions in position_list; one downloadarray thread works through
 * that queue, starting downloadjpg or downloadmov for the head entry and spinning on isdownloading
 * until it ends. Worker threads change the shared lists and post to listview_refresh, so the
 * adapter is only touched on the thread that created the activity's handlers.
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every row-indexed list below must keep the same length and order, because MyAdapter and the
 * download threads all address a row by the same position.
 */
public class DlpictureActivity extends Activity{

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlpictureacy);
		
		// screenwidth is the full width of a row's progress background; a finished row is set to
		// it and a running download scales it by its percent.
		WindowManager wm = this.getWindowManager();  
		screenwidth = wm.getDefaultDisplay().getWidth();
		screenheight = wm.getDefaultDisplay().getHeight();
	
		// bitmap_photo is the placeholder that get_listdata puts in every row until downloadnail
		// replaces it with a real thumbnail.
		bitmap_movie = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_video);
		bitmap_photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_photo);
		     

		   backBt = (Button) this.findViewById(R.id.dlpicture_back);
		   backBt.setOnClickListener(new buttonListener());
		   
		   textview = (TextView) this.findViewById(R.id.dlpicture_tv);
		   lv = (ListView) this.findViewById(R.id.dlpicture_listview);
		   
		   
		   
		   // The requests and their wait loops run off the main thread, because each wait spins
		   // until the request thread finishes.
		   try{
		   load_thread load = new load_thread();
		   load.start();
		
		   }catch(Exception e){}
		
	}
    
	

    /**
     * Sends the first request, then the list request, then builds the rows; the second request is
     * only sent once the first has finished.
     */
    public class load_thread extends Thread{
    	private int time = 0;
    	   @Override
    	public void run() {

    		   executeHttpGet(CAPTURE_MODE);    
    		   // wait until the mode switch request has finished
    		   while(Httpthread.httpruning){}  	
    		
    		   // Both fields are cleared before the list request, so a null list after it means no
    		   // list arrived rather than a stale one from an earlier visit.
    		   XMLPull.function = null;
               XMLPull.myxmlLists = null;
    		   executeHttpGet(WIFIAPP_CMD_FILELIST);    
    		   // give up after roughly 5 seconds
    		   while(Httpthread.httpruning ){
    		   try {
    		      Thread.sleep(100);
    		      time = time + 1;
    		      // Each tick sleeps 100 ms, so the break comes after 51 ticks, about 5.1 seconds;
    		      // message 0 shows the timeout toast and closes the activity, and the null check
    		      // below still runs afterwards.
    		      if(time > 50){
    		    	  time = 0;
    		    	  handler.sendEmptyMessage(0);
    		    	  break;
    		      }
    		   } catch (InterruptedException e) {
    		   e.printStackTrace();
    		   }
    		   }

    		   if(XMLPull.myxmlLists == null){
    			   handler.sendEmptyMessage(1);
    		   }else{
    		   // The adapter stores references to these same lists, so they must be filled first;
    		   // later set and remove calls on them show up at the next notify.
    		   get_listdata();
    		   adapter = new MyAdapter(bitmap_list, name_list,time_list,downloaditem_status,width_list);
    	         // Message 1 hides the waiting text and attaches the adapter and click listeners;
    	         // it has to go through the handler because this is not the main thread.
    	         listview_refresh.sendEmptyMessage(1);
    	         downlaodnailthread = new downloadnail();
    	         // Thumbnails are fetched only after the rows exist, since downloadnail replaces
    	         // entries of bitmap_list by index.
    	         downlaodnailthread.start();
    	         super.run();
    		   }
    	}
    }
       
   

    
    
   /**
    * Scales a bitmap to exactly newWidth by newHeight, so the aspect ratio is not kept: 640x480 to
    * 150x120 uses factors 0.234 and 0.25. If reading the size throws, as with a null bitmap from a
    * failed decode, a bundled drawable is scaled in its place.
    */
   public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {  
	   boolean exceiption_yes = false;
	   float width = 1;// 获取这个图片的宽和高
	   float height = 1;
	   try{
	   width = bgimage.getWidth();
	   height = bgimage.getHeight();
	   }catch(Exception e){
		    exceiption_yes = true;
			log.log_int("width", 111111111);
			}
	    Bitmap bitmap;
	    if(exceiption_yes ){
		 Bitmap temp_bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.too_beauty);
		 width = temp_bitmap.getWidth();// 获取这个图片的宽和高
		 height = temp_bitmap.getHeight();
		    Matrix matrix = new Matrix();// 创建操作图片用的matrix对象   
		    float scaleWidth = ((float) newWidth) / width;// 计算宽高缩放率  
		    float scaleHeight = ((float) newHeight) / height;  
		    matrix.postScale(scaleWidth, scaleHeight);// 缩放图片动作  
		    bitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, (int)width, (int)height, matrix, true);  
	    } else {
	    Matrix matrix = new Matrix();// 创建操作图片用的matrix对象   
	    float scaleWidth = ((float) newWidth) / width;// 计算宽高缩放率  
	    float scaleHeight = ((float) newHeight) / height;  
	    matrix.postScale(scaleWidth, scaleHeight);// 缩放图片动作  
	    bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height, matrix, true);  
	    }
	    return bitmap;  }
    
    
    /**
     * Message 0 is the list timeout and 1 is an empty result; both show a toast and close the
     * activity.
     */
    Handler  handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
          switch(msg.what){
          case 0:
       	   Toast.makeText(DlpictureActivity.this.getApplicationContext(),getString(R.string.timeout), Toast.LENGTH_SHORT).show();
       	   finish();
       	   break;
          case 1:
         	   Toast.makeText(DlpictureActivity.this.getApplicationContext(),getString(R.string.no_res), Toast.LENGTH_SHORT).show();
         	  finish();
         	   break;
          default:
       	   break;
          }
        }
          };
          
          /**
           * Message 0 redraws the rows after any list change; message 1 is the single first attach
           * made by load_thread.
           */
          Handler listview_refresh = new Handler(){
          	@Override
    		public void handleMessage(Message msg) {
              
          	switch(msg.what){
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
    * Writes the bitmap as quality-100 JPEG to myjpgPath under the row's name, replacing any file
    * already there. The path is added to the static picturepath_list before the write, so saving
    * the same row twice adds two entries. bitName is not read.
    */
   public void saveMyBitmap(String bitName,Bitmap mBitmap,int posi) throws IOException{  
	   File tmp = new File(myjpgPath);
	    if (!tmp.exists()) {
	    		   tmp.mkdirs();
	    }
	    // fileInside throws IOException when the row name resolves outside the photo folder, which
	    // ends the save before anything is created.
	    File f = fileInside(myjpgPath, name_list.get(posi));  
	    picturepath_list.add(myjpgPath+name_list.get(posi));
	    if (f.exists()) {  
	      f.delete();  
	      f.createNewFile();
	       }  
	    else{  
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
	    fOut.close();  // 把位图输出到指定的文件中  
	    } catch (IOException e) {  
	     e.printStackTrace();  
	    }  
	    }
   
   
   
      /**
       * Writes the thumbnail folder copy under the row name plus ".JPG" only when no such file
       * exists; an existing file is left as it is.
       */
      public void save_itmap(String bitName,Bitmap mBitmap,int posi) throws IOException{  
	    File tmp = new File(myjpgnailPath);
	    if (!tmp.exists()) {
	    		   tmp.mkdirs();
	    }
	    File f = fileInside(myjpgnailPath, name_list.get(posi)+".JPG");  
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
	    fOut.close();  // 把位图输出到指定的文件中  
	    } catch (IOException e) {  
	     e.printStackTrace();  
	    }
	}}   
    
      /**
       * Joins name onto base and returns it only if its canonical path lies strictly inside base.
       * For a base ending in /CARDV/PHOTO, the name "a.JPG" passes, while "../x" resolves to
       * /CARDV/x and throws. The separator added to the prefix keeps a sibling folder such as
       * PHOTO2 from matching.
       */
      private static File fileInside(String base, String name) throws IOException {
	    File dir = new File(base);
	    File f = new File(dir, name);
	    String dirPath = dir.getCanonicalPath();
	    if (!f.getCanonicalPath().startsWith(dirPath + File.separator)) {
	     throw new IOException("Invalid file name: " + name);
	    }
	    return f;
	}
    
    @Override
	protected void onDestroy() {
    	try{
    	// isreturn ends the downloadarray loop and makes a running downloadjpg delete its temp
    	// file and stop at its next chunk.
    	isreturn = true;
       // The catch also covers the case where load_thread never got as far as creating the
       // thumbnail thread and the field is still null.
       downlaodnailthread.interrupt();
		finish();
		}catch(Exception e){
    		
    	};
		super.onDestroy();
	}
    /**
     * Keeps only names containing "JPG" anywhere; the match is case-sensitive. A size of 2,345,678
     * gives 2.345678 shown as "2.35Mb", and 2345 stored in size_list as the total for progress
     * math. image_list 2 selects the image tag in MyAdapter, and width 0 is an empty progress bar.
     */
    public void get_listdata(){
        Pattern pjpg = Pattern.compile("JPG");
        DecimalFormat df = new DecimalFormat();   
        df.applyPattern("0.00");
        for(int i = 0 ; i<XMLPull.myxmlLists.size();i++){ 
        String namestr=XMLPull.myxmlLists.get(i).getNameString(); 
        Matcher m = pjpg.matcher(namestr); 
        if(m.find()){   	
            double a= ((double)XMLPull.myxmlLists.get(i).getSize())/1000/1000;
            size_list.add(XMLPull.myxmlLists.get(i).getSize()/1000);
            String s = df.format(a);      
        	name_list.add(XMLPull.myxmlLists.get(i).getNameString());
            time_list.add(XMLPull.myxmlLists.get(i).getTimeString()+"  "+s+"Mb");
            cardv_fullpath.add(XMLPull.myxmlLists.get(i).getFpathString());
            image_list.add(2);
            width_list.add(0);
                bitmap_list.add(bitmap_photo);
                downloaditem_status.add(getString(R.string.download_pre)+" ");     
        		}}
        // Runs after the rows exist so local files can be matched to their indices.
        get_nativedata(Environment.getExternalStorageDirectory()+"/CARDV/PHOTO");
        log.log_int("name_list_size", name_list.size());
        log.log_int("bitmap_list", bitmap_list.size());
        // Cleared so the next list request starts from null again.
        XMLPull.myxmlLists = null;

    }

    
    /**
     * Marks as downloaded every row whose name equals a file in the local folder. With duplicate
     * row names, indexOf marks only the first. A missing folder makes listFiles return null, so
     * nothing is marked.
     */
    public void get_nativedata(String Path){
    	File[] files = new File(Path).listFiles();
    	 if(files != null)
    	  for(int i = 0 ; i<files.length;i++){
    	  File f = files[i];
    	  String name = f.getName();
    	  if(name_list.contains(name)){
    	  itemstatus_list.add(name_list.indexOf(name));
    	  downloaditem_status.set(name_list.indexOf(name),  getString(R.string.download_ed)+" ");
    	  }  	  
    	  }	 
    }
    
    /**
     * The flag is set before the thread starts, so a caller's wait loop cannot see it still false
     * from before and pass at once. If the string is malformed, url keeps its previous value and
     * that is requested.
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
	
    public class buttonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
    }
    
    
public ListView lv ;
Bitmap bitmap_movie;
Bitmap bitmap_photo;
public TextView textview;
/**
 * These lists hold one entry per row at the same index; cardv_fullpath is the device-side path
 * used for download, thumbnail and delete requests.
 */
public ArrayList<String> name_list =new ArrayList<String>();
public ArrayList<String> time_list =new ArrayList<String>();
public ArrayList<String>  cardv_fullpath=new ArrayList<String>();
public ArrayList<String>  downloaditem_status = new ArrayList<String>();
public ArrayList<Integer> image_list = new ArrayList<Integer>();
public ArrayList<Integer> size_list = new ArrayList<Integer>();
public ArrayList<Integer> width_list = new ArrayList<Integer>();
ArrayList<Bitmap> bitmap_list = new ArrayList<Bitmap>();
/**
 * position_list is the download queue; its first entry is the row being downloaded now.
 */
public ArrayList<Integer> position_list = new ArrayList<Integer>();
public final static String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
public final static String PLAYBACK_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=2";
public final static String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
public final static String START_MOVIE_PREVIEW = "http://192.168.1.254/?custom=1&cmd=2015&par=1";
public final static String WIFIAPP_CMD_FILELIST = "http://192.168.1.254/?custom=1&cmd=3015";
/**
 * Checked and reset by downloadnail before each thumbnail; seeing true ends that thread.
 */
private static boolean stopdownloadnail = false;
public Button backBt ;
public String myname ;
public MyAdapter adapter ;
public Thread downlaodnailthread ;
public int wherecome;
/**
 * Progress counters shared by whichever download thread is running: currentsize counts ticks, and
 * totolsize is the file size divided by 1000.
 */
public long currentsize;
public long totolsize;
public int screenheight,screenwidth;
/**
 * Row indices whose file is already local; MyAdapter paints them green and a tap on them only
 * shows a toast.
 */
public ArrayList<Integer> itemstatus_list= new ArrayList<Integer>();
private boolean isreturn = false;
/**
 * Set to cancel the current head download, and also set by downloadjpg on failure or on return, so
 * downloadarray drops the head without marking it done.
 */
private boolean isinterrupt = false;
/**
 * True while a downloadarray thread is working the queue; taps then add to the queue instead of
 * starting another thread.
 */
private boolean isdln = false;
/**
 * Handshake between downloadarray and the download thread: set true before the thread starts and
 * cleared by that thread when it ends.
 */
private static volatile boolean isdownloading = false;
private URL url = null;
public downloadjpg dljpg = null;
public downloadmov dlmov = null;
ImageView img;
public   String PATH_JPG = "/CARDV/PHOTO/";
public   String PATH_MOV = "/CARDV/MOVIE/";
/**
 * Static, so these path lists outlive this activity and keep growing across visits.
 */
public static ArrayList<String> picturepath_list = new ArrayList<String>();
public static ArrayList<String> moviepath_list = new ArrayList<String>();
/**
 * Download URLs are this base plus the device path with backslashes made into slashes and "A:"
 * removed: "A:\CARDV\PHOTO\x.JPG" becomes "/CARDV/PHOTO/x.JPG".
 */
public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254";
public static String WIFIAPP_GETNAIL = "?custom=1&cmd=4001";
public static String DELETE_CMD = "http://192.168.1.254/?custom=1&cmd=4003&str=";
public static String DELETE_PHOTOPATH = "A:/CARDV/PHOTO/";
public static String DELETE_MOVIEPATH = "A:/CARDV/MOVIE/";
String myjpgnailPath = Environment.getExternalStorageDirectory()+"/CARDV/NAIL/";
String myjpgPath = Environment.getExternalStorageDirectory()+PATH_JPG;
String mymovPath = Environment.getExternalStorageDirectory()+PATH_MOV;

/**
 * Asks before deleting; on yes it sends the delete request for the row's device path and waits for
 * it on the main thread, then removes that index from every row list.
 */
public class onitemlongclicklistener implements AdapterView.OnItemLongClickListener{
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
			

		  AlertDialog.Builder alertDialog=new AlertDialog.Builder(DlpictureActivity.this);  
		  alertDialog.setTitle(getString(R.string.device_pictures));  
		  alertDialog.setMessage(getString(R.string.delete_device)); 
		  alertDialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			  executeHttpGet(DELETE_CMD+cardv_fullpath.get(position));
			  while(Httpthread.httpruning){}
		      XMLPull.function = null;
			  name_list.remove(position);
			  bitmap_list.remove(position);
			  time_list.remove(position);
			  cardv_fullpath.remove(position);
			  image_list.remove(position);
			  size_list.remove(position);
			  // indexOf boxes the position to find its place in the list, and remove then takes
			  // that place as an int index, so the entry is removed by where it is, not by value.
			  if(itemstatus_list.contains(position)){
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
		  alertDialog.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  
			  }
			  });
		  alertDialog.create().show();
		// Returning true consumes the long press, so the ordinary item click does not also fire.
		return true;}
}

/**
 * Renders one row from the lists it was given; since it holds the activity's own lists, not
 * copies, any change shows on the next notifyDataSetChanged.
 */
public class MyAdapter extends BaseAdapter {
		ArrayList<Bitmap> mbitmap;
		ArrayList<String> name;
		ArrayList<String> time;
		ArrayList<String> download_status;
		ArrayList<Integer> width;
		    public MyAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> names,ArrayList<String> times,ArrayList<String> statuses,ArrayList<Integer> widths)
		    {
		    	mbitmap=bitmaps; 
		    	name = names;
		    	time = times;
		    	download_status  = statuses;
		    	width = widths;
		    	
		    }
		    @Override
		    public int getCount()
		    {
		    	return name.size();
		    }
		    @Override
		    public Object getItem(int position)
		    {
		        return name.get(position);
		    }
		    @Override
		    public long getItemId(int position)
		    {
		        return position;
		    }
		    @Override
		    public View getView(final int position,View convertView,ViewGroup parent)
		    {	
		    	
		    // A new row view is inflated on every call; convertView is not reused.
		    LayoutInflater inflatter = (LayoutInflater) getSystemService
		    (Context.LAYOUT_INFLATER_SERVICE);
		    View itemView = inflatter.inflate(R.layout.copyofdownload_item, null);
		    TextView title = (TextView) itemView.findViewById(R.id.name);
		    title.setText(name.get(position));
		    LinearLayout linearlayout_background = (LinearLayout)itemView.findViewById(R.id.download_progress);
		    // The progress background is width_list pixels wide and 140 high: 0 is empty,
		    // screenwidth is complete, and in between it follows the download percent.
		    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width.get(position),140);
	    	linearlayout_background.setLayoutParams(layoutParams);
		    TextView  text = (TextView) itemView.findViewById(R.id.time_size);
		    text.setText(time.get(position));
	    	TextView status = (TextView) itemView.findViewById(R.id.downloaditem_downloadstatus);
	    	status.setText(download_status.get(position));
	    	ImageView imageview = (ImageView) itemView.findViewById(R.id.item_leftimageview);
	    	imageview.setImageBitmap(mbitmap.get(position));
	    	Button infologo = (Button) itemView.findViewById(R.id.datainfo_logo);
		    if(itemstatus_list.contains(position)){
		    itemView.setBackgroundColor(Color.GREEN);
		    }
	    	// Only value 1 gives the video tag; rows from get_listdata hold 2, so they show the
	    	// image tag.
	    	if(image_list.get(position) == 1){
	    		infologo.setBackgroundResource(R.drawable.download_tag_video);
	    	}else {
	    		infologo.setBackgroundResource(R.drawable.download_tag_image);
	    	}
		      return itemView;
		     }
		}





/**
 * Already downloaded rows only get a toast. While the queue runs, tapping the head row cancels it,
 * tapping another queued row takes it out, and tapping an unqueued row adds it with a waiting
 * status. With no queue running, the row is queued and a new downloadarray thread started.
 */
public class myitemclick implements AdapterView.OnItemClickListener{
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if(DlpictureActivity.this.itemstatus_list.contains(position)){
		    	   Toast.makeText(DlpictureActivity.this.getApplicationContext(), getString(R.string.download_ed_info), Toast.LENGTH_SHORT).show();
		    	}else{
		    		if(isdln == true){
		    	         if(DlpictureActivity.this.position_list.contains(position)){
		    	    	 // The Integer head is unboxed, so this compares row numbers rather than
		    	    	 // object identity.
		    	    	 if(DlpictureActivity.this.position_list.get(0) == position ){
		    	    		 isinterrupt = true;
		    	    	 }else{
		    	    		 DlpictureActivity.this.position_list.remove(DlpictureActivity.this.position_list.indexOf(position));
		    	    		 downloaditem_status.set(position, getString(R.string.download_pre)+" ");
		    	    	 }
		    	    	 }else{    
		    	    	 DlpictureActivity.this.position_list.add(position);
		    	    	 downloaditem_status.set(position, getString(R.string.download_wait)+" ");
		    	    	 listview_refresh.sendEmptyMessage(0);
		    	    	 }
		    		}else{
		    		 position_list.add(position);
		    		 downloadarray mydln = new downloadarray();
		    		 isdln = true;
		    		 mydln.start();
		    	         }}
	}}

/**
 * Takes the head of position_list, starts the matching download thread, and waits for it. A
 * cancelled or failed download drops the head without marking the row; a finished one marks it
 * done at full width. Stops when the queue is empty or the activity is closing, then clears isdln
 * so the next tap starts a new thread.
 */
public class downloadarray extends Thread{
	int position;
	String str;
	@Override
	public void run() {
		while(true){
			if(position_list.isEmpty() ||isreturn){break;}
			 position = position_list.get(0);
			if(DlpictureActivity.this.image_list.get(position) == 1){
   			 str = DlpictureActivity.this.cardv_fullpath.get(position).replaceAll("\\\\", "/");
   			 str = str.replaceAll("A:", "");
				dlmov = new downloadmov(DlpictureActivity.WIFIAPP_DOWNLOAD+str, position);
				// Set before start so the wait loop below cannot pass before the download thread
				// has begun.
				isdownloading = true;
				dlmov.start();
			}else {                        
   			 str = DlpictureActivity.this.cardv_fullpath.get(position).replaceAll("\\\\", "/");
   			 str = str.replaceAll("A:", "");
				dljpg = new downloadjpg(DlpictureActivity.WIFIAPP_DOWNLOAD+str , position);               
				isdownloading = true;
				dljpg.start();
			}
			downloaditem_status.set(position , getString(R.string.download_ing)+" ");
			listview_refresh.sendEmptyMessage(0);
			// wait for the download thread to finish
			while(isdownloading){}
			if(isinterrupt){
				isinterrupt = false;
				position_list.remove(0);
			   continue;
			}
			itemstatus_list.add(position);
			 isdownloading = false;
			 downloaditem_status.set(position , getString(R.string.download_ed)+" ");
			 width_list.set(position, screenwidth);
			 listview_refresh.sendEmptyMessage(0);
			 position_list.remove(0);
		}
		isdln = false;
	}
}

/**
 * Streams a video file to mymovPath under the row name, and only the end of the stream or an
 * exception stops it; it does not read isinterrupt or isreturn.
 */
public class downloadmov extends Thread{
	String url;
	int po;
	public int read_kb;
	public downloadmov(String myurl,int posi){
		url = myurl;
		po = posi;
	}
	
	@Override
	public void run() {
		    totolsize = size_list.get(po);
		    currentsize = 0;
		     read_kb = 0;
	          try {  
	              InputStream is = new URL(url).openStream();
	              File tmp = new File(mymovPath);
			    if (!tmp.exists()) {
			    		   tmp.mkdirs();
			    }
			    File f = fileInside(mymovPath, name_list.get(po));  
			    moviepath_list.add(mymovPath+ name_list.get(po));
			    f.createNewFile();  
		        FileOutputStream fOut = null;
			    try {  
				     fOut = new FileOutputStream(f);  
				    } catch (FileNotFoundException e) {  
				     e.printStackTrace();  
				    }  
	              byte[] buffer = new byte[1000];  
	              int len=0;  
	              while((len=is.read(buffer, 0, buffer.length)) !=-1) {      	  
	            	  read_kb += len;
	            	  // progress is updated every 100000 bytes
	            	  if(read_kb > 100000){
	            		   read_kb -= 100000;
	            		   currentsize = currentsize+ 1;
	            		   width_list.set(po, (int) ((screenwidth*(currentsize*10000/totolsize))/100));
	                	   downloaditem_status.set(po,  Long.toString(currentsize*10000/totolsize)+"%  ");
	                	   listview_refresh.sendEmptyMessage(0);
	                	   }
	            	  fOut.write(buffer,0,len);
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
	         isdownloading = false;
	}
}


/**
 * Downloads a picture into a ".temp" file beside the final one, checking before each chunk for a
 * cancel or a closing activity. On either, it closes and deletes the temp file and returns without
 * marking the row done.
 */
public class downloadjpg extends Thread{
	String url;
	int po;
	public int read_kb;
	public downloadjpg(String myurl,int posi){
		     url = myurl;
		     po = posi;
	}
	@Override
	public void run() {
		     totolsize = size_list.get(po);
		     currentsize = 0;
		     read_kb = 0;      
	          try {  
	              InputStream is = new URL(url).openStream();
	              File tmp = new File(myjpgPath);
			    if (!tmp.exists()) {
			    		   tmp.mkdirs();
			    }
			    File f = fileInside(myjpgPath, name_list.get(po)+".temp");  
			    if (f.exists()) {  
			      f.delete();  
			      f.createNewFile();
			       }  
			    else{  
			     f.createNewFile();  
			    }
			    log.log_str("wxw",f.getAbsolutePath());
	              FileOutputStream fOut = null;  
			    try {  
				     fOut = new FileOutputStream(f);  
				    } catch (FileNotFoundException e) {  
				     e.printStackTrace();  
				    }  		   
	              byte[] buffer = new byte[1000];  
	              int len=0;  
	              while((len=is.read(buffer, 0, buffer.length)) !=-1) {
	            	  if(isinterrupt == true){
	            	  fOut.close();
	            	  is.close();
	            	  f.delete();
	            	  width_list.set(po, 0);
	            	  downloaditem_status.set(po, getString(R.string.download_pre)+" ");
	            	  listview_refresh.sendEmptyMessage(0);
	            	  isdownloading = false;
	            		  return;
	            	  }         	  if(isreturn == true){
	            	    fOut.close();
	            	    is.close();
	            	    f.delete();
	            		// isinterrupt is set so downloadarray does not mark the row as downloaded
	            		// when it wakes.
	            		isinterrupt = true;
	            		isdownloading = false;
	            	  return;	  
	            		  }
	            	  read_kb += len;
	            	  // progress is updated every 10000 bytes
	            	  if(read_kb > 10000){
	            		   read_kb -= 10000;
	            		   currentsize = currentsize+ 1;
	            		   width_list.set(po, (int) ((screenwidth*(currentsize*1000/totolsize))/100));
	                	   downloaditem_status.set(po,  Long.toString(currentsize*1000/totolsize)+"%  ");
	                	   listview_refresh.sendEmptyMessage(0);
	                	   }
	            	  fOut.write(buffer,0,len);
	            	  fOut.flush();
	              }
	              try {  
					  
					    fOut.flush();
					    fOut.close();
					    } catch (IOException e) {  
					     e.printStackTrace(); 
					    }  
	              // re-encode the downloaded temp file into the final picture
	              FileInputStream fin = new FileInputStream(f);
	              Bitmap tmpBitmap = BitmapFactory.decodeStream(fin);
	              // saveMyBitmap writes the decoded picture to the final name, after which the
	              // temp file is removed.
	              saveMyBitmap("myBitmap",tmpBitmap,po);
	              is.close();
	              fin.close();
	              f.delete();
	        } catch (Exception e) {  
	             e.printStackTrace();  
	             // A failed download is not done: the row shows not downloaded, as after a cancel.
	             width_list.set(po, 0);
	             downloaditem_status.set(po, getString(R.string.download_pre)+" ");
	             listview_refresh.sendEmptyMessage(0);
	             isinterrupt = true;
	        }	
	         isdownloading = false;
	}}



/**
 * Fetches a thumbnail for every row by adding WIFIAPP_GETNAIL to the download URL, scales it to
 * 150x120 and puts it in bitmap_list. A failed row keeps its placeholder, and the list is redrawn
 * once, after the loop.
 */
public class downloadnail extends Thread{
		    Bitmap tempbitmap;
		    String url;
		    String str;
			@Override
			public void run() {
		    for(int i = 0 ;i < name_list.size(); i++){
		    	 if(stopdownloadnail == true){
		    		 stopdownloadnail = false;
		    		return;		
		    	 }        	                                           			    	   	
		    // Both branches build the same URL and differ only in the extra stop check in the
		    // second.
		    if(image_list.get(i) == 1){
			     str = DlpictureActivity.this.cardv_fullpath.get(i).replaceAll("\\\\", "/");
			     str = str.replaceAll("A:", "");
		    	 url = WIFIAPP_DOWNLOAD+str+WIFIAPP_GETNAIL;
		    	 try {
		              InputStream is = new URL(url).openStream();
		              tempbitmap = BitmapFactory.decodeStream(is);
		              // A decode that returns null makes zoomImage use its bundled fallback
		              // picture.
		              bitmap_list.set(i, zoomImage(tempbitmap,150,120));
		              is.close();
		          } catch (Exception e) {  
		              e.printStackTrace();  
		          }	
		     }             
		     else{       	     
			     str = DlpictureActivity.this.cardv_fullpath.get(i).replaceAll("\\\\", "/");
			     str = str.replaceAll("A:", "");
		         url = WIFIAPP_DOWNLOAD+str+WIFIAPP_GETNAIL;
		    	 try {
		    		 if(stopdownloadnail == true){
		        		 stopdownloadnail = false;
		        		return;		
		        	 }
		              InputStream is = new URL(url).openStream();
	              tempbitmap = BitmapFactory.decodeStream(is);
	              bitmap_list.set(i, zoomImage(tempbitmap,150,120));
	              is.close();
	          } catch (Exception e) {  
	              e.printStackTrace();  
		     }
		     }}
		     listview_refresh.sendEmptyMessage(0); 
		    }

}
          
}
