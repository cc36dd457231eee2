package jp.co.dradania.exconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.ui.SwitchServerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.cloud.CloudServer;
import stub.device.AndroidKeyStoreStandIn;
import stub.device.PlayStoreStandIn;
import stub.register.RegisterStandIn;

/**
 * The host's part of starting the app: Robolectric stands in for the phone. Starts the cloud
 * service's stand-in and a register's (paired with the phone), runs the launcher activity the manifest names, lets each screen hand on to the next, and writes what each screen
 * shows (a PNG and a text dump of its visible views) to target/screens/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final File SCREENS = new File(System.getProperty("basedir", "."), "target/screens");

    static CloudServer cloud;

    @Test
    public void start() throws Exception {
        freshDevice();
        cloud();
        RegisterStandIn.install("EY240123A12345", false);
        SCREENS.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().visible().get();
        int n = 1;
        while (activity != null && n <= 5) {
            settle(1000);
            show(activity, n++);
            Intent next = waitForNext(activity, 10000);
            activity = next == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().visible().get();
        }
    }

    /**
     * A new phone: the app keeps its database under the relative path data/data/ (a phone's
     * working directory is /), here below the test's working directory, so it is removed.
     * Its Bluetooth is on, as the app asks.
     */
    public static void freshDevice() {
        delete(new File("data"));
        // some pages (terms, history) are written to the phone's absolute /data/data/<package>/files/
        File files = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        delete(files);
        files.mkdirs();
        AndroidKeyStoreStandIn.install();
        PlayStoreStandIn.install();
        // a new phone runs a new process: the register files the app keeps in memory go too
        try {
            java.lang.reflect.Field cache = RegisterSettings.class.getDeclaredField("fileAllMap");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Starts the cloud service's stand-in (once) and points the app at it through its own
     * developer-mode server setting, as SwitchServerFragment writes it.
     */
    public static CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(0);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(SwitchServerFragment.DEVELOPER_MODE, Context.MODE_PRIVATE).edit()
                .putInt(SwitchServerFragment.SERVER_MODE, 2)
                .putString(SwitchServerFragment.SERVER_STRING, cloud.apiUrl())
                .commit();
        return cloud;
    }

    /** Lets the app's threads and the main looper run for a while. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(100);
        }
        return null;
    }

    /** Writes the screen as target/screens/NN-Name.png and .txt. */
    public static void show(Activity activity, int n) throws Exception {
        String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
        SCREENS.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(SCREENS, name + ".txt"), "UTF-8")) {
            dump(root, 0, out);
        }
        System.out.println("screen " + name);
    }

    public static void dump(View view, int depth, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? "#" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(new String(new char[depth]).replace('\0', ' ') + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }

    static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
