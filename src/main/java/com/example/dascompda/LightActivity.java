/*
 * Shows a screen that scans RFID tags, lists each distinct EPC once, and lets the user check
 * listed tags to use as read filters on the next run. The start/stop button handler, the pickers
 * and the hardware keys all drive the shared controller held in MainActivity.rfidModuleController.
 * openRfid connects it, and its DataListener callbacks feed tag data and parameter readbacks back
 * to the UI thread. The labels, picker indices and seenEpcs set are changed only on the UI thread.
 * Setting power or session is always followed by a readback, whose callback refreshes the labels
 * and the picker start positions.
 */
package com.example.dascompda;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.example.dascompda.adapter.LabelItemAdapter;
import com.example.dascompda.entity.Label;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.InformationSet;
import com.prirotix.rfid.ObtainedInformation;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.TagScanData;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Screen whose button toggles a filtered tag scan and whose list holds every EPC seen since the
 * last start.
 */
public class LightActivity extends AppCompatActivity {
    private LinearLayout inventory_task_view_goBack,ll_setPower,ll_setSession;
    private CheckBox isCheck;
    /**
     * Set only by onConnect when the connect result reports error status 0; onStart reads it to
     * decide whether to reconnect.
     */
    private boolean isConnect=false ;
    private TextView lightRead,power,session;
    /**
     * Picker choices filled by initView: 29 power strings "5" to "33" and 4 session strings "0" to
     * "3".
     */
    private String[]  powerList=new String[29],sessionList=new String[4];
    private RecyclerView rv_read_labelList;//读点列表
    /**
     * Picker start indices, set from parameter readbacks; select_power is the power value minus 5
     * so it indexes powerList.
     */
    private int select_session=0,select_power=0;
    /**
     * 读点列表数据源
     */
    private List<Label> labelList =new ArrayList<>();
    /**
     * 读点列表的适配器
     */
    private LabelItemAdapter labelItemAdapter;

    public static RFIDModuleController rfidModuleController=null;
    /**
     * Upper-case EPC hex strings already added to labelList, used to drop repeat reads of the same
     * tag.
     */
    HashSet<String> seenEpcs = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to "zh" when no language has been stored.
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if (language == null)
            language = "zh";
        // The locale is applied before setContentView so the inflated layout and later getString
        // calls use the chosen language.
        updateConfiguration(language);
        setContentView(R.layout.activity_light);
        initView();
        initClick();
    }


    /**
     * Sets the JVM default locale and pushes a configuration carrying it into this activity's
     * resources, so string lookups resolve in that language.
     */
    public void updateConfiguration(String language) {
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private void initClick() {
        //结束页面
        inventory_task_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置读写功率
        ll_setPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(LightActivity.this, powerList);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(0.0F);
                picker.setShadowColor(Color.BLUE,40);
                picker.setSelectedIndex(48);
                picker.setCycleDisable(true);
                picker.setTextSize(22);
                // Overrides the index set just above, so the wheel opens on the current power,
                // e.g. a readback of 20 gives index 15, which is "20".
                picker.setSelectedIndex(select_power
                );
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Key 0 is the value that onGetParameters shows as power; reading it back
                        // right after setting lets that callback refresh the label and
                        // select_power.
                        MainActivity.rfidModuleController.setRFIDConfig(0, Integer.parseInt(item));
                        MainActivity.rfidModuleController.getRFIDConfig(0);
                    }
                });
                picker.show();
                picker.show();
                picker.setCycleDisable(true);
                picker.setTopHeight(50);
                picker.setTopLineColor(0xFF33B5E5);
                picker.setTopLineHeight(1);
                picker.setTitleText(getResources().getString(R.string.string12));
                picker.setTitleTextColor(0xFF999999);
                picker.setTitleTextSize(14);
                picker.setCancelTextColor(0xFF33B5E5);
                picker.setCancelTextSize(14);
                picker.setSubmitTextColor(0xFF33b5e5);
                picker.setSubmitTextSize(14);
                picker.setTextColor(0xFFEE0000, 0xFF999999);
                WheelView.LineConfig config = new WheelView.LineConfig();
                config.setColor(0xFFEE0000);//线颜色
                config.setAlpha(140);//线透明度
                picker.setLineConfig(config);
                picker.setBackgroundColor(0xFFE1E1E1);

            }
        });
        //设置Session
        ll_setSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(LightActivity.this, sessionList);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(0.0F);
                picker.setShadowColor(Color.BLUE,40);
                picker.setSelectedIndex(48);
                picker.setCycleDisable(true);
                picker.setTextSize(22);
                // Session index equals the session number, since sessionList holds "0" to "3" in
                // order.
                picker.setSelectedIndex(select_session
                );
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Key 2 is the value onGetParameters shows as session; the readback
                        // refreshes the "s" label and select_session.
                        MainActivity.rfidModuleController.setRFIDConfig(2,Integer.parseInt(item));
                        MainActivity.rfidModuleController.getRFIDConfig(2);
                    }
                });
                picker.show();
                picker.show();
                picker.setCycleDisable(true);
                picker.setTopHeight(50);
                picker.setTopLineColor(0xFF33B5E5);
                picker.setTopLineHeight(1);
                picker.setTitleText(getResources().getString(R.string.please_select_session));
                picker.setTitleTextColor(0xFF999999);
                picker.setTitleTextSize(14);
                picker.setCancelTextColor(0xFF33B5E5);
                picker.setCancelTextSize(14);
                picker.setSubmitTextColor(0xFF33b5e5);
                picker.setSubmitTextSize(14);
                picker.setTextColor(0xFFEE0000, 0xFF999999);
                WheelView.LineConfig config = new WheelView.LineConfig();
                config.setColor(0xFFEE0000);//线颜色
                config.setAlpha(140);//线透明度
                picker.setLineConfig(config);
                picker.setBackgroundColor(0xFFE1E1E1);
            }
        });
        //开始/停止读点
        lightRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text is the only record of scan state: the start text means idle,
                // anything else means scanning.
                if (lightRead.getText().toString().equals(getString(R.string.label_lights_up))){
                    lightRead.setText(getString(R.string.stop_light_up));
                    lightRead.setBackground(getResources().getDrawable(R.drawable.light4));
                    // Power and session pickers are locked while scanning and unlocked in the stop
                    // branch.
                    ll_setPower.setEnabled(false);
                    ll_setSession.setEnabled(false);
                    // The checked EPCs must be gathered here, before labelList is cleared further
                    // down, or the filter would always be empty.
                    List<String> list = new ArrayList<>();
                    for (Label l:
                            labelList) {
                        if(l.getCheck().equals("1")){
                            list.add(l.getName());
                        }
                    }
                    String[] epcList = new String[list.size()];
                    for (int i = 0; i < epcList.length; i++) {
                        epcList[i] = list.get(i);
                    }
                    //设置过滤器
                    if(epcList.length>16){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LightActivity.this, getResources().getString(R.string.string13), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Re-enters this handler; the text already reads stop, so it takes the
                        // stop branch, restoring the button and pickers and clearing selectors
                        // before the return.
                        lightRead.callOnClick();
                        return ;
                    }
                    // With nothing checked, selectors are cleared with null so the scan reads
                    // every tag.
                    if(epcList.length==0){
                        //设置读点属性 过滤
                        boolean isSelect = MainActivity.rfidModuleController.setMultiSelectors(null);
                        if (!isSelect){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LightActivity.this, getResources().getString(R.string.set_filter_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            lightRead.performClick();
                            return;
                        }
                    }else{
                        //设置读点属性 过滤
                        boolean selectMultiSelectors = MainActivity.rfidModuleController.setMultiSelectors(epcList);
                        MainActivity.rfidModuleController.setRFIDConfig(3,-1);
                        if (!selectMultiSelectors){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LightActivity.this, getResources().getString(R.string.set_filter_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            lightRead.performClick();
                            return;
                        }
                    }
                    // Sent with true when a scan starts; the stop branch and onDestroy send the
                    // same bytes with false.
                    MainActivity.rfidModuleController.setParamBytes(1,4,4, DataUtils.hexStrToByte("00000000"),true);

                    if (epcList.length>0){
                        MainActivity.rfidModuleController.getRFIDConfig(0);
                    }
                    //清空输出集合
                    seenEpcs.clear();
                    //清空列表
                    labelList.clear();
                    labelItemAdapter.notifyDataSetChanged();
                    MainActivity.rfidModuleController.startScanTag();
                    // Unchecking select-all fires its listener, which marks the now empty list as
                    // unchecked.
                    isCheck.setChecked(false);

                }else{
                    // Stop order: halt scanning, drop selectors, read power back so its label is
                    // current, then send the parameter bytes with false.
                    lightRead.setText(getResources().getString(R.string.label_lights_up));
                    lightRead.setBackground(getResources().getDrawable(R.drawable.light3));
                    ll_setPower.setEnabled(true);
                    ll_setSession.setEnabled(true);
                    MainActivity.rfidModuleController.stopScanTag();
                    MainActivity.rfidModuleController.setMultiSelectors(null);
                    MainActivity.rfidModuleController.getRFIDConfig(0);
                    MainActivity.rfidModuleController.setParamBytes(1,4,4, DataUtils.hexStrToByte("00000000"),false);
                }
            }
        });
        isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Select-all writes "1" to every label and unselect writes "0"; those strings are
                // what the start handler reads to build the filter.
                if (b){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Label label:
                                    labelList) {
                                label.setCheck("1");
                            }
                            labelItemAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Label label:
                                    labelList) {
                                label.setCheck("0");
                            }
                            labelItemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

    }

    private void initView() {
        // i runs 5 to 33, writing index i-5, so powerList[0] is "5" and powerList[28] is "33".
        for (int i = 5; i < 34; i++) {
            powerList[i-5] = String.valueOf(i);
        }
        for (int i = 0; i < 4; i++) {
            sessionList[i] = String.valueOf(i);
        }
        inventory_task_view_goBack = findViewById(R.id.inventory_task_view_goBack);
        ll_setPower = findViewById(R.id.ll_setPower);
        ll_setSession = findViewById(R.id.ll_setSession);
        power = findViewById(R.id.power);
        session = findViewById(R.id.session);
        rv_read_labelList=findViewById(R.id.rv_read_labelList);
        lightRead=findViewById(R.id.lightRead);
        isCheck=findViewById(R.id.isCheck);

        // The adapter holds the same labelList instance, so adds and clears on that list followed
        // by notifyDataSetChanged show in the view.
        LinearLayoutManager rv_labelList_mLayoutManager = new LinearLayoutManager(this);
        rv_read_labelList.setLayoutManager(rv_labelList_mLayoutManager);
        labelItemAdapter = new LabelItemAdapter(labelList, this);
        rv_read_labelList.setAdapter(labelItemAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects when no successful connect has been reported or when the PDA module reports
        // "R20"; otherwise it just sets power to 5 and reads power and session back to refresh the
        // labels.
        if (!isConnect|| PhoneModuleController.getPDAModule().equals("R20")){
            openRfid();
        }else{
            MainActivity.rfidModuleController.setRFIDConfig(0, 5);
            MainActivity.rfidModuleController.getRFIDConfig(0);
            MainActivity.rfidModuleController.getRFIDConfig(2);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then connects and configures on a background thread,
     * since the connect call and the sleeps would block the UI thread.
     */
    public void openRfid() {

        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sDialog.setTitleText(getResources().getString(R.string.component_connection_progress));
        sDialog.setCancelable(false);
        sDialog.show();

        //创建新线程，连接，设置参数，读参数
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned controller replaces the shared one in MainActivity, which every
                // handler in this screen calls.
                MainActivity.rfidModuleController = RFIDModuleController.connect(LightActivity.this, new DataListener() {

                    @Override
                    public void onConnect(Connect connect) {
                        if (connect.getErr_status()==0){
                            isConnect=true;
                        }
                    }

                    @Override
                    public void onScanTag(TagScanData data) {
                        // Tag callbacks are posted to the UI thread, so seenEpcs and labelList are
                        // only changed there, the same thread as the adapter.
                        LightActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tags are keyed by their EPC bytes as upper-case hex, so the same
                                // tag always maps to one string.
                                String epcData = DataUtils.byteToHexStr(data.getEpc()).toUpperCase();
                                boolean isExist;
                                try {
                                    // HashSet.add leaves the size unchanged for a duplicate, e.g.
                                    // size 3 before and after means the EPC was already listed and
                                    // no row is added.
                                    int size =seenEpcs.size();
                                    seenEpcs.add(epcData.toUpperCase());
                                    isExist = size == seenEpcs.size();
                                    if (!isExist) {
                                        // New rows start unchecked, so they are not used as
                                        // filters until the user checks them.
                                        Label label = new Label();
                                        label.setName(epcData);
                                        label.setCheck("0");
                                        labelList.add(label);
                                        labelItemAdapter.notifyDataSetChanged();
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onSetParameters(InformationSet settingBean) {

                        // A successful set needs no UI work here, because each set is paired with
                        // a getRFIDConfig whose answer arrives in onGetParameters.
                        if (settingBean.isSuccess()) {
                            switch (settingBean.getKey()) {
                                default:
                                    break;
                            }
                        } else {
                            LightActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LightActivity.this, getResources().getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onGetParameters(ObtainedInformation gettingBean) {
                        // Runs on the UI thread because it writes TextViews and the picker
                        // indices.
                        LightActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (gettingBean.isSuccess()) {
                                    switch (gettingBean.getKey()) {
                                        case 0:
                                            if (gettingBean.isSuccess())
                                            {
                                                power.setText(gettingBean.getValue()+"");
                                                // Maps the power back to its picker index, e.g. a
                                                // power of 5 gives 0 and 33 gives 28.
                                                select_power=gettingBean.getValue()-5;
                                            }
                                            break;
                                        case 2:
                                            // Session is shown with an "s" prefix, e.g. 2 shows
                                            // "s2", while the index keeps the bare number.
                                            session.setText("s"+gettingBean.getValue());
                                            select_session=gettingBean.getValue();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    LightActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LightActivity.this, getResources().getString(R.string.acquisition_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                        });
                    }

                });
                try {
                    // Waits 500 ms after connect returns before sending any settings; an interrupt
                    // is only printed and setup continues.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Startup defaults are power 5 and session 0, followed by the inventory mode that
                // onDestroy later resets to 0.
                MainActivity.rfidModuleController.setRFIDConfig(0, 5);
                MainActivity.rfidModuleController.setRFIDConfig(2, 0);
                MainActivity.rfidModuleController.switchInvMode(3);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Power and session are read back 50 ms apart; their answers update the labels
                // through onGetParameters.
                MainActivity.rfidModuleController.getRFIDConfig(0);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainActivity.rfidModuleController.getRFIDConfig(2);
                // Closing the dialog last keeps the screen blocked until every setup call has been
                // sent.
                sDialog.dismiss();
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what a scan run and openRfid set up: scanning, filters, the paired parameter
        // bytes and the inventory mode.
        MainActivity.rfidModuleController.stopScanTag();
        MainActivity.rfidModuleController.setMultiSelectors(null);
        MainActivity.rfidModuleController.setParamBytes(1,4,4, DataUtils.hexStrToByte("00000000"),false);
        MainActivity.rfidModuleController.switchInvMode(0);
        // finish is called after the controller calls that undo the scan setup.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These three hardware scan codes act like tapping the start/stop button; the event is
        // still passed on to the default handling.
        if (event.getScanCode() == 0x105 || event.getScanCode()==0xfa || event.getScanCode()==0x139) {

            lightRead.performClick();
        }
        return super.onKeyDown(keyCode, event);

    }

}
