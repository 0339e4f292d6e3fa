/*
 * Wraps one LibVLC instance per view: initPlayer hands it the stream URL, and start, pause, stop
 * and seek pass straight through to it. changeSurfaceSize resizes the view itself to the largest
 * 16:9 box that fits in its parent.
 */
package com.example.rtstvlc;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.videolan.libvlc.LibVLC;

/**
 * 播放摄像机实时视频流的 Surface，通过 LibVLC 播放。
 * 拍照按钮保存的是 getDrawingCache(false)，所以打开了绘图缓存。
 */
public class PlayerView extends SurfaceView {
	private final LibVLC mLibVLC = new LibVLC();

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
	}

	/** 载入流地址，尚不播放 */
	public void initPlayer(String url) {
		mLibVLC.setMedia(url);
	}

	public void start() {
		mLibVLC.play();
	}

	public void stop() {
		mLibVLC.stop();
	}

	public void pause() {
		mLibVLC.pause();
	}

	public boolean isPlaying() {
		return mLibVLC.isPlaying();
	}

	/** 前后跳 delta 毫秒 */
	public void seek(int delta) {
		// Clamps at zero, so seeking back 10000 ms from 4000 ms lands on 0 rather than on a
		// negative time.
		mLibVLC.setTime(Math.max(0, mLibVLC.getTime() + delta));
	}

	/** 在父控件里按 16:9 尽量铺满 */
	public void changeSurfaceSize() {
		ViewGroup parent = (ViewGroup) getParent();
		int pw = parent.getWidth(), ph = parent.getHeight();
		// The parent isn't laid out yet, since one side is zero, so the current size is kept.
		if (pw * ph == 0) {
			return;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Compares the ratios without dividing. For a 1920x1000 parent, 17280 > 16000, so the
		// height becomes 1000 and the width 1777.
		if (pw * 9 > ph * 16) {
			lp.height = ph;
			lp.width = ph * 16 / 9;
		} else {
			lp.width = pw;
			lp.height = pw * 9 / 16;
		}
		setLayoutParams(lp);
	}

	/** 播放器的工作线程也会调用，只在界面线程里改 */
	@Override
	public void setKeepScreenOn(final boolean keepScreenOn) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.setKeepScreenOn(keepScreenOn);
		} else {
			post(new Runnable() {
				public void run() {
					PlayerView.super.setKeepScreenOn(keepScreenOn);
				}
			});
		}
	}
}
