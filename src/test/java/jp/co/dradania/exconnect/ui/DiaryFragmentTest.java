/*
 * Tests the business diary screen reached from Home's Diary tile, against the cloud the test
 * harness runs. openDiary builds each scene: a new user, an account, a paired register, an
 * optional X report, login, and entries posted through CloudSendDiaryData as if from another
 * phone, before the tile tap that sets main. The row helpers search only the ListView's current
 * children, so only rows laid out on screen count. Tests browse, search, write, delete, set the
 * weather and share. They confirm results on screen and by reading today's entries back with
 * CloudReceiveDiaryData.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.internal.FacebookInitProvider;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveDiaryData;
import jp.co.dradania.exconnect.connectlibrary.CloudSendDiaryData;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.FacebookPublishActivity;
import jp.co.dradania.exconnect.diary.TwitterPublishActivity;
import jp.co.dradania.exconnect.diary.fragment.NewDiaryDialogFragment;
import jp.co.dradania.exconnect.diary.util.DateUtils;
import jp.co.dradania.exconnect.diary.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.device.MediaStoreStandIn;
import stub.register.RegisterStandIn;

/** The business diary, from Home's Diary tile, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiaryFragmentTest {
    private static final String MAIL = "diary@example.com", PASSWORD = "secret1";
    /**
     * Taken when the test instance is created, and used both to post entries and to read them
     * back.
     */
    private final String today = DateUtils.formatReportDATEJSONString(new Date());
    /**
     * Set by openDiary; every row, list and cloud helper reads from it.
     */
    private MainActivity main;
    private RegisterStandIn register;

    /**
     * A new user whose phone is paired with a register logs in (after the register's X report with
     * sales: its files are uploaded as Home opens), gets these entries (message, nickname; "+img":
     * with photos) and taps Diary.
     */
    private void openDiary(boolean sales, String... entries) throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        register = Given.pairedRegister("EY240123A12345");
        // This activity is passed to loggedIn, so the login goes on from it after the optional
        // report.
        Activity login = Given.start();
        if (sales) {
            Given.report(register, false);
        }
        HomeActivity home = Given.loggedIn(login, MAIL, PASSWORD);
        // Entries come in message and nickname pairs and i steps by 2, so an odd count fails on
        // the missing nickname.
        for (int i = 0; i < entries.length; i += 2) {
            post(entries[i], entries[i + 1]);
        }
        // The posted entries are already on the cloud when the tile is tapped, so the first load
        // shows them.
        main = Given.tile(home, R.id.home_diary);
    }

    /** An entry written today on another phone of the account, through the app's own request class. */
    private void post(String message, String nickname) {
        JSONObject entry = new JSONObject();
        entry.put("entrydatetime", DateUtils.formatNowEntryDATEJSONString());
        entry.put("reportdate", today);
        // The +img marker is removed from the message; when it was there, a blue photo and a red
        // person photo are encoded with the app's own Base64 helper.
        entry.put("message", message.replace("+img", ""));
        entry.put("nickname", nickname);
        if (message.endsWith("+img")) {
            entry.put("image", NewDiaryDialogFragment.getBase64Image(photo(Color.BLUE)));
            entry.put("personimage", NewDiaryDialogFragment.getBase64Image(photo(Color.RED)));
        }
        JSONArray array = new JSONArray();
        array.add(entry);
        // Type 0 sends diary entries; the same request with type 1 carries weather in
        // browseDayWithWeatherSalesAndPhotos.
        assertEquals(ExResult.SUCCESS, new CloudSendDiaryData(RuntimeEnvironment.getApplication()).sendRequest(0, 0, array));
    }

    private static Bitmap photo(int color) {
        // A 64 by 48 bitmap filled with one colour, so reading a single pixel tells which photo
        // came back.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The account's entries of today as the cloud keeps them (GetDiaryReport, or GetWeather for type 1). */
    private JSONArray cloud(int type) {
        CloudReceiveDiaryData receive = new CloudReceiveDiaryData(main);
        // The request must succeed before its array is returned, so a failed read stops the test
        // here instead of yielding an empty result.
        assertEquals(ExResult.SUCCESS, receive.sendRequest(type, today, today, 0, ""));
        return receive.getJsonResult();
    }

    private ListView list() {
        return main.findViewById(R.id.fragment_diary_list);
    }

    /** The row of the list that holds this view id, nth of its kind. */
    private View row(int id, int nth) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // nth counts down only on rows holding the view, and the post-decrement compares
            // before it subtracts; e.g. nth 1 skips the first matching row and returns the second.
            if (list.getChildAt(i).findViewById(id) != null && nth-- == 0) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        // Reached when fewer than nth + 1 visible rows hold the view; the message names the view's
        // resource.
        throw new AssertionError("no row with " + main.getResources().getResourceEntryName(id));
    }

    private String text(int id, int nth) {
        return ((TextView) row(id, nth)).getText().toString();
    }

    private int rows(int id) {
        int n = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            // Counts the rows laid out as ListView children, not every adapter item.
            n += list().getChildAt(i).findViewById(id) != null ? 1 : 0;
        }
        return n;
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        // Each tap waits 1500 so the screen settles before the next step.
        AppStart.settle(1500);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an item of the list dialog on top. */
    private static void pick(int item) throws Exception {
        RecyclerView items = dialog().getRecyclerView();
        // The dialog's list is not laid out by itself here, so it is measured at exactly 720 wide
        // and at most 1000 high, then laid out; this creates the child rows that getChildAt
        // returns.
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 720, items.getMeasuredHeight());
        tap(items.getChildAt(item));
    }

    /**
     * Taps a share icon of the first entry. DiaryListAdapter wires both share icons and then, in its
     * last two lines, hides them, so a user sees neither: the tap goes to the listener it wired.
     */
    private void share(int icon) throws Exception {
        tap(row(icon, 0));
        Given.positive();
    }

    private static String toast() {
        // Reads the toast_text view inside the latest toast's own layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void browseDayWithWeatherSalesAndPhotos() throws Exception {
        openDiary(true, "Busy lunch+img", "Ann");
        // The date title must show today, converted from the JSON date to the report format.
        assertEquals(DateUtils.formatReportDATEStringFromJSONString(today), text(R.id.diary_date_title_date, 0));
        assertEquals("Busy lunch", text(R.id.diary_contents_body, 0));
        assertEquals("Ann", text(R.id.diary_contents_nickname, 0));
        // Waits again so the photos fetched for the row arrive before the drawables are checked.
        AppStart.settle(1500);
        // both photos fetched from the cloud (GetDiaryReportImage / GetDiaryReportPersonImage)
        ImageView image = (ImageView) row(R.id.diary_contents_img, 0);
        assertEquals(BitmapDrawable.class, image.getDrawable().getClass());
        // The pixel at (1, 1) must have blue above 200, showing the blue entry photo came back;
        // the person photo is checked the same way for red.
        assertTrue(Color.blue(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1)) > 200);
        ImageView person = (ImageView) row(R.id.diary_contents_personimage, 0);
        assertTrue(Color.red(((BitmapDrawable) person.getDrawable()).getBitmap().getPixel(1, 1)) > 200);
        // 15 days' sales bars, today's in the middle: the register's net sales of its X report
        IBarDataSet bars = ((BarChart) row(R.id.diary_graph_bar_graph, 0)).getData().getDataSets().get(0);
        // Index 7 is the middle of 15 bars, seven days on each side.
        assertEquals(15, bars.getEntryCount());
        assertEquals(register.total(1, 2, 2), (long) bars.getEntryForIndex(7).getY());

        // another phone of the account adds an entry and the day's weather; pulling the list down shows them
        post("Evening rush", "Bob");
        JSONObject fine = new JSONObject();
        fine.put("reportdate", today);
        fine.put("weather", 1);
        JSONArray weather = new JSONArray();
        weather.add(fine);
        // Type 1 sends weather; value 1 for today later shows the fine icons.
        assertEquals(ExResult.SUCCESS, new CloudSendDiaryData(main).sendRequest(1, 0, weather));
        // The refresh listener is read by reflection from the mListener field and called directly,
        // as a pull on the list would.
        SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_diary_list_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppStart.settle(2500);
        assertEquals(2, rows(R.id.diary_contents_body));
        // The later post is listed first.
        assertEquals("Evening rush", text(R.id.diary_contents_body, 0));
        assertEquals(R.drawable.diary_weather_fine_icon, shadowOf(((ImageView) row(R.id.diary_date_title_weather, 0)).getDrawable()).getCreatedFromResId());
        list().scrollListBy(list().getHeight()); // down to the day's graph
        // After the scroll, the day's graph row is laid out, and its mini icon for position 7,
        // today, must be the fine one.
        assertEquals(R.drawable.diary_weather_fine_icon_mini, shadowOf(((ImageView) row(R.id.diary_graph_bar_graph_weather_7, 0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchByKeywordAndCancel() throws Exception {
        openDiary(false, "Sold out #sale", "Ann", "Quiet day", "Bob");
        Given.click(main, R.id.fragment_diary_list_search_button);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_word_input)).setText("Quiet");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_search_button));
        // The search bar shows the type and the typed word, and only the matching entry is left.
        assertEquals("Keyword search", ((TextView) main.findViewById(R.id.fragment_diary_list_search_type)).getText().toString());
        assertEquals("Quiet", ((TextView) main.findViewById(R.id.fragment_diary_list_search_str)).getText().toString());
        assertEquals(1, rows(R.id.diary_contents_body));
        assertEquals("Bob", text(R.id.diary_contents_nickname, 0));

        Given.click(main, R.id.fragment_diary_list_search_condition_cancel);
        // Cancelling asks for confirmation; afterwards the condition bar is hidden and both
        // entries are back.
        Given.positive();
        AppStart.settle(1500);
        assertFalse(main.findViewById(R.id.fragment_diary_list_search_condition_container).isShown());
        assertEquals(2, rows(R.id.diary_contents_body));
    }

    /** A hashtag typed without '#' is searched with it; a day-of-week search sends the day's number. */
    @Test
    public void searchByHashtagAndWeekday() throws Exception {
        openDiary(false, "Sold out #sale", "Ann", "Quiet day", "Bob");
        Given.click(main, R.id.fragment_diary_list_search_button);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_various_search_radio_container))
                .check(R.id.fragment_search_various_search_radio_1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_word_input)).setText("sale");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_search_button));
        // The typed word shows as #sale, and only the entry carrying that hashtag matches.
        assertEquals("#sale", ((TextView) main.findViewById(R.id.fragment_diary_list_search_str)).getText().toString());
        assertEquals(1, rows(R.id.diary_contents_body));
        assertEquals("Ann", text(R.id.diary_contents_nickname, 0));

        Given.click(main, R.id.fragment_diary_list_search_button);
        RadioGroup types = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_various_search_radio_container);
        types.check(R.id.fragment_search_various_search_radio_2);
        // DAY_OF_WEEK runs 1 to 7 from Sunday, so minus 1 gives the 0-based radio child, e.g.
        // Tuesday 3 gives child 2; getWeekdays is indexed from 1, hence weekday + 1 in the check.
        int weekday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        RadioGroup days = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_day_radio_container);
        days.check(days.getChildAt(weekday).getId());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_search_search_button));
        assertEquals(new java.text.DateFormatSymbols().getWeekdays()[weekday + 1],
                ((TextView) main.findViewById(R.id.fragment_diary_list_search_str)).getText().toString());
        // Both entries were posted today, so both match today's weekday.
        assertEquals(2, rows(R.id.diary_contents_body));
    }

    @Test
    public void writeEntryWithCameraAndGalleryPhotos() throws Exception {
        openDiary(false);
        // Installs a media store the gallery pick can resolve; addImage returns the URI the pick
        // result will carry.
        MediaStoreStandIn media = MediaStoreStandIn.install();
        File face = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "face.jpg");
        // Creates the DCIM folder before the JPEG is written into it.
        face.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(face)) {
            photo(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri inGallery = media.addImage(face);
        tap(row(R.id.diary_date_title_add, 0));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.fragment_new_diary_body)).setText("Rain, but busy #rain");
        // The counter counts the body's characters: "Rain, but busy #rain" has 20.
        assertEquals("20 characters", ((TextView) form.findViewById(R.id.fragment_new_diary_body_count)).getText().toString());
        ((EditText) form.findViewById(R.id.fragment_new_diary_nickname)).setText("Ann");

        // person photo from the gallery: the app asks for storage and camera permission first
        tap(form.findViewById(R.id.fragment_new_diary_personimage_add));
        // The request is answered by granting both permissions to the shadow application and
        // calling onRequestPermissionsResult with the request's own code and permissions, as the
        // system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Item 1 of the source dialog must start an ACTION_PICK activity.
        pick(1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries the gallery URI as its data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(inGallery));
        AppStart.settle(500);
        assertNotNull(((ImageView) form.findViewById(R.id.fragment_new_diary_personimage)).getDrawable());

        // main photo from the camera, written where the app asks (the FileProvider URI)
        tap(form.findViewById(R.id.fragment_new_diary_add_img_container));
        // Item 0 must start the camera.
        pick(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's authority must be the app's provider_name.
        assertEquals(main.getString(R.string.provider_name), output.getAuthority());
        // The test writes the file that the URI maps to, under Pictures/IMG with the URI's last
        // segment as its name, before returning the result.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) { // the file behind the URI
            photo(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera result carries no data intent, as the photo is already in the file the URI
        // names.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AppStart.settle(500);
        assertTrue(form.findViewById(R.id.fragment_new_diary_img_container).isShown());

        // Registering asks for confirmation; afterwards the toast reports the send and the new
        // entry heads the list.
        tap(form.findViewById(R.id.fragment_new_diary_bottom_container_regist));
        Given.positive();
        AppStart.settle(3000);
        assertEquals(main.getString(R.string.D_I_send_diary), toast());
        assertEquals("Rain, but busy #rain", text(R.id.diary_contents_body, 0));
        JSONObject kept = cloud(0).getJSONObject(0);
        assertEquals("Ann", kept.getString("nickname"));
        // The cloud returns 1 for both image and personimage, so both photos reached it with the
        // entry.
        assertEquals(1, kept.getIntValue("image"));
        assertEquals(1, kept.getIntValue("personimage"));
        // ImageUtils must also find a person image kept on the phone.
        assertTrue(ImageUtils.existPersonimage(main));
    }

    /** Past the length Twitter takes the counter turns red and tapping it warns; an empty message cannot be sent. */
    @Test
    public void messageCounterAndHashtagHistory() throws Exception {
        openDiary(false, "Sold out #sale", "Ann");
        tap(row(R.id.diary_date_title_add, 0));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        // The register button is not clickable while the body is empty.
        assertFalse(form.findViewById(R.id.fragment_new_diary_bottom_container_regist).isClickable());
        TextView count = form.findViewById(R.id.fragment_new_diary_body_count);
        ((EditText) form.findViewById(R.id.fragment_new_diary_body)).setText(new String(new char[281]).replace('\0', 'a'));
        assertEquals(main.getResources().getColor(R.color.main_red), count.getCurrentTextColor());
        // Tapping the red counter opens the word-count caution, which is then dismissed directly.
        tap(count);
        assertEquals(main.getString(R.string.D_word_count_caution), dialog().getContentView().getText().toString());
        dialog().dismiss();
        ((EditText) form.findViewById(R.id.fragment_new_diary_body)).setText("Sold out again #sale #lunch");
        tap(form.findViewById(R.id.fragment_new_diary_bottom_container_regist));
        Given.positive();
        AppStart.settle(3000);

        // the hashtags sent are offered again, and the picked one is copied for pasting
        tap(row(R.id.diary_date_title_add, 0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_new_diary_hash));
        assertEquals("[#sale, #lunch]", dialog().getItems().toString());
        // Item 1 is #lunch, which must land on the clipboard.
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#lunch", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteEntry() throws Exception {
        openDiary(false, "Wrong day", "Ann");
        // The dust icon deletes the entry once it is confirmed.
        tap(row(R.id.diary_contents_dust_icon, 0));
        Given.positive();
        AppStart.settle(2000);
        assertEquals(main.getString(R.string.D_I_delete_diary), toast());
        assertEquals(0, rows(R.id.diary_contents_body));
        // Reading back still returns the entry, now with mode 1.
        assertEquals(1, cloud(0).getJSONObject(0).getIntValue("mode"));
    }

    @Test
    public void setWeather() throws Exception {
        openDiary(false, "Cold", "Ann");
        // The weather dialog's custom view is a RadioGroup; selector 3 must store weather 3 on the
        // cloud and show the rain icon.
        tap(row(R.id.diary_date_title_weather, 0));
        ((RadioGroup) dialog().getCustomView()).check(R.id.dialog_weather_selector_3);
        Given.positive();
        AppStart.settle(2000);
        assertEquals(3, cloud(1).getJSONObject(0).getIntValue("weather"));
        ImageView icon = (ImageView) row(R.id.diary_date_title_weather, 0);
        assertEquals(R.drawable.diary_weather_rain_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** No Facebook service answers here: the post runs up to the Facebook sign-in the SDK opens. */
    @Test
    public void postToFacebook() throws Exception {
        openDiary(false, "Grand opening", "Ann");
        share(R.id.diary_contents_fb_icon);
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookPublishActivity.class.getName(), publish.getComponent().getClassName());
        // a phone starts the providers its manifest declares with the app; the SDK's own one initializes it
        Robolectric.setupContentProvider(FacebookInitProvider.class, "jp.co.dradania.exconnect.FacebookInitProvider");
        // The publish activity is built from the intent the diary sent, and the next activity it
        // starts must be com.facebook.FacebookActivity.
        Activity facebook = Robolectric.buildActivity(FacebookPublishActivity.class, publish).setup().get();
        AppStart.settle(1000);
        Intent login = shadowOf(facebook).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
    }

    @Test
    public void postToTwitter() throws Exception {
        openDiary(false, "Grand opening+img", "Ann");
        share(R.id.diary_contents_tw_icon);
        Intent publish = shadowOf(main).getNextStartedActivity();
        // The publish activity runs from the diary's intent and finishes by itself; its result
        // code and intent are handed back to main as the activity result.
        Activity twitter = Robolectric.buildActivity(TwitterPublishActivity.class, publish).setup().get();
        AppStart.settle(2000);
        assertTrue(twitter.isFinishing());
        shadowOf(main).receiveResult(publish, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        AppStart.settle(2000);
        assertEquals(main.getString(R.string.D_I_publish_twitter), toast());
        // The cloud then holds the entry with twitter_work 1.
        assertEquals(1, cloud(0).getJSONObject(0).getIntValue("twitter_work"));
    }
}
