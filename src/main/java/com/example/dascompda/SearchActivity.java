/*
 * Runs an RFID tag search screen. The user enters a tag EPC and starts a search from a button, a
 * hardware key or, on R15 modules, a broadcast. The static MainActivity.rfidModuleController then
 * reports signal levels for that tag through the DataListener that onStart registers. Each reading
 * is posted to the main-thread handler and passed to changeSignalImage, which sets the direction
 * image and the gap for the self-reposting beep loop. A one-second Timer watches lastOperationTime
 * to show a no-signal tip and to end stale searches. The flags inSearch, isSearch and isSoundOn,
 * and the values SignalLevel and currentPower, are shared by all these paths.
 */
package com.example.dascompda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.example.dascompda.util.BaseActivity;
import com.example.dascompda.util.util;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.InformationSet;
import com.prirotix.rfid.ObtainedInformation;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.PlaySoundPool;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.SearchData;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity {
    /**
     * These actions are handled by receiver, which is registered only on R15 modules, through
     * initReceive.
     */
    public static final String START_SCAN = "com.spd.action.start_uhf";
    public static final String STOP_SCAN = "com.spd.action.stop_uhf";
    public static final String CUSTOM_SCAN = "com.spd.action.KEY_UHF";

    private TextView btn_search;
    private TextView btn_stopSearch;
    ImageView iv_mailDirection;
    EditText et_mailNo;
    TextView tv_currentPower,tv_tip;
    private SweetAlertDialog sDialog;
    private PlaySoundPool playSoundPool;
    /**
     * This is the last level shown. onSearchData skips readings equal to it, and
     * changeSignalImage(0) resets it to 0 so the next positive reading is shown again.
     */
    private int SignalLevel = 0;
    int oldPower = 5;

    /**
     * This is the transmit power, kept in the range 5..33 by the controls. It starts at 33, the
     * same value onConnect sends. searchPow holds its index into powerList, which is currentPower
     * - 5.
     */
    private int currentPower = 33;
    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * runnables posted to it may touch views.
     */
    private Handler handler = new Handler();
    private long lastOperationTime = 0;
    /**
     * searchClick sets this flag and inSearch together, and stopSearchClick clears both. isSearch
     * gates the timeout timer, the hardware-key toggle and the power restart. inSearch, which
     * onStop also clears, gates the beep and the broadcast commands.
     */
    private boolean isSearch = false;
    /**
     * This flag belongs to each instance, so a newly created screen starts false and its first
     * onStart connects again.
     */
    boolean isConnect = false;

    String mode = "";
    int searchPow = 28;
    private Runnable soundRunnable;
    private Timer timer;
    /**
     * The 29 slots hold "5" to "33", filled in onCreate, so that index = power - 5.
     */
    private String[] powerList = new String[29];
    boolean isSoundOn = false;



    /**
     * This is the beep gap in ms. It stays 100 until a reading of level 1 to 10 changes it.
     */
    private long interval = 100;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * This holds the EPC text taken at search start. It is reused to restart the search after a
     * power change and to clear the selector in stopSearchClick and onDestroy.
     */
    String searchEpc;

        boolean inSearch = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action throws NullPointerException here; otherwise the switch
            // handles the three registered actions.
            switch (Objects.requireNonNull(action)) {

                // A start is ignored while a search runs, so repeated start broadcasts do not
                // restart it.
                case START_SCAN:
                    if(inSearch){
                        return;
                    }
                    searchClick();
                    break;

                case STOP_SCAN:
                    if(inSearch){
                        stopSearchClick();
                    }
                    break;
                case CUSTOM_SCAN:
                    // A keyAction of 0, which is also the default when the extra is missing,
                    // starts a search, and 1 stops it. Any other value does nothing.
                    int keyAction = intent.getIntExtra("keyAction", 0);
                    if (keyAction == 0) {
                        if(inSearch){
                            return;
                        }
                        searchClick();
                    }else if (keyAction == 1) {
                        if(inSearch){
                            stopSearchClick();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView, so the layout and later getString
        // calls use it. "zh" is used when nothing is saved.
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if(language==null){
            language = "zh";
        }
        updateConfiguration(language);
        setContentView(R.layout.activity_search);
        // mode is compared with "R20" in onStart to decide the reconnect-time configuration.
        mode = PhoneModuleController.getPDAModule();

        initView();


        LinearLayout setting_view_goBack = findViewById(R.id.setting_view_goBack);
        setting_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // For example, i = 5 fills powerList[0] = "5" and i = 33 fills powerList[28] = "33", which
        // fills all 29 slots.
        for (int i = 5; i <34; i++) {
            powerList[i-5] = String.valueOf(i);
        }

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isSearch) {//只在搜索时发送
                    // This timer runs once a second, off the UI thread, until the screen is
                    // destroyed. lastOperationTime is refreshed only at search start and on
                    // readings with a level above 0. After 3 s without one, the screen shows no
                    // signal and goes quiet. After 20 s it also stops the search.
                    if (System.currentTimeMillis() > lastOperationTime + 3000) {//3s收不到命令认为退出了，距离较远
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeSignalImage(0);
                                showTip(getResources().getString(R.string.string31));
                                isSoundOn = false;
                            }
                        });
                        // This check is nested inside the 3 s check. For example, from 3 s to 20 s
                        // after the last positive reading, each tick only re-posts the no-signal
                        // tip. The first tick past 20 s also posts the toast and stopSearchClick.
                        if (System.currentTimeMillis() > lastOperationTime + 20000) {//20s
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.string27), Toast.LENGTH_LONG).show();
                                    changeSignalImage(0);
                                    stopSearchClick();
                                }
                            });
                        }
                    }
                }
            }
        }, 0, 1000);

        // The receiver is registered only under this check, and onDestroy unregisters it under the
        // same check, so the two stay paired.
        if (PhoneModuleController.getPDAModule().equals("R15")) {
            initReceive();
        }

        soundRunnable = new Runnable() {
            @Override
            public void run() {

                // This loop re-posts itself until the screen is destroyed and beeps only while
                // both inSearch and isSoundOn are set. The gap comes from changeSignalImage: 1100 - 100 * level ms,
                // e.g. level 1 → 1000 ms, level 10 → 100 ms.
                if (inSearch && isSoundOn) {
                                playSoundPool.playLaser();
                }
                // The loop re-posts even when silent, so a search started later beeps without a
                // new post. interval is read on each pass, so a level change applies from the next
                // delay.
                handler.postDelayed(this, interval);
            }

        };
        //音频相关
        playSoundPool = PlaySoundPool.getPlaySoundPool(this);
        // playSoundPool is assigned before the first pass is posted, so playLaser never meets an
        // unset pool.
        handler.post(soundRunnable);
    }

    /**
     * A new Configuration with only its locale set is applied to this activity's resources, and
     * the JVM default Locale is changed too. Resource lookups after this call use the given
     * language code.
     */
    public void updateConfiguration(String lan) {
        //获得系统的资源管理器
        // 利用本地获取的language创建指定语言的Locale对象
        Locale newLocale = new Locale(lan);
        //设置默认的language参数。
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        //指定区域locale为上面指定的语言
        configuration.locale = newLocale;
        //更新系统语言
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }


    private void initReceive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(START_SCAN);
        filter.addAction(STOP_SCAN);
        filter.addAction(CUSTOM_SCAN);
        registerReceiver(receiver, filter);
    }

    private void initView() {
        tv_tip = findViewById(R.id.tv_tip);
        iv_mailDirection = findViewById(R.id.iv_mailDirection);
        et_mailNo = findViewById(R.id.et_mailNo);
        tv_currentPower = findViewById(R.id.tv_currentPower);
        btn_search = findViewById(R.id.btn_search);
        btn_stopSearch = findViewById(R.id.btn_stopSearch);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchClick();
            }
        });

        btn_stopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearchClick();
            }
        });

        tv_currentPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker lists powerList, so the picked item is the power as text.
                final OptionPicker picker = new OptionPicker(SearchActivity.this, powerList);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(0);
                picker.setShadowColor(0xFF0000FF, 40);
                picker.setSelectedIndex(48);
                picker.setCycleDisable(true);
                picker.setTextSize(22);
                // This call replaces the index set just above. searchPow opens the wheel at the
                // current power, e.g. power 20 gives index 15, which shows "20".
                picker.setSelectedIndex(searchPow);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        currentPower = Integer.parseInt(item);
                        searchPow = currentPower - 5;
                        // While searching, the running search is stopped, the UI thread sleeps 500
                        // ms, and the search restarts at the new power. The label changes only if
                        // the restart does not throw. When idle, only the power is sent, and the
                        // label follows when onSetParameters reports key 0.
                        if (isSearch) {
                            try {
                                MainActivity.rfidModuleController.stopSearchEpc();
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                MainActivity.rfidModuleController.startSearchEpc(searchEpc, Integer.parseInt(item));
                                tv_currentPower.setText("" + currentPower);
                            } catch (IllegalArgumentException e) {

                            }
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MainActivity.rfidModuleController.setRFIDConfig(0, Integer.parseInt(item));

                        }
                        //设置功率
                    }
                });
                picker.show();
                // 设置循环是否滚动
                picker.setCycleDisable(true);

                picker.setTopHeight(50);
                picker.setTopLineColor(0xFF33B5E5);
                picker.setTopLineHeight(1);
                picker.setTitleText(getResources().getString(R.string.string12));
                picker.setTitleTextColor(0xFF999999);
                picker.setTitleTextSize(14);
                picker.setCancelTextColor(0xFF33B5E5);
                picker.setCancelTextSize(14);
                picker.setSubmitTextColor(0xFF33B5E5);
                picker.setSubmitTextSize(14);
                picker.setTextColor(0xFFEE0000, 0xFF999999);
                WheelView.LineConfig config = new WheelView.LineConfig();
                config.setColor(0xFFEE0000);//线颜色
                config.setAlpha(140);//线透明度
                picker.setLineConfig(config);
                picker.setBackgroundColor(0xFFE1E1E1);

            }
        });

        findViewById(R.id.iv_power_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current power is read from the label, not from currentPower. A label of 33
                // returns at once, so 33 is the ceiling.
                int power = Integer.valueOf(tv_currentPower.getText().toString());
                if (power + 1 > 33) {
                    return;
                }
                currentPower = power + 1;
                searchPow = currentPower - 5;
                if (isSearch) {
                    try {
                        MainActivity.rfidModuleController.stopSearchEpc();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.rfidModuleController.startSearchEpc(searchEpc, currentPower);
                        tv_currentPower.setText("" + currentPower);
                    } catch (IllegalArgumentException e) {

                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.rfidModuleController.setRFIDConfig(0, currentPower);

                }
            }
        });

        findViewById(R.id.iv_power_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int power = Integer.valueOf(tv_currentPower.getText().toString());
                // The floor is 5. For example, a label of 5 gives 4, which is below 5, so nothing
                // is sent.
                if ((power - 1) == 0) {
                    return;
                }
                if ((power - 1) < 5) {
                    return;
                }
                currentPower = power - 1;
                searchPow = currentPower - 5;
                if (isSearch) {
                    try {
                        MainActivity.rfidModuleController.stopSearchEpc();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.rfidModuleController.startSearchEpc(searchEpc, currentPower);
                        tv_currentPower.setText("" + currentPower);
                    } catch (IllegalArgumentException e) {

                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.rfidModuleController.setRFIDConfig(0, currentPower);
                }

            }
        });

    }


    /**
     * Both flags are cleared first, so the timer and the beep loop stop acting. The selector set
     * at search start is then cleared with its enable argument false, and the buttons swap back.
     */
    private void stopSearchClick() {
        showTip(getResources().getString(R.string.stop_search));
        inSearch = false;
        isSearch = false;
        MainActivity.rfidModuleController.stopSearchEpc();
        MainActivity.rfidModuleController.setSingleSelectors(searchEpc, 1, 0, false, 0);
        btn_stopSearch.setVisibility(View.GONE);
        btn_search.setVisibility(View.VISIBLE);
        isSoundOn = false;
        showTip(getResources().getString(R.string.stop_search));
    }

    /**
     * An empty EPC only shows a dialog. Otherwise config key 2 is set to 0, an optional selector
     * is set, the flags and the timeout start are reset, and the search starts at currentPower. An
     * IllegalArgumentException from any controller call is caught, and the steps after the
     * throwing call are skipped.
     */
    private void searchClick() {
        try {
            searchEpc = et_mailNo.getText().toString();
            if (searchEpc.length() == 0) {
                util.showDialog(this, "", getResources().getString(R.string.string28), getResources().getString(R.string.determine), null, "", null);
            } else {
                MainActivity.rfidModuleController.setRFIDConfig(2, 0);
                // A selector is set only when the EPC length is a multiple of 4, e.g. 24
                // characters. A 23-character EPC is searched with no selector.
                if (searchEpc.length() % 4 == 0) {
                    MainActivity.rfidModuleController.setSingleSelectors(searchEpc, 1, 0, true, 0);//设置过滤器
                }

                inSearch = true;
                isSearch = true;
                // Resetting this gives the timer a fresh 3 s window, so a search is not flagged as
                // lost at once.
                lastOperationTime = System.currentTimeMillis();
                showTip(getResources().getString(R.string.string29));
                iv_mailDirection.setImageResource(R.mipmap.signal0);
                SignalLevel = 0;
                util.hideSoftKeyboard(SearchActivity.this);
                MainActivity.rfidModuleController.startSearchEpc(searchEpc, currentPower);
                btn_stopSearch.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.GONE);

            }
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only inSearch is cleared, so the beep goes silent while isSearch, the timer and the
        // running search are left as they are.
        if(inSearch) {
            inSearch = false;
        }
    }

    /**
     * 改变等级图片
     *
     * @param SignalLevel 信号等级
     */
    void changeSignalImage(int SignalLevel) {
        // Levels 1..10 set both the image and the beep gap. Level 0 resets the image and the last
        // level seen, so the next reading shows again, and keeps the last gap. Values outside
        // 0..10 change neither.
        switch (SignalLevel) {
            case 0:
                iv_mailDirection.setImageResource(R.mipmap.signal0);
                this.SignalLevel = 0;
                break;
            case 1:
                setInterval(1000);
                iv_mailDirection.setImageResource(R.mipmap.signal1);
                break;
            case 2:
                setInterval(900);
                iv_mailDirection.setImageResource(R.mipmap.signal2);
                break;
            case 3:
                setInterval(800);
                iv_mailDirection.setImageResource(R.mipmap.signal3);
                break;
            case 4:
                setInterval(700);
                iv_mailDirection.setImageResource(R.mipmap.signal4);
                break;
            case 5:
                setInterval(600);
                iv_mailDirection.setImageResource(R.mipmap.signal5);
                break;
            case 6:
                setInterval(500);
                iv_mailDirection.setImageResource(R.mipmap.signal6);
                break;
            case 7:
                setInterval(400);
                iv_mailDirection.setImageResource(R.mipmap.signal7);
                break;
            case 8:
                setInterval(300);
                iv_mailDirection.setImageResource(R.mipmap.signal8);
                break;
            case 9:
                setInterval(200);
                iv_mailDirection.setImageResource(R.mipmap.signal9);
                break;
            case 10:
                setInterval(100);
                iv_mailDirection.setImageResource(R.mipmap.signal10);
                break;
            default:
                break;
        }

        // Any positive value, including one above 10 that changes no image, turns the sound on.
        // Level 0 leaves isSoundOn as it is, so callers clear it themselves.
        if (SignalLevel > 0) {
            isSoundOn = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSearch = false;
        // The timer and the beep loop are stopped before the controller is told to stop scanning
        // and to clear the selector for searchEpc.
        timer.cancel();
        handler.removeCallbacks(soundRunnable);
        MainActivity.rfidModuleController.stopScanTag();
        MainActivity.rfidModuleController.setSingleSelectors(searchEpc, 1, 0, false, 0);//清除过滤器
        if (PhoneModuleController.getPDAModule().equals("R15")) {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        util.cancelPD();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        util.cancelPD();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // When already connected, only the "R20" mode does anything. The label's power is resent,
        // then config keys 0 and 2 are queried, with sleeps between them on the main thread.
        if (isConnect) {
            switch (mode) {
                case "R20":
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                //设置PDA发射功率
                MainActivity.rfidModuleController.setRFIDConfig(0, Integer.parseInt(tv_currentPower.getText().toString()));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //获取发射功率
                MainActivity.rfidModuleController.getRFIDConfig(0);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //获取连续工作时间
                MainActivity.rfidModuleController.getRFIDConfig(2);
                break;
        }
        } else {
            //初始化接口
            MainActivity.rfidModuleController = RFIDModuleController.connect(this, new DataListener() {
                @Override
                public void onConnect(Connect connect) {
                    //当初始化成功时，设置PDA发射功率及连续工作时间
                    if (connect.getErr_status() == 0) {
                        isConnect = true;
                        MainActivity.rfidModuleController.setRFIDConfig(0, 33);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.rfidModuleController.setRFIDConfig(2, 0);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            //获取发射功率
                            MainActivity.rfidModuleController.getRFIDConfig(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }

                @Override
                public void onGetParameters(ObtainedInformation gettingBean) {
                    // Only key 0, the power reading, is shown, on the UI thread because this
                    // callback may run elsewhere. Other keys are ignored.
                    switch (gettingBean.getKey()) {

                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_currentPower.setText(String.valueOf(gettingBean.getValue()));
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onSearchData(SearchData searchData) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //搜索到数据，展示界面数据
                            if (searchData.getSignalLevel()>0) {//搜索信号变大，显示提示
                                lastOperationTime = System.currentTimeMillis();
                                // A repeated level still refreshes lastOperationTime but returns
                                // before the image and tip, so only level changes redraw.
                                if (SignalLevel == searchData.getSignalLevel()) {
                                    return;
                                }
                                SignalLevel = searchData.getSignalLevel();
                                changeSignalImage(searchData.getSignalLevel());
                                if (inSearch) {
                                    showTip(getResources().getString(R.string.string30));
                                }


                            } else {//搜索无信号
                                // A zero or negative level resets the image and SignalLevel and
                                // silences the beep, but leaves lastOperationTime unchanged, so
                                // the timer timeouts keep counting.
                                changeSignalImage(0);
                                showTip(getResources().getString(R.string.string31));
                                isSoundOn = false;
                            }

                        }
                    });
                }

                @Override
                public void onSetParameters(InformationSet settingBean) {
                    DataListener.super.onSetParameters(settingBean);
                    switch (settingBean.getKey()) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //设置发射功率成功后，更新界面显示
                                    tv_currentPower.setText(""+currentPower);
                                }
                            });
                            break;
                    }
                }
            });
        }

    }

    /**
     * The update is posted to the handler, so showTip can be called from any thread. Tips posted
     * in a row are shown in call order.
     */
    void showTip(String tip) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The colour depends on the tip's text. Tips without either phrase take the red
                // branch, which also resets the direction image to signal0 after any image set
                // just before the post.
                if(tip.indexOf("已找到")!=-1||tip.indexOf("已停止搜索")!=-1){
                    tv_tip.setTextColor(Color.parseColor("#1296db"));
                }else{
                    tv_tip.setTextColor(Color.parseColor("#FF0000"));
                    iv_mailDirection.setImageResource(R.mipmap.signal0);
                }
                tv_tip.setText(tip);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any of these three scan codes toggles the search on isSearch. The event is still passed
        // on to super.
        if (event.getScanCode() == 261 ||event.getScanCode() == 250|| event.getScanCode() == 313) {

            if (isSearch) {
                stopSearchClick();
            } else {
                searchClick();
            }
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // The check runs only on ACTION_DOWN, so each tap is tested once before the views receive
        // it.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {  //把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideKeyboard(v, me)) { //判断用户点击的是否是输入框以外的区域
                hideKeyboard(v.getWindowToken());   //收起键盘
            }
        }
        return super.dispatchTouchEvent(me);
    }

    // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {  //判断得到的焦点控件是否包含EditText
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],  //得到输入框在屏幕中上下左右的位置
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict, so a tap exactly on the field's edge, e.g. x == left, counts
            // as outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right  //判断焦点位置坐标是否在输入框位置内
                    && event.getY() > top && event.getY() < bottom) {
                return false;    //返回false，保留软键盘
            } else {

                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token does nothing, so an unattached view never reaches the input method call.
        if (token != null) {   //隐藏键盘
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
