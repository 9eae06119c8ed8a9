/*
 * Stand-in for the Android host: starts the app the way a device's launcher would, under
 * Robolectric. It takes the MAIN/LAUNCHER activity from the manifest, starts it with the real
 * Application class, follows each activity the app starts, then prints the visible text of the
 * screen it ends on and saves a PNG of it (target/start-screen.png). It does the host's part only.
 */
package com.dranovan.classifieds.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovan.classifieds.stubserver.StubBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    public static void main(String[] args) {
        // the app's back end on this machine; the API classes read its base URL from a property
        System.out.println("backend: " + StubBackend.start());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            launch.setClassName(app, found.get(0).activityInfo.name);
            Activity screen = startAndSettle(launch);
            for (int i = 0; i < 10; i++) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
                if (next == null || next.getComponent() == null) {
                    break;
                }
                System.out.println("started: " + next.getComponent().getClassName());
                // the screen being left, as it stood when the next one was started over it
                printScreen(screen);
                screen = startAndSettle(next);
            }
            printScreen(screen);
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                    Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved: target/start-screen.png");
        }

        @SuppressWarnings("unchecked")
        private static Activity startAndSettle(Intent intent) throws ClassNotFoundException {
            System.out.println("starting: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // let the screen's timers and posted work run, as a device would while it is shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return activity;
        }

        private static void printScreen(Activity screen) {
            System.out.println("screen: " + screen.getClass().getName());
            printText(screen.getWindow().getDecorView());
        }

        private static void printText(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    System.out.println("  | " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printText(group.getChildAt(i));
                }
            }
        }
    }
}
