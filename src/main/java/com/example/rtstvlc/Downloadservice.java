/*
 * Runs a download queue for movie files, kept as four parallel lists (address, file name,
 * position, size) that share each index and are mirrored into the "downloaditem" preferences by
 * refreshqueue. onStartCommand reloads the saved queue, clears it, drops a queued address or
 * appends a new job, then starts one worker thread if none is running. The worker streams the head
 * job into a temp file, renames it into the movie folder, pops the head and repeats until the
 * queue is empty. It then posts to stopservice, which stops the service only if no worker has
 * started again.
 */
package com.example.rtstvlc;

import XML.log;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Downloadservice extends Service {
	public String fileaddr;
	public String filename;
	public ArrayList<String> fileaddr_list = new ArrayList<String>();
	public ArrayList<String> filename_list = new ArrayList<String>();
	public ArrayList<Integer> size_list= new ArrayList<Integer>();	
	public ArrayList<Integer> downloadposition_list= new ArrayList<Integer>();
	public long totolsize;
	public long currentsize;
	public int downloadpercent;
	public boolean servicerunning = true;
	/**
	 * Static, so other code can set it without a service reference; the worker polls it once per
	 * buffer read.
	 */
	public static boolean videostart = false;
	public int downloadcompleted = -1;
	public static boolean downloadthreadrunning = false;
	//저장 경로!
	String mymovPath = Environment.getExternalStorageDirectory()+"/CARDV/MOVIE/";
	String mymovtempPath = Environment.getExternalStorageDirectory()+"/CARDV/";
	private MyBinder mBinder = new MyBinder();
	public class MyBinder extends Binder{
		Downloadservice getService(){
				return Downloadservice.this;
		}
	}

	public static String WIFIAPP_DOWNLOAD = "http://192.168.1.254";
	/**
	 * Three slots where -1 means free; a removed job's position goes into the first free slot, and
	 * it is not recorded when all three are taken.
	 */
	public int[] canceldownloadposition= new int[]{-1,-1,-1};
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A value of 1 rebuilds the lists from keys "fileaddr0", "filename0" and so on, up to
			// the saved "itemnum". With a count of 0 the lists are left untouched.
			if(intent.getIntExtra("oncreate", -1) == 1){
				SharedPreferences downloaditem = getSharedPreferences("downloaditem", MODE_PRIVATE);
				int num = downloaditem.getInt("itemnum", 0);
				if(num!=0){
					log.log_int("fromoncreatestartserviceandnum!=0", num);
					fileaddr_list.clear();
					filename_list.clear();
					downloadposition_list.clear();
					size_list.clear();
					for(int i=0;i<num;i++){
						fileaddr_list.add(downloaditem.getString("fileaddr"+Integer.toString(i), "wxw"));
						filename_list.add(downloaditem.getString("filename"+Integer.toString(i), "wxw"));
						downloadposition_list.add(downloaditem.getInt("position"+Integer.toString(i), -1));
						size_list.add(downloaditem.getInt("size"+Integer.toString(i), -1));
					}
				}
			}else if(intent.getIntExtra("oncreate", -1) == 0){
				
				fileaddr_list.clear();
				filename_list.clear();
				downloadposition_list.clear();
				size_list.clear();
				refreshqueue();
			}else{
				fileaddr = intent.getStringExtra("fileaddr");
				if(fileaddr_list.contains(fileaddr)){
					// Index 0 is the job the worker is reading, and the worker pops index 0 when
					// it finishes, so only later entries are removed here.
					if(!fileaddr_list.get(0).equals(fileaddr)){
						int posi = fileaddr_list.indexOf(fileaddr);//检索是否在缓存list里面
						for(int i=0;i<3;i++){
							if(canceldownloadposition[i] == -1){
								canceldownloadposition[i] = downloadposition_list.get(posi);
								log.log_int("canceldownloadposition[i]", downloadposition_list.get(posi));
								break;
							}
						}
						fileaddr_list.remove(posi);
						filename_list.remove(posi);
						downloadposition_list.remove(posi);
						size_list.remove(posi);
						refreshqueue();
					}
				}else{
					fileaddr_list.add(intent.getStringExtra("fileaddr"));
					filename_list.add(intent.getStringExtra("filename"));
					downloadposition_list.add(intent.getIntExtra("position", 0));
					size_list.add(intent.getIntExtra("totalsize", 0));
					//向存储器里添加
					refreshqueue();
				}
			}
			// The flag is set after start(), so two start commands that arrive close together
			// could both pass this check.
			if(!downloadthreadrunning){
				if(fileaddr_list.size() != 0 ){
					Thread thread = new Thread(new downloadmov());  
					thread.start();  
					downloadthreadrunning = true;
				}
			}
		} catch (Exception e) {
		}

		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Writes entries 0 to num-1 plus "itemnum". Keys above num from a longer earlier queue stay
	 * stored, but reloading reads only up to "itemnum".
	 */
	public void refreshqueue(){
		SharedPreferences downloaditem = getSharedPreferences("downloaditem", MODE_PRIVATE);
		SharedPreferences.Editor editor = downloaditem.edit();
		int num = fileaddr_list.size();
		if(num!=0){
			for(int i=0;i<num;i++){
				editor.putString("fileaddr"+Integer.toString(i), fileaddr_list.get(i));
				editor.putString("filename"+Integer.toString(i), filename_list.get(i));
				editor.putInt("position"+Integer.toString(i), downloadposition_list.get(i));
				editor.putInt("size"+Integer.toString(i), size_list.get(i));
				editor.putInt("itemnum", num);
				log.log_int("itemnum", num);
				editor.commit();
			}
		}else{
			editor.putInt("itemnum", num);
			editor.commit();
			log.log_int("itemnum(else)", num);
		}
	}
	public class downloadmov extends Thread{
		public int read_kb;
		@SuppressWarnings("resource")
		public void run(){
			while(fileaddr_list.size() != 0){

			try {
			    totolsize = size_list.get(0);
				currentsize = 0;
				read_kb = 0;

		        URL myUrl = new URL(fileaddr_list.get(0));
		        InputStream is = myUrl.openStream();
		        InputStreamReader isr = new InputStreamReader(is);
		        File tp = new File(mymovPath);  
				if(!tp.exists()){
					tp.mkdirs();
				}
				// One shared temp name outside the movie folder, recreated empty for each job.
				File f = new File(mymovtempPath+"temp");  
				if(f.exists()){
					f.delete();
					f.createNewFile();  
				}else{
					f.createNewFile();  
				}
				FileOutputStream fOut = null;  
				try {  
					fOut  = new FileOutputStream(f);  
				} catch (FileNotFoundException e2) {  
					e2.printStackTrace();  
				}
				byte[] buffer = new byte[1000]; 
				int len = 0;
				while((len = is.read(buffer, 0, buffer.length)) !=-1) {
					read_kb+=len;
					// Leaves without closing or popping, so the head job stays in the queue and in
					// preferences.
					if(videostart){
						downloadthreadrunning= false;
						stopservice.sendEmptyMessage(0);
						return;
					}
					// Each 1,000,000 bytes adds one unit. For example, with totolsize 500000 and
					// currentsize 100, the result is 100*100000/500000 = 20. A size of 0 throws
					// ArithmeticException, which lands in the outer catch.
					if(read_kb>1000000){
						read_kb-=1000000;
						currentsize+=1;
						downloadpercent = (int)(currentsize*100000/totolsize);
						log.log_str("downloadservice 获取数据中downloadpercent="+Integer.toString(downloadpercent));
					}
					fOut.write(buffer, 0, len);
					fOut.flush();
				}
				try {
					File target = new File(mymovPath+filename_list.get(0));
					// The rename happens only when the canonical target lies under the movie
					// folder. Otherwise the data stays in the temp file.
					if(isInsideMovPath(target)){
						f.renameTo(target);  
					}
					fOut.flush();  
					fOut.close();
				} catch (IOException e1) {  
					e1.printStackTrace();  
				}
				is.close();
			} catch (Exception e) {  
				e.printStackTrace();
			} 
			// Runs after success and after a caught exception alike, so a failed job is still
			// dropped and reported as completed.
			downloadcompleted = downloadposition_list.get(0);
			fileaddr_list.remove(0);
			filename_list.remove(0);
			downloadposition_list.remove(0);
			size_list.remove(0);
			downloadpercent = 0;
			refreshqueue();
			}
			downloadthreadrunning = false;
			// The handler sleeps a further 1.5 s on its own thread before it checks the flag.
			stopservice.sendEmptyMessageDelayed(0, 2000);
		}
	}
	private boolean isInsideMovPath(File target) throws IOException {
		// The appended separator stops a sibling folder such as ".../MOVIEX/a" from matching the
		// ".../MOVIE" prefix.
		String base = new File(mymovPath).getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
	Handler stopservice = new Handler(){
		@Override  
		public void handleMessage(Message msg) {  
			try {
				Thread.sleep(1500);
				if(!downloadthreadrunning){
					servicerunning = false;  
					stopSelf();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}  
			log.log_str("Uploadservice.this.stopSelf();");
		}  
	};
}
