/*
 * Boots the real Application under Robolectric and picks the activity to open, either from a
 * system property or from the first launcher match. It builds the activity's intent with extras
 * parsed from another property and drives the activity through setup. It then lets the main looper
 * and real time run for about three seconds and draws the decor view into a PNG. Finally it walks
 * the view tree for texts that are shown and non-empty. Both outputs go to the target directory;
 * with no launcher activity, only the Application class name is written.
 */
package app.EvmeBex.WorldAroundMe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app under Robolectric with its real Application, opens the
 * launcher activity of the manifest (or -Dstart.activity, with -Dstart.extras=key=value,... where
 * a key "bundle.name" goes into the Bundle extra "bundle"), and
 * writes target/start-screen.png and the visible texts to target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File("target");
        System.out.println("Application started: " + app.getClass().getName());
        String name = System.getProperty("start.activity", "");
        // This intent serves only the launcher query; it is replaced below once the class name is
        // known.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (name.isEmpty()) {
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
            if (launchers.isEmpty()) {
                System.out.println("The manifest names no launcher activity yet.");
                write(new File(out, "start-screen.txt"), "Application started: " + app.getClass().getName() + "\n");
                return;
            }
            // With several launchers, the first one the package manager returns wins.
            name = launchers.get(0).activityInfo.name;
        }
        // The explicit intent drops the MAIN action and LAUNCHER category the query needed.
        intent = new Intent().setClassName(app, name);
        // An unset property splits into one empty string, which has no '=' and adds nothing; pairs
        // with no '=' or starting with '=' are skipped too, and a value cannot hold a comma.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            // "bundle.key=value" puts the string into the Bundle extra "bundle", where the details
            // screen reads the arguments the results screens hand on.
            if (extra.startsWith("bundle.") && eq > 0) {
                // Reusing the Bundle already set lets several pairs collect in one extra:
                // "bundle.a=1,bundle.b=2" gives one Bundle holding a and b.
                Bundle bundle = intent.hasExtra("bundle") ? intent.getBundleExtra("bundle") : new Bundle();
                // 7 is the length of "bundle.", so "bundle.id=5" stores key "id" with value "5".
                bundle.putString(extra.substring(7, eq), extra.substring(eq + 1));
                intent.putExtra("bundle", bundle);
            } else if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        // Class.forName needs a fully qualified name, which the launcher query gives and the
        // property must give; setup runs create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Thirty rounds of 100 ms, advancing the looper clock and sleeping in real time, give
        // background loads about three seconds to post their results back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder(name + "\n");
        collectTexts(root, texts);
        write(new File(out, "start-screen.txt"), texts.toString());
        System.out.println("Opened " + name + "; wrote target/start-screen.png and target/start-screen.txt:\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void write(File file, String text) throws Exception {
        // Overwrites the file as UTF-8; the target directory must already exist or opening it
        // throws.
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            writer.print(text);
        }
    }
}
