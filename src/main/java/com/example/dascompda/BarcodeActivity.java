/*
 * Reads and writes the barcode module's settings (prefix, suffix, sound, vibration, picture
 * capture and scan mode), and shows decoded barcodes and status messages in one shared text view.
 * onStart connects a BarCodeModuleController and at once calls getting(), which copies each module
 * property into the toggles and labels. The user's edits through toggles and dialogs change only
 * local fields and views; setting() later writes all of them back as string properties. The model
 * string from PhoneModuleController decides which sections are visible and which properties are
 * read or written, with the same checks in onCreate, getting() and setting().
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.example.dascompda.util.util;
import com.prirotix.rfid.BarCodeModuleController;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DecodeListener;
import com.prirotix.rfid.ObtainedInformationBarCode;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.ScanDecodeResult;

import java.util.Locale;

public class BarcodeActivity extends AppCompatActivity {


    /**
     * Also the status line: most get/set methods clear it, and the listener callbacks in onStart
     * overwrite it.
     */
    TextView textView;// 扫描条码结果
    /**
     * Null until the first onStart and replaced on every later onStart; onDestroy stops and
     * disconnects it.
     */
    private BarCodeModuleController barCodeModuleController=null;
    boolean isSet=true;
    /**
     * Model string, empty until onCreate. It is compared with "R20", "R10", "R15", "PDA" and
     * "D-6500" to gate features.
     */
    String mode="";
    /**
     * These three flags mirror the toggles. Nothing reaches the module until setting() calls the
     * matching set method.
     */
    private boolean isSound =true;//声音
    private boolean isVibrator =true;//震动
    private boolean isPicture =true;//截图
    private RadioGroup rg_Mode;//扫描模式
    /**
     * 1, 2 and 3 map to the property values "one", "two" and "three".
     */
    private int scanMode =1;
    private RadioButton mode1;
    private RadioButton mode2;
    private RadioButton mode3;
    private LinearLayout setting_view_goBack;
    private ToggleButton mTbtnSound;//声音
    private ToggleButton mTbtnVibrator;//震动
    private ToggleButton mTbtnPicture;//截图
    private TextView scanModeText;
    private TextView prefix;
    private TextView suffix;
    private Button service;
    /**
     * These containers are only ever made visible here; their starting visibility comes from the
     * layout.
     */
    private LinearLayout save,scanModel;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout inflates with that locale's
        // strings. A missing value falls back to "zh".
        String language = SharedUtils.getInstance(this.getApplicationContext()).getString("language");
        if (language == null) {
            language="zh";
        }
        //获取本地存储的语言
        updateConfiguration(language);
        setContentView(R.layout.activity_barcode);
        textView = this.findViewById(R.id.test);

        // Read once per onCreate; every later model check uses this value.
        mode = PhoneModuleController.getPDAModule();
        context=this;
        initView();
        // A "R20" model never shows the scan-mode row. "R10", "R15" and "PDA" show the save row,
        // and "R15" also hides the service button.
        if (!mode.equals("R20")) {
            scanModel.setVisibility(View.VISIBLE);
        }
        if (mode.equals("R10")||mode.equals("R15")||mode.equals("PDA")) {
            save.setVisibility(View.VISIBLE);
        }
        if (mode.equals("R15")){
            service.setVisibility(View.GONE);
        }
    }

    /**
     * 根据语言使用正确的语种
     * @param language
     */
    public void updateConfiguration(String language) {
        // Locale.setDefault changes the default for the whole process, not just this screen. The
        // new Configuration is then applied to this activity's resources, e.g. "zh" gives
        // Locale("zh").
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();
        configuration.locale = locale;

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * 初始化view
     */
    private void initView() {
        // Must run after setContentView, or findViewById returns null and the listener calls below
        // throw.
        mTbtnSound = this.findViewById(R.id.t_btn_sound);
        mTbtnVibrator = this.findViewById(R.id.t_btn_vibrator);
        mTbtnPicture = this.findViewById(R.id.t_btn_picture);
        scanModeText=this.findViewById(R.id.model);
        save=this.findViewById(R.id.save);
        scanModel=this.findViewById(R.id.scanModel);
        prefix=this.findViewById(R.id.prefix);
        suffix=this.findViewById(R.id.suffix);
        service=this.findViewById(R.id.service);
        // The toggle listeners only copy the checked state into the flags. getSound, getVibrator
        // and getPicture call setChecked, which fires these listeners when the state changes, so
        // after a read the flags match the module.
        mTbtnVibrator.setOnCheckedChangeListener( (compoundButton, isChecked) -> {
            if (isChecked) {
                isVibrator =true;
            } else {
                isVibrator =false;
            }
        });
        mTbtnSound.setOnCheckedChangeListener( (compoundButton, isChecked) -> {
            if (isChecked) {
                isSound =true;
            } else {
                isSound=false;
            }
        });
        mTbtnPicture.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                isPicture=true;
            } else {
                isPicture=false;
            }
        });
        // Tapping this row calls finish(); onDestroy then stops scanning and disconnects.
        setting_view_goBack=this.findViewById(R.id.setting_view_goBack);
        setting_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //设置扫描模式
    public void setMode(){
        // Clears the status line so an earlier message is not left showing. For example, scanMode
        // 2 is written as "two".
        textView.setText("");
        // Any scan mode other than 1 or 2 is written as "three".
        if (scanMode ==1){
            barCodeModuleController.setBarCodeConfig("persist.sys.scanmode","one");
        }else if (scanMode ==2){
            barCodeModuleController.setBarCodeConfig("persist.sys.scanmode","two");
        }else {
            barCodeModuleController.setBarCodeConfig("persist.sys.scanmode","three");
        }
    }
    //获取扫描模式
    public void getMode(){
        // Repeats the "R20" guard in getting(), so calling getMode directly on that model only
        // reports it is unsupported.
        if (mode.equals("R20")) {
            textView.setText(mode + getResources().getString(R.string.no_support));
        } else {
            textView.setText("");
            // A null value leaves scanMode and its label unchanged.
            String value = barCodeModuleController.getBarCodeConfig("persist.sys.scanmode");
            if (value != null) {
                // An unknown value leaves scanMode and its label unchanged; scanMode keeps its last
                // value, starting at 1.
                switch (value) {
                    case "one":
                        scanMode = 1;
                        scanModeText.setText(getResources().getString(R.string.single_point_scanning));
                        break;
                    case "two":
                        scanMode = 2;
                        scanModeText.setText(getResources().getString(R.string.delay_scanning));
                        break;
                    case "three":
                        scanMode = 3;
                        scanModeText.setText(getResources().getString(R.string.continuous_scanning));
                        break;
                }
            }
        }
    }
    //手动开始扫描
    public void starScan(View view){
        // Clears the last barcode first, so the next decode result stands on its own.
        textView.setText("");
        barCodeModuleController.startScan();
    }
    //手动停止扫描
    public void stopScan(View view){
        barCodeModuleController.stopScan();
    }
    //打开或关闭扫描服务
    public void openService(View view){
        // The button's own label holds the state. If it reads the "open" text, the label flips to
        // the "close" text and keyreport becomes "true"; otherwise the reverse. Scanning is
        // stopped before either write. The first press therefore depends on the label set in the
        // layout.
        if (service.getText().toString().equals(getResources().getString(R.string.open_the_scan_service))){
            service.setText(getResources().getString(R.string.close_scanning_service));
            barCodeModuleController.stopScan();
            barCodeModuleController.setBarCodeConfig("persist.sys.keyreport","true");
        }else {
            service.setText(getResources().getString(R.string.open_the_scan_service));
            barCodeModuleController.stopScan();
            barCodeModuleController.setBarCodeConfig("persist.sys.keyreport","false");
        }

    }
    //设置声音
    public void setSound(){
        textView.setText("");
        // The flag is sent as the literal strings "true" or "false".
        if (isSound){
            barCodeModuleController.setBarCodeConfig("persist.scan.sound","true");
        }else {
            barCodeModuleController.setBarCodeConfig("persist.scan.sound","false");
        }
    }

    //获取声音
    public void getSound(){
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
        // non-null value unchecks the toggle. The resulting listener call updates isSound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText("");
                String value=barCodeModuleController.getBarCodeConfig("persist.scan.sound");
                if (value!=null){
                    mTbtnSound.setChecked(Boolean.parseBoolean(value));
                }
            }
        });
    }
    //设置震动
    public void setVibrator(){
        textView.setText("");
        if (isVibrator){
            barCodeModuleController.setBarCodeConfig("persist.scan.vibrator","true");
        }else {
            barCodeModuleController.setBarCodeConfig("persist.scan.vibrator","false");
        }
    }
    //获取震动
    public void getVibrator(){
        // Same pattern as getSound, for the vibration property and isVibrator.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText("");
                String value=barCodeModuleController.getBarCodeConfig("persist.scan.vibrator");
                if (value!=null){
                    mTbtnVibrator.setChecked(Boolean.parseBoolean(value));
                }
            }
        });
    }
    //获取所有
    public void getting(View view){
        // Reads in the same order and with the same model checks as setting(). The view parameter
        // is unused, so onStart passes null.
        getPrefix();
        getSuffix();
        getSound();
        getVibrator();
        if (!mode.equals("R20")) {
            getMode();
        }
        if (mode.equals("R10")||mode.equals("R15")||mode.equals("PDA")) {
            getPicture();
        }
    }


    /**
     * 扫描模式
     * @param view
     */
    public void setMode(View view) {
        // A new dialog is built on every call, and rg_Mode and mode1 to mode3 are rebound to that
        // dialog's views. The radio group's first selection comes from the layout, not from
        // scanMode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(BarcodeActivity.this);
                final View dialogView = LayoutInflater.from(BarcodeActivity.this)
                        .inflate(R.layout.dialog_scon_modle, null);
                dialog_edit.setTitle(getResources().getString(R.string.scan_model));
                dialog_edit.setView(dialogView);
                rg_Mode = dialogView.findViewById(R.id.rg_mode);
                mode1 = dialogView.findViewById(R.id.mode1);
                mode2 = dialogView.findViewById(R.id.mode2);
                mode3 = dialogView.findViewById(R.id.mode3);

                dialog_edit=dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing checked the id is -1, no branch matches, and scanMode stays
                        // as it was.
                        int radioButtonId = rg_Mode.getCheckedRadioButtonId();
                        if (radioButtonId == R.id.mode1) {

                            // Each branch repeats this "R20" check, so on that model no choice
                            // changes scanMode.
                            if (mode.equals("R20")) {
                                textView.setText(mode + getResources().getString(R.string.no_support));
                            } else {
                                // Only the local scanMode and its label change here. The module is
                                // written later, by setMode() inside setting().
                                scanMode =1;
                                scanModeText.setText(getResources().getString(R.string.single_point_scanning));
                            }
                        }else if (radioButtonId == R.id.mode2){
                            if (mode.equals("R20")) {
                                textView.setText(mode + getResources().getString(R.string.no_support));
                            } else {
                                scanMode =2;
                                scanModeText.setText(getResources().getString(R.string.delay_scanning));
                            }
                        }else if (radioButtonId == R.id.mode3){
                            if (mode.equals("R20")) {
                                textView.setText(mode + getResources().getString(R.string.no_support));
                            } else {
                                scanMode =3;
                                scanModeText.setText(getResources().getString(R.string.continuous_scanning));
                            }
                        }
                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * 自定义前缀
     * @param view
     */
    public void openPrefix(View view) {
        // Confirming copies the typed text into the prefix label, empty text included. Cancelling
        // leaves the label unchanged. setPrefix() sends the label text to the module later, inside
        // setting().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(BarcodeActivity.this);
                final View dialogView = LayoutInflater.from(BarcodeActivity.this)
                        .inflate(R.layout.dialog_fix, null);
                dialog_edit.setTitle(getResources().getString(R.string.custom_prefix));
                dialog_edit.setView(dialogView);
                final EditText fix = dialogView.findViewById(R.id.fix);
                dialog_edit=dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefix.setText(fix.getText().toString());
                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * 自定义后缀
     * @param view
     */
    public void openSuffix(View view) {
        // Same flow as openPrefix, but for the suffix label, which setSuffix() reads later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(BarcodeActivity.this);
                final View dialogView = LayoutInflater.from(BarcodeActivity.this)
                        .inflate(R.layout.dialog_fix, null);
                dialog_edit.setTitle(getResources().getString(R.string.custom_suffix));
                dialog_edit.setView(dialogView);
                final EditText fix = dialogView.findViewById(R.id.fix);
                dialog_edit=dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        suffix.setText(fix.getText().toString());
                    }
                });
                dialog_edit.show();
            }
        });
    }
    
    
    
    //设置所有
    public void setting(View view){
        // Sends every local value to the module in the same order and with the same model checks
        // as getting(). Each set call clears the status line, so the text left afterwards comes
        // from a listener callback or an unsupported-model message.
        setPrefix();
        setSuffix();
        setSound();
        setVibrator();
        if (!mode.equals("R20")) {
            setMode();
        }
        if (mode.equals("R10")||mode.equals("R15")||mode.equals("PDA")) {
            setPicture();
        }
    }


    //设置截图功能
    public void setPicture(){
        // "D-6500" is also excluded here. setting() only calls this for "R10", "R15" and "PDA", so
        // from setting() this branch is not reached.
        if (mode.equals("R20")||mode.equals("D-6500")){
            textView.setText(mode+getResources().getString(R.string.no_support));
        }else {
            textView.setText("");
            if (isPicture) {
                barCodeModuleController.setBarCodeConfig("persist.scan.picture", "true");
            } else {
                barCodeModuleController.setBarCodeConfig("persist.scan.picture", "false");
            }
        }
    }
    //获取截图功能
    public void getPicture(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode.equals("R20")||mode.equals("D-6500")){
                    textView.setText(mode+getResources().getString(R.string.no_support));
                }else {
                    textView.setText("");
                    String value = barCodeModuleController.getBarCodeConfig("persist.scan.picture");
                    if (value != null) {
                        // Unlike getSound, only the exact string "true" checks the toggle. For
                        // example, "TRUE" unchecks it here but would check the sound toggle.
                        if (value.equals("true")) {
                            mTbtnPicture.setChecked(true);
                        } else {
                            mTbtnPicture.setChecked(false);
                        }
                    }
                }
            }
        });
    }
    //设置前缀
    public void setPrefix(){
        textView.setText("");
        // The label text is written as-is, so an empty label writes an empty prefix.
        String value=prefix.getText().toString();
        barCodeModuleController.setBarCodeConfig("persist.scan.prefix",value);
    }

    //获取前缀
    public void getPrefix(){
        textView.setText("");
        // The module value goes straight into the label, which setPrefix() later sends back.
        // Reading and then setting therefore keeps the module's prefix as it was.
        String value=barCodeModuleController.getBarCodeConfig("persist.scan.prefix");
        prefix.setText(value);
    }

    //设置后缀
    public void setSuffix(){
        textView.setText("");
        String value=suffix.getText().toString();
        barCodeModuleController.setBarCodeConfig("persist.scan.suffix",value);
        }


    //获取后缀
    public void getSuffix(){
        textView.setText("");
        // Mirror of getPrefix for the suffix property and label.
        String value=barCodeModuleController.getBarCodeConfig("persist.scan.suffix");
        suffix.setText(value);
    }



    /**
     * 连接条码模块
     * 准备扫码
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here, not in onCreate, means the controller is null until the first onStart;
        // every set/get method below uses it unguarded, so none may run before this point. A
        // return to the screen releases the previous connection before opening a new one.
        if (barCodeModuleController != null) {
            barCodeModuleController.disconnect();
        }
        // The listener's callbacks write straight into textView: decoded barcodes, connection
        // results and results of config writes.
        barCodeModuleController=BarCodeModuleController.connect(this, new DecodeListener() {
            @Override
            public void onScanDecode(ScanDecodeResult scanDecodeResult) {
                textView.setText(scanDecodeResult.getBarcode());
            }

            @Override
            public void onConnect(Connect connect) {
                // A status of 0 counts as success. Any other code is turned into a message by
                // util.getErrorMsg and appended after the connect-failed text.
                if(connect.getErr_status()==0){
                    textView.setText(getResources().getString(R.string.connect_success));
                } else {
                    String msg= util.getErrorMsg(getApplicationContext(),
                            connect.getErr_status());
                    textView.setText(getResources().getString(R.string.connect_failed)+":"+msg);

                }
            }

            @Override
            public void onSetDecode(ObtainedInformationBarCode obtainedInformationBarCode) {
                // A failed write shows only the translated error message, without the
                // connect-failed prefix.
                if (obtainedInformationBarCode.isSuccess()){
                    textView.setText(getResources().getString(R.string.set_successful));
                }else {
                    String msg=util.getErrorMsg(getApplicationContext(),
                            obtainedInformationBarCode.getErr_status());
                    textView.setText(msg);
                }
            }
        });
        // Loads the module's current settings into the views as soon as connect() returns, on
        // every start.
        getting(null);
    }

    /**
     * 在销毁时停止
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the controller opened in onStart, so this path expects onStart to have run at least
        // once.
        barCodeModuleController.stopScan();
        barCodeModuleController.disconnect();
        finish();
    }
}
