/*
 * Identifies the handheld by Build.MODEL and reads its serial number in a way chosen by model. The
 * serial comes from the platform serial field, from the hidden SystemProperties class through
 * reflection, or from the device libraries imported here. getSN logs the result. It returns an
 * empty string for any model it does not recognise.
 */
package com.prirotix.rfid;

import com.android.hdms.HDMSManager;
import com.android.hdms.device.DeviceControlManager;
import com.seuic.misc.Misc;

import java.lang.reflect.Method;

public class PhoneModuleController {

    //获取设备型号
    public  static String getPDAModule() {
        String model = android.os.Build.MODEL;
        // Maps the hyphenated model string to one spelling, so the comparisons in getSN need to
        // check only that form.
        if ("R-10".equals(model)) {
            model = "R10";
        }

        return model;
    }
    public static String getSN(){
        String mode= getPDAModule();
        String snCode="";
        if (mode.equals("R10")||mode.equals("PDA")){
            snCode=  android.os.Build.SERIAL;
        }else  if (mode.equals("R15")||mode.equals("T60RT")){
            Class<?> systemProperties = null;
            try {
                // SystemProperties is not public API, so it is looked up by reflection. Its get
                // method is static, which means the receiver passed to invoke is ignored.
                systemProperties = Class.forName("android.os.SystemProperties");
                Method get=systemProperties.getMethod("get", new Class[]{String.class});
                snCode= (String) get.invoke(systemProperties, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
                // If reflection fails, the method returns the empty string early and writes no log
                // line.
                return snCode;
            }

        }else if (mode.equals("R20")){
            Misc misc = new Misc();
            snCode= misc.getSN();

        }else if (mode.equals("D-6500")||mode.equals("M40")||mode.equals("D-6400") ){
            HDMSManager hdmsManager = HDMSManager.getInstance();
            DeviceControlManager systemManager = (DeviceControlManager)hdmsManager.getModuleManager(HDMSManager.MODULE_TYPE.DEVICE_CONTROL);
            snCode =  systemManager.getDeviceSN();

        }
        DsLog.SetDsDataLog(" getSN "+snCode);
        return snCode;
    }

}
