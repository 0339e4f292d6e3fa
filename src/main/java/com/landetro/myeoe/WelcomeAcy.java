/*
 * Shows the welcome layout and resets the shared Constant flags. It then records whether Wi-Fi is
 * open and, if so, saves the current network id to the private "current_wifi" preferences. After
 * 2000 ms it opens ContentActivity and closes itself. The delayed Runnable is the only way on, and
 * onDestroy cancels it.
 */
package com.landetro.myeoe;

import Method.Constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.zenrira.wifilist.WifiAdmin;
import com.landetro.myeoecca.R;

/**
 * Welcome界面类 继承Activity
 */
public class WelcomeAcy extends Activity {
    private Handler x = new Handler();
    private Runnable splash = new splashhandler();
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_acy);
                
        // Clear the shared flags and credentials on every launch before setWifi runs, so later
        // screens never see values left over from an earlier session.
        Constant.constant_FIRSTIN=true;
        Constant.constant_ISPLAYED=false;
        Constant.constant_SSID=null;
        Constant.constant_PASSWORD=null;
        setWifi();
        //设置一个延时
        // Posted on the main thread, so ContentActivity starts on the UI thread 2000 ms later,
        // unless the splash is gone first.
        x.postDelayed(splash,2000);
    }

    @Override
    protected void onDestroy() {
        x.removeCallbacks(splash);
        super.onDestroy();
    }

    private void setWifi()
    {
        WifiAdmin mWifiAdmin=new WifiAdmin(getApplicationContext());
        int mWifiStates=mWifiAdmin.checkState();
        //对Wifi开关与否进行判断，若已打开则记录当前wifi
        if(mWifiStates==3)
        {
            Constant.constant_ISWIFI_OPEN=true;
            int thiswifi=mWifiAdmin.getNetworkId();
            saveCurrentWifi(thiswifi);
            System.out.println("WelcomeAcy---HhHH保存成功"+thiswifi);
        }
        else if(mWifiStates==1)
        {
        	Constant.constant_ISWIFI_OPEN=false;
        }
    }
    
    private void saveCurrentWifi(int network_id)
    {
    	SharedPreferences current_wifis=this.getSharedPreferences(
				 "current_wifi", Context.MODE_PRIVATE);
		current_wifis.getAll().clear();
		SharedPreferences.Editor editor = current_wifis.edit();
		editor.putInt("network_id", network_id);
		// commit writes synchronously and returns only once the network_id is stored.
		editor.commit();
		
    }
    
    /**
     * 实现runnable 跳转
     */
    class splashhandler implements Runnable {

        @Override
        public void run() {

            startActivity(new Intent(WelcomeAcy.this, ContentActivity.class));// 跳转到主界面
            // Finishing removes the splash from the back stack, so pressing Back in
            // ContentActivity does not return here.
            WelcomeAcy.this.finish();
        }

    }

}
