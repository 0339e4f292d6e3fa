package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;

import camera.CameraStandIn;
import com.example.rtstvlc.Downloadservice;
import com.example.rtstvlc.Httpthread;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import Method.Constant;
import XML.XMLPull;

/** The phone as Robolectric gives it, with the camera stand-in reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected CameraStandIn camera;
    protected File card;

    @Before
    public void startCamera() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // the app's process-wide state, as a fresh start of the process has it
        Httpthread.httpruning = false;
        XMLPull.function = null;
        XMLPull.myxmlLists = null;
        Constant.constant_FIRSTIN = false;
        Constant.constant_STOP = false;
        Constant.constant_SSID = null;
        Constant.constant_PASSWORD = null;
        Downloadservice.downloadthreadrunning = false;
        Downloadservice.videostart = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        card = folder.newFolder("card");
        camera = new CameraStandIn(card);
        proxyTo(camera.getPort());
    }

    @After
    public void stopCamera() throws IOException {
        Constant.constant_STOP = true;
        camera.close();
    }

    static void proxyTo(int port) {
        // HttpURLConnection reads these properties for plain HTTP requests, so requests to a fixed
        // camera address go to this local port instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The camera is out of reach: nothing listens where the proxy setting points. */
    static void noCamera() throws IOException {
        // Binds a free ephemeral port and releases it at once, so connections to that port are
        // refused rather than left hanging.
        ServerSocket free = new ServerSocket(0);
        free.close();
        proxyTo(free.getLocalPort());
    }

    WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone joins a Wi-Fi network and tells the apps, as Android does. */
    void joinWifi(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi()).setConnectionInfo(info);
        // Marks Wi-Fi as the active, connected network before the broadcast, so receivers that
        // query ConnectivityManager see the new state.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's receivers on the main looper before returning.
        idle();
    }

    /** A camera the app has saved, as WifiListAcy saves it. */
    void saveCamera(String ssid, String password) {
        // Writes both stores: a preferences file per SSID holding its credentials, and the shared
        // name set that lists every saved SSID.
        app.getSharedPreferences(ssid, 0).edit().putString("SSID", ssid).putString("password", password).commit();
        // Copies the stored set before adding to it, because the set returned by getStringSet must
        // not be modified.
        java.util.Set<String> names = new java.util.HashSet<String>(
                app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", new java.util.HashSet<String>()));
        names.add(ssid);
        app.getSharedPreferences("wifinameset", 0).edit().putStringSet("wifinameset", names).commit();
    }

    File phone(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass, for the app's worker threads and for the main thread's clock alike. */
    static void idle(long millis) {
        // Loops in 20 ms steps: the looper's clock advances 20 ms while the real thread sleeps 20
        // ms, so posted delays and background threads move forward together. For example,
        // idle(100) is about five rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final pass runs whatever became due during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the condition holds, for at most fifteen seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        // Checks before idling, so a condition that already holds returns at once without
        // advancing time.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(50);
        }
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the app last asked Android to start. */
    Activity startNext() throws Exception {
        // Consumes the recorded intent, so a second call sees the one after it.
        Intent next = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when the app has started nothing since the last check.
        return next == null ? null : next.getComponent().getClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks an item of the latest dialog's list (none when negative) and confirms it. */
    static void choose(int item) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative item confirms the dialog as it stands, as for a plain yes/no question.
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
        }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
