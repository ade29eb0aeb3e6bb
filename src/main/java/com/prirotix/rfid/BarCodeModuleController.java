/*
 * Drives the barcode scanner of several handheld models behind one API, picking an SDK by the
 * model string read at connect time. connect builds or reuses a single instance. create opens that
 * model's scanner and hooks its result path, then verifyLicense checks a license file, reports
 * through DecodeListener.onConnect, and tears the hardware down on failure. The result paths
 * (broadcast receiver, SDK callback, R20 callback object, R15 listener) all end in onScanDecode on
 * the same listener. startScan and stopScan toggle the scanStop flag that most of those paths
 * check. setBarCodeConfig and getBarCodeConfig translate the persist.* keys into each SDK's own
 * calls.
 */
package com.prirotix.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;

import com.android.hdms.HDMSManager;
import com.android.hdms.scanner.ScanManager;
import com.android.scanner.DecodeCallback;
import com.android.scanner.impl.ReaderManager;
import com.dsj.sm.DsjSM2;
import com.scandecode.inf.ScanInterface;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one live scanner handle at a time, and which field that is depends on model: readerManager
 * for R10/PDA, scanner for R20, scanDecode for R15, scanManager for D-6500/M40/D-6400. isNull
 * checks exactly that field before most public calls run.
 */
public class BarCodeModuleController {
    /**
     * Intent extra that scanDataReceiver reads first for the barcode text; the "data" extra is
     * only tried when this one is absent.
     */
    private static final String BARCODE_CUSTOM_EX_DATA="scannerdata";

    /*Configuration keys*/
    private static final String PS_SOUND = "persist.scan.sound";
    /**
     * The persist.* strings are the keys that setBarCodeConfig and getBarCodeConfig accept. Only
     * R15 writes prefix and suffix to system properties under these names; the other models only
     * use them to pick a branch.
     */
    private static final String PS_VIBRATOR = "persist.scan.vibrator";
    private static final String PS_PICTURE = "persist.scan.picture";
    private static final String PS_PREFIX = "persist.scan.prefix";
    private static final String PS_SUFFIX = "persist.scan.suffix";
    private static final String PS_MODE = "persist.sys.scanmode";
    private static final String PS_KEY = "persist.sys.keyreport";

    /**
     * Shared singleton, created lazily inside the synchronized connect; later connect calls reuse
     * it and run create again on it.
     */
    private static BarCodeModuleController instance = null;
    /**
     * Static and overwritten by every connect, so all branching in this class follows the model
     * read by the most recent connect.
     */
    private static String model;
    private DecodeListener mDecodeListener;
    private ReaderManager readerManager;
    private Scanner scanner;
    private PlaySoundPool playSoundPool;
    private Vibrator vibrator;
    /**
     * Runnable and R20 decode callback in one object; create starts it on mScanThread just to
     * register itself with the scanner.
     */
    private ScanR20 mScanR20;
    private Thread mScanThread;
    /**
     * Start out true. R20's ScanR20 reads them directly to decide on tone and vibration, and the
     * D-series getBarCodeConfig returns these cached values instead of asking the device.
     */
    private boolean isSound = true;
    private boolean isVibrator = true;
    /**
     * Gates startScan for R10/PDA and R15, and gates stopScan for R15; R10/PDA and R15
     * configuration writes keep it in step with PS_KEY.
     */
    private boolean isScan=true;/*Whether to turn on the scan key*/
    /**
     * Static, so they outlive a single instance; only the R20 path sets them and wraps each
     * decoded barcode with them.
     */
    private static String prefix = "";
    private static String suffix = "";
    private R15Scanner scanDecode;/*Scanner object*/
    private ScanManager scanManager;  /*ScanManager object*/
    /**
     * Read by the R15 listener's worker thread after each result and cleared by stopScan; when
     * true, that thread restarts the R15 scan.
     */
    private boolean isLongScan = false;
    private Context context;
    private Context receiverContext;/*Where the R10 scan receiver is registered (the application), null when it is not*/
    /**
     * True after stopScan and false after startScan; the R10 receiver, the R15 listener and the
     * D-series callback drop results while it is true, and ScanR20 does not check it.
     */
    private final AtomicBoolean scanStop = new AtomicBoolean();
    /**
     * startScan calls waitTime and stopScan calls updateTime on this object, so the two calls
     * share its timing state.
     */
    private final TimeIntervalUtils timeIntervalUtils = new TimeIntervalUtils(50L);
    /**
     * Both actions go into one IntentFilter in create, so broadcasts with either action reach
     * scanDataReceiver.
     */
    private static final String R10_CUSTOM_ACTION_SCAN1 = "com.android.server.scannerservice.broadcast";
    private static final String R10_CUSTOM_ACTION_SCAN2 = "com.scanner.broadcast";

    private static String getPhoneModule() {
        return PhoneModuleController.getPDAModule();
    }

    /**
     * Synchronized, so two callers cannot both see a null instance and each build one. Each call
     * refreshes model, replaces the listener and context, and re-initializes the hardware through
     * create. The onConnect result arrives through the listener, not through the return value.
     */
    public static synchronized BarCodeModuleController connect(Context context, DecodeListener decodeListener){
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " connect");
        if (instance == null) {
            instance = new BarCodeModuleController();
        }
        // Read before create because create, isNull and every later call branch on this value.
        model = getPhoneModule();
        instance.create(context,decodeListener);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " connect");
        return instance;
    }

    /**
     * Verify that the license is valid
     */
    private void verifyLicense() {
        // One Connect object carries the outcome: err_status 0 on success, -6 for a missing or
        // unreadable file or a failed check, -1 when a hex length or digit cannot be parsed.
        Connect connect =new Connect();
        try {
            // Read first; the serial decoded from the license must equal it exactly for the check
            // to pass.
            String sn = PhoneModuleController.getSN();
            // readLicenseFile fills this holder and returns only an error message, so the buffer
            // comes back through the reference.
            ObjectRef<ByteBuffer> buffer = new ObjectRef<>();

            // A non-null message becomes a MessageException, which lands in the -6 branch below.
            String errorMsg = readLicenseFile(buffer);
            if (null != errorMsg) {
                throw new MessageException(errorMsg);
            } else {
                //Start verification
                String bfStr = new String(buffer.getRef().array(), StandardCharsets.UTF_8);
                //Hexadecimal string to byte
                byte[] bytesLic = DataUtils.hexStrToByte(bfStr);

                // Hex text from the file becomes bytes, is decrypted, and is turned back into hex
                // so that the layout can be cut apart by string offsets.
                byte[] licData = DsjSM2.decrypt(bytesLic);
                String liceString = DataUtils.byteToHexStr(licData);
                // The first byte of the decrypted data, as two hex digits, is the serial length in
                // bytes. For example "05" gives len 5.
                String ll = liceString.substring(0, 2);
                int len = Integer.parseInt(ll, 16);

                // With len 5 the serial covers hex characters 2 to 12 (five bytes). The signature
                // starts at character 14, so the one byte at characters 12 to 14 is in neither
                // part.
                String deviceSnHexStr = liceString.substring(2, 2 + len * 2);
                String signatureHexStr = liceString.substring(4 + len * 2);
                //Convert hexadecimal string to byte
                byte[] deviceSnBytes = DataUtils.hexStrToByte(deviceSnHexStr);
                //Signature of Convert hexadecimal string to byte
                byte[] signatureBytes = DataUtils.hexStrToByte(signatureHexStr);

                // Both conditions must hold: the signature check must return 0, and the serial
                // bytes, read as GB2312 text, must equal the device serial.
                int verifyStatus = DsjSM2.verify(deviceSnBytes, signatureBytes);
                // characters reparses the serial hex, so a bad digit there throws
                // NumberFormatException and is reported as -1.
                if (verifyStatus != 0 || !sn.equals(characters(deviceSnHexStr))) {
                    //Abnormal termination of verification
                    throw new MessageException("校验失败");
                } else {
                    // Success is the only path that returns early; every failure path below
                    // reaches the teardown.
                    connect.setErr_status(0);
                    mDecodeListener.onConnect(connect);
                    return;
                }
            }
        }catch (MessageException e){
            // Only MessageException and NumberFormatException are caught. Any other exception
            // leaves this method without calling onConnect and without the teardown.
            connect.setErr_status(-6);
            mDecodeListener.onConnect(connect);
        } catch (NumberFormatException e){
            connect.setErr_status(-1);
            mDecodeListener.onConnect(connect);
        }
       /*Internal access data clear*/
        disconnect();
        // Runs after disconnect and clears every handle, whatever the model, so isNull turns true
        // and the public set, get and start calls become no-ops until the next connect.
        scanDecode = null;
        readerManager = null;
        scanManager = null;
        scanner = null;
    }

    /**
     * Read the license file into the buffer; returns an error message, or null on success
     */
    private String readLicenseFile(ObjectRef<ByteBuffer> buffer) {
        // Fixed location in the root of external storage; reading it needs storage permission, and
        // an IOException is turned into the second error message.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/newLicense.bin";
        File licenseFile = new File(path);
        // Any path that is not an existing regular file returns the first error message without
        // opening anything.
        if (!licenseFile.isFile() || !licenseFile.exists()) {
            return "校验文件不存在";
        }
        try (FileInputStream in = new FileInputStream(path)) {
            // The buffer is sized from available() and filled by a single channel read. flip then
            // sets the limit to the bytes actually read, and the caller reads the buffer's backing
            // array.
            ByteBuffer buf = ByteBuffer.allocate(in.available());
            in.getChannel().read(buf);
            buf.flip();
            buffer.setRef(buf);
            return null;
        } catch (IOException e) {
            // Errors come back as a returned message, not as an exception, so verifyLicense can
            // wrap them in one MessageException.
            return "读取文件失败，请确认是否授予存储权限";
        }
    }

    /*Decode a hexadecimal string as GB2312 text*/
    private String characters(String deviceSn){
        // Each pair of hex digits becomes one byte, so the input must have an even length. For
        // example "4142" gives bytes 0x41 and 0x42, which decode to "AB".
        byte[] bytes = new byte[deviceSn.length()/2];
        for (int i=0,j=0;i<deviceSn.length();) {
            // Integer.parseInt on a pair that is not hex throws NumberFormatException, which
            // verifyLicense reports as -1.
            String hex = deviceSn.substring(i, i + 2);
            int ten = Integer.parseInt(hex,16);
            bytes[j] =  (byte) ten;
            i=i+2; j++;
        }
        // Stays null when the platform lacks the gb2312 charset; that null then fails the equals
        // check in verifyLicense.
        String result = null;
        try {
            result = new String(bytes, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //R15 R20 D6500 D6400 M40 PDA
    public void setBarCodeConfig(String key, String value){/*Set Settings*/
        // Logs through context before any guard, so this relies on connect having stored a
        // context.
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " setBarCodeConfig key:"+key+" value:"+value);
        // Quits without calling onSetDecode when the current model's handle is missing or the
        // model is unknown, so the caller gets no result in that case.
        if (isNull()){
            DsLog.SetDsDataLog(context.getString(R.string.out) + " setBarCodeConfig isNULL");
            return;
        }

        // A single result object is filled in by the branch for the current model and handed to
        // onSetDecode. Err_status is 0 on success, -7 when the SDK call reports failure, and -11
        // when the model does not support the key.
        ObtainedInformationBarCode obtainedInformationBarCode = new ObtainedInformationBarCode();

        // R15 parses booleans with Boolean.parseBoolean, so any text other than "true" (in any
        // case) counts as false. It reports success for every key, even keys it does not
        // recognize.
        if (model.equals("R15")){
            if (PS_SOUND.equals(key)){
                scanDecode.setBeep(Boolean.parseBoolean(value));/*Set the tone*/
            }

            if (PS_VIBRATOR.equals(key)){
                scanDecode.setVibrator(Boolean.parseBoolean(value));/*Set the vibration*/
            }

            if (PS_PICTURE.equals(key)) {
                scanDecode.setPicture(Boolean.parseBoolean(value));/*Set the picture*/
            }

            if (PS_PREFIX.equals(key)) {/*Set the prefix*/
                // On R15, prefix and suffix are written straight to the system property named by
                // the key, and getBarCodeConfig reads them back through scanDecode.
                SystemProperties.set(key,value);
            }

            if (PS_SUFFIX.equals(key)) {/*Set the suffix*/
                SystemProperties.set(key,value);
            }

            if (PS_MODE.equals(key)) {/*Set scan mode*/
                scanDecode.setScanMode(value);
            }

            if (PS_KEY.equals(key)) {/*Turn the scan key on or off*/
                // R15 only records the flag here; startScan and stopScan honour it, and nothing is
                // sent to the scanner itself.
                isScan = Boolean.parseBoolean(value);
            }

            obtainedInformationBarCode.setErr_status(0);
            obtainedInformationBarCode.setSuccess(true);
            obtainedInformationBarCode.setKey(key);
            mDecodeListener.onSetDecode(obtainedInformationBarCode);
        }

        // The R10/PDA branch compares with equals("true"), which is case-sensitive, so "True"
        // turns the feature off. A key that is not in the switch produces no onSetDecode call.
        if (model.equals("R10") || model.equals("PDA")){
            switch (key){
                case PS_SOUND:
                    if (value.equals("true")){
                        readerManager.turnOnorOffSound(true);
                    }else {
                        readerManager.turnOnorOffSound(false);
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_VIBRATOR:
                    if (value.equals("true")){
                        readerManager.turnOnorOffVibration(true);
                    }else {
                        readerManager.turnOnorOffVibration(false);
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_PICTURE:
                    boolean picture;
                    if (value.equals("true")){
                        // Picture mode is the only R10/PDA boolean setting whose SDK result is
                        // checked; a false return gives -7.
                        picture = readerManager.setSaveDecodeImage(true);
                    }else {
                        picture = readerManager.setSaveDecodeImage(false);
                    }
                    if (picture){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                    }
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_PREFIX:
                    readerManager.setPrefix(value);
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_SUFFIX:
                    readerManager.setPostfix(value);
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_KEY:
                    if (value.equals("true")){
                        readerManager.setEnableScankey(true);
                        // isScan is kept in step with the reader's own scan-key state so that
                        // startScan skips beginScanAndDeocde while the key is disabled.
                        isScan=true;
                    }else {
                        readerManager.setEnableScankey(false);
                        isScan=false;
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_MODE:
                    // Maps the names to reader mode numbers: "one" gives 0, "two" gives 6, "three"
                    // gives 5. Any other value must already be a decimal number, or parseInt
                    // throws NumberFormatException.
                    if (value.equals("one")){
                        value="0";
                    } else if (value.equals("two")){
                        value="6";
                    } else if (value.equals("three")){
                        value="5";
                    }
                    // Success is whatever the reader returns; false is reported as -7.
                    boolean b = readerManager.setScanMode(Integer.parseInt(value));
                    if (b){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }

            }
        }
        // R20 keeps sound, vibration, prefix and suffix in this class and applies them in
        // ScanR20.onDecodeComplete. Only PS_KEY reaches the scanner, as enable or disable.
        if (model.equals("R20")){
            switch (key){
                case PS_SOUND:
                    if (value.equals("true")){
                        // Takes effect on the next decode, because ScanR20 reads isSound each time
                        // a barcode arrives.
                        isSound = true;
                    }else {
                        isSound = false;
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;
                case PS_VIBRATOR:
                    if (value.equals("true")){
                        isVibrator = true;
                    }else {
                        isVibrator = false;
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;
                case PS_KEY:
                    // Unlike R10/PDA and R15, this does not change isScan, so startScan still
                    // calls scanner.startScan when the key is disabled.
                    if (value.equals("true")){
                        scanner.enable();
                    }else {
                        scanner.disable();
                    }
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;
                case PS_PREFIX:
                    // Stored in the static field and put in front of every later R20 barcode, so
                    // it also survives a reconnect.
                    prefix = value;
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_SUFFIX:
                    suffix = value;
                    obtainedInformationBarCode.setErr_status(0);
                    obtainedInformationBarCode.setSuccess(true);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;
                // Picture and scan mode have no R20 equivalent and are reported as -11, which is
                // the code for an unsupported key.
                case PS_PICTURE:
                case PS_MODE:
                    /*
                     * 没有此模式
                     * */
                    obtainedInformationBarCode.setErr_status(-11);
                    obtainedInformationBarCode.setSuccess(false);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;
            }
        }
        // The D-series branch passes each setting to ScanManager and maps a false return to -7.
        // Sound and vibration also update the cached flags that getBarCodeConfig returns.
        if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            boolean b;
            switch (key){
                case PS_SOUND:
                    if (value.equals("true")){
                        // Sound is switched with an int argument (1 on, 0 off), whereas vibration
                        // takes a boolean.
                        b = scanManager.decodeSound(1);
                        // The cached flag changes even when decodeSound returns false, so
                        // getBarCodeConfig can report a state the device refused.
                        isSound = true;

                        if (b){
                            obtainedInformationBarCode.setErr_status(0);
                            obtainedInformationBarCode.setSuccess(true);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }else {
                            obtainedInformationBarCode.setErr_status(-7);
                            obtainedInformationBarCode.setSuccess(false);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }
                    }else {
                        isSound = false;
                        b = scanManager.decodeSound(0);
                        if (b){
                            obtainedInformationBarCode.setErr_status(0);
                            obtainedInformationBarCode.setSuccess(true);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }else {
                            obtainedInformationBarCode.setErr_status(-7);
                            obtainedInformationBarCode.setSuccess(false);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }
                    }
                    break;

                case PS_VIBRATOR:
                    if (value.equals("true")){
                        b = scanManager.decodeVibration(true);
                        if (b){
                            obtainedInformationBarCode.setErr_status(0);
                            obtainedInformationBarCode.setSuccess(true);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }else {
                            obtainedInformationBarCode.setErr_status(-7);
                            obtainedInformationBarCode.setSuccess(false);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }
                        // Set after the callback has already gone out, and set whatever the SDK
                        // returned.
                        isVibrator = true;
                    }else {
                        isVibrator = false;
                        b = scanManager.decodeVibration(false);
                        if (b){
                            obtainedInformationBarCode.setErr_status(0);
                            obtainedInformationBarCode.setSuccess(true);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }else {
                            obtainedInformationBarCode.setErr_status(-7);
                            obtainedInformationBarCode.setSuccess(false);
                            obtainedInformationBarCode.setKey(key);
                            mDecodeListener.onSetDecode(obtainedInformationBarCode);
                        }
                    }
                    break;

                // Picture mode has no equivalent on these models and is reported as -11.
                case PS_PICTURE:
                    obtainedInformationBarCode.setErr_status(-11);
                    obtainedInformationBarCode.setSuccess(false);
                    obtainedInformationBarCode.setKey(key);
                    mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    break;

                case PS_PREFIX:
                    // Prefix and suffix live in the scanner; getBarCodeConfig reads them back as
                    // BARCODE_PREFIX and BARCODE_SUFFIX.
                    b = scanManager.barcodePrefix(value);
                    if (b){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }
                    break;

                case PS_SUFFIX:
                    b = scanManager.barcodeSuffix(value);
                    if (b){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }
                    break;

                // The numbers differ from R10's: here "one" gives 0, "two" gives 1 and "three"
                // gives 2, and getBarCodeConfig uses the same mapping to turn them back into
                // names.
                case PS_MODE:
                    if (value.equals("one")){
                        value="0";
                    } else if (value.equals("two")){
                        value="1";
                    } else if (value.equals("three")){
                        value="2";
                    }
                    // This SDK reports success as an int result of 0; any other value is reported
                    // as -7.
                    int i = scanManager.setScanMode(Integer.parseInt(value));
                    if (i==0){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }
                    break;

                case PS_KEY:
                    if (value.equals("true")){
                        // The SDK call disables the key, so the flag is inverted: "true" (enable)
                        // passes false and any other value passes true. isScan is not touched for
                        // these models.
                        b = scanManager.disableScanKey(false);
                    }else {
                        b = scanManager.disableScanKey(true);
                    }
                    if (b){
                        obtainedInformationBarCode.setErr_status(0);
                        obtainedInformationBarCode.setSuccess(true);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }else {
                        obtainedInformationBarCode.setErr_status(-7);
                        obtainedInformationBarCode.setSuccess(false);
                        obtainedInformationBarCode.setKey(key);
                        mDecodeListener.onSetDecode(obtainedInformationBarCode);
                    }
                    break;

            }
        }
        // Reached after each model's branch. The exit log names the model, since only one of the
        // branches above ran.
        DsLog.SetDsDataLog(context.getString(R.string.out) + " setBarCodeConfig model:"+model);
    }

    /**
     * True when the current model's scanner handle is null, and also for any model string not
     * listed, so unknown models never reach an SDK call.
     */
    private boolean isNull(){
        boolean b = false;

        switch (model){
            case "R15":
                if (scanDecode == null) b = true;
                break;
            case "R10":
            case "PDA":
                if (readerManager == null)b = true;
                break;
            case "R20":
                if (scanner == null) b = true;
                break;
            case "D-6500":
            case "D-6400":
            case "M40":
                if (scanManager == null) b = true;
                break;
            // Covers unknown models, including a model string for which create set up no scanner.
            default:
                b = true;
                break;
        }
        return b;
    }

    /**
     * 获取模块配置信息
     * ps_sound 是否打开声音
     * ps_vibrator 是否打开震动
     * ps_prefix 获取前缀
     * ps_suffix 获取后缀
     * ps_key 是否禁用侧边按键
     * ps_picture 是否使用拍照模式
     * @param key
     */
    public String getBarCodeConfig(String key){
        // Returns text for every model: "true"/"false" for flags, the prefix or suffix as stored,
        // or a mode name. A null return means the handle is missing, the key is unhandled, or the
        // model gives no value for it.
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " getBarCodeConfig key:"+key);
        /*Determine whether it is null*/
        if (isNull()){
            // Returns null rather than a default value, so callers must handle null.
            DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig isNull");
            return null;
        }

        // R15 values come from scanDecode getters as strings; a key that none of the checks match
        // falls through to the final null.
        if (model.equals("R15")){
            if (PS_SOUND.equals(key)){
                String sound =scanDecode.getBeep();/*Gets whether the sound is turned on or not*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_SOUND:"+sound+" model:"+model);
                return  sound;
            }

            if (PS_VIBRATOR.equals(key)){
                String vibration = scanDecode.getVibrator();/*Get whether to open vibration or not*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_VIBRATOR:"+vibration+" model:"+model);
                return  vibration;
            }

            if (PS_PICTURE.equals(key)){
                String picture = scanDecode.getPicture();/*Get whether picture mode is on*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_PICTURE:"+picture+" model:"+model);
                return picture;
            }

            if (PS_PREFIX.equals(key)){
                String prefix = scanDecode.getPrefix();/*Get the prefix*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig prefix:"+prefix+" model:"+model);
                return prefix;
            }

            if (PS_SUFFIX.equals(key)){
                String suffix = scanDecode.getSuffix();/*Get the suffix*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig suffix:"+suffix+" model:"+model);
                return suffix;
            }

            if (PS_MODE.equals(key)){
                String ps_mode = scanDecode.getScanMode();/*Get the scan mode*/
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_mode:"+ps_mode+" model:"+model);
                return ps_mode;
            }
        }

        // R10/PDA queries the reader on every call. PS_KEY breaks out of the switch and so returns
        // null, even though setBarCodeConfig accepts it.
        if (model.equals("R10") || model.equals("PDA")){
            switch (key){
                case PS_SOUND:
                    boolean soundOn = readerManager.isSoundOn();
                    if (soundOn){
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:true"+" model:"+model);
                        return "true";
                    }else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:false"+" model:"+model);
                        return "false";
                    }

                case PS_VIBRATOR:
                    boolean vibrationOn = readerManager.isVibrationOn();
                    if (vibrationOn){
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_vibrator:true"+" model:"+model);
                        return "true";
                    }else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_vibrator:false"+" model:"+model);
                        return "false";
                    }

                case PS_PICTURE:
                    boolean saveDecodeImage = readerManager.isSaveDecodeImage();
                    if (saveDecodeImage){
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_picture:true"+" model:"+model);
                        return "true";
                    }else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_picture:false"+" model:"+model);
                        return "false";
                    }
                case PS_PREFIX:
                    String ps_prefix = readerManager.getPrefix();
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_prefix:"+ps_prefix+" model:"+model);
                    return ps_prefix;
                case PS_SUFFIX:
                    String ps_suffix = readerManager.getPostfix();
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_suffix:"+ps_suffix+" model:"+model);
                    return ps_suffix;
                case PS_KEY:
                    break;
                case PS_MODE:
                    // Reverse of the setter's mapping: 5 gives "three", 6 gives "two", 0 gives
                    // "one". Any other reader mode is returned as "9".
                    int scanMode = readerManager.getScanMode();
                    String mode = "9";
                    if (scanMode == 5){
                        mode="three";
                    }else if (scanMode == 6){
                        mode="two";
                    } else if (scanMode == 0) {
                        mode="one";
                    }
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_MODE:"+mode+" model:"+model);
                    return mode;
            }
        }
        // R20 answers from fields in this class rather than from the scanner. PS_KEY and PS_MODE
        // return null.
        if (model.equals("R20")){
            switch (key){
                case PS_SOUND:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:"+isSound+" model:"+model);
                    return String.valueOf(isSound);

                case PS_KEY:
                    break;

                case PS_VIBRATOR:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig vibrator:"+isVibrator+" model:"+model);
                    return String.valueOf(isVibrator);

                // Unsupported keys return the model plus a localized "not supported" text, not
                // null, so this string is not a value the setter would accept.
                case PS_PICTURE:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig"+model+" "+context.getResources().getString(R.string.no_support));
                    return model+" "+context.getResources().getString(R.string.no_support);

                case PS_PREFIX:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig prefix:"+prefix+" model:"+model);
                    // Returns the static field that setBarCodeConfig set, and it stays empty until
                    // a prefix has been set.
                    return BarCodeModuleController.prefix;
                case PS_SUFFIX:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig suffix:"+suffix+" model:"+model);
                    return BarCodeModuleController.suffix;
                case PS_MODE:
                    /*
                    * 没有此模式
                    * */
                    break;
            }
        }
        // D-series sound and vibration come from the cached flags. Prefix, suffix and mode are
        // read from the scanner. PS_KEY returns null.
        if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            switch (key) {
                case PS_SOUND:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig sound:"+isSound+" model:"+model);
                    return String.valueOf(isSound);
                case PS_VIBRATOR:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig vibrator:"+isVibrator+" model:"+model);
                    return String.valueOf(isVibrator);
                case PS_KEY:
                    break;
                case PS_PICTURE:
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig"+model+" "+context.getResources().getString(R.string.no_support));
                    return model+" "+context.getResources().getString(R.string.no_support);
                case PS_PREFIX:
                    // Uses the same parameter name that the SDK's prefix setting writes, so a
                    // successful setBarCodeConfig(PS_PREFIX) reads back here.
                    String prefix = scanManager.getParameterString("BARCODE_PREFIX");
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:"+model+" prefix:"+prefix);
                    return prefix;
                case PS_SUFFIX:
                    String suffix = scanManager.getParameterString("BARCODE_SUFFIX");
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:"+model+" suffix:"+suffix);
                    return suffix;
                case PS_MODE:
                    // The scanner's mode number is mapped back to a name with the setter's table
                    // (0 "one", 1 "two", 2 "three"); any other number becomes "9".
                    int scanMode = scanManager.getScanMode();
                    String mode = "9";
                    if (scanMode == 0){
                        mode="one";
                    }else if (scanMode == 1){
                        mode="two";
                    }else if (scanMode == 2){
                        mode="three";
                    }
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:"+model+" mode:"+mode);
                    return mode;
            }
        }
        // Reached for unhandled keys and for models without a branch.
        return null;
    }

    /*Initialize all*/
    private void create(Context context, DecodeListener decodeListener){
        // Called by connect with model already set. It sets up only the scanner for that model,
        // and then runs verifyLicense for every model.
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " create");
        // Stored first because setBarCodeConfig below and verifyLicense both report through the
        // listener.
        mDecodeListener = decodeListener;
        this.context = context;
        // R10/PDA: activates the reader if needed, forces the scan key on, sets output mode 2 and
        // end-char mode 3, and listens for the scan broadcasts.
        if (model.equals("R10") || model.equals("PDA")){
            readerManager = ReaderManager.getInstance();
            // Each setting is read before it is written, so a reader already in the wanted state
            // is left alone.
            boolean active = readerManager.GetActive();
            if (!active){
                readerManager.SetActive(true);
            }
            boolean enableScankey = readerManager.isEnableScankey();
            if (!enableScankey) {
                readerManager.setEnableScankey(true);
            }
            if (readerManager.getOutPutMode() != 2) {
                readerManager.setOutPutMode(2);
            }

            readerManager.setEndCharMode(3);
            // Needs readerManager assigned above, and sends an onSetDecode callback to the
            // listener during connect. It also sets isScan to true.
            setBarCodeConfig(PS_KEY,"true");
            IntentFilter filter = new IntentFilter();
            filter.addAction(R10_CUSTOM_ACTION_SCAN1);
            filter.addAction(R10_CUSTOM_ACTION_SCAN2);
            // connect can call create again on the same instance, so a receiver left over from an
            // earlier call is removed first to avoid a second registration.
            if (receiverContext != null) {
                receiverContext.unregisterReceiver(scanDataReceiver);
            }
            // Registered on the application context so the registration does not depend on the
            // lifetime of the caller's context. disconnect unregisters from this same context.
            receiverContext = context.getApplicationContext();
            receiverContext.registerReceiver(scanDataReceiver, filter);
        } else if (model.equals("R20")){
            // R20: opens the scanner, waits 500 ms, prepares tone and vibration, then registers
            // the decode callback from a separate thread.
            scanner = ScannerFactory.getScanner(context);/*Get the scanner from the factory*/
            scanner.open();/*open*/
            try {
                // An interrupt during the wait is only printed, and setup carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // ScanR20 uses both of these at decode time, so they must exist before its callback is
            // registered.
            playSoundPool = PlaySoundPool.getPlaySoundPool(context);/*Create a playback tone class of object*/
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);/*Create a vibrating object*/
            mScanR20 = new ScanR20();
            // The thread only runs ScanR20.run, which registers the callback, so the registration
            // can finish after create and verifyLicense return.
            mScanThread = new Thread(mScanR20);
            mScanThread.start();
        } else if (model.equals("R15")){
            // R15: creates the scanner, starts its service and installs a listener that turns each
            // barcode string into a ScanDecodeResult.
            scanDecode = new R15Scanner(context);/*Create the R15 scanner*/
            scanDecode.initService();
            scanDecode.getBarCode(new ScanInterface.OnScanListener() {
                @Override
                public void getBarcode(String s) {
                    // Barcodes that arrive after stopScan are dropped until startScan clears the
                    // flag.
                    if (scanStop.get()) return;
                    ScanDecodeResult scanDecodeResult = new ScanDecodeResult();
                    scanDecodeResult.setBarcode(s);
                    scanDecodeResult.setErr_status(0);
                    mDecodeListener.onScanDecode(scanDecodeResult);
                    // After each result, a short-lived thread checks isLongScan and, if it is set,
                    // restarts the scan after 200 ms, so scanning continues until stopScan clears
                    // the flag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("LONG",isLongScan+"");
                            if (isLongScan){
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                scanDecode.startScan();/*start scanning*/
                            }
                        }
                    }).start();
                }
                @Override
                public void getBarcodeByte(byte[] bytes) {
                }
            });
        }else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            // D-series: gets ScanManager from the device manager, opens it, turns on decode sound
            // if the cached flag says so, and installs callback.
            scanManager = (ScanManager) HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.SCANNER);/*Get the scanManager*/
            scanManager.open();
            if (isSound) {
                scanManager.decodeSound(1);/*open the sound*/
            }
            scanManager.setDecodeCallback(callback);/*Set the callback*/
        }
        // Runs for every model, including one without a branch here. On failure it calls
        // disconnect and clears all handles, so the scanner opened above does not stay open.
        verifyLicense();
        DsLog.SetDsDataLog(context.getString(R.string.out) + " create");
    }

    /*startScan*/
    public void startScan() {
        // Logs before the guard, so this needs a context from an earlier connect.
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " startScan");
        // After a failed license check the handles are null, so this returns without starting
        // anything.
        if (isNull()){
            DsLog.SetDsDataLog(context.getString(R.string.out) + " isNull");
            return;
        }
        // Runs before every device start; stopScan's updateTime call on the same object supplies
        // the state this call reads.
        timeIntervalUtils.waitTime();
        // R10/PDA and R15 respect isScan; R20 and the D-series start scanning whatever the
        // scan-key setting is.
        if (model.equals("R10") || model.equals("PDA")){
            if (isScan){
                readerManager.beginScanAndDeocde();
            }
        } else if (model.equals("R20")){
            scanner.startScan();
        } else if (model.equals("R15")){
            if (isScan){
                Log.d("alexdoe", "scanDecode.startScan()");
                scanDecode.startScan();/*start scanning*/
            }
        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            scanManager.startDecode(); /*start scanning*/
        }
        // Cleared after the device call, so from then on the receiver, the R15 listener and the
        // D-series callback pass results through again.
        scanStop.set(false);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " startScan");
    }

    /**
     * Sends an intent carrying only an action, through the context stored by create.
     */
    private void sendBroadcasts(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * R10/PDA result path. The barcode comes from the "scannerdata" extra or else from "data", and
     * it is passed on even when both are null.
     */
    private final BroadcastReceiver scanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive between stopScan and the next startScan.
            if (scanStop.get()) return;
            // The code type comes from "codetype" or else "type". It is only logged and is not put
            // into the result.
            String type = intent.getStringExtra("codetype");
            if (type == null) {
                type = intent.getStringExtra("type");
            }
            String action = intent.getAction();
            String barcode = intent.getStringExtra(BarCodeModuleController.BARCODE_CUSTOM_EX_DATA);
            if (barcode == null) {
                barcode = intent.getStringExtra("data");
            }
            DsLog.SetDsDataLog("onReceive action:" + action + ",type:" + type + ",data:" + barcode);
            ScanDecodeResult scanDecodeResult = new ScanDecodeResult();
            scanDecodeResult.setBarcode(barcode);
            scanDecodeResult.setErr_status(0);
            // Every broadcast that passes the scanStop check is reported with err_status 0,
            // whatever its content.
            mDecodeListener.onScanDecode(scanDecodeResult);
        }
    };

    /**
     * Unlike startScan there is no isNull guard; each branch checks its own handle for null, so
     * calling this after teardown is harmless.
     */
    public void stopScan(){
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " stopScan");
        if (model.equals("R10") || model.equals("PDA")){
            if (readerManager != null){
                readerManager.stopScanAndDecode();
            }
        } else if (model.equals("R20")){
            if (scanner != null){
                scanner.stopScan();
            }
        } else if (model.equals("R15")){
            // R15 stops only while the scan key is enabled, and only then clears isLongScan, which
            // stops the repeat restarts.
            if (scanDecode != null && isScan){
                scanDecode.stopScan();/*Stop scanning*/
                isLongScan = false;
            }
        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            if (scanManager != null){
                scanManager.stopDecode(); /*stop scanning*/
            }
        }
        // Set for every model, even when no handle existed, so later results are dropped until the
        // next startScan.
        scanStop.set(true);
        // Records the stop for the waitTime call in the next startScan.
        timeIntervalUtils.updateTime();
        DsLog.SetDsDataLog(context.getString(R.string.out) + " stopScan");
    }

    /*disconnect*/
    public void disconnect(){
        /*tearDown*/
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " disconnect");
        // Tears down only the current model's scanner. R10/PDA leaves readerManager set here, and
        // verifyLicense is what nulls it after a failure.
        if (model.equals("R10") || model.equals("PDA")){
            if (readerManager != null){
                readerManager.Release();
            }
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // receiverContext is nulled afterwards, which makes a second disconnect or a later
            // create skip this step.
            if (receiverContext != null) {
                receiverContext.unregisterReceiver(scanDataReceiver);
                receiverContext = null;
            }
        } else if (model.equals("R20")){
            if (scanner != null){
                // The scanner is closed before the callback is cleared, and scanner is then nulled
                // so that isNull reports R20 as unavailable.
                scanner.close();
                scanner.setDecodeInfoCallBack(null);
                scanner = null;
            }
        } else if (model.equals("R15")){
            if (scanDecode != null){
                scanDecode.onDestroy();/*Release the scanner*/
                scanDecode = null;
            }
        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")){
            if (scanManager != null) {
                // release comes before close, and scanManager is then nulled so that isNull
                // reports these models as unavailable.
                scanManager.release();
                scanManager.close();
                scanManager = null;
            }
        }
        DsLog.SetDsDataLog(context.getString(R.string.out) + " disconnect");
    }

    /**
     * R20 decode callback. It plays the tone and vibrates according to the cached flags, wraps the
     * barcode with prefix and suffix, and reports it.
     */
    private class ScanR20 implements DecodeInfoCallBack, Runnable{
        @Override
        public void onDecodeComplete(DecodeInfo info) {
            // isSound and isVibrator are read on every decode, so setBarCodeConfig changes apply
            // to the next barcode.
            if (isSound) {/*Whether the tone is on*/
                playSoundPool.playLaser();/*playSoundPool*/
            }
            if (isVibrator) {/*Whether to vibrate on*/
                // Vibrates for 1000 ms on each decode.
                vibrator.vibrate(1000);/*vibrator*/
            }
            // For example, prefix "A" and suffix "\n" turn barcode "123" into "A123\n"; with the
            // default empty strings the barcode is unchanged.
            String msg = prefix +info.barcode + suffix;
            DsLog.SetDsDataLog("onDecodeComplete "+msg);
            ScanDecodeResult scanDecodeResult = new ScanDecodeResult();
            scanDecodeResult.setBarcode(msg);
            scanDecodeResult.setErr_status(0);
            // Unlike the other result paths, this one does not check scanStop, so R20 results are
            // delivered even after stopScan.
            mDecodeListener.onScanDecode(scanDecodeResult);
        }

        @Override
        public void run() {
            // This is the whole job of mScanThread: it attaches this object as the scanner's
            // decode callback.
            scanner.setDecodeInfoCallBack(this);
        }
    }

    /**
     * D-series result path, installed by create through setDecodeCallback. It reads the barcode
     * from the bundle's "scandata" entry.
     */
    private final DecodeCallback callback = new DecodeCallback.Stub() {
        @Override
        public void onDecodeComplete(Bundle bundle) {
            // Drops decodes that arrive after stopScan, the same way the R10 receiver and the R15
            // listener do.
            if (scanStop.get()) return;
            String barcode = bundle.getString("scandata");
            DsLog.SetDsDataLog("onDecodeComplete barcode:"+barcode);
            ScanDecodeResult scanDecodeResult = new ScanDecodeResult();
            scanDecodeResult.setBarcode(barcode);
            scanDecodeResult.setErr_status(0);
            // Reports err_status 0 even when the bundle had no "scandata" entry and barcode is
            // null.
            mDecodeListener.onScanDecode(scanDecodeResult);
            Log.i("Barcode","data:"+barcode);
        }
    };
}
