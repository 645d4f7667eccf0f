/*
 * Runs the app from its launcher entry and records each screen the app reaches by itself. The
 * launcher activity is resolved from the manifest and started; each screen is set up, then either
 * reported as passing on at once or saved as a screenshot. Main-looper time is then advanced in
 * half-second steps until another activity start is queued. The run ends after eight screens or
 * when ten seconds of looper time bring no new start.
 */
package com.milafen.kmb;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The runner of tools/start.sh (not a test: pom.xml keeps it out of `mvn test`). It starts the
 * app's launcher activity as Android would (the manifest's MAIN/LAUNCHER entry, in the app's
 * Application), then follows the screens the app itself opens: each one is started, shown,
 * named on stdout and drawn to target/start/NN-Screen.png. Time on the main looper is advanced
 * in steps while a screen waits (the splash); it stops when no new screen comes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartCommand {
    private static final int MAX_SCREENS = 8;
    private static final Duration STEP = Duration.ofMillis(500);
    private static final int MAX_STEPS = 20;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("start: application " + app.getClass().getName());
        // tools/start.sh runs the stand-in server on a free port
        AppStart.pointAt(Integer.getInteger("kmb.server.port", 8787));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Null when no activity in the package declares MAIN with LAUNCHER; the explicit component
        // set below is what lets show() load the class by name.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        if (launcher == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        launch.setComponent(new ComponentName(app, launcher.activityInfo.name));

        File dir = new File("target/start");
        dir.mkdirs();
        Intent next = launch;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = show(next);
            String name = activity.getClass().getSimpleName();
            // An activity that finishes during setup is named but not drawn, since it hands on to
            // the next screen at once.
            if (activity.isFinishing()) {
                System.out.println("start: " + name + " (passes on at once)");
            } else {
                // The screen number is padded to two digits, so screen 3 of class Main is saved as
                // 03-Main.png and the files sort in order.
                File png = new File(dir, String.format("%02d-%s.png", screen, name));
                draw(activity, png);
                System.out.println("start: screen " + name + " shown; screenshot " + png.getPath());
            }
            next = waitForNextScreen(app);
        }
        System.out.println("start: no further screen opens by itself");
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("start: " + name + " is not in the build yet (tools/excluded-sources.txt)");
            throw new IllegalStateException(name + " is not in the build", e);
        }
        // setup() takes the activity through create, start, resume and being made visible, so it
        // can be drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent waitForNextScreen(Application app) {
        for (int step = 0; step < MAX_STEPS; step++) {
            // Each call takes one queued start off the list, so a start returned here is not seen
            // again; idling the looper by 500 ms runs delayed posts such as a splash timer.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
        }
        return null;
    }

    private static void draw(Activity activity, File png) throws IOException {
        // Runs pending main-thread work so layout posted during setup is done before the size is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The fallback of 822 by 1462 pixels is the configured 411dp by 731dp at xhdpi's factor of
        // two; a root not yet laid out is measured and laid out to that size so it has something
        // to draw.
        int width = root.getWidth() > 0 ? root.getWidth() : 822;
        int height = root.getHeight() > 0 ? root.getHeight() : 1462;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
