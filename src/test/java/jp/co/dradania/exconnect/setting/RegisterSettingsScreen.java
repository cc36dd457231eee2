package jp.co.dradania.exconnect.setting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/**
 * Home → Register settings for a new user whose register stand-in is paired (its PGM password is
 * 1234, stubs/register/register-seed.txt), and the steps its tabs share.
 */
public final class RegisterSettingsScreen {
    public static final String PGM = "1234";
    public static RegisterStandIn reg;

    private RegisterSettingsScreen() {
    }

    public static MainActivity open(String serial) throws Exception {
        return open(serial, false);
    }

    /** The same with a register for Japan or not (the model is the serial's first five characters). */
    public static MainActivity open(String serial, boolean japanese) throws Exception {
        Given.newUser();
        Given.account("a@example.com", "Passw0rd");
        reg = japanese ? RegisterStandIn.install(serial, true) : Given.pairedRegister(serial);
        MainActivity main = Given.tile(Given.loggedIn("a@example.com", "Passw0rd"), R.id.home_register_settings);
        Given.until("summary shown", () -> main.findViewById(R.id.listViewSummary) != null, 30000);
        return main;
    }

    /** Taps a tab (a second after the last tap: quicker taps are ignored), giving the PGM password when one is given. */
    public static void tab(MainActivity main, int pos, String pgm) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.tabCategory)).getChildAt(pos).performClick();
        AppStart.settle(300);
        if (pgm != null) {
            type(R.id.password, pgm);
            Given.positive();
            AppStart.settle(1500);
        }
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into a view of the dialog on top. */
    public static void type(int id, String text) {
        ((EditText) dialog().getCustomView().findViewById(id)).setText(text);
    }

    /** Presses the keys of the ten-key dialog on top (C clears, . is the decimal key); returns what it shows. */
    public static String tenkey(String keys) {
        View pad = dialog().getCustomView();
        for (char c : keys.toCharArray()) {
            pad.findViewById(c == 'C' ? R.id.buttonTenkeyC : c == '.' ? R.id.buttonMinus : KEYS[c - '0']).performClick();
        }
        return ((TextView) pad.findViewById(R.id.textviewInput)).getText().toString();
    }

    private static final int[] KEYS = {R.id.buttonTenkey0, R.id.buttonTenkey1, R.id.buttonTenkey2, R.id.buttonTenkey3,
            R.id.buttonTenkey4, R.id.buttonTenkey5, R.id.buttonTenkey6, R.id.buttonTenkey7, R.id.buttonTenkey8, R.id.buttonTenkey9};

    /** Picks an entry of the list dialog on top and presses OK. */
    public static void choose(int index) throws Exception {
        dialog().setSelectedIndex(index);
        Given.positive();
    }

    /** A cell of a list row. */
    public static TextView cell(MainActivity main, int list, int row, int id) {
        return (TextView) ((ListView) main.findViewById(list)).getChildAt(row).findViewById(id);
    }

    /** Taps a cell of a list row. */
    public static void tap(MainActivity main, int list, int row, int id) throws Exception {
        ((ListView) main.findViewById(list)).getChildAt(row).findViewById(id).performClick();
        AppStart.settle(300);
    }

    /** Long-presses a cell of a row and lets go over another row. */
    public static void drag(MainActivity main, int list, int from, int id, int to) throws Exception {
        ListView view = main.findViewById(list);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, view.getChildAt(from).getTop() + 5, 0));
        view.getChildAt(from).findViewById(id).performLongClick();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, view.getChildAt(to).getTop() + 5, 0));
        AppStart.settle(300);
    }

    /** Send or Receive: confirms, waits for the end dialog and closes it. */
    public static void transfer(MainActivity main, int button, int endTitle) throws Exception {
        Given.click(main, button);
        Given.positive();
        Given.asked(endTitle);
        Given.positive();
    }

    /** The digits of a packed-BCD field of the register's own settings file. */
    public static String regDigits(int fno, int rec, int fid) {
        FileAll file = new FileAll(reg.settingsFile.toString(), false);
        file.scan(false);
        return BinaryCodedDecimalTool.convertBCDtoString(PhysicalFileTool.getSectionFData(file, fno, rec).read(fid));
    }
}
