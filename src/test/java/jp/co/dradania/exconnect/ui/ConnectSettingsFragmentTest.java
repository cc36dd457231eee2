/*
 * Reopens the terms of service from app settings, steps through its pages with OK and ticks the
 * promotion-mail switch. It then checks what is stored on the phone and on the cloud. The
 * promotion-mail flag must be 1, the newsletter date must be today, the terms setting date must
 * start with today, and the cloud's mail acceptance time must begin with today's yyyyMMdd.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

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

/** App settings → Terms of service, read again and accepted with promotion mails. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSettingsFragmentTest {

    @Test
    public void termsReviewedAndAcceptedWithPromotionMails() throws Exception {
        MainActivity main = AppSettings.open("terms@example.com");
        Given.click(main, R.id.termofservice_button);
        AppStart.settle(1000);
        // Two OK taps pass the first two pages before the promotion-mail switch is reached.
        for (int page = 0; page < 2; page++) {
            Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        }
        ((Switch) main.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement2_switch)).setChecked(true);
        // setChecked turns the switch on whatever its earlier state; two more OK taps finish the
        // flow.
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        Given.until("back on the menu", () -> main.findViewById(R.id.termofservice_button) != null, 10000);
        AppStart.settle(1000);

        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(main);
        assertEquals("1", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE));
        // The setting date only has to start with today, as it may carry a time after the date.
        assertTrue(sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE).startsWith(today));
        CloudReceiveAcceptDateTime accept = new CloudReceiveAcceptDateTime(main);
        assertEquals(ExResult.SUCCESS, accept.sendRequest(CloudReceiveAcceptDateTime.ACCEPTDATETIME_MAIL));
        assertTrue(accept.getResult().startsWith(today));
    }
}
