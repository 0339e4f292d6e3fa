/*
 * Static helpers that read and set the music-stream volume through the system AudioManager, and
 * read the screen size in pixels from an Activity's default display. Each call looks up the
 * service again, so nothing is cached.
 */
package Method;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;

public class LocUtil {  //获取系统声音，及设置声音大小（method）
    //根据安卓api,申明类，调用控制声音大小
    public static int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 取得最大音量

    }
    //获取系统音量
    public static int getCurVolume(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC); // 取得当前音量

    }
    //设置系统音量
    public static void setCurVolume(Context context, int index) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 changes the level silently, without showing the system volume panel; index is
        // meant to lie between 0 and the value from getMaxVolume.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, index,
                0); // 设置音量为指定的大小

    }

    //定义了一个新的类保存系统屏幕的参数
    public static ScreenBean getScreenPix(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        ScreenBean bean = new ScreenBean(dm.widthPixels, dm.heightPixels);
        return bean;
    }


}
