package com.evvonia.torrentium;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, inside Robolectric (its host here): the launcher activity, or
 * the one named by -Dactivity with -Dextras=key=value,... and -Ddata=URI, as another app would send
 * it. Each activity the app starts is followed in turn; each screen is written as a PNG to
 * target/screens/ and its visible texts are printed. The stand-in server of stubs/server runs
 * on 127.0.0.1 and the service settings point at it.
 *
 *   mvn -q test -Dtest=StartApp [-Dactivity=SelectTorrentActivity] [-Ddata=magnet:?xt=...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.evvonia.torrentium",
                name.contains(".") ? name : "com.evvonia.torrentium." + name);
        if (System.getProperty("data") != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
        for (String pair : System.getProperty("extras", "").split(","))
            if (pair.contains("="))
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        new File("target/screens").mkdirs();
        StandIns.start(RuntimeEnvironment.getApplication());
        for (int step = 1; intent != null && step <= 10; step++) {
            if (intent.getComponent() == null) {
                System.out.println("== started outside the app: " + intent);
                break;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Network answers arrive on the main looper; Fresco fades images in from the first draw.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            View root = activity.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            String file = "target/screens/" + step + "-" + type.getSimpleName() + ".png";
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + type.getSimpleName() + " (" + file + ")");
            printTexts(root);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        unnamed.AppExitHelper.terminate();
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
