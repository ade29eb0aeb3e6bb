package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import devicesim.InReach;

@RunWith(RobolectricTestRunner.class)
public class R10RfidTest {
    @Before
    public void setUp() {
        Device.setUp("R10");
        InReach.addTag("E2000017221101441890ABCD", "E28011052000AAAA", -45);
        InReach.addTag("300833B2DDD9014000000001", "E28011052000BBBB", -60);
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        Device.idle(200);
        Device.behindRfidLicence();
        return controller.get();
    }

    @Test
    public void inventoryListsEachTagOnceWithTid() {
        InventoryActivity activity = open(InventoryActivity.class);
        MainActivity.rfidModuleController.setRFIDConfig(4, 1);
        activity.findViewById(R.id.start_read).performClick();
        RecyclerView list = activity.findViewById(R.id.inventoryRecycle);
        assertTrue(Device.idleUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        Device.idle(500);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView row = list.getChildAt(0).findViewById(R.id.epcData);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("E2000017221101441890ABCD\nTID:E28011052000AAAA"));
        activity.stopScanTag(null);
        activity.CloseTag(null);
        Device.idle(500);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
