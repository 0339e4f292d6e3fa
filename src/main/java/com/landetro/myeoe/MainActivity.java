/*
 * Creates the menu container in code with the menu_frame id, so that the fragment transaction
 * below can find it.
 */
package com.landetro.myeoe;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.landetro.fragments.MenuFragment;
import com.landetro.myeoecca.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面的基类：MenuFragment 作为侧滑菜单放在内容后面，ActionBar 的 home 键用来开关菜单
 */
public class MainActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		setBehindContentView(menuFrame);
		// On recreation the fragment manager restores the menu fragment itself, and adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
