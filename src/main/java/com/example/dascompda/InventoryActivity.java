/*
 * Provides a screen that runs RFID inventory scans and lists each distinct tag once, plus dialogs
 * for a read-area setting sent to the reader module. onStart connects the reader through
 * RFIDModuleController and stores it in the shared static MainActivity.rfidModuleController, which
 * all the scan and parameter methods use. Tag callbacks go through removeDuplicate: seenEpcs
 * filters repeat EPCs, and tagInfoList is appended on the UI thread, which the adapter then
 * displays. The bank, start address, length and password come from the dialog methods and are read
 * when setDATA or cDATA sends them. The listed hardware key scan codes toggle scanning by clicking
 * the start or stop button.
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dascompda.adapter.InventoryViewAdapter;
import com.example.dascompda.util.util;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.TagScanData;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InventoryActivity extends AppCompatActivity {
    /**
     * Rows shown by the list, each an EPC line plus a second line of TID or additional data; it is
     * passed to the adapter, and notifyDataSetChanged follows every change.
     */
    private List<String> tagInfoList = new ArrayList<>();
    /**
     * EPC keys already listed in the current session; it is cleared together with tagInfoList so
     * the two stay in step.
     */
    private Set<String> seenEpcs = Collections.synchronizedSet(new HashSet<>());
    private InventoryViewAdapter adapter;
    private Button stop_read;
    private Button start_read;
    private LinearLayout addData;
    /**
     * Module name read once in onCreate; "R10" and "PDA" change which panels are shown and what
     * the second line of each row holds.
     */
    String mode = "";
    private LinearLayout addDataBtn;
    /**
     * Bank number passed to setParamBytes; openBank maps Reserve=1, Tid=2, User=3, Epc=4, so the
     * default 2 is Tid.
     */
    private int bank = 2;
    private RadioGroup rgReadOperateBlock;
    /**
     * Set only after a connect callback with error status 0; onStart uses it to skip reconnecting.
     */
    private boolean isConnect = false;
    TextView password;
    TextView starAddress;
    TextView length;
    TextView tv_bank;
    /**
     * Flipped only by the hardware key handler, not by taps on the on-screen start or stop
     * buttons.
     */
    boolean isRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored language the screen falls back to "zh".
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if(language == null){
            language = "zh";
        }
        // Must run before setContentView so the inflated layout and string lookups use the chosen
        // locale.
        updateConfiguration(language);
        setContentView(R.layout.activity_inventory);
        // Read before initView, which uses mode to decide panel visibility.
        mode = PhoneModuleController.getPDAModule();
        initView();
    }

    public void updateConfiguration(String lang) {
        // Changes the process-wide default Locale as well as this activity's resources, so later
        // Locale-dependent formatting also follows the chosen language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initView() {
        start_read = findViewById(R.id.start_read);
        stop_read = findViewById(R.id.stop_read);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView rv = findViewById(R.id.inventoryRecycle);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new InventoryViewAdapter(tagInfoList);
        rv.setAdapter(adapter);
        addData = findViewById(R.id.addData);
        addDataBtn = findViewById(R.id.addDataBtn);
        tv_bank = findViewById(R.id.tv_bank);
        // The additional-data panels are shown only for modules other than R10 and PDA; for those
        // two, onScanTag shows the TID instead.
        if(!mode.equals("R10") && !mode.equals("PDA") ){
            addData.setVisibility(View.VISIBLE);
            addDataBtn.setVisibility(View.VISIBLE);
        }
        password = findViewById(R.id.password);
        starAddress = findViewById(R.id.et_StartAddress);
        length = findViewById(R.id.et_length);
        LinearLayout setting_view_goBack = findViewById(R.id.setting_view_goBack);
        setting_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The start address and length fields must hold decimal integers, otherwise a toast says the
     * input is wrong. The password field is converted as hex. The final true is the only
     * difference from cDATA.
     */
    public void setDATA(View view){
        if(mode.equals("R10") && mode.equals("PDA") ){
            Toast.makeText(this,mode + getResources().getString(R.string.no_support), Toast.LENGTH_SHORT).show();
        }else{
            String fix = password.getText().toString();
            String starAddressFix = starAddress.getText().toString();
            String lengthFix = length.getText().toString();
            try {
                boolean result = MainActivity.rfidModuleController.setParamBytes(bank,Integer.parseInt(starAddressFix),Integer.parseInt(lengthFix), DataUtils.hexStrToByte(fix),true);
                Toast.makeText(this,result? getResources().getString(R.string.set_successful): getResources().getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Takes the bank chosen in openBank and the current text of the three fields at the moment of
     * the click, so the values set through the dialogs only take effect when this or setDATA is
     * pressed.
     */
    public void cDATA(View view){
        if(mode.equals("R10") && mode.equals("PDA") ){
            Toast.makeText(this,mode + getResources().getString(R.string.no_support), Toast.LENGTH_SHORT).show();
        }else{
            String fix = password.getText().toString();
            String starAddressFix = starAddress.getText().toString();
            String lengthFix = length.getText().toString();
            try {
                boolean result = MainActivity.rfidModuleController.setParamBytes(bank,Integer.parseInt(starAddressFix),Integer.parseInt(lengthFix), DataUtils.hexStrToByte(fix),false);
                Toast.makeText(this,result? getResources().getString(R.string.set_successful): getResources().getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Edits the start address through a dialog prefilled with the current value; an empty entry
     * leaves the field unchanged.
     */
    public void openStart(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(InventoryActivity.this);
                View view = LayoutInflater.from(InventoryActivity.this).inflate(R.layout.dialog_input, null);
                dialog_edit.setTitle(getResources().getString(R.string.start_position));
                dialog_edit.setView(view);
                EditText fix = view.findViewById(R.id.fix);
                fix.setText(starAddress.getText().toString());
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fix.getText().toString().equals("")) {
                            return;
                        }
                        // Any non-empty text is accepted here; a non-numeric value is only caught
                        // later by the parseInt in setDATA or cDATA.
                        starAddress.setText(fix.getText().toString());

                    }
                });
                dialog_edit.show();
            }
        });

    }

    /**
     * The radio group is looked up fresh from each newly inflated dialog, so the field always
     * points at the dialog currently shown.
     */
    public void openBank(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(InventoryActivity.this);
                View view = LayoutInflater.from(InventoryActivity.this).inflate(R.layout.dialog_add_bank, null);
                dialog_edit.setTitle(getResources().getString(R.string.loading_area));
                dialog_edit.setView(view);
                rgReadOperateBlock = view.findViewById(R.id.rg_readOperateBlock);
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If no radio button is checked the id matches none of the branches and
                        // bank and its label stay as they were.
                        int id = rgReadOperateBlock.getCheckedRadioButtonId();
                        if (id == R.id.rb_reserve) {
                            bank = 1;
                            tv_bank.setText("Reserve");
                        } else if (id == R.id.rb_tid) {
                            bank = 2;
                            tv_bank.setText("Tid");
                        } else if (id == R.id.rb_user) {
                            // For example, choosing User sets bank to 3 and the label to "User".
                            bank = 3;
                            tv_bank.setText("User");
                        } else if (id == R.id.rb_epc) {
                            bank = 4;
                            tv_bank.setText("Epc");
                        }

                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * Same flow as openStart but for the length field; empty input is ignored and the numeric
     * check is left to setDATA or cDATA.
     */
    public void openDataLong(View view){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(InventoryActivity.this);
                View view = LayoutInflater.from(InventoryActivity.this).inflate(R.layout.dialog_input, null);
                dialog_edit.setTitle(getResources().getString(R.string.length));
                dialog_edit.setView(view);
                EditText fix = view.findViewById(R.id.fix);
                fix.setText(length.getText().toString());
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fix.getText().toString().equals("")) {
                            return;
                        }
                        length.setText(fix.getText().toString());
                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * Unlike the other input dialogs, this one rejects text that is not hexadecimal before storing
     * it, because setDATA and cDATA convert the password from hex.
     */
    public void openPassword(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(InventoryActivity.this);
                View view = LayoutInflater.from(InventoryActivity.this).inflate(R.layout.dialog_fix, null);
                dialog_edit.setTitle(getResources().getString(R.string.password));
                dialog_edit.setView(view);
                EditText fix = view.findViewById(R.id.fix);
                fix.setText(password.getText().toString());
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fix.getText().toString().equals("")) {
                            return;
                        }

                        // For example, "1a2B" passes because isHexadecimal uppercases it to
                        // "1A2B", while "12G" fails and shows a toast, leaving the old password in
                        // place.
                        boolean result = isHexadecimal(fix.getText().toString());
                        if(!result){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InventoryActivity.this, getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        password.setText(fix.getText().toString());
                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * Uppercasing first lets lowercase hex digits match the uppercase-only pattern; an empty
     * string returns false even though it has no invalid characters.
     */
    public static boolean isHexadecimal(String str) {
        String upperCaseStr = str.toUpperCase();
        // 判断字符串是否为空或者是否只含十六进制字符
        if (upperCaseStr.isEmpty() || !upperCaseStr.matches("[0-9A-F]+")) {
            return false;
        }
        return true;
    }


    /**
     * Clears the list and the EPC set first so every tag in the new session is listed once, then
     * clears the module's tag data before starting the scan.
     */
    public void starScanTag(View view) {
        tagInfoList.clear();
        seenEpcs.clear();
        adapter.notifyDataSetChanged();
        MainActivity.rfidModuleController.clearTag();  //清除数据
        MainActivity.rfidModuleController.startScanTag(); //启动扫描
        // Start stays disabled until stopScanTag re-enables it.
        start_read.setEnabled(false);
    }

    /**
     * Only empties the display and the EPC set; scanning is not stopped, so tags still in range
     * are listed again as new.
     */
    public void CloseTag(View view) {
        tagInfoList.clear();
        seenEpcs.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-enables start before stopping the reader, so the button becomes usable again when this is
     * clicked.
     */
    public void stopScanTag(View view) {
        start_read.setEnabled(true);
        MainActivity.rfidModuleController.stopScanTag();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An R20 module reconnects on every onStart even when already connected; other modules
        // reconnect only until a connect succeeds.
        if (isConnect && !PhoneModuleController.getPDAModule().equals("R20")) {
            return;
        }
        // The new controller replaces the shared static one in MainActivity, which the scan and
        // parameter methods here then use.
        MainActivity.rfidModuleController = RFIDModuleController.connect(getApplicationContext(), new DataListener() {
            @Override
            public void onConnect(Connect connect) {
                // The message is built before switching threads, but isConnect and the toast are
                // handled on the UI thread.
                String msg = util.getErrorMsg(getApplicationContext(), connect.getErr_status());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connect.getErr_status() == 0) {
                            isConnect = true;
                            Toast.makeText(InventoryActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(InventoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void onScanTag(TagScanData data) {
                // EPC is uppercased hex so the same tag always gives the same key in seenEpcs.
                String epcData = DataUtils.byteToHexStr(data.getEpc()).toUpperCase();
                // Stays empty when the tag reports no additional data, so the row ends with just
                // the label.
                String addData = "";
                if(data.getAddData()!= null){
                    addData  = DataUtils.byteToHexStr(data.getAddData()).toUpperCase();
                }

                // For R10 and PDA modules the TID overrides any additional data, matching the
                // "TID:" label used in removeDuplicate.
                if (mode.equals("R10") || mode.equals("PDA") ) {
                    addData = DataUtils.byteToHexStr(data.getTid()).toUpperCase();
                }
                // Deduplication uses only the EPC, so a repeat read of the same tag with different
                // additional data is not shown again.
                removeDuplicate(epcData, addData);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared controller's scan so reading does not keep running after this screen is
        // gone.
        MainActivity.rfidModuleController.stopScanTag();
        finish();
    }

    /**
     * Runs on the listener's thread; the check against seenEpcs happens there, while tagInfoList
     * and the adapter are touched only inside the posted UI-thread runnable.
     */
    private void removeDuplicate(String epc, String tagData) {
        // add returns false for an EPC the set already holds; the synchronized set checks and adds
        // in one step, so reader threads and the UI thread's clear do not interleave.
        if (!seenEpcs.add(epc)) {
            return;
        }

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The second line's label follows the same mode test as onScanTag, so the
                    // label and the data it introduces always agree.
                    if (mode.equals("R10") || mode.equals("PDA") ) {
                        tagInfoList.add(epc + "\n" + "TID:" +tagData);
                    }else{
                        tagInfoList.add(epc + "\n" + getResources().getString(R.string.additional_data) + tagData);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("DevTag", "onKeyDown:" + keyCode +",scanCode:"+ event.getScanCode());
        // The switch is on the hardware scan code, not keyCode; any of the listed codes toggles
        // reading, and other keys fall through to normal handling.
        switch (event.getScanCode()){
            case 261:
            case 564:
            case 563:
            case 250:
            case 313:
                // Each listed key press alternates stop and start by clicking the buttons, so the
                // same checks and state changes as a tap apply.
                if (isRead) {
                    isRead = false;
                    stop_read.performClick();
                } else {
                    isRead = true;
                    start_read.performClick();
                }
                break;
        }
        // The key is still passed to the default handler after toggling, so it is not consumed
        // here.
        return super.onKeyDown(keyCode, event);
    }

}
