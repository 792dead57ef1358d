package com.braterio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the app in Robolectric from its launcher activity as the host does, follows
 * the activities the app itself starts, prints each screen's class and writes a PNG of it under
 * target/screens/. Run it with the stub server up:
 * mvn test -Dtest=AppLauncher -Dapi.server=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the host's part: an installed package is signed
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(app, LaunchActivity.class);
        // only the app's own screens: a system screen (e.g. the permission request) is the host's
        for (int n = 1; next != null && next.getComponent() != null; n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle(3000);
            System.out.println("screen " + n + ": " + type.getName());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // a first frame starts the images' cross-fades, the frame after them is the picture
            root.draw(new Canvas(bitmap));
            settle(500);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof WelcomeActivity) {
                // the guide waits for its reader: page to the last page and take its entry text
                ViewPager pager = activity.findViewById(R.id.viewpage);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(500);
                activity.findViewById(R.id.main_textview).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Lets the main looper and the app's background work run for a while. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the host's clock runs, so frames are drawn and posted work falls due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
