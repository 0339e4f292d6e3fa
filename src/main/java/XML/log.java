/*
 * Thin wrappers over Log.e, so every message is logged at error level. The one-argument overloads
 * use the fixed tag "wxw"; the others take the tag first.
 */
package XML;

import android.util.Log;

public class log {    //方便输出log的类，主要是传递数字和字符串的参数
    public static void log_str(String str_mark, String str){
        Log.e(str_mark,str);
    }
    public static void log_int(String int_mark, int i){
        Log.e(int_mark, Integer.toString(i));
    }
    public static void log_long(String long_mark, long l){
        Log.e(long_mark, Long.toString(l));
    }
    public static void log_int(int i){
        Log.e("wxw", Integer.toString(i));
    }
    public static void log_str(String str){
        Log.e("wxw",str);
    }
}
