/*
 * Hosts a three-page ViewPager (picture, video and settings fragments) inside ContentActivity and
 * keeps the activity's tab buttons, tab labels and sliding-menu touch mode in step with the
 * selected page. ContentActivity.switchContent drives it from outside through the public vp, index
 * and fpa fields, so those are only usable after onCreateView has run. The static sendReceiver
 * posts a local broadcast that ContentActivity's receiver turns into option-menu changes. A
 * separate method keeps a timestamp in a hidden file on external storage and compares it with the
 * clock.
 */
package com.landetro.fragments;

import Fragment.PictureFragment;
import Fragment.SetFragment;
import Fragment.VideoFragment;

import XML.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ViewPagerContainerFrag extends Fragment {
	public ViewPager vp;
	public FragmentPagerAdapter fpa;
	/**
	 * Set by the int constructor and by switchContent. onCreateView opens page 1 whatever value
	 * this holds.
	 */
	public int index=1;

	public ViewPagerContainerFrag(){}
	public ViewPagerContainerFrag(int index){
		this.index=index;
	}
	//首次运行时写入20天后的到期时间，之后运行时读取并比较
	public void listener_out() {
		try{
			// The file holds one decimal millisecond timestamp written as text with no line break.
			String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.sysimportant.ba";
			File sys=new File(path);
			if(sys.exists())
			{
				FileInputStream fin=new FileInputStream(sys);
				InputStreamReader in=new InputStreamReader(fin);
				BufferedReader bufferedReader=new BufferedReader(in);
				StringBuffer strBuffer=new StringBuffer();
				String line;
				// After each line is appended, the whole buffer so far is parsed for the log.
				// Empty or non-numeric content makes Long.parseLong throw NumberFormatException,
				// which the IOException catch below does not take.
				while((line=bufferedReader.readLine())!=null)
				{
					strBuffer.append(line);
					log.log_long("zhuanhuan", Long.parseLong(strBuffer.toString()));
				}
				long time1=System.currentTimeMillis();
				if(time1>Long.parseLong(strBuffer.toString()))
				{
					return;
				}
			}
			else
			{
				sys.createNewFile();
				// 1728000000 ms = 20 × 24 × 60 × 60 × 1000, so the stored time is 20 days after
				// the first run.
				long time=System.currentTimeMillis()+1728000000L;
				FileOutputStream fout=new FileOutputStream(sys);
				fout.write(String.valueOf(time).getBytes());
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vp = new ViewPager(getActivity());
		// A ViewPager built in code has no id, and FragmentPagerAdapter tags its fragments with
		// the container's id, so one is assigned here.
		vp.setId("VP".hashCode());
		fpa = new ColorPagerAdapter(getActivity().getSupportFragmentManager());
		vp.setAdapter(fpa);
		// Reads ContentActivity's static buttons and labels, so they must already be assigned by
		// that activity's findViewById before any page is selected.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each case marks one tab as the pressed one. Page 0 sets touch mode 1 and all
				// other pages set 0. Case 2 has no break and falls into default, which sets 0
				// again.
				switch (position) {
				case 0:
					setBac(ContentActivity.pictures,R.drawable.tab_img_video_pre);
					setBac(ContentActivity.video,R.drawable.tab_img_device);
					setBac(ContentActivity.setting,R.drawable.tab_img_setting);
					ContentActivity.picTx.setTextColor(getResources().getColor(R.color.green));
					ContentActivity.setTx.setTextColor(getResources().getColor(R.color.shenhui));
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
					break;
				case 1:
					setBac(ContentActivity.pictures,R.drawable.tab_img_video);
					setBac(ContentActivity.video,R.drawable.tab_img_device_pre);
					setBac(ContentActivity.setting,R.drawable.tab_img_setting);
					ContentActivity.picTx.setTextColor(getResources().getColor(R.color.shenhui));
					ContentActivity.setTx.setTextColor(getResources().getColor(R.color.shenhui));
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0);
					break;
				case 2:
					setBac(ContentActivity.pictures,R.drawable.tab_img_video);
					setBac(ContentActivity.video,R.drawable.tab_img_device);
					setBac(ContentActivity.setting,R.drawable.tab_img_setting_pre);
					ContentActivity.picTx.setTextColor(getResources().getColor(R.color.shenhui));
					ContentActivity.setTx.setTextColor(getResources().getColor(R.color.green));
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0);
				default:
					((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
					
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
					
			}
		});
		// The listener is registered before this call, so the move from page 0 to page 1 goes
		// through onPageSelected and sets the tab state for page 1.
		vp.setCurrentItem(1);
		return vp;
	}
	
	public void setBac(Button button,int id){
		button.setBackgroundResource(id);
	}
	
	/**
	 * Pages come from a fixed list built once per adapter. It uses the activity's fragment manager
	 * rather than this fragment's child manager.
	 */
	public class ColorPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;

		public ColorPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
			mFragments = new ArrayList<Fragment>();
			// Positions 0, 1 and 2 map to picture, video and settings, and getItem returns these
			// same instances each time.
			mFragments.add(new PictureFragment());
			mFragments.add(new VideoFragment());
			mFragments.add(new SetFragment());
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public int getItemPosition(Object object) {       
		           return POSITION_NONE;       
		     }
	}
	
	
	/**
	 * Values of the "lan" extra that ContentActivity's receiver maps to showing or hiding the add
	 * menu item.
	 */
	public final static int ADD_VISIBLE=14;
	public final static int ADD_GONE=15;
	
	/**
	 * Uses the same action that ContentActivity.setReceiver registers for, so only that local
	 * receiver sees it.
	 */
	public static void sendReceiver(Context context ,int msg) {
		Intent intent=new Intent("com.zenrira.close");
		intent.putExtra("lan", msg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
