package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;
import com.landetro.myeoecca.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (mvn -q -Pstart test): the host's part only. It starts the camera stand-in on
 * loopback with a card of two videos and two photos in target/card, launches the app from its
 * launcher as Android does, and shows the main screen and the camera's video list: what they
 * print, and a PNG of each under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        File card = new File("target/card");
        CameraStandIn camera = new CameraStandIn(card);
        if (card.toPath().resolve("CARDV/PHOTO").toFile().list().length == 0) {
            camera.makeSampleFiles();
        }
        AppTest.proxyTo(camera.getPort());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = launched(launch);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the splash screen's 2 s
        Activity main = launched(shadowOf(welcome).getNextStartedActivity());
        show(main, "main-screen");

        main.findViewById(R.id.pictureFra).performClick();
        AppTest.idle(500);
        main.findViewById(R.id.dlvideo_image).performClick();
        Activity videos = launched(shadowOf(main).getNextStartedActivity());
        AppTest.idle(3000);
        show(videos, "camera-videos");
        camera.close();
    }

    private static Activity launched(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        AppTest.idle(500);
        return activity;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or off the screen (the pager's other pages)
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
