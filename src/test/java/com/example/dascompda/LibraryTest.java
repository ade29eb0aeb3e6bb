/*
 * Drives RFIDModuleController and BarCodeModuleController directly, with no screen, through one
 * DataListener that appends every reported err_status to statuses and every write outcome to
 * writes. connect() sets up a device model, stores the new controller in
 * MainActivity.rfidModuleController and idles so the connection callback has landed before any
 * assertion. The tests compare what the public calls return or report in three states: before
 * Device.behindRfidLicence(), after it, and after disconnect(). A last test checks the sound
 * pool's record of played resources.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.prirotix.rfid.BarCodeModuleController;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.DecodeListener;
import com.prirotix.rfid.Error;
import com.prirotix.rfid.InformationSet;
import com.prirotix.rfid.ObtainedInformation;
import com.prirotix.rfid.PlaySoundPool;
import com.prirotix.rfid.RFIDModuleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The controllers' public calls on their error paths, and the sound they play. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Shared by every callback and never cleared by connect(), so a second connect in one test
     * appends to the first one's entries.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final List<Boolean> writes = new ArrayList<>();

    private RFIDModuleController connect(String model) {
        Device.setUp(model);
        MainActivity.rfidModuleController = RFIDModuleController.connect(RuntimeEnvironment.getApplication(), new DataListener() {
            @Override
            public void onConnect(Connect connect) {
                // onConnect, onError and onSetParameters all feed this one list, so its order is
                // the order the callbacks fired, whatever their kind.
                statuses.add(connect.getErr_status());
            }

            @Override
            public void onError(Error error) {
                statuses.add(error.getErr_status());
            }

            @Override
            public void onSetParameters(InformationSet settingBean) {
                statuses.add(settingBean.getErr_status());
            }

            @Override
            public void onWriteTag(boolean isSuccess) {
                writes.add(isSuccess);
            }
        });
        // The first assertion expects the onConnect status to be in statuses already; this 200 ms
        // wait is what allows for a callback that arrives after connect returns.
        Device.idle(200);
        return MainActivity.rfidModuleController;
    }

    @Test
    public void withoutALicenceEveryCallReturnsEarly() {
        RFIDModuleController controller = connect("R15");
        // Before the licence step R15 reports -6 on connect, and each call below returns its early
        // value: null, null, false and -1.
        assertEquals(List.of(-6), statuses);
        assertNull(controller.getRFIDConfig(0));
        assertNull(controller.setRFIDConfig(0, 20));
        assertFalse(controller.setMultiSelectors(null));
        assertEquals(-1, controller.switchInvMode(3));

        connect("X1");
        // The earlier -6 is still in the list, so only the last entry is checked; model X1 is
        // expected to report -9.
        assertEquals(-9, (int) statuses.get(statuses.size() - 1));
        BarCodeModuleController barcode = BarCodeModuleController.connect(RuntimeEnvironment.getApplication(), new DecodeListener() {
            @Override
            public void onConnect(Connect connect) {
                statuses.add(connect.getErr_status());
            }
        });
        // No idle comes before this check, so the barcode onConnect must already have run by the
        // time connect returns.
        assertEquals(-6, (int) statuses.get(statuses.size() - 1));
        assertNull(barcode.getBarCodeConfig("persist.scan.prefix"));
    }

    @Test
    public void unsupportedSettingsAndMalformedWritesAreReported() {
        RFIDModuleController controller = connect("R15");
        Device.behindRfidLicence();
        // Clearing here drops the connect status, so the four calls below are matched entry for
        // entry against [-5, -11, -5, -7].
        statuses.clear();
        controller.setRssiRange(-70, -20);
        controller.setRFIDConfig(4, 1);
        controller.refreshRFIDModule();
        assertEquals(-5, controller.getAntennasEnable().getErr_status());
        controller.setRFIDConfig(1, 7);
        assertEquals(List.of(-5, -11, -5, -7), statuses);
        ObtainedInformation q = controller.getRFIDConfig(3);
        assertEquals(4, q.getValue());
        // A three-byte EPC and an empty one are both refused, each reporting onWriteTag(false)
        // once.
        controller.writeTagEPC(new byte[]{1, 2, 3}, null, new byte[12]);
        controller.writeTagEPC(new byte[0], null, new byte[12]);
        assertEquals(List.of(false, false), writes);
        controller.disconnect();
        // After disconnect the getter is back to returning null, as it did before the licence.
        assertNull(controller.getRFIDConfig(0));
    }

    @Test
    public void r10CallsAfterDisconnectReportNotConnected() {
        RFIDModuleController controller = connect("R10");
        Device.behindRfidLicence();
        // The data array holds three bytes for a count of 2, and the write is expected to report
        // false.
        controller.writeTag(3, 0, 2, new byte[3], null, new byte[12]);
        assertEquals(List.of(false), writes);
        controller.setRFIDConfig(1, 2);
        // This first result is not checked; only the call after the 200 ms idle is expected to
        // return the value 2 set above.
        controller.getRFIDConfig(1);
        Device.idle(200);
        assertEquals(2, controller.getRFIDConfig(1).getValue());
        controller.disconnect();
        // Cleared after disconnect, so the three -4 entries expected below come only from the
        // three calls after it.
        statuses.clear();
        controller.startScanTag();
        controller.readTag(3, 0, 2, new byte[12], null);
        // setRFIDConfig both returns -4 and adds one entry, which makes three entries for three
        // calls.
        assertEquals(-4, controller.setRFIDConfig(0, 20).getErr_status());
        assertEquals(List.of(-4, -4, -4), statuses);
    }

    @Test
    public void soundPoolPlaysTheBeep() {
        Device.setUp("R10");
        PlaySoundPool pool = PlaySoundPool.getPlaySoundPool(RuntimeEnvironment.getApplication());
        pool.playLaser();
        pool.playError();
        // Read by its field name through reflection; renaming the field in PlaySoundPool breaks
        // this test.
        SoundPool soundPool = ReflectionHelpers.getField(pool, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.ding));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.dang));
    }
}
