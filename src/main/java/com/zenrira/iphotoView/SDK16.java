/*
 * Posts a runnable to run on the view's next animation frame through View.postOnAnimation, an API
 * 16 call, as the TargetApi mark on the class declares.
 */
package com.zenrira.iphotoView;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
