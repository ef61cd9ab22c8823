/*
 * Launches the app's single launcher activity as a phone would, with one watch connected that
 * answers state and history requests. It then gathers every visible text on screen, prints it, and
 * saves the rendered screen as target/start.png. The watch's reply callback runs when the app
 * sends to it, so the test idles the main looper repeatedly with short sleeps to let the replies
 * arrive before it reads the screen. Native graphics mode and the fixed screen qualifiers make the
 * picture real pixels at a fixed size.
 */
package ccc71.bw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start command of the README: starts the app as a phone would, with one stand-in watch
 * connected, prints the texts on screen and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** A watch at 76 % that discharges at 250 mA and keeps three hours of history. */
    static void connectWatch() {
        // Only the two paths the app requests are answered; each reply goes back to the app
        // through WearableLink.send with the node's ID.
        WearableLink.connect("watch-1", "Watch 1", (node, path, data) -> {
            if (path.equals("/ccc-bw-state")) {
                long now = System.currentTimeMillis();
                // Times in the reply are relative to now, so the screen shows the same ages on
                // every run.
                WearableLink.send(node.getId(), "/ccc-bw-state",
                        ("76|3850|-250|31.5|0|" + (now - 3600000) + "|80|-400|0|0|0|410").getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/ccc-bw-history")) {
                long now = System.currentTimeMillis();
                // Sends thirteen rows 900000 ms (15 minutes) apart, oldest first, from 12 × 15 =
                // 180 minutes ago up to now. The level is 76 + i, so it falls from 88% three hours
                // ago to 76% now.
                for (int i = 12; i >= 0; i--) {
                    String row = (now - i * 900000L) + "|" + (76 + i) + "|0|31.5|-250|3850|0|0|0";
                    WearableLink.send(node.getId(), "/ccc-bw-history", row.getBytes(StandardCharsets.UTF_8));
                }
                WearableLink.send(node.getId(), "/ccc-bw-history", "end".getBytes(StandardCharsets.UTF_8));
            }
        }, "battery-data");
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE along with its whole
     * subtree. The non-empty text of each TextView is appended in child order.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() != 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @After
    public void tearDown() {
        WearableLink.reset();
    }

    @Test
    public void start() throws Exception {
        connectWatch();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        // The class named by the manifest's single launcher entry becomes the activity class to
        // build.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher,
                launch.setClassName(RuntimeEnvironment.getApplication(), launcher.getName())).setup();
        // Twenty idles with 50 ms sleeps, about one second in all, give background work and watch
        // replies time to post their updates to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = controller.get().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + launcher.getName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap matches the decor view's laid-out size. Drawing into it yields real pixels
        // only because of native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        // The screen must show the Alert rules text and the connected watch's name.
        assertTrue(texts.contains("Alert rules"));
        assertTrue(texts.contains("Watch 1"));
        assertTrue(png.length() > 0);
    }
}
