package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.logical.File047GLOGO;
import jp.co.dradania.exconnect.regfile.logical.File078POP1;
import jp.co.dradania.exconnect.regfile.logical.File083RECEIPTADDRESS;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.view.DragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the images are scaled and filtered: drawn for real
public class StampFragmentTest {

    /**
     * On a register for Japan: a receipt logo from a template with bold text, the receipt
     * address image from a gallery photo (cropped, grayscale), and POP image 1 from it with a QR code,
     * written into files 47, 83 and 78 and sent.
     */
    @Test
    public void logoAndPopWrittenAndSent() throws Exception {
        MainActivity main = open("EY240123A12345", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab(main, 6, null);
        Given.until("receipt read", () -> !dialog().isShowing(), 30000);
        Given.click(main, R.id.storeNameStamp);
        Given.click(main, R.id.imageViewStoreName);
        // the stamp screen covers the receipt form: a tap on its empty part reaches nothing below
        RadioButton below = main.findViewById(R.id.commercialPrint);
        tap(main, below);
        assertFalse(below.isChecked());
        Given.click(main, R.id.buttonTemplate);
        GridView templates = main.findViewById(R.id.gridViewImage);
        templates.performItemClick(templates.getChildAt(0), 0, 0);
        AppStart.settle(1000);
        EditText text = (EditText) ((DragLayout) main.findViewById(R.id.drayLayoutStampTitle)).getView();
        text.setText("CAFE");
        ((Spinner) main.findViewById(R.id.spinerEditTypeface)).setSelection(1);
        Given.click(main, R.id.buttonImageBack);
        Given.positive();
        AppStart.settle(2000);
        assertTrue(inked(new File047GLOGO(FileHelper.getRegFileAll()).readGraphicLogo()));

        Given.click(main, R.id.storeAddressStamp);
        photo(main, R.id.imageViewStoreAddress);
        Given.click(main, R.id.buttonFilterBack);
        Given.positive();
        AppStart.settle(2000);
        assertTrue(inked(new File083RECEIPTADDRESS(FileHelper.getRegFileAll()).readGraphicAddress()));

        photo(main, R.id.popPicture1);
        Given.click(main, R.id.buttonQRLink);
        type(R.id.editTextInput, "https://example.com/menu");
        Given.positive();
        Given.click(main, R.id.buttonFilterBack);
        Given.positive();
        AppStart.settle(2000);
        assertTrue(inked(new File078POP1(FileHelper.getRegFileAll()).readPop()));

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        FileAll register = new FileAll(reg.settingsFile.toString(), false);
        register.scan(false);
        assertTrue(inked(new File047GLOGO(register).readGraphicLogo()));
        assertTrue(inked(new File078POP1(register).readPop()));
        assertTrue(inked(new File083RECEIPTADDRESS(register).readGraphicAddress()));
    }

    /** A finger put down and lifted where the view is drawn, given to the window. */
    private static void tap(MainActivity main, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        AppStart.settle(300);
    }

    /** Taps an image of the receipt, picks a gallery photo for it and crops it. */
    private static void photo(MainActivity main, int image) throws Exception {
        Given.click(main, image);
        AppStart.settle(700);
        Given.click(main, R.id.buttonGallery);
        File photo = new File(main.getFilesDir(), "gallery/template2.png");
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppStart.settle(2000);
        Given.click(main, R.id.buttonCropOk);
        AppStart.settle(2000);
    }

    /** Whether an image as read from a register file (white dots are 1 bits) has a dark dot. */
    private static boolean inked(byte[] image) {
        for (byte b : image) {
            if (b != -1) {
                return true;
            }
        }
        return false;
    }
}
