/*
 * Opens ContentActivity each time a broadcast reaches this receiver, logging before and after.
 */
package ui_method;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landetro.myeoe.ContentActivity;

public class SwitchReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("SwitchReceiver收到发来的广播");
	    Intent lockscreenIntent=new Intent(context,ContentActivity.class);
	    // The receiver's Context is not an Activity, so the new-task flag is needed to start one
	    // from it.
	    lockscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(lockscreenIntent);
	    System.out.println("SwitchReceiver处理广播完毕");
	}
	
}
