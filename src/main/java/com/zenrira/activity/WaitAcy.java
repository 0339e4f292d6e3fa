/*
 * Shown while the dashcam switches mode: a second after start it sends a request to the device and
 * waits for the reply. If the reply arrived and was parsed, it forwards the SSID and password
 * extras to VideoPlayerActivity; otherwise it opens ContentActivity. Either way this activity
 * finishes itself.
 */
package com.zenrira.activity;

import XML.XMLPull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.rtstvlc.Httpthread;
import com.example.rtstvlc.VideoPlayerActivity;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;

import java.net.MalformedURLException;
import java.net.URL;

public class WaitAcy extends Activity {

	private String curssid, curpass;
	/**
	 * Request sent by Check to switch the device's mode.
	 */
	public static final String MOVIE_MODE = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
	private URL url;
	// 超时响应
	public int timeout;

	/**
	 * The check is run through a delayed handler message, so the layout is shown first.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_acy);
		// 接收需要传过来的变量
		curssid = this.getIntent().getStringExtra("curssid_o");
		curpass = this.getIntent().getStringExtra("curpass_o");
		// 预延迟发送信息解除进入转换模块等待
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 检查行车记录仪的网络模块是否已经切换到wifi模式
	 */
	public boolean Check() {
		// Runs on the UI thread and blocks it while polling every 100 ms.
		executeHttpGet(MOVIE_MODE);// 开启Got线程
		while (Httpthread.httpruning) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Gives up on the 41st poll, about 4.1 s.
			timeout++;
			if (timeout > 40) {
				timeout = 0;
				Toast.makeText(getApplicationContext(), "连接超时！", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
		// Success needs XMLPull.function to be set by the reply; clearing it makes the next check
		// start fresh.
		if (XMLPull.function != null) {
			XMLPull.function = null;
			return true;
		} else {
			Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	// 获取资源线程
	public void executeHttpGet(String murl) {
		try {
			url = new URL(murl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Set before the thread starts, so Check's loop cannot miss the running state.
		Httpthread.httpruning = true;
		Httpthread myhttp = new Httpthread(url);
		myhttp.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Check()) {
				Intent playIntent = new Intent();
				// Finishing before starting the next activity takes this screen off the back
				// stack.
				WaitAcy.this.finish();
				playIntent.putExtra("curssid_t", curssid);
				playIntent.putExtra("curpass_t", curpass);
				playIntent.setClass(WaitAcy.this, VideoPlayerActivity.class);
				WaitAcy.this.startActivity(playIntent);
			} else {
				WaitAcy.this.finish();
				WaitAcy.this.startActivity(new Intent(WaitAcy.this,
						ContentActivity.class));
			}
			super.handleMessage(msg);
		}
	};
}
