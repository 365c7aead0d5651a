/*
 * Runs the app's start sequence under Robolectric as a single test. It resolves the launcher
 * activity from the manifest, registers a built SoundService binder for bindService and starts the
 * activity. It then idles the main looper and keeps starting each activity the previous screen
 * launched. Finally it walks the last screen's views to print visible texts and draws its decor
 * view into a PNG.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import melvilor.relaxandsleep.whitenoise.service.SoundService;

/**
 * Starts the app as Android would, with Robolectric as the host: `mvn test -Dtest=AppLauncher`.
 * It does the host's part only: resolves the launcher activity, hands bindService the app's own
 * SoundService binder, lets the splash delay pass, follows the screen it opens, prints its texts
 * and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Launcher-category activities of this package. get(0) throws if the manifest declares
        // none, and with several the first one found is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name);

        // The service is created once, and bindService calls for this component receive its
        // binder.
        SoundService service = Robolectric.buildService(SoundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundService.class),
                service.onBind(new Intent(app, SoundService.class)));

        Activity screen = start(launch);
        System.out.println("Started " + screen.getClass().getName());
        // Five seconds of looper time cover the splash delay, so its follow-up start gets queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Stops at the first missing intent, an intent without a component, or one naming a class
        // that ends in Service; any intents queued after that one stay unread.
        while (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("Service")) {
            screen = start(next);
            System.out.println("Opened " + screen.getClass().getName());
            next = shadowOf(app).getNextStartedActivity();
        }
        // One more second lets work posted during the last screen's start finish before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = screen.getWindow().getDecorView();
        printTexts(root, "");
        // The root must already be laid out. The qualifiers give 411×891 dp at xxhdpi, three
        // pixels per dp, so a full-screen root gives a 1233×2673 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The path is relative to the working directory; if target does not exist, the stream
        // fails to open.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible, so views are attached
        // and measured.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button, is printed when its text is non-empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent grows by one space per level.
                printTexts(group.getChildAt(i), indent + " ");
            }
        }
    }
}
