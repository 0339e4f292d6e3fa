/*
 * Tests the add-camera screen and the Wi-Fi test screen against the shadowed WifiManager.
 * scanFinds plants the scan results, joinWifi switches the phone's current network, and the
 * results are read from the "wifinameset" preferences, the per-network preferences, the configured
 * networks and the screens' views. The add flow finishes only once the phone is on the chosen
 * network, so the join comes after the login tap.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landetro.myeoe.ContentActivity;
import com.landetro.myeoecca.R;
import com.zenrira.wifilist.ButtonTest;
import com.zenrira.wifilist.WifiListAcy;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;

/** Adding a camera (WifiListAcy) and the Wi-Fi test screen (ButtonTest). */
public class WifiScreensTest extends AppTest {

    /**
     * Builds one WPA2 result per name at -50 dBm on 2412 MHz; the address's last digit is the
     * name's index, which keeps addresses distinct for up to ten names, and no names gives an
     * empty result list.
     */
    private void scanFinds(String... names) {
        ScanResult[] results = new ScanResult[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = ShadowScanResult.newInstance(names[i], "00:00:00:00:00:0" + i, "[WPA2-PSK]", -50, 2412);
        }
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /**
     * Joins the adapter's items with spaces and trims the trailing one, so two items give "HomeNet
     * CAM9" and an empty list gives "".
     */
    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(list.getAdapter().getItem(i)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void addingACameraSavesItAndBringsTheMainScreenBackWithIt() throws Exception {
        scanFinds("HomeNet", "CAM9");
        ContentActivity main = start(ContentActivity.class);
        WifiListAcy add = start(WifiListAcy.class);
        ListView list = (ListView) add.findViewById(R.id.wifi_listview);
        assertEquals("HomeNet CAM9", rows(list));
        shadowOf(list).performItemClick(1);
        assertEquals("CAM9", ((TextView) add.findViewById(R.id.wifi_name)).getText().toString());
        ((EditText) add.findViewById(R.id.wifi_password)).setText("12345678");
        click(add, R.id.wifi_login);

        // After the login tap the phone is still on HomeNet (id 2), so the screen stays open and
        // nothing is saved; only joining CAM9 (id 11) saves the name and its password, finishes
        // both screens and starts a fresh main screen listing one camera.
        joinWifi("HomeNet", 2); // still on the network it had
        assertFalse(add.isFinishing());
        assertNull(app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
        joinWifi("CAM9", 11);
        assertEquals(java.util.Collections.singleton("CAM9"),
                app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
        assertEquals("12345678", app.getSharedPreferences("CAM9", 0).getString("password", null));
        assertTrue(add.isFinishing());
        assertTrue(main.isFinishing());
        ContentActivity again = (ContentActivity) startNext();
        ListView cameras = (ListView) again.findViewById(R.id.video_wifi_List);
        assertEquals(1, cameras.getAdapter().getCount());
    }

    @Test
    public void passwordsThatAreEmptyOrShorterThanEightAreRefused() {
        scanFinds("CAM9");
        WifiListAcy add = start(WifiListAcy.class);
        shadowOf((ListView) add.findViewById(R.id.wifi_listview)).performItemClick(0);
        // An empty password gets the enter-password toast.
        click(add, R.id.wifi_login);
        assertEquals(add.getString(R.string.wifilist_acy_intput_your_password), toast());
        ((EditText) add.findViewById(R.id.wifi_password)).setText("  1234567  ");
        // "  1234567  " is 11 characters but 7 after trimming, so it is refused as shorter than
        // eight; no network is configured and no name is saved.
        click(add, R.id.wifi_login);
        assertEquals(add.getString(R.string.wifilist_acy_at_least_eight), toast());
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        assertNull(app.getSharedPreferences("wifinameset", 0).getStringSet("wifinameset", null));
    }

    @Test
    public void pullingTheListDownRescans() {
        scanFinds("HomeNet");
        WifiListAcy add = start(WifiListAcy.class);
        ListView list = (ListView) add.findViewById(R.id.wifi_listview);
        assertEquals("HomeNet", rows(list));
        scanFinds("HomeNet", "CAM9");
        View pull = add.findViewById(R.id.refreshable_view);
        // A drag from y 20 to y 300 in two moves over 150 ms pulls the list down; 2.5 s of idling
        // then lets the rescan fill the list with the two new results.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(2500);
        assertEquals("HomeNet CAM9", rows((ListView) add.findViewById(R.id.wifi_listview)));
    }

    @Test
    public void backClosesAndRestartsTheMainScreen() throws Exception {
        // An empty scan; going back must finish both screens and start the main screen again.
        scanFinds();
        ContentActivity main = start(ContentActivity.class);
        WifiListAcy add = start(WifiListAcy.class);
        click(add, R.id.wifilist_back);
        assertTrue(add.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(ContentActivity.class.getName(), nextStarted());
    }

    @Test
    public void wifiTestScreenDrivesTheWifi() {
        joinWifi("CAM9", 12);
        ButtonTest test = start(ButtonTest.class);
        click(test, R.id.close);
        click(test, R.id.getState);
        // "1" and "3" are WifiManager's WIFI_STATE_DISABLED and WIFI_STATE_ENABLED after the close
        // and open buttons.
        assertEquals("1", ((TextView) test.findViewById(R.id.stateTx)).getText().toString());
        click(test, R.id.open);
        click(test, R.id.getState);
        assertEquals("3", ((TextView) test.findViewById(R.id.stateTx)).getText().toString());
        // The SSID is shown with quotes, as WifiInfo reports it; the connect value matches the id
        // 12 passed to joinWifi, and the IP reads 0 since no address was set.
        click(test, R.id.getSSID);
        assertEquals("\"CAM9\"", ((TextView) test.findViewById(R.id.ssidTx)).getText().toString());
        click(test, R.id.getConnectIP);
        assertEquals("12", ((TextView) test.findViewById(R.id.connectIpTx)).getText().toString());
        click(test, R.id.getIpAdress);
        assertEquals("0", ((TextView) test.findViewById(R.id.ipTx)).getText().toString());

        click(test, R.id.getWifiInfoPackage);
        click(test, R.id.getSaveWifi);
        assertEquals("\"CAM9\"", ((TextView) test.findViewById(R.id.savedSSID)).getText().toString());
        assertEquals("12345678", ((TextView) test.findViewById(R.id.savedPASS)).getText().toString());

        click(test, R.id.connect);
        // The connect button adds a configuration whose SSID holds the name inside two pairs of
        // quotes.
        assertEquals("\"\"CAM9\"\"", wifi().getConfiguredNetworks().get(0).SSID);
        click(test, R.id.getReadyWifi);
        assertEquals(WifiListAcy.class.getName(), nextStarted());
    }
}
