package jp.co.dradania.exconnect.connectlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import stub.register.RegisterStandIn;

/** The app's register jobs against the stand-in register (stubs/register). */
@RunWith(RobolectricTestRunner.class)
public class RegisterLinkTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void echoClockSettingsAndZReport() throws Exception {
        RegisterStandIn reg = RegisterStandIn.install("EY240123A12345", false);
        PhoneCommon app = (PhoneCommon) RuntimeEnvironment.getApplication();
        String code = reg.serial;
        ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(app);
        sr001.SR001_Create(app);
        sr001.SR001_OneRecordInsert(code, reg.address, code, code,
                ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, app, "0");

        RegTest echo = new RegTest(app);
        echo.sendRequest(code, 0, 0, 0);
        await(() -> echo.getBleregtestdeal() == 1);
        assertEquals(0, echo.getErrorResult().getResult());

        reg.clock = LocalDateTime.of(2001, 1, 1, 0, 0);
        RegSetDate date = new RegSetDate(app);
        date.sendRequest(code, null);
        await(() -> date.getregdatetimesetdeal() == 1);
        assertNull(date.getErrorResult());
        assertEquals(LocalDate.now(), reg.clock.toLocalDate());

        RegReceiveSettingFile receive = new RegReceiveSettingFile(app);
        receive.sendRequest(code, null, 0, 0, 0, null);
        await(() -> receive.getReceivesettingfiledeal() == 1);
        assertEquals(0, receive.getErrorResult().getResult());
        String setting = new PhoneInfo(app).getSettingFile(code);
        assertArrayEquals(Files.readAllBytes(reg.settingsFile), Files.readAllBytes(Paths.get(setting)));

        FileAll edit = new FileAll(setting, false);
        edit.scan(false);
        PhysicalFileTool.getSectionFData(edit, 5, 1).write(13, "MEAT        ".getBytes("US-ASCII"));
        RegSendSettingFile send = new RegSendSettingFile(app);
        send.sendRequest(code, null, 0, 0, 0);
        await(() -> send.getSendsettingfiledeal() == 1);
        assertEquals(0, send.getErrorResult().getResult());
        assertEquals("MEAT", reg.text(5, 1));

        RegTransXZ z = new RegTransXZ(app);
        z.sendRequest(code, 1, 1, 0);
        await(() -> z.getReceivesalesdatadeal() == RegReceiveSalesData.RECEIVESALESDATADEAL_END);
        assertNull(z.getErrorResult());
        assertEquals(0, reg.total(1, 1, 2));
        assertEquals(0, reg.unsentCount());
        assertTrue(Files.exists(Paths.get(new PhoneInfo(app).getSalesFileFolder(code), "FILE048Z.048")));
        assertEquals(List.of("0010", "0001", "9001", "9002", "0013", "0001", "0009"), reg.jobs);
    }
}
