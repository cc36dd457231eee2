/*
 * Robolectric test of the Information screen under app settings. It opens the screen, reads the
 * two-entry list, taps the second entry, and checks that the dialog's WebView loads that notice
 * from the local test cloud. It then turns on the dialog's switch and confirms. Finally it checks
 * that today's date has been saved in the SP001 setting and that the cloud's accept-date request
 * now returns a time that starts with that date.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** App settings → Information: the list, a notice opened, news by mail accepted. */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    @Test
    public void noticeOpenedAndNewsByMailAccepted() throws Exception {
        MainActivity main = AppSettings.open("info@example.com");
        Given.click(main, R.id.information_button);
        // Waits for the list to fill from the cloud before it is counted.
        AppStart.settle(1500);
        ListView list = main.findViewById(R.id.select_pastbackupsetting_selectreg_listview);
        assertEquals(2, list.getCount());
        // Row 1 is the second entry; its title sits in a view that reuses the backup list's row
        // id.
        TextView title = list.getChildAt(1).findViewById(R.id.select_pastbackupsetting_listview_row_date_textview);
        assertEquals("News by mail", title.getText().toString());

        shadowOf(list).performItemClick(1);
        AppStart.settle(1000);
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The notice URL is built from the port of the local test cloud, and ends in /notice/2 for
        // this entry.
        assertEquals("http://127.0.0.1:" + AppStart.cloud().port() + "/notice/2",
                shadowOf(notice.getCustomView().<android.webkit.WebView>findViewById(R.id.message_webview)).getLastLoadedUrl());
        ((Switch) notice.getCustomView().findViewById(R.id.message_switch)).setChecked(true);
        Given.positive();
        AppStart.settle(1000);

        // The date is formatted as yyyyMMdd in the default time zone, the same form the stored
        // value uses.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, new ConnectDataBase_SP001(main).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE));
        CloudReceiveAcceptDateTime accept = new CloudReceiveAcceptDateTime(main);
        // A fresh request for the mail acceptance time must succeed; its result starting with
        // today's date shows that the cloud recorded the acceptance.
        assertEquals(ExResult.SUCCESS, accept.sendRequest(CloudReceiveAcceptDateTime.ACCEPTDATETIME_MAIL));
        assertTrue(accept.getResult().startsWith(today));
    }
}
