/*
 * Serves as the main menu. It applies the saved language, reads the device model, and, once
 * storage access has been requested, sets up a log directory and connects the RFID and barcode
 * modules. onCreate fixes the order: the locale is set before the layout is inflated, and initView
 * (which may show a blocking progress dialog) runs before requestPermission. Each branch of
 * requestPermission leads to open(), either directly or through a result callback, and the RFID
 * connect callback in open() dismisses that dialog. The model string read once in onCreate decides
 * which menu actions open another screen and which only show a not-supported toast.
 */
package com.example.dascompda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.example.dascompda.util.util;
import com.prirotix.rfid.BarCodeModuleController;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.DecodeListener;
import com.prirotix.rfid.DsLog;
import com.prirotix.rfid.InformationSet;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;

import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    //设备类型
    String model;
    /**
     * Request code for the runtime READ/WRITE storage request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_CODE = 201;
    /**
     * Request code for the all-files-access settings screen, matched in onActivityResult. It must
     * differ from REQUEST_STORAGE_CODE so each callback reacts only to its own request.
     */
    private static final int REQUEST_MANAGER_STORAGE_CODE = 200;
    //模块控制器实例
    private BarCodeModuleController barCodeModuleController;
    /**
     * Static, so it outlives this instance. It stays null on a D-6500 because open() skips the
     * RFID connect there, which is why onDestroy checks for null.
     */
    public static RFIDModuleController rfidModuleController;
    /**
     * Created only for models R10, R15, R20 and PDA. The RFID onConnect callback null-checks it
     * because other models never create it.
     */
    private SweetAlertDialog sDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置语言
        String str = SharedUtils.getInstance(getApplicationContext()).getString("language");
        // Falls back to Chinese when no language has been saved, for example on first launch.
        if (str == null) {
            str = "zh";
        }
        // Must run before setContentView so the layout's strings are resolved in the chosen
        // locale.
        updateConfiguration(str);
        //设置布局文件
        setContentView(R.layout.activity_main);
        //获取当前设备型号
        model = PhoneModuleController.getPDAModule();
        //初始化View
        initView();
        //申请log文件创建权限
        requestPermission(MainActivity.this);
    }

    /**
     * 更新语言
     */
    public void updateConfiguration(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // The new Configuration carries the chosen locale. updateConfiguration applies it to this
        // activity's resources, so later getResources().getString calls return text in that
        // language.
        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
    }


    /**
     * 申请存储权限，Android 11 及以上申请文件管理权限；权限已具备时直接建立连接
     */
    private void requestPermission(Context context) {
        // From Android 11 (API 30) the code asks for all-files access instead of the legacy
        // storage permissions. The settings screen's result comes back through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_MANAGER_STORAGE_CODE);
            } else {
                open();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Missing either permission triggers a request for both.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // The answer arrives in onRequestPermissionsResult under REQUEST_STORAGE_CODE.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_CODE);
                } else {
                    open();
                }
            } else {
                // Below Android 6 permissions are granted at install time, so the connection is
                // opened at once.
                open();
            }
        }
    }

    @Override
    //动态申请文件读取权限回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果权限申请时存储时
        switch (requestCode) {
            case REQUEST_STORAGE_CODE:
                //无论是否授权，均执行打开连接
                open();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_MANAGER_STORAGE_CODE:
                // The result code is ignored, so open() runs whether or not the user granted
                // all-files access on the settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    open();
                }
                break;
            default:
                // Other request codes go to the superclass so they are still delivered as usual.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //获取错误信息
    public String getErrorMsg(Context context, int status) {
        // Delegates to util.getErrorMsg, the same lookup open() uses to turn a connect status into
        // text.
        return util.getErrorMsg(context, status);
    }

    /**
     * 建立连接
     */
    public void open() {
        String path;
        // The log path depends on the API level. For example, with external storage at
        // /storage/emulated/0, Android 11+ gives /storage/emulated/0/Download/DasLog/demo, while
        // older versions give /storage/emulated/0/DascomLog/demo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Download" + File.separator + "DasLog/demo";
        } else {
            path = Environment.getExternalStorageDirectory().toString() + "/DascomLog/demo";
        }

        // The log is set up before either module connects.
        DsLog.createLog(getApplicationContext(), 3, path);

        // The D-6500 gets no RFID connection, so rfidModuleController stays null for it. The
        // barcode module below is connected for every model.
        if (!"D-6500".equals(model)) {
            rfidModuleController = RFIDModuleController.connect(this, new DataListener() {
                @Override
                public void onConnect(Connect connect) {
                    // An err_status of 0 is treated as success. Any other value is shown as the
                    // failure text plus the message util.getErrorMsg returns for that status, and
                    // that message is also written to the debug log under the demo_log tag.
                    String errorMsg = util.getErrorMsg(getApplicationContext(), connect.getErr_status());
                    Log.d("demo_log", errorMsg);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.rfid_module) + ":" + (connect.getErr_status() == 0 ? getResources().getString(R.string.connect_success) :
                            getResources().getString(R.string.connect_failed) + ":" + errorMsg), Toast.LENGTH_SHORT).show();
                    // Dismisses the non-cancelable dialog from initView whether the connect
                    // succeeded or failed.
                    if (sDialog != null) {
                        sDialog.dismiss();
                    }
                }

                @Override
                public void onSetParameters(InformationSet informationSet) {
                    // A failed parameter set shows a generic failure toast. A successful one shows
                    // the refresh message only when its key is 0x63; other successful keys produce
                    // no message.
                    if (informationSet.isSuccess()){
                        if (informationSet.getKey() == 0x63 && informationSet.isSuccess()){
                            runOnUiThread(() -> Toast.makeText(MainActivity.this,getResources().getString(R.string.refresh_successful),Toast.LENGTH_SHORT).show());
                        }
                    }else {
                        Toast.makeText(MainActivity.this,getResources().getString(R.string.setting_failed),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Connected for every model, the D-6500 included. Its result is reported with the same
        // success or failure toast as the RFID module, but without the log line or the dialog
        // dismissal.
        barCodeModuleController = BarCodeModuleController.connect(this, new DecodeListener() {
            @Override
            public void onConnect(Connect connect) {
                String errorMsg = util.getErrorMsg(getApplicationContext(), connect.getErr_status());
                Toast.makeText(MainActivity.this, getResources().getString(R.string.barcode_module) + ":" + (connect.getErr_status() == 0 ? getResources().getString(R.string.connect_success) :
                        getResources().getString(R.string.connect_failed) + ":" + errorMsg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Only these four models show the progress dialog. Because it is not cancelable, the user
        // cannot close it; only the RFID onConnect callback dismisses it.
        if (model.equals("R10") || model.equals("R15") || model.equals("R20") || model.equals("PDA")) {
            sDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            sDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sDialog.setTitleText(getResources().getString(R.string.component_connection_progress));
            sDialog.setCancelable(false);
            sDialog.show();
        }

        //跳转设置界面
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        //切换语言
        String str = SharedUtils.getInstance(getApplicationContext()).getString("language");
        Switch switch_language = findViewById(R.id.switch_language);
        // A missing preference is treated as zh, and the conditional also assigns str so the later
        // equals call never sees null. Any other stored value leaves the switch in its layout
        // default.
        if ((str == null ? str = "zh" : str).equals("en")) {
            switch_language.setChecked(true);
        } else if (str.equals("zh")) {
            switch_language.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not itself save a value and relaunch.
        switch_language.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedUtils.getInstance(getApplicationContext()).putString("language", "en");
            } else {
                SharedUtils.getInstance(getApplicationContext()).putString("language", "zh");
            }
            // Relaunching makes onCreate run again, which reads the new value and applies it
            // through updateConfiguration.
            AppUtils.relaunchApp();
        });
    }

    /**
     * 跳转到扫码页面
     */
    public void gotoBarcodeActivity(View view) {
        Intent intent = new Intent();
        intent.setClass(this, BarcodeActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转盘点页面
     */
    public void gotoInventoryActivity(View view) {
        // The same four-model check as in initView guards each RFID screen: inventory, read/write,
        // lock and RFID settings. Other models get their model name followed by the not-supported
        // text, for example D-6500 plus that string.
        if (model.equals("R10") || model.equals("R15") || model.equals("R20") || model.equals("PDA")) {
            Intent intent = new Intent();
            intent.setClass(this, InventoryActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转读写界面
     */
    public void gotoReadAndWriteActivity(View view) {
        if (model.equals("R10") || model.equals("R15") || model.equals("R20") || model.equals("PDA")) {
            Intent intent = new Intent();
            intent.setClass(this, ReadAndWriteActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转Lock界面
     */
    public void gotoLockActivity(View view) {
        if (model.equals("R10") || model.equals("R15") || model.equals("R20") || model.equals("PDA")) {
            Intent intent = new Intent();
            intent.setClass(this, LockActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到查询页面
     */
    public void gotoSearchActivity(View view) {
        // Unlike the other RFID screens, search is refused only on the D-6500 and opens for any
        // other model string.
        if (model.equals("D-6500")) {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到设置页面
     */
    public void gotoSettingActivity(View view) {
        if (model.equals("R10") || model.equals("R15") || model.equals("R20") || model.equals("PDA")) {
            Intent intent = new Intent();
            intent.setClass(this, RFIDSettingActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RFID模块复位
     */
    public void refreshRFIDModule(View view) {
        // Only R10 and PDA may reset. Both are models for which open() created
        // rfidModuleController, since only the D-6500 skips that step.
        if (model.equals("R10") || model.equals("PDA")) {
            rfidModuleController.refreshRFIDModule();
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 跳转到闪关灯页面
     */
    public void gotoLightActivity(View view) {
        // The light screen is offered on the R15 only.
        if (model.equals("R15")) {
            Intent intent = new Intent();
            intent.setClass(this, LightActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, model + getResources().getString(R.string.this_feature_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取设备SN号
     */
    public void getSN(View view) {
        // The toast shows whatever PhoneModuleController.getSN returns, without formatting.
        String sn = PhoneModuleController.getSN();
        Toast.makeText(this, sn, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null on the D-6500, where open() never connects the RFID module.
        if (rfidModuleController != null) {
            rfidModuleController.disconnect();
        }
    }
}
