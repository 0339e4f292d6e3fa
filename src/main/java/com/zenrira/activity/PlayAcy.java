/*
 * Builds a VideoView in code as the whole screen, attaches a MediaController for pausing and
 * seeking, and starts playback as soon as onCreate has read both intent extras.
 */
package com.zenrira.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放手机里的视频：路径在 "string"，标题在 "name"
 */
public class PlayAcy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		setTitle(getIntent().getStringExtra("name"));
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("string"));
		videoView.start();
	}
}
