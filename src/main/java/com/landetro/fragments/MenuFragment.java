/*
 * Builds the sliding side menu with two rows, About and Settings, and routes their clicks through
 * one onClick. About opens a separate activity. Settings asks the host ContentActivity to move its
 * pager to page 2 and then toggles the sliding menu shut. This needs the host activity to be a
 * ContentActivity that is also a SlidingFragmentActivity.
 */
package com.landetro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zenrira.activity.Aboutacy;
import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;

public class MenuFragment extends Fragment implements View.OnClickListener
{
	private View menu;
	private ViewPagerContainerFrag viewFragment;
	
	private LinearLayout about;
	private LinearLayout settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menu = inflater.inflate(R.layout.menulayout, container, false);
		about = (LinearLayout) menu.findViewById(R.id.menu_about);
		settings=(LinearLayout)menu.findViewById(R.id.menu_set);
		//每个Fragment都应该传入一个参数标识此Fragment的类型
		viewFragment = new ViewPagerContainerFrag(2);
		setListener();
	    return menu;
	}
	
	public void setListener(){
		about.setOnClickListener(this);
		settings.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.menu_about:
				getActivity().startActivity(new Intent(getActivity(), Aboutacy.class));
				break;
			// Page 2 is the settings fragment in ViewPagerContainerFrag's adapter. The menu is
			// toggled only after the page switch, so the user sees the new page as the menu slides
			// away.
			case R.id.menu_set:
				((ContentActivity) getActivity()).switchContent(2);
				SlidingMenu sl = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
				sl.toggle();
				break;
		}
	}
}
