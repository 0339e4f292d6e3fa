/*
 * Adds no behaviour; its one constructor passes straight to the library class.
 */
package com.zenrira.iphotoView;

import android.content.Context;

/**
 * 可缩放的图片控件：PhotoView 库的控件，放在本项目的包里
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}
}
