/*
 * Shows two storage figures. One is the phone's free external storage, read synchronously with
 * StatFs in setTx. The other is a device's free space, fetched by a background thread that starts
 * an HTTP request, busy-waits on a shared static flag, reads the parsed value and posts to a
 * handler that updates the second text view. A value of 0, which is also what any failure sets,
 * shows the wifi-off message instead of a size.
 */
package com.zenrira.activity;

import XML.XMLPull;
import XML.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.rtstvlc.Httpthread;
import com.landetro.myeoecca.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * @Description: 显示可用存储空间
 */

public class StorageAcy extends Activity {
    private TextView usedTx, restTx;
    private Button back;
    public URL url;
    /**
     * Bytes reported by the device. The worker thread writes it and the handler reads it, and it
     * stays 0 on failure.
     */
    public long freesize = 0;
    public static final String CAPTURE_MODE = "http://192.168.1.254/?custom=1&cmd=3017";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.storage_acy);
	initView();
	new Thread(new devicefreespace()).start();
	setTx();
    }

    private void initView() {
	usedTx = (TextView) findViewById(R.id.storage_used);
	restTx = (TextView) findViewById(R.id.storage_rest);
	back = (Button) findViewById(R.id.storage_back);
	back.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
		finish();
	    }
	});
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch the views.
     */
    Handler handler = new Handler() {
	@SuppressLint("HandlerLeak")
	public void handleMessage(Message msg) {
	    log.log_long("freesize", freesize);
	    if (freesize == 0) {
		restTx.setTextSize(10);
		restTx.setTextColor(getResources().getColor(R.color.shenhui));
		restTx.setText(R.string._storage_acy_wifi_off);
	    } else {
		System.out.println(freesize + "------" + formate(freesize));
		restTx.setText(String.valueOf(formate(freesize)) + "G");
	    }
	}
    };

    /**
     * Free bytes, computed as available blocks times block size, go into the first text view. For
     * example, 262144 blocks of 4096 bytes give 1073741824 bytes, shown as "1.00G". If storage is
     * not mounted, nothing is changed.
     */
    public void setTx() {
	if (Environment.getExternalStorageState()
		.equals(Environment.MEDIA_MOUNTED)) {
	    File path = Environment.getExternalStorageDirectory();
	    StatFs statfs = new StatFs(path.getPath());
	    long BlockSize = statfs.getBlockSize();
	    long TotalBlocks = statfs.getBlockCount();
	    long AvailaBlock = statfs.getAvailableBlocks();

	    double rest = AvailaBlock * BlockSize;
	    double used = TotalBlocks * BlockSize - AvailaBlock * BlockSize;

	    usedTx.setText(String.valueOf(formate(rest)) + "G");
	    System.out.println(String.valueOf(used) + "++++" + rest);

	}
    }

    /**
     * Converts bytes to gigabytes (1024 to the third power) with two decimals, for example
     * 5368709120 gives "5.00". Values under 1 show no leading zero, so 0.5 becomes ".50".
     */
    public String formate(double a) {
	double b = 1024 * 1024 * 1024;
	DecimalFormat df2 = new DecimalFormat("###.00");
	return df2.format(a / (b));
    }

    public void executeHttpGet(String weburl) {
	try {
	    url = new URL(weburl);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	// The flag is set before the thread starts, so the wait loop in devicefreespace cannot see a
	// stale false and go on before the request ends.
	Httpthread.httpruning = true;
	Httpthread myhttp = new Httpthread(url);
	myhttp.start();
    }

    public class devicefreespace implements Runnable {

	@Override
	public void run() {
	    try {
		executeHttpGet("http://192.168.1.254/?custom=1&cmd=3017");
		// Spins until the request thread clears the shared flag.
		while (Httpthread.httpruning) {
		}
		// The parsed result is read once and then cleared. If it is missing, the exception path
		// below reports 0.
		freesize = XMLPull.function.getValue();
		XMLPull.function = null;
		handler.sendEmptyMessage(0);
	    } catch (Exception e) {
		freesize = 0;
		handler.sendEmptyMessage(0);
	    }
	}
    }
}
