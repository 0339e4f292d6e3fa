/*
 * Lets the user switch between two languages, each shown by a flag image. onCreate reads the saved
 * flag drawable id and shows it in countryLogo. It then routes all three clicks through onClick. A
 * language click saves the new flag, closes the screen and broadcasts a CHINA or USA code; the
 * back button only closes. switchLanguage rewrites the locale of this app's Resources
 * configuration.
 */
package com.zenrira.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landetro.myeoecca.R;

import java.util.Locale;

import ui_method.PreferenceUtil;

/**
 * Screen for picking the app language. A choice stores the flag drawable under "chinaorusa",
 * closes this screen and broadcasts "com.zenrira.close" with extra "lan".
 */
public class LanguageAcy extends Activity implements View.OnClickListener {
    private LinearLayout china, usa;
    /**
     * These codes go out as the "lan" extra of the broadcast; the saved preference holds the
     * drawable id instead.
     */
    public static final int CHINA = 0, USA = 1;
    private ImageView countryLogo;
    private Button back;
    private final String action = "com.zenrira.close";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_acy);
        // The stored value is a drawable resource id, so it can go straight to
        // setBackgroundResource; R.drawable.china is used when nothing has been saved yet.
        int currentCountryLogo = PreferenceUtil.getInt("chinaorusa", R.drawable.china);
        initView();
        PreferenceUtil.init(LanguageAcy.this);
        countryLogo.setBackgroundResource(currentCountryLogo);
        setOnClick();
    }

    private void initView() {
        china = (LinearLayout) findViewById(R.id.language_china);
        usa = (LinearLayout) findViewById(R.id.language_usa);
        back = (Button) findViewById(R.id.language_back);
        countryLogo = (ImageView) findViewById(R.id.language_logo);
    }

    public void setOnClick() {
        china.setOnClickListener(this);
        usa.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built for every click but is only sent by the two language cases.
        Intent i = new Intent(action);
        switch (v.getId()) {
            case R.id.language_china:
                countryLogo.setBackgroundResource(R.drawable.china);
                PreferenceUtil.commitInt("chinaorusa", R.drawable.china);
                // finish only asks for the screen to close, so the broadcast below is still sent
                // from this activity.
                finish();
                i.putExtra("lan", CHINA);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                break;

            case R.id.language_usa:
                countryLogo.setBackgroundResource(R.drawable.usa);
                PreferenceUtil.commitInt("chinaorusa", R.drawable.usa);
                finish();
                i.putExtra("lan", USA);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                break;

            case R.id.language_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Changes the locale on the shared Resources configuration in place and applies it with the
     * current display metrics.
     */
    public void switchLanguage(Locale locale) {
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        config.locale = locale; // 语言更改
        resources.updateConfiguration(config, dm);
    }

}
