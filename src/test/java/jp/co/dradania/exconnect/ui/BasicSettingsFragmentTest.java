/*
 * Changes the three basic settings rows and checks them in the SP001 table and on the cloud. The
 * rows are the day-spanning time, picked in a time dialog, and two switches. The time is set
 * first, while the cloud link is still on, and only then are the switches flipped.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudGetServiceInfo;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Basic app settings. */
@RunWith(RobolectricTestRunner.class)
public class BasicSettingsFragmentTest {

    @Test
    public void grossDisplayDaySpanningTimeAndCloudOff() throws Exception {
        MainActivity main = AppSettings.open("basic@example.com");
        Given.click(main, R.id.basicsettings_button);
        AppStart.settle(1000);
        ListView list = main.findViewById(R.id.basicsettingsselectlistview);
        // The list has to show exactly three rows, because the rows are reached by index below.
        assertEquals(3, list.getChildCount());

        // Row 2's text opens a dialog whose custom view holds the time picker.
        list.getChildAt(2).findViewById(R.id.listview_itemdata_textview).performClick();
        TimePicker picker = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.time_set_dialog_time_timepicker);
        // With 5 h and 30 min picked, the stored value is 0530, as hours then minutes with two
        // digits each.
        picker.setHour(5);
        picker.setMinute(30);
        Given.positive();
        AppStart.settle(1000);
        // Each switch tap flips a stored flag. Together these two taps turn gross display to 1 and
        // the cloud connection to 0.
        list.getChildAt(0).findViewById(R.id.listview_itemdata_switch).performClick();
        list.getChildAt(1).findViewById(R.id.listview_itemdata_switch).performClick();
        AppStart.settle(1000);

        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(main);
        assertEquals("0530", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_DAYSPANNINGTIME));
        assertEquals("1", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_DASHBOARD_DISPLAY_GROSS));
        assertEquals("0", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD));
        // The time was set before the cloud was switched off, so the cloud's service info already
        // returns 0530.
        CloudGetServiceInfo span = new CloudGetServiceInfo(main);
        assertEquals(ExResult.SUCCESS, span.sendRequest(1));
        assertEquals("0530", span.getJsonResult().getJSONObject(0).getString("time"));
        CloudReceiveAcceptDateTime accept = new CloudReceiveAcceptDateTime(main);
        assertEquals(ExResult.SUCCESS, accept.sendRequest(CloudReceiveAcceptDateTime.ACCEPTDATETIME_CLOUD));
        // Here the request succeeds but the accept date and time for the cloud comes back empty.
        assertEquals("", accept.getResult());
    }
}
