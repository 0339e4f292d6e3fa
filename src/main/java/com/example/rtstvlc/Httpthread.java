/*
 * Fetches one URL on its own thread and hands the response stream to XMLPull. It then reads
 * whatever the parser left into strBuffer and prints it. The static httpruning flag is cleared
 * when run ends, whether the request succeeded or failed.
 */
package com.example.rtstvlc;

import XML.XMLPull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Httpthread extends Thread{
	public static volatile boolean httpruning =false;
	public URL url = null;  
	public InputStream inputStream = null; 
	public StringBuffer strBuffer ; 

	public Httpthread(URL myurl){  
		this.url=  myurl;  
	}  
	
	@Override  
	public void run() {  
		InputStreamReader isr = null;
	    HttpURLConnection urlConn = null;     
			try {  
				urlConn = (HttpURLConnection) url.openConnection();   
				// Connecting is limited to 4 seconds, and each read to 10, longer than the heartbeat's
				// 4 seconds before it reports a lost camera. A silent camera cannot keep httpruning set.
				urlConn.setConnectTimeout(4000);     
				urlConn.setReadTimeout(10000);
				inputStream = urlConn.getInputStream();   
	             //得到XML的内容   
				XMLPull xml = new XMLPull();  
				// The parser reads the stream first, so the line loop below gets only bytes it did
				// not consume, possibly none.
				xml.pullXMLResolve(inputStream);
				//使用InputStreamReader来转化接收到的内容  
	             isr = new InputStreamReader(inputStream);        
	             BufferedReader br = new BufferedReader(isr);   
	             String line= "";  
	             //使用StringBuffer对象，拼凑接收到的内容  
	             strBuffer = new StringBuffer();   
	             while ((line = br.readLine()) != null) {  
	                 strBuffer.append(line);   
	             }      
	             //在控制台上打印出获取的内容  
	             System.out.println(strBuffer);   
	         } catch (Exception e1) {  
	             e1.printStackTrace();   
	         }finally{  
	             //关闭资源  
	               
	             if(urlConn!=null){  
	                 //断开连接释放资源  
	            	 urlConn.disconnect();   
	             }  
	             if(isr != null){  
	                 try {  
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}  
	             }          
	         }  
		// Reached after success or a caught exception, so a failed request also clears the flag.
		httpruning = false;
	} 

}
