/*
 * Provides a settings screen for an RFID reader module. It reads the device model from
 * PhoneModuleController, shows only the setting rows that model supports, and on start connects
 * through RFIDModuleController.connect. That call stores the controller in the static
 * MainActivity.rfidModuleController, which every getter and setter here then uses. Reads and
 * writes go through getRFIDConfig and setRFIDConfig with a numeric key, and the replies arrive
 * later at the DataListener given to connect, which fills the text views, toggles and antenna
 * checkboxes. Each edit dialog sends its value and then issues the matching read, so the screen
 * shows what the reader reports. Antenna enabling takes two steps: the reader's connection status
 * arrives in SetAntCheck and is stored, and setAntennasEnable sends the checked antennas only if
 * that status marks each of them as connected.
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.dascompda.util.util;
import com.google.gson.Gson;
import com.prirotix.rfid.AntennasEnable;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.InformationSet;
import com.prirotix.rfid.ObtainedInformation;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.RssiRange;

import java.util.Locale;

public class RFIDSettingActivity extends AppCompatActivity {

    /**
     * Views filled from the DataListener replies. message shows the outcome of the last set call,
     * and RSSIInfo holds the range as "min~max" text, which the RSSI dialog splits again to
     * prefill its fields.
     */
    TextView message, temperature, minRssiInfo, maxRssiInfo, session, HandlerBettery, qValue, powerInfo, RSSIInfo, region;
    private ToggleButton mTbtnSound, mTbtnEnableTID;
    /**
     * Optional setting rows whose visibility onCreate turns on according to the module model.
     */
    private LinearLayout ll_tem, ll_TID, ll_range, ll_Q, ll_region,ll_ants;
    /**
     * Both groups are reassigned each time their dialog is inflated, so the confirm handlers read
     * the selection of the dialog that is currently open.
     */
    private RadioGroup rg_session, rg_region;
    /**
     * Latest antenna connection status from the reader, one int per antenna, where 1 means
     * connected. It stays null until the first onCheckAntennasEnable reply, and GetAntCheck treats
     * null as status not yet known.
     */
    public int[] CheckAntennasEnable = null;
    /**
     * Antenna selection to send, indexed like CheckAntennasEnable. setAntennasEnable rebuilds it
     * from the checkboxes, and a failed set resets it to null so that the next status reply seeds
     * it again.
     */
    public int[] GetAntennasEnable = null;
    /**
     * Module model string from PhoneModuleController. It is compared with R10, PDA, R20 and R15 to
     * decide which rows show, which values are read on start and whether antenna calls are
     * allowed.
     */
    private String mode="";
    private Context context;
    /**
     * Set only when onConnect reports err_status 0. onStart uses it to skip reconnecting for every
     * model except R20.
     */
    private boolean isConnect = false;
    /**
     * These fields point at the views of the most recently inflated antenna dialog: openAnts
     * assigns them, and SetAntCheck and GetAntCheck read them by antenna number, cb_ant1 for index
     * 0 through cb_ant16 for index 15.
     */
    private CheckBox cb_ant1,cb_ant2,
            cb_ant4,cb_ant5,cb_ant6,cb_ant7,cb_ant8,
            cb_ant9,cb_ant10,cb_ant11,cb_ant12,cb_ant13,
            cb_ant14,cb_ant15,cb_ant16,cb_ant3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language code is stored under the key "language", and without one the screen falls
        // back to zh. It is applied before setContentView so that the layout and later getString
        // calls resolve in that locale.
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if(language == null){
            language = "zh";
        }
        //修改语言
        updateConfiguration(language);

        setContentView(R.layout.activity_rfid_setting);

        initView();
        // The model must be known before the visibility choice below and before onStart picks
        // which values to read.
        mode = PhoneModuleController.getPDAModule();
        // Kept so the toasts raised from dialog buttons and listener callbacks have a Context.
        context = this;
        LinearLayout setting_view_goBack = findViewById(R.id.setting_view_goBack);
        setting_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RFIDSettingActivity.this.finish();
            }
        });


        // R10 and PDA show all six optional rows, R20 shows only temperature and region, and R15
        // shows only Q and region. Any other model leaves the rows as the layout declares them.
        if(mode.equals("R10") || mode.equals("PDA")){
            ll_tem.setVisibility(View.VISIBLE);
            ll_TID.setVisibility(View.VISIBLE);
            ll_Q.setVisibility(View.VISIBLE);
            ll_range.setVisibility(View.VISIBLE);
            ll_ants.setVisibility(View.VISIBLE);
            ll_region.setVisibility(View.VISIBLE);
        }else if(mode.equals("R20")){
            ll_tem.setVisibility(View.VISIBLE);
            ll_region.setVisibility(View.VISIBLE);
        }else if(mode.equals("R15")){
            ll_Q.setVisibility(View.VISIBLE);
            ll_region.setVisibility(View.VISIBLE);
        }


        // Shows the software_version label followed by ":v" and the installed versionName. If the
        // package lookup fails, the exception is only printed and the text stays as the layout set
        // it.
        TextView tv_version = findViewById(R.id.tv_version);
        // 获取应用程序包管理器
        try {
            PackageManager packageManager = getPackageManager();
            // 获取应用程序包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // 获取应用程序版本号
            String versionName = packageInfo.versionName;
            tv_version.setText(getResources().getString(R.string.software_version) + ":v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // 方法用于修改 App 的语言
    public void updateConfiguration(String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Binds the labels and setting rows by id and wires the two toggles. Each toggle writes to the
     * reader whenever its checked state changes, including when onGetParameters sets the TID
     * toggle from a readback.
     */
    private void initView() {
        message = findViewById(R.id.message);
        temperature = findViewById(R.id.temperature);
        mTbtnSound = findViewById(R.id.t_btn_sound);
        mTbtnEnableTID = findViewById(R.id.t_btn_enableTID);
        HandlerBettery = findViewById(R.id.HandlerBettery);
        qValue = findViewById(R.id.qValue);
        minRssiInfo = findViewById(R.id.minRssiInfo);
        maxRssiInfo = findViewById(R.id.maxRssiInfo);
        session = findViewById(R.id.session);
        powerInfo = findViewById(R.id.powerInfo);
        RSSIInfo = findViewById(R.id.RSSIInfo);
        region = findViewById(R.id.region);

        ll_region = findViewById(R.id.ll_region);
        ll_tem = findViewById(R.id.ll_tem);
        ll_TID = findViewById(R.id.ll_TID);
        ll_Q = findViewById(R.id.ll_Q);
        ll_range = findViewById(R.id.ll_range);
        ll_ants = findViewById(R.id.ll_ants);

        // The TID toggle writes key 4: checked sends 1 and unchecked sends 0. This matches the
        // readback, where 0 clears the toggle and any other value checks it.
        mTbtnEnableTID.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                setEnableTID(1);
            } else {
                setEnableTID(0);
            }
        });
        // The sound toggle writes key 10 with the inverse of its state: checked sends 0 and
        // unchecked sends 1.
        mTbtnSound.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                setBeep(0);
            } else {
                setBeep(1);
            }
        });


    }








    /**
     * Requests key 3. The reply reaches onGetParameters, which writes it into qValue. The View
     * parameter lets this method serve as a layout click handler, and calls from code pass null.
     */
    public void getQ(View v) {
        MainActivity.rfidModuleController.getRFIDConfig(3);
    }

    /**
     * Opens a Q edit dialog prefilled with the value currently shown in qValue. The confirm button
     * validates the text, writes it as key 3 and then re-reads key 3 so that qValue shows the
     * reader's actual value.
     */
    public void setQ(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_fix, null);

                //设置对话框标题
                dialog_edit.setTitle("Q值设置");
                //设置显示的View对象
                dialog_edit.setView(dialogView);
                //找到布局中的EditText

                final EditText fix = dialogView.findViewById(R.id.fix);
                fix.setText(qValue.getText().toString());

                //取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String Q = fix.getText().toString();
                        // Text that fails the character check, including empty text, shows
                        // input_failed and returns before the re-read. Text that passes still goes
                        // through parseInt, so "4" is sent as 4, while "4.5" passes the check but
                        // fails the parse and only shows input_failed.
                        boolean b = isHexadecimal(Q);
                        if(!b){
                            Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(!Q.equals("")){
                            try{
                                MainActivity.rfidModuleController.setRFIDConfig(3,Integer.parseInt(Q));
                            }catch (NumberFormatException e){
                                Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context, "输入为空", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both a successful write and a failed parse, so qValue always
                        // ends up showing the value the reader reports.
                        getQ(null);
                    }
                });
                //显示出该对话框
                dialog_edit.show();
            }
        });
    }

    /**
     * Returns true only for non-empty text made up entirely of decimal digits, minus signs and
     * dots. Upper-casing leaves that character set unchanged. Because only characters are checked,
     * "-5", "3.2" and "1-2..3" all pass, and the caller's parseInt or parseFloat decides whether
     * the number is usable.
     */
    public static boolean isHexadecimal(String input) {
        String upperCaseInput = input.toUpperCase();
        boolean b = false;
        if (!upperCaseInput.isEmpty()) {
            b = upperCaseInput.matches("[0-9-.]+");
        }
        return b;
    }


    /**
     * Click handler that requests key 0, the power value. The reply lands in powerInfo.
     */
    public void getPower(View v) {
        getPower();
    }

    /**
     * Opens a power edit dialog prefilled from powerInfo. On confirm, non-empty text is parsed as
     * an int and written as key 0. Non-numeric text only shows input_failed, and empty text writes
     * nothing. Every confirm ends by requesting key 0, so powerInfo reflects the reader's value.
     */
    public void setPower(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_input, null);

                //设置对话框标题
                dialog_edit.setTitle(getResources().getString(R.string.string73));
                //设置显示的View对象
                dialog_edit.setView(dialogView);
                //找到布局中的EditText


                final EditText fix = dialogView.findViewById(R.id.fix);
                fix.setText(powerInfo.getText().toString());

                //取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String power = fix.getText().toString();
                        if (!power.equals("")) {
                            try {
                                setPower(Integer.parseInt(power));
                            } catch (NumberFormatException e) {
                                Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        getPower();
                    }
                });
                //显示出该对话框
                dialog_edit.show();
            }
        });
    }

    /**
     * Opens an RSSI range dialog with min and max fields. Both fields must pass the character
     * check and parse as floats before setRssiRange(min, max) is sent, and every confirm that gets
     * past the checks re-reads the range into RSSIInfo.
     */
    public void setRssiRange(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_rssi, null);

                //设置对话框标题
                dialog_edit.setTitle(getResources().getString(R.string.rssi_range));
                //设置显示的View对象
                dialog_edit.setView(dialogView);
                //找到布局中的EditText

                final EditText min = dialogView.findViewById(R.id.minRssiInfo);
                final EditText max = dialogView.findViewById(R.id.maxRssiInfo);
                // Prefills the dialog by splitting the shown range on "~". For example,
                // "-70.0~-30.0" gives min "-70.0" and max "-30.0". Text without "~" yields one
                // part, so both fields stay empty.
                String text = RSSIInfo.getText().toString();
                String[] b = text.split("~");
                if (b.length >= 2) {
                    min.setText(b[0]);
                    max.setText(b[1]);
                }


                //取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String textMin = min.getText().toString();
                        String textMax = max.getText().toString();

                        // Each field is checked on its own, and the first one to fail shows
                        // input_failed and returns without re-reading. Because isHexadecimal
                        // rejects empty text, an empty field is stopped here.
                        boolean isMin = isHexadecimal(textMin);
                        if(!isMin){
                            Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        boolean isMax = isHexadecimal(textMax);
                        if(!isMax){
                            Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!textMin.equals("") && !textMax.equals("")) {
                            try{
                                setRssiRange(Float.parseFloat(textMin), Float.parseFloat(textMax));
                            }catch (NumberFormatException e){
                                Toast.makeText(context, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            }

                        }
                        // The reply arrives in onGetRssiRange, which rewrites RSSIInfo in the same
                        // min~max form used for the prefill.
                        getRssiRange();
                    }
                });
                //显示出该对话框
                dialog_edit.show();
            }
        });
    }


    /**
     * Opens a session dialog whose four radio buttons rb_s0 to rb_s3 map to sessions 0 to 3. The
     * choice is written as key 2 and then read back into the session label.
     */
    public void setSession(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_session, null);

                //设置对话框标题
                dialog_edit.setTitle(getResources().getString(R.string.session_set));
                //设置显示的View对象
                dialog_edit.setView(dialogView);


                rg_session = dialogView.findViewById(R.id.rg_session);

                //取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no button selected, checkSession stays -1 and is still passed to
                        // setSession. The readback shows a session only when its value is 0 or
                        // more.
                        int checkedRadioButtonId = rg_session.getCheckedRadioButtonId();
                        int checkSession = -1;
                        if (checkedRadioButtonId == R.id.rb_s0) {
                            checkSession = 0;
                        } else if (checkedRadioButtonId == R.id.rb_s1) {
                            checkSession = 1;
                        } else if (checkedRadioButtonId == R.id.rb_s2) {
                            checkSession = 2;
                        } else if (checkedRadioButtonId == R.id.rb_s3) {
                            checkSession = 3;
                        }
                        setSession(checkSession);
                        getSession();
                    }
                });
                //显示出该对话框
                dialog_edit.show();
            }
        });


    }

    /**
     * Inflates the antenna dialog and rebinds the sixteen checkbox fields to its views, so that
     * SetAntCheck and GetAntCheck act on this dialog. The dialog itself offers only a return
     * button that dismisses it.
     */
    public void openAnts(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_ants, null);

                //设置对话框标题
                dialog_edit.setTitle(getResources().getString(R.string.antenna_settings));
                //设置显示的View对象
                dialog_edit.setView(dialogView);


                cb_ant1 = dialogView.findViewById(R.id.cb_ant1);
                cb_ant2 = dialogView.findViewById(R.id.cb_ant2);
                cb_ant3 = dialogView.findViewById(R.id.cb_ant3);
                cb_ant4 = dialogView.findViewById(R.id.cb_ant4);
                cb_ant5 = dialogView.findViewById(R.id.cb_ant5);
                cb_ant6 = dialogView.findViewById(R.id.cb_ant6);
                cb_ant7 = dialogView.findViewById(R.id.cb_ant7);
                cb_ant8 = dialogView.findViewById(R.id.cb_ant8);
                cb_ant9 = dialogView.findViewById(R.id.cb_ant9);
                cb_ant10  = dialogView.findViewById(R.id.cb_ant10);
                cb_ant11 = dialogView.findViewById(R.id.cb_ant11);
                cb_ant12 = dialogView.findViewById(R.id.cb_ant12);
                cb_ant13 = dialogView.findViewById(R.id.cb_ant13);
                cb_ant14 = dialogView.findViewById(R.id.cb_ant14);
                cb_ant15 = dialogView.findViewById(R.id.cb_ant15);
                cb_ant16 = dialogView.findViewById(R.id.cb_ant16);

                dialog_edit.setNegativeButton(getResources().getString(R.string.return_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Asks the reader for its antenna connection status, but only on R10 and PDA. The reply goes
     * through onCheckAntennasEnable into SetAntCheck. Other models get a toast made of the model
     * name followed by the no_support text.
     */
    public void getAntennasEnable(View v) {
        if (mode.equals("R10")|| mode.equals("PDA")) {
            MainActivity.rfidModuleController.getAntennasEnable();
        } else {
            Toast.makeText(context, mode+getResources().getString(R.string.no_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the region dialog. On confirm, the chosen radio button is mapped to a region code and
     * written as key 1, and then key 1 is read back into the region label.
     */
    public void setRegion(View v) {
        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //定义AlertDialog.Builder对象
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(RFIDSettingActivity.this);
                //加载需要显示的布局
                View dialogView = LayoutInflater.from(RFIDSettingActivity.this).inflate(R.layout.dialog_region, null);

                //设置对话框标题
                dialog_edit.setTitle(getResources().getString(R.string.rf_spectrum_settings));
                //设置显示的View对象
                dialog_edit.setView(dialogView);


                rg_region = dialogView.findViewById(R.id.rg_region);

                //取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checkedRadioButtonId = rg_region.getCheckedRadioButtonId();
                        int checkRegion = -1;
                        // The mapping is CHINA840 to 3, CHINA920 to 0, NORTH_AMERICAN to 1 and
                        // EUROPE to 2. The readback shows 1 as north_america, 2 as europe, 3 as
                        // string5 and 0 as string6. With nothing selected, -1 is sent.
                        if (checkedRadioButtonId == R.id.CHINA840) {
                            checkRegion = 3;
                        } else if (checkedRadioButtonId == R.id.CHINA920) {
                            checkRegion = 0;
                        } else if (checkedRadioButtonId == R.id.NORTH_AMERICAN) {
                            checkRegion = 1;
                        } else if (checkedRadioButtonId == R.id.EUROPE) {
                            checkRegion = 2;
                        }
                        setRegion(checkRegion);
                        getRegion();
                    }
                });
                //显示出该对话框
                dialog_edit.show();
            }
        });

    }

    /**
     * Only R10 and PDA can set antennas. The previous selection is cleared, GetAntCheck rebuilds
     * it from the checkboxes against the stored status, and the array is sent only when
     * GetAntCheck reports that every checked antenna is connected. The outcome arrives in
     * onSetAntennasEnable.
     */
    public void setAntennasEnable(View v) {
        if (mode.equals("R10")|| mode.equals("PDA")) {
            GetAntennasEnable = null;
            boolean b = GetAntCheck();
            if (b) {
                MainActivity.rfidModuleController.setAntennasEnable(GetAntennasEnable);
            }
        } else {
            Toast.makeText(context, mode+getResources().getString(R.string.no_support), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds GetAntennasEnable from the checked boxes and returns whether it may be sent. A
     * checked antenna whose status entry is 1 gets a 1; a checked antenna with any other status
     * raises a "not connected" toast and makes the result false; unchecked antennas stay 0.
     */
    public boolean GetAntCheck() {
        boolean boolAnt = true;

        // Starts with all sixteen entries at 0, so every antenna that is not checked is sent as
        // disabled.
        GetAntennasEnable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // With no status known yet, it requests the status, shows a checking toast and returns
        // false. Nothing is sent until the user tries again after the status reply has arrived.
        if (CheckAntennasEnable == null) {
            MainActivity.rfidModuleController.getAntennasEnable();
            Toast.makeText(context, " Antennas connect checking。。。", Toast.LENGTH_SHORT).show();
            boolAnt = false;
        } else {
            // For example, with status {1,0,1,0,...} and boxes 1 and 2 checked, index 0 becomes 1,
            // "ant2 not connected!" is shown and the method returns false. With boxes 1 and 3
            // checked instead, it returns true with indices 0 and 2 set to 1.
            if (cb_ant1.isChecked()) {
                if (CheckAntennasEnable[0] == 1) {
                    GetAntennasEnable[0] = 1;
                } else {
                    Toast.makeText(context, "ant1 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant2.isChecked()) {
                if (CheckAntennasEnable[1] == 1) {
                    GetAntennasEnable[1] = 1;
                } else {
                    Toast.makeText(context, "ant2 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant3.isChecked()) {
                if (CheckAntennasEnable[2] == 1) {
                    GetAntennasEnable[2] = 1;
                } else {
                    Toast.makeText(context, "ant3 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant4.isChecked()) {
                if (CheckAntennasEnable[3] == 1) {
                    GetAntennasEnable[3] = 1;
                } else {
                    Toast.makeText(context, "ant4 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant5.isChecked()) {
                if (CheckAntennasEnable[4] == 1) {
                    GetAntennasEnable[4] = 1;
                } else {
                    Toast.makeText(context, "ant5 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant6.isChecked()) {
                if (CheckAntennasEnable[5] == 1) {
                    GetAntennasEnable[5] = 1;
                } else {
                    Toast.makeText(context, "ant6 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant7.isChecked()) {
                if (CheckAntennasEnable[6] == 1) {
                    GetAntennasEnable[6] = 1;
                } else {
                    Toast.makeText(context, "ant7 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant8.isChecked()) {
                if (CheckAntennasEnable[7] == 1) {
                    GetAntennasEnable[7] = 1;
                } else {
                    Toast.makeText(context, "ant8 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant9.isChecked()) {
                if (CheckAntennasEnable[8] == 1) {
                    GetAntennasEnable[8] = 1;
                } else {
                    Toast.makeText(context, "ant9 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant10.isChecked()) {
                if (CheckAntennasEnable[9] == 1) {
                    GetAntennasEnable[9] = 1;
                } else {
                    Toast.makeText(context, "ant10 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant11.isChecked()) {
                if (CheckAntennasEnable[10] == 1) {
                    GetAntennasEnable[10] = 1;
                } else {
                    Toast.makeText(context, "ant11 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant12.isChecked()) {
                if (CheckAntennasEnable[11] == 1) {
                    GetAntennasEnable[11] = 1;
                } else {
                    Toast.makeText(context, "ant12 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant13.isChecked()) {
                if (CheckAntennasEnable[12] == 1) {
                    GetAntennasEnable[12] = 1;
                } else {
                    Toast.makeText(context, "ant13 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant14.isChecked()) {
                if (CheckAntennasEnable[13] == 1) {
                    GetAntennasEnable[13] = 1;
                } else {
                    Toast.makeText(context, "ant14 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant15.isChecked()) {
                if (CheckAntennasEnable[14] == 1) {
                    GetAntennasEnable[14] = 1;
                } else {
                    Toast.makeText(context, "ant15 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }
            if (cb_ant16.isChecked()) {
                if (CheckAntennasEnable[15] == 1) {
                    GetAntennasEnable[15] = 1;
                } else {
                    Toast.makeText(context, "ant16 not connected!", Toast.LENGTH_SHORT).show();
                    boolAnt = false;
                }
            }

        }
        return boolAnt;
    }


    /**
     * Runs each time the screen comes to the foreground. After a successful connection it returns
     * at once, except on R20, which reconnects and re-reads on every start. Otherwise it shows a
     * non-cancelable progress dialog, and a worker thread connects, waits, requests the model's
     * values and dismisses the dialog.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (isConnect && !mode.equals("R20")) {
            return;
        }
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sDialog.setTitleText(getResources().getString(R.string.component_connection_progress));
        sDialog.setCancelable(false);
        sDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared static controller, so the other screens that use
                // MainActivity.rfidModuleController then talk through this connection. The
                // listener given here receives every reply for the requests made from this
                // activity.
                MainActivity.rfidModuleController = RFIDModuleController.connect(RFIDSettingActivity.this, new DataListener() {
                    @Override
                    public void onConnect(Connect connectBean) {
                        // err_status 0 marks a successful connection, which lets later starts skip
                        // this block on models other than R20. Any other status shows
                        // connect_failed in message.
                        if (connectBean.getErr_status() == 0) {
                            isConnect = true;
                        } else {
                            message.setText(getResources().getString(R.string.connect_failed));
                        }
                    }

                    @Override
                    public void onCheckAntennasEnable(AntennasEnable antennasEnable) {
                        // A null bean shows "get fail!". A bean without an antenna array is
                        // ignored, so the checkboxes and stored status stay unchanged.
                        if (antennasEnable != null) {
                            if (antennasEnable.getAnts() != null) {
                                int[] ants = antennasEnable.getAnts();
                                SetAntCheck(ants);
                            }
                        } else {
                            Toast.makeText(RFIDSettingActivity.this, "get fail!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSetParameters(InformationSet bean) {
                        Log.d("RFIDSetting", "设置回调函数:" + bean.getValue());
                        Log.d("RFIDSetting", "设置回调函数:" + new Gson().toJson(bean));
                        // The key is the one passed to setRFIDConfig: 3 from setQ, 0 from
                        // setPower, 1 from setRegion, 2 from setSession and 10 from setBeep. Key 4
                        // from the TID toggle falls to the default case and leaves message
                        // unchanged.
                        if (bean.isSuccess()) {
                            switch (bean.getKey()) {
                                case 3:
                                    message.setText(getResources().getString(R.string.string25));
                                    break;
                                case 0:
                                    if (bean.isSuccess()) {
                                        message.setText(getResources().getString(R.string.set_power_success));
                                    }
                                    break;
                                case 1:
                                    message.setText(getResources().getString(R.string.string23));
                                    break;

                                case 2:
                                    message.setText(getResources().getString(R.string.set_session_success));
                                    break;
                                case 10:
                                    message.setText(getResources().getString(R.string.string24));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A failed set posts to the UI thread, shows setting_failed in message
                            // and toasts the error text that util.getErrorMsg derives from
                            // err_status.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    message.setText(getResources().getString(R.string.setting_failed));
                                    String msg = util.getErrorMsg(getApplicationContext(), bean.getErr_status());
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    @Override
                    public void onGetRssiRange(RssiRange rssiRangeBean) {
                        // Writes the range as min~max, the same form the RSSI dialog splits on "~"
                        // to prefill its fields.
                        RSSIInfo.setText(rssiRangeBean.getRssiMin() + "~" + rssiRangeBean.getRssiMax());

                    }

                    @Override
                    public void onSetAntennasEnable(boolean bool) {
                        if (bool) {
                            Toast.makeText(context, "set success!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "set fail!", Toast.LENGTH_SHORT).show();
                            // After a failed set, the selection is dropped so that the next
                            // SetAntCheck seeds it from the reader's status.
                            GetAntennasEnable = null;
                        }

                    }

                    @Override
                    public void onSetRssiRange() {

                        message.setText(getResources().getString(R.string.string26));
                    }


                    @Override
                    public void onGetParameters(ObtainedInformation gettingBean) {
                        Log.d("RFIDSetting", "设置回调函数:" + gettingBean.getValue());
                        Log.d("RFIDSetting", new Gson().toJson(gettingBean));
                        // The view updates are posted to the UI thread because this callback
                        // touches labels and the TID toggle.
                        RFIDSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (gettingBean.isSuccess()) {
                                    // Keys match the getters: 3 for Q, 0 for power, 2 for session,
                                    // 1 for region, 4 for TID, 5 for temperature and 6 for
                                    // battery. Any other key is ignored.
                                    switch (gettingBean.getKey()) {
                                        case 3:
                                            qValue.setText(gettingBean.getValue()+"");
                                            break;
                                        case 0:
                                            powerInfo.setText(gettingBean.getValue() + "");
                                            break;
                                        case 2:
                                            if (gettingBean.getValue() >= 0) {
                                                // For example, a value of 2 shows "S2", while a
                                                // negative value leaves the label as it was.
                                                session.setText("S" + gettingBean.getValue());
                                            }

                                            break;
                                        case 1:
                                            int value = gettingBean.getValue();
                                            if (value == 1) {
                                                region.setText(getResources().getString(R.string.north_america));
                                            } else if (value == 2) {
                                                region.setText(getResources().getString(R.string.europe));
                                            } else if (value == 3) {
                                                region.setText(getResources().getString(R.string.string5));
                                            } else if (value == 0) {
                                                region.setText(getResources().getString(R.string.string6));
                                            }
                                            break;

                                        case 4:
                                            // Setting the toggle fires its change listener when
                                            // the state flips, which writes the same TID value
                                            // back as key 4.
                                            int enableTid = gettingBean.getValue();
                                            if (enableTid == 0) {
                                                mTbtnEnableTID.setChecked(false);
                                            } else {
                                                mTbtnEnableTID.setChecked(true);
                                            }
                                            break;
                                        case 5:
                                            // Temperature is shown with a ℃ suffix, and battery on
                                            // the next case with a % suffix; for example, 37
                                            // becomes "37℃" or "37%".
                                            temperature.setText(gettingBean.getValue() + "℃");
                                            break;
                                        case 6:
                                            HandlerBettery.setText(gettingBean.getValue() + "%");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // A failed read changes no view and only toasts the error text
                                    // for err_status.
                                    String msg = util.getErrorMsg(getApplicationContext(), gettingBean.getErr_status());
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                // Waits one second after connect returns before sending the first reads.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // R10 and PDA read every value, including the RSSI range and TID. R20 reads
                // battery, temperature, power, session and region. R15 reads battery, power,
                // session, region and Q. Each reply lands in onGetParameters or onGetRssiRange.
                if (mode.equals("R10")|| mode.equals("PDA")) {
                    getTemperature();
                    getHandlerBettery();
                    getEnableTID();
                    getPower();
                    getSession();
                    getRegion();
                    getRssiRange();
                    getQ(null);
                } else if (mode.equals("R20")) {
                    getHandlerBettery();
                    getTemperature();
                    getPower();
                    getSession();
                    getRegion();
                } else if (mode.equals("R15")) {
                    getHandlerBettery();
                    getPower();
                    getSession();
                    getRegion();
                    getQ(null);
                }
                // The dialog closes once the requests have been issued, not once their replies
                // have arrived.
                sDialog.dismiss();
            }
        }).start();

    }

    private void getBeep() {
        MainActivity.rfidModuleController.getRFIDConfig(10);
    }


    /**
     * Requests key 5, which onGetParameters shows as a temperature in ℃.
     */
    public void getTemperature() {
        MainActivity.rfidModuleController.getRFIDConfig(5);
    }

    /**
     * Requests key 6, which onGetParameters shows as a battery percentage.
     */
    public void getHandlerBettery() {
        MainActivity.rfidModuleController.getRFIDConfig(6);
    }


    /**
     * Writes key 0. Success is reported through onSetParameters as set_power_success.
     */
    public void setPower(int value) {
        MainActivity.rfidModuleController.setRFIDConfig(0, value);
    }

    public void getPower() {
        MainActivity.rfidModuleController.getRFIDConfig(0);
    }


    /**
     * Uses the controller's dedicated range call rather than a config key. The reply arrives in
     * onGetRssiRange.
     */
    public void getRssiRange() {
        MainActivity.rfidModuleController.getRssiRange();
    }


    /**
     * The controller reports completion through onSetRssiRange, which shows string26 in message.
     */
    public void setRssiRange(float min, float max) {
        MainActivity.rfidModuleController.setRssiRange(min, max);
    }


    /**
     * Requests key 4, which onGetParameters uses to set the TID toggle.
     */
    public void getEnableTID() {
        MainActivity.rfidModuleController.getRFIDConfig(4);
    }


    public void setEnableTID(int value) {
        MainActivity.rfidModuleController.setRFIDConfig(4, value);
    }


    /**
     * Requests key 2, which onGetParameters shows as "S" followed by the session number.
     */
    public void getSession() {
        MainActivity.rfidModuleController.getRFIDConfig(2);
    }


    public void setSession(int value) {
        MainActivity.rfidModuleController.setRFIDConfig(2, value);
    }


    /**
     * Requests key 1, which onGetParameters maps to a region label.
     */
    public void getRegion() {
        MainActivity.rfidModuleController.getRFIDConfig(1);
    }


    /**
     * Logs the requested code and the value field of the InformationSet that setRFIDConfig returns
     * directly. Success or failure is also shown through onSetParameters.
     */
    public void setRegion(int value) {
        Log.d("RFIDSetting","设置:"+value);
        InformationSet set = MainActivity.rfidModuleController.setRFIDConfig(1, value);
        Log.d("RFIDSetting","方法返回:"+set.getValue());
    }


    /**
     * Writes key 10, which the sound toggle drives with 0 when checked and 1 when unchecked.
     */
    public void setBeep(int value) {
        MainActivity.rfidModuleController.setRFIDConfig(10, value);
    }


    /**
     * Stores the reader's status and uses it to seed the selection when none is pending, which
     * happens on the first status or after a failed set. It then clears all sixteen boxes and
     * checks those whose entry is 1. For example, {1,0,1,0,...} checks cb_ant1 and cb_ant3 only.
     */
    public void SetAntCheck(int[] value) {
        CheckAntennasEnable = value;
        if (GetAntennasEnable == null) {
            GetAntennasEnable = value;
        }

        cb_ant1.setChecked(false);
        cb_ant2.setChecked(false);
        cb_ant3.setChecked(false);
        cb_ant4.setChecked(false);
        cb_ant5.setChecked(false);
        cb_ant6.setChecked(false);
        cb_ant7.setChecked(false);
        cb_ant8.setChecked(false);
        cb_ant9.setChecked(false);
        cb_ant10.setChecked(false);
        cb_ant11.setChecked(false);
        cb_ant12.setChecked(false);
        cb_ant13.setChecked(false);
        cb_ant14.setChecked(false);
        cb_ant15.setChecked(false);
        cb_ant16.setChecked(false);
        // Entries past index 15 match no box and are skipped, and a shorter array leaves the
        // remaining boxes unchecked.
        for (int i = 0; i < value.length; i++) {
            if (i == 0 && value[i] == 1) {
                cb_ant1.setChecked(true);
            }if (i == 1 && value[i] == 1) {
                cb_ant2.setChecked(true);
            }if (i == 2 && value[i] == 1) {
                cb_ant3.setChecked(true);
            }if (i == 3 && value[i] == 1) {
                cb_ant4.setChecked(true);
            }if (i == 4 && value[i] == 1) {
                cb_ant5.setChecked(true);
            }
            if (i == 5 && value[i] == 1) {
                cb_ant6.setChecked(true);
            }
            if (i == 6 && value[i] == 1) {
                cb_ant7.setChecked(true);
            }
            if (i == 7 && value[i] == 1) {
                cb_ant8.setChecked(true);
            }
            if (i == 8 && value[i] == 1) {
                cb_ant9.setChecked(true);
            }
            if (i == 9 && value[i] == 1) {
                cb_ant10.setChecked(true);
            }
            if (i == 10 && value[i] == 1) {
                cb_ant11.setChecked(true);
            }
            if (i == 11 && value[i] == 1) {
                cb_ant12.setChecked(true);
            }
            if (i == 12 && value[i] == 1) {
                cb_ant13.setChecked(true);
            }
            if (i == 13 && value[i] == 1) {
                cb_ant14.setChecked(true);
            }
            if (i == 14 && value[i] == 1) {
                cb_ant15.setChecked(true);
            }
            if (i == 15 && value[i] == 1) {
                cb_ant16.setChecked(true);
            }
        }

    }



}
