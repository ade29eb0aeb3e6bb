/*
 * Wraps three different UHF RFID reader SDKs behind one singleton API and picks the backend from
 * the device model string: ModuleController for "R10" and "PDA", the speedata IUHFService for
 * "R15" (and "T60RT", which is renamed to it), and the seuic UHFService for "R20". connect()
 * creates or reuses the singleton and runs create(), which opens the backend, registers its
 * callbacks and then calls verifyLicense() to report the connect status. Each public operation
 * first checks isNull() and isConnectSuccess, then branches on the model and reports through
 * DataListener, often both as a callback and as a return value. R10/PDA results arrive
 * asynchronously and are cached in static fields that getters read after a 500 ms sleep, which
 * onGetParameters can cut short by interrupting mainThread. R20 inventory is polled on a
 * background thread, and search mode turns the searched tag's rssi into a 1 to 10 signal level.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;

import com.dsj.sm.DsjSM2;
import com.gg.reader.api.utils.HexUtils;
import com.seuic.uhf.EPC;
import com.seuic.uhf.UHFService;
import com.speedata.libuhf.IUHFService;
import com.speedata.libuhf.UHFManager;
import com.speedata.libuhf.bean.SpdInventoryData;
import com.speedata.libuhf.bean.SpdReadData;
import com.speedata.libuhf.bean.SpdWriteData;
import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;
import com.speedata.libuhf.utils.SharedXmlUtil;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RFIDModuleController {
  private static final String TAG = "RFIDModuleController";
  /**
   * The one shared controller; connect() creates it once and hands back the same object on every
   * later call.
   */
  private static RFIDModuleController instance = null;
  /**
   * Model string read from PhoneModuleController on each connect(); every dispatch compares it
   * against "R10", "PDA", "R15" or "R20", and any other value makes isNull() return true, so the
   * public operations return early.
   */
  private static String model;
  /**
   * Context used by logging to fetch the enter/out resource strings; it is set only in connect(),
   * so connect() must run before any other public method.
   */
  private static Context mContext;
  /**
   * Only the backend that matches model is ever assigned in create(); verifyLicense() sets all
   * three to null on any license failure, which makes isNull() true from then on.
   */
  private ModuleController moduleController;
  private IUHFService iuhfService;
  private UHFService mDevice;
  
  private Context context;
  /**
   * For R15 and R20 create() sets this to true directly, while for R10/PDA it is written by the
   * ModuleController onConnect callback. A false value makes operations report status -4.
   */
  private boolean isConnectSuccess;
  /**
   * These static fields cache the last values that the R10/PDA onGetParameters callback delivered,
   * and the matching getters return them after sleeping. session starts at 1, which makes create()
   * program session 1 on an R20.
   */
  private static int enableTid = 0;
  private static int region = 0;
  private static int power = 0;
  private static int session = 1;
  private static int qValue = 0;
  private static int temperature = 0;
  private static int HandlerBettery = 0;
  private static int isLock = -1;
  /**
   * Filled by the R10/PDA onGetRssiRange callback and read by getRssiRange() once its 500 ms wait
   * is over.
   */
  private float rssiMIN;
  private float rssiMAX;
  /**
   * Set by setBeep(); while it is true, the R15 and R20 inventory paths play the laser sound for
   * each newly reported tag.
   */
  private static boolean isBeep = false;
  /**
   * Thread that onGetParameters interrupts to end a getter's sleep early; each R10/PDA getter
   * stores its own current thread here before it sends the request.
   */
  private Thread mainThread = Thread.currentThread();

  private static String getPhoneModule(){
      return PhoneModuleController.getPDAModule();
  }
  /**
   * Synchronized so that concurrent callers cannot create two instances. Each call replaces the
   * static context and model and runs create() again on the existing instance, which reopens the
   * backend and swaps in the new listener.
   */
  public static synchronized RFIDModuleController connect(Context context, DataListener listener) {
    if (instance == null)
      instance = new RFIDModuleController();
    mContext = context;
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" connect");
    model = getPhoneModule();
    // A "T60RT" device goes through every R15 branch and uses the speedata SDK.
    if (model.equals("T60RT")){
      model = "R15";
    }
    // Connect status is not returned here; it arrives later through listener.onConnect from
    // verifyLicense() or from create()'s error branches.
    instance.create(context, listener);
    DsLog.SetDsDataLog(mContext.getString(R.string.out)+" connect");
    return instance;
  }

  // Checks the license file: decrypts it, verifies the signed serial number and compares it with the device serial.
  private void verifyLicense() {
    // Reports status 0 on success, -6 when the license file cannot be read, -1 when the signature
    // check fails or the serial differs, and -2 for any exception, such as malformed hex or a
    // failed decrypt. Every failing branch sets the three backends to null.
    try {
      String sn=PhoneModuleController.getSN();
      ObjectRef<ByteBuffer> licenseRef = new ObjectRef<>();
      String error = readLicenseFile(licenseRef);
      if (error != null) {
        Connect connect = new Connect();
        connect.setErr_status(-6);
        mDataListener.onConnect(connect);
        moduleController = null;
        iuhfService = null;
        mDevice = null;
        return;
      }
      // The file holds hex text, so its bytes are decoded as UTF-8 and then parsed as hex into the
      // ciphertext.
      String license = new String(((ByteBuffer)licenseRef.getRef()).array(), StandardCharsets.UTF_8);

      byte[] dec = hexStrToByte(license);
      byte[] decData = DsjSM2.decrypt(dec);
      String data = DataUtils.byteToHexStr(decData);
      // The decrypted hex is laid out as a one-byte serial length n, n serial bytes, one skipped
      // byte, and then the signature. For example, with a first byte "05" the serial spans hex
      // characters 2 to 12 (len*2+2) and the signature starts at character 14 (len*2+4).
      int len = Integer.parseInt(data.substring(0, 2), 16);
      String snLicense = data.substring(2, len * 2 + 2);
      String Signature = data.substring(len * 2 + 4);
      byte[] snLicensedbyte=hexStrToByte(snLicense);
      byte[] Signaturestring= hexStrToByte(Signature);
      // A verify result of 0 is taken as a valid signature, and the serial, after characters()
      // decodes it as GB2312 text, must also equal the device serial.
      int vResult = DsjSM2.verify(snLicensedbyte, Signaturestring);
      if (vResult == 0 && sn.equals(characters(snLicense))) {
        Connect connect = new Connect();
        connect.setErr_status(0);
        mDataListener.onConnect(connect);
      } else {
        Connect connect = new Connect();
        connect.setErr_status(-1);
        mDataListener.onConnect(connect);
        moduleController = null;
        iuhfService = null;
        mDevice = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Connect connect = new Connect();
      connect.setErr_status(-2);
      mDataListener.onConnect(connect);
      moduleController = null;
      iuhfService = null;
      mDevice = null;
    }
  }

  /**
   * Reads the whole license file at the external storage root into a ByteBuffer and passes it back
   * through the ObjectRef. It returns null on success or the IOException message on failure, and
   * verifyLicense() treats any non-null result as status -6.
   */
  private String readLicenseFile(ObjectRef<ByteBuffer> buffer) {
    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newLicense.bin";
    try (FileInputStream fis = new FileInputStream(filePath)) {
      ByteBuffer byteBuffer = ByteBuffer.allocate(fis.available());
      fis.getChannel().read(byteBuffer);
      // flip() resets the position to 0 so the buffer can be read from the start; verifyLicense()
      // takes the backing array directly.
      byteBuffer.flip();
      buffer.setRef(byteBuffer);
    } catch (IOException e) {
      return e.getMessage();
    }
    return null;
  }

  /**
   * Turns each pair of hex digits into one byte and decodes the bytes as GB2312. For example,
   * "3132" becomes bytes 0x31 0x32 and then "12". An odd-length string throws on its last
   * substring, and verifyLicense() turns that into status -2. The result is null only if the
   * charset is unavailable.
   */
  private String characters(String str)
  {

    byte[] baKeyword = new byte[str.length() / 2];
    int i = 0;
    for (int j = 0; i < str.length(); j++)
    {
      int q = Integer.parseInt(str.substring(i, i + 2), 16);
      baKeyword[j] = (byte)q;
      i += 2;
    }

    String result = null;
    try
    {
      result = new String(baKeyword, "gb2312");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Closes whichever backend model uses and sends onDisConnect. The R15 and R20 handles are also
   * set to null, so later calls stop at isNull() until connect() runs again. The R10 controller is
   * kept, so later calls reach the not-connected branch and get -4.
   */
  public void disconnect()
  {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" disconnect");

    // Once the backend handle is gone, nothing is reported to the listener; the only trace is the
    // log line.
    if (isNull())
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" disconnect isNull");
      return;
    }
    if (isConnectSuccess)
    {
      if (model.equals("R10") || model.equals("PDA"))
      {
        if (moduleController != null)
          moduleController.close();
      }
      if (model.equals("R15"))
      {
        if (iuhfService != null)
        {
          // The device is closed before the shared UHF service is released.
          iuhfService.closeDev();
          iuhfService = null;
          UHFManager.closeUHFService();
        }
      }
      if (model.equals("R20"))
      {
        if (mDevice != null)
        {
          mDevice.close();
          mDevice = null;
        }
      }
      isConnectSuccess = false;

      if (mDataListener != null)
      {
        mDataListener.onDisConnect();
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" disconnect");
    }
    else
    {
      // -4 is the status that every public method in this class sends when isConnectSuccess is
      // false.
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null)
      {
        mDataListener.onError(rfidError);
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" disconnect not connect");
    }
  }

  /**
   * Starts continuous inventory. Tags then arrive through the model's own path: ModuleController
   * onInventoryTag, the R15 OnSpdInventoryListener, or the R20 polling thread.
   */
  public void startScanTag()
  {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" startScanTag");
    if (isNull())
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startScanTag isNull");
      return;
    }
    if (isConnectSuccess)
    {
      if (model.equals("R10") || model.equals("PDA"))
      {
        if (moduleController != null)
        {
          moduleController.moduleInventoryTag();
        }

      }
      if (model.equals("R15"))
      {
        if (iuhfService != null)
        {
          // Calls selectCard with an empty EPC and the flag set to false before inventory starts.
          iuhfService.selectCard(1,"",false);
          iuhfService.inventoryStart();
        }
      }
      if (model.equals("R20"))
      {
        if (mDevice != null)
        {
          // Clearing the de-duplication set lets tags seen in an earlier run be reported again.
          R20List.clear();
          // The polling thread is started only when the device accepts inventoryStart; otherwise
          // nothing is reported and the start log is still written.
          if (mDevice.inventoryStart())
          {
            mInventoryStart = true;
            mInventoryThread = new Thread(mInventoryRunable);
            mInventoryThread.start();
          }
        }
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startScanTag");
    }
    else
    {
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null)
      {
        mDataListener.onError(rfidError);
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startScanTag not connect");
    }
  }

  /**
   * Stops inventory on the active backend and then sends onStopScanTag for every connected model.
   */
  public void stopScanTag()
  {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" stopScanTag");
    if (isNull())
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" stopScanTag isNull");
      return;
    }
    if (isConnectSuccess)
    {
      if (model.equals("R10") || model.equals("PDA"))
      {
        if (moduleController != null)
          moduleController.moduleStopInventoryTag();

      }
      if (model.equals("R15"))
      {
        if (iuhfService != null)
        {
          iuhfService.inventoryStop();
        }
      }
      if (model.equals("R20"))
      {
        if (mDevice != null)
        {
          if (mInventoryThread != null)
          {
            // The polling loop checks mInventoryStart, so clearing it is what ends the loop after
            // its current pass. The interrupt alone does not stop it, because the loop never
            // sleeps or checks the interrupt flag.
            mInventoryThread.interrupt();
            mInventoryThread = null;
            mInventoryStart = false;
          }
          mDevice.inventoryStop();
        }
      }
      if (mDataListener != null)
      {
        mDataListener.onStopScanTag();
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopScanTag");
    }
    else
    {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopScanTag not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null)
      {
        mDataListener.onError(rfidError);
      }
    }
  }

  /**
   * Kept as a field rather than a local because the R15 read listener runs after readTag returns
   * and needs the requested bank.
   */
  int bank;
  /**
   * address and blockCount are counted in 16-bit words. The R10 result comes back through
   * ModuleController.onReadTag and the R15 result through the read listener registered below,
   * while the R20 read is synchronous and reports immediately. A failed R15 or R20 read sends no
   * callback.
   */
  public void readTag(int readBank, int address, int blockCount, byte[] originEpc, byte[] password) {
      DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " readTag readBank:" + readBank + " address:" + address + " blockcount:" +
              blockCount + " originEpc:" + printDataLog(originEpc) + " password:" + (password == null || password.length == 0 ? null : "****"));
      if (isNull()) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag isNull");
          return;
      }

      if (isConnectSuccess) {
          bank = readBank;
          if ((model.equals("R10")) || (model.equals("PDA"))) {
              if (moduleController == null) {
                  DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag moduleController is null");
                  return;
              }
              if (password == null) {
                  moduleController.moduleReadTag(bank, address, blockCount, null, originEpc);
              } else {
                  moduleController.moduleReadTag(bank, address, blockCount, password, originEpc);
              }
          }

          if (model.equals("R15")) {
              if (iuhfService == null) {
                  DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag iuhfService is null");
                  return;
              }
              String p;
              int res;
              // The read is aimed at the tag whose EPC matches; when selectCard returns nonzero,
              // nothing is read and nothing is reported.
              String epcStr = DataUtils.byteToHexStr(originEpc);
              res = iuhfService.selectCard(1, epcStr, true);
              if (res == 0) {
                  // A new listener is registered on every read and replaces the previous one. Only
                  // reads with status 0 are reported.
                  iuhfService.setOnReadListener(new OnSpdReadListener() {
                      @Override
                      public void getReadData(SpdReadData spdReadData) {
                          if (spdReadData.getStatus() == 0) {
                              byte[] readData = spdReadData.getReadData();
                              ReadData tagScanData = new ReadData();
                              // Banks 0 to 3 all store the raw read bytes; any other bank value
                              // leaves the data unset.
                              if (bank == 1)
                                  tagScanData.setData(readData);
                              else if (bank == 2)
                                  tagScanData.setData(readData);
                              else if (bank == 0)
                                  tagScanData.setData(readData);
                              else if (bank == 3)
                                  tagScanData.setData(readData);
                              if (readData == null) {
                                  if (mDataListener != null) {
                                      mDataListener.onReadTag(tagScanData);
                                  }
                              } else {
                                  if (mDataListener != null) {
                                      mDataListener.onReadTag(tagScanData);
                                  }
                              }
                              DsLog.SetDsDataLog(mContext.getString(R.string.out)+" readTag "+printDataLog(tagScanData.getData()));
                          }
                      }
                  });
                  if (password == null) {
                      // When no password is given, a fixed default hex access password is passed;
                      // otherwise the password bytes are turned into a hex string.
                      iuhfService.readArea(readBank, address, blockCount, "00000000");
                  } else {
                      p = DataUtils.byteToHexStr(password);
                      iuhfService.readArea(readBank, address, blockCount, p);
                  }
              }
          }
          if (model.equals("R20")) {
              if (mDevice == null) {
                  DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag mDevice is null");
                  return;
              }

              boolean is;
              // The R20 SDK works in bytes, so word counts are doubled, and only the first
              // blockCount*2 bytes of this 255-byte buffer are used. For example, address 2 with
              // blockCount 4 reads 8 bytes starting at byte offset 4.
              byte[] data = new byte[255];
              if (password == null) {
                  byte[] p = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                  is = mDevice.readTagData(originEpc, p, readBank, address * 2, blockCount * 2, data);
              } else {
                  is = mDevice.readTagData(originEpc, password, readBank, address * 2, blockCount * 2, data);
              }
              if (is) {
                  // The bytes go to hex and back, so res ends up as a copy of the first
                  // blockCount*2 bytes. For example, {0x0A, 0xFF} becomes "0aff", then ["0a",
                  // "ff"], then {10, -1}.
                  StringBuffer stringBuffer = new StringBuffer();
                  for (int i = 0; i < blockCount * 2; i++) {
                      String hex = Integer.toHexString(data[i] & 0xFF);
                      if (hex.length() == 1) {
                          stringBuffer.append("0" + hex);
                      } else {
                          stringBuffer.append(hex);
                      }
                  }
                  String[] attr = StringToArr(stringBuffer.toString());
                  byte[] res = new byte[attr.length];
                  for (int i = 0; i < attr.length; i++) {
                      res[i] = (byte) hexToInt(attr[i]);
                  }
                  ReadData tagScanData = new ReadData();
                  tagScanData.setData(res);
                  DsLog.SetDsDataLog(mContext.getString(R.string.out)+" readTag "+printDataLog(tagScanData.getData()));
                  mDataListener.onReadTag(tagScanData);
              }
          }
      } else {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" readTag not connect");
          Error rfidError = new Error();
          rfidError.setErr_status(-4);
          if (mDataListener != null) {
              mDataListener.onError(rfidError);
          }
      }

  }

  /**
   * Reads 2 words starting at word 4 of bank 0 of the tag with the given EPC, with the EPC and
   * password given as hex strings. The result comes back through onReadTag like any readTag call.
   */
  public void readLightTag(String originEpc, String password) {
      DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" readLightTag originEpc:"+originEpc+" password:"+(password == null ? null : "****"));
      if (password == null) {
          this.readTag(0, 4, 2, DataUtils.hexStrToByte(originEpc), null);
      }
      else {
          byte[] pw = DataUtils.hexStrToByte(password);
          this.readTag(0, 4, 2, DataUtils.hexStrToByte(originEpc), pw);
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" readLightTag");
  }

  public void writeTag(int bank, int address, int blockCount, byte[] writeData, byte[] password, byte[] originEpc)
  {
    // writeData must hold exactly blockCount 16-bit words
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" writeTag bank:"+bank+" address:"+address+" blockcount:"+
                blockCount+" originEpc:"+printDataLog(originEpc)+" password:"+(password == null || password.length == 0 ? null : "****")+" writeData:"+printDataLog(writeData));
    // The R10 and R20 paths check that writeData has exactly blockCount*2 bytes and report
    // onWriteTag(false) when it does not; the R15 path passes the data on without that check.
    if (isNull())
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag isNull");
      return;
    }
    if (isConnectSuccess)
    {
      if (model.equals("R10") || model.equals("PDA"))
      {
        if (moduleController == null)
        {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag moduleController is null");
          return;
        }
        if (writeData.length != blockCount * 2)
        {
          mDataListener.onWriteTag(false);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag data false");
          return;
        }
        // The R10 write result comes back later through ModuleController.onWriteTag.
        moduleController.moduleWriteTag(bank, address, writeData, password, originEpc);
      }
      if (model.equals("R20"))
      {
        if (mDevice == null)
        {
          return;
        }
        boolean is;
        // A 16-byte default password array is used when the caller passes none.
        byte[] p = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (password != null)
        {
          p = password;
        }
        if (writeData.length == blockCount * 2)
        {
          is = mDevice.writeTagData(originEpc, p, bank, address * 2, blockCount * 2, writeData);
          mDataListener.onWriteTag(is);
        }
        else
        {
          mDataListener.onWriteTag(false);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag password false");
          return;
        }

      }
      if (model.equals("R15"))
      {
        if (iuhfService == null)
        {
            DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag iuhfService is null");
          return;
        }
        String p;
        // A write happens only after the tag with this EPC is selected; when selection fails, no
        // onWriteTag callback is sent.
        int select_card = iuhfService.selectCard(1, originEpc, true);
        if (select_card == 0)
        {
          if (password == null)
          {
            p = "00000000";
          }
          else
          {
            p = DataUtils.byteToHexStr(password);
          }
          // A writeArea result of 0 is reported as success and any other value as failure.
          int writeArea = iuhfService.writeArea(bank, address, blockCount, p, writeData);
          if (writeArea == 0)
          {
            mDataListener.onWriteTag(true);
          }
          else
          {
            mDataListener.onWriteTag(false);
          }
        }
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag");
    }
    else
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTag not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null)
      {
        mDataListener.onError(rfidError);
      }
    }

  }


  public void writeTagEPC(byte[] writeData, byte[] password, byte[] originEpc ) {

      // writeData must be a whole number of 16-bit words; a matching PC word is written in front of it

      DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" writeTagEPC writeData:"+printDataLog(writeData)+
              " password:"+(password == null || password.length == 0 ? null : "****")+" originEpc:"+printDataLog(originEpc));
      // writeTagEPC reports onWriteTag(false) when writeData is null, empty, or an odd number of
      // bytes.
      if (isNull()) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+"writeTagEPC isNull");
          return;
      }
      if (writeData == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+"writeTagEPC writeData false");
          mDataListener.onWriteTag(false);
          return;
      }
      if (writeData.length <= 0) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+"writeTagEPC writeData false");
          mDataListener.onWriteTag(false);
          return;
      }
      String writeTag = DataUtils.byteToHexStr(writeData);
      // Four hex digits make one word, so this rejects data that is not a whole number of words.
      if(writeTag.length() % 4 != 0){
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+"writeTagEPC writeTag false");
          mDataListener.onWriteTag(false);
          return;
      }
      // The PC word puts the word count in its upper bits. For example, a 12-byte EPC is 24 hex
      // digits, which is 6 words; 6<<3 = 48 = 0x30, so the PC is "3000". With 1 word it is 1<<3 =
      // 8, padded to "08", giving "0800". Up to 31 words the PC is four hex digits.
      int writeBlocks = writeTag.length()/4;
      int hexPc = ((writeBlocks & 0xFF)<<3);
      String pcValue = String.format("%s00", Integer.toString(hexPc, 16).length() == 2? Integer.toString(hexPc, 16) : "0"+Integer.toString(hexPc, 16));
      // PC and EPC are written together to bank 1 starting at word 1, which is why one extra word
      // is counted.
      String writeTag1 = pcValue + writeTag;
      if (password == null) {
          writeTag(1, 1, writeBlocks + 1, DataUtils.hexStrToByte(writeTag1), null, originEpc);
      }
      else {
          writeTag(1, 1, writeBlocks + 1, DataUtils.hexStrToByte(writeTag1), password, originEpc);
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" writeTagEPC");
  }
  /**
   * Polls getTagIDs in a tight loop while mInventoryStart is true. For each entry, the first len
   * bytes of id are the EPC, the byte at index len is the length a of the extra data, and the a
   * bytes after it are that data. For example, id {E1,E2,E3,E4,02,AA,BB} with len 4 gives EPC
   * E1E2E3E4 and extra data AABB.
   */
  private class InventoryRunable implements Runnable {
    @Override
    public void run() {
      while (mInventoryStart) {
        mEPCList = mDevice.getTagIDs();
        if (mEPCList.size() > 0) {
          for (int i = 0; i < mEPCList.size(); i++) {
            try {
              int len = mEPCList.get(i).len;
              byte[] bytes = mEPCList.get(i).id;
              byte[] res = getR20Byte(bytes, len);
              // The length byte is signed, so a value above 127 becomes negative and gives empty
              // extra data.
              int a = bytes[len];
              byte[] addData = getR20Byte(bytes, a, len + 1);
              // Search mode records the entry and sends a signal level only for the searched EPC,
              // and only when its read count has risen above the last count seen, so repeated
              // reports of the same count are ignored.
              if (isSearch) {
                String strEpc = DataUtils.byteToHexStr(res).toUpperCase();
                int count = mEPCList.get(i).count;
                String Epc = DataUtils.byteToHexStr(res);
                // The set key is the EPC hex followed by the read count, so a tag is reported
                // again each time its count changes.
                R20List.add(Epc + count);
                if (strEpc.equals(search_epc.toUpperCase())) {
                  if (mEPCList.get(i).count > m_count) {
                    searchInventoryEpc(res, Float.valueOf(mEPCList.get(i).rssi));
                  }
                  m_count = mEPCList.get(i).count;
                }
              } else {
                // Both branches add the entry and report only when the set grew; the second branch
                // also plays the laser sound.
                if (!isBeep) {
                  int sizeBefore = R20List.size();
                  int count = mEPCList.get(i).count;
                  String Epc = DataUtils.byteToHexStr(res);
                  R20List.add(Epc + count);
                  if (R20List.size() != sizeBefore) {
                    TagScanData data = new TagScanData(res, null, null, mEPCList.get(i).count, (int) mEPCList.get(i).rssi, addData);
                    mDataListener.onScanTag(data);
                  }
                } else {
                  int sizeBefore = R20List.size();
                  int count = mEPCList.get(i).count;
                  String Epc = DataUtils.byteToHexStr(res);
                  R20List.add(Epc + count);
                  if (R20List.size() != sizeBefore) {
                    if (isBeep) {
                      playSoundPool = PlaySoundPool.getPlaySoundPool(context);
                      playSoundPool.playLaser();
                    }
                    TagScanData data = new TagScanData(res, null, null, mEPCList.get(i).count, (int) mEPCList.get(i).rssi, addData);
                    mDataListener.onScanTag(data);
                  }
                }
              }
            } catch (Exception e) {
            }
          }
        }
      }
    }
  }

  /**
   * Sets isSearch and search_epc before inventory starts, so inventory callbacks are sent to
   * searchInventoryEpc instead of onScanTag. It also changes the antenna power on every model, and
   * stopSearchEpc does not put it back.
   */
  public void startSearchEpc(String epc, int power) {
    /***********************************************************************************************
     * epc					search Epc
     * power					set power
     */
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" startSearchEpc epc:"+epc+" power:"+power);
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startSearchEpc isNull");
      return ;
    }
    if (isConnectSuccess) {
      isSearch = true;
      search_epc = epc;
      if (model.equals("R10") || model.equals("PDA")) {
        if (moduleController == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startSearchEpc moduleController is null");
          return;
        }
        // Key 0 of moduleSetParameters is power, the same key that setPower uses.
        moduleController.moduleSetParameters(0, power);
        moduleController.moduleInventoryTag();
      }
      if (model.equals("R15")) {
        if (iuhfService == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startSearchEpc iuhfService is null");
          return;
        }
        iuhfService.setAntennaPower(power);
        iuhfService.selectCard(1,"",false);
        iuhfService.inventoryStart();
      }
      if (model.equals("R20")) {
        if (mDevice == null) {
          return;
        }
        mDevice.setPower(power);
        // The same polling thread as startScanTag is used, but R20List is not cleared here.
        if (mDevice.inventoryStart()) {
          mInventoryStart = true;
          mInventoryThread = new Thread(mInventoryRunable);
          mInventoryThread.start();
        }
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startSearchEpc");
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" startSearchEpc not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null) {
        mDataListener.onError(rfidError);
      }
    }
  }

  /**
   * Ends search mode and stops inventory. On R10 the controller's tagList is also cleared; on R20
   * the flags and m_count are reset only when a polling thread exists.
   */
  public void stopSearchEpc() {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" stopSearchEpc");
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc");
      return ;
    }
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        if (moduleController == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc moduleController is null");
          return;
        }
        isSearch = false;
        moduleController.moduleStopInventoryTag();
        moduleController.tagList.clear();
      }

      if (model.equals("R15")) {
        if (iuhfService == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc iuhfService is null");
          return;
        }
        isSearch = false;
        iuhfService.inventoryStop();
      }
      if (model.equals("R20")) {
        if (mDevice == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc mDevice is null");
          return;
        }
        if (mInventoryThread != null) {
          mInventoryThread.interrupt();
          mInventoryThread = null;
          mInventoryStart = false;
          isSearch = false;
          m_count = 0;
        }
        mDevice.inventoryStop();
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc");
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" stopSearchEpc not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null) {
        mDataListener.onError(rfidError);
      }
    }

  }

  /**
   * Status comes back as a LockTag whose lockType is 0 for success and 1 for failure. R10 reports
   * later through the module's onLockTag, and R15 and R20 report directly.
   */
  public void lockTag(int bank, int lockType, byte[] password, byte[] originEpc) {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" lockTag bank:"+bank+" lockType:"+lockType+" password:"+(password == null || password.length == 0 ? null : "****")+
        " originEpc:"+printDataLog(originEpc));
    LockTag lockTag = new LockTag();
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag isNull");
      return;
    }
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        if (moduleController == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag moduleController is null");
          return;
        }
        moduleController.moduleLockTag(bank, lockType, password, originEpc);

      }
      if (model.equals("R20")) {
        if (mDevice == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag mDevice is null");
          return;
        }
        int i;
        // R20 lock codes come from the bank and lockType. With lockType 1, bank 3 gives 0, bank 2
        // gives 1, bank 0 gives 3 and any other bank gives 1; with any other lockType the same
        // codes plus 10 are used, so bank 0 with lockType 2 gives 13.
        if (lockType == 1) {
          if (bank == 3) {
            i = 0;
          } else if (bank == 2) {
            i = 1;
          } else if (bank == 0) {
            i = 3;
          } else {
            i = 1;
          }
        } else {
          if (bank == 3) {
            i = 0 + 10;
          } else if (bank == 2) {
            i = 1 + 10;
          } else if (bank == 0) {
            i = 3 + 10;
          } else {
            i = 1 + 10;
          }
        }
        boolean isLock = mDevice.lockTag(originEpc, password, i);
        if (isLock) {
          lockTag.setLockType(0);
          mDataListener.onLockTag(lockTag);
        } else {
          lockTag.setLockType(1);
          mDataListener.onLockTag(lockTag);
        }
      }
      if (model.equals("R15")) {
          if (iuhfService == null) {
              DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag iuhfService is null");
              return;
          }
          int i, reval;
          String pass = DataUtils.byteToHexStr(password);
          // R15 uses setLock argument 0 for lockType 1 and 1 otherwise.
          if (lockType == 1) {
              i = 0;
          } else {
              i = 1;
          }
          // This local handle hides the field; it is obtained from UHFManager again and opened
          // before the lock.
          IUHFService iuhfService = UHFManager.getUHFService(context);
          iuhfService.openDev();
          // Bank 3 is passed as 1 and bank 0 as 4; banks 1 and 2 are passed unchanged.
          if (bank == 3) {
              bank = 1;
          }
          if (bank == 0) {
              bank = 4;
          }
          reval = iuhfService.setLock(i,bank,pass);
          if (reval == 0) {
              lockTag.setLockType(0);
              mDataListener.onLockTag(lockTag);
          } else {
              lockTag.setLockType(1);
              mDataListener.onLockTag(lockTag);
          }
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag");
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" lockTag not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null) {
        mDataListener.onError(rfidError);
      }
    }
  }

  /**
   * Only R10/PDA can refresh the module; other models get status -5 both in the callback and in
   * the returned InformationSet, whose key is 99.
   */
  public InformationSet refreshRFIDModule(){
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" refreshRFIDModule");
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" refreshRFIDModule isNull");
      return null;
    }
    InformationSet settingBean = new InformationSet();
    if (isConnectSuccess) {
      settingBean.setKey(99);
      if (model.equals("R10") || model.equals("PDA")) {
        if (moduleController == null) {
          // If the controller is missing here, the InformationSet carries only key 99 and no
          // callback is sent.
          return settingBean;
        }
        moduleController.moduleRefreshModule();
        settingBean.setErr_status(0);
        settingBean.setSuccess(true);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
      }
      else {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" refreshRFIDModule -5");
        settingBean.setErr_status(-5);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" refreshRFIDModule");
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" refreshRFIDModule not connect");
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      settingBean.setValue(0);
      mDataListener.onSetParameters(settingBean);
    }
    return settingBean;
  }

  /**
   * Clears the tag list that ModuleController keeps, on R10/PDA only; on other connected models it
   * does nothing and sends no callback.
   */
  public void clearTag() {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" clearTag");
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" clearTag isNull");
      return ;
    }
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        if (moduleController == null) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" clearTag moduleController is null");
          return;
        }
        moduleController.tagList.clear();
      }
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" clearTag not connect");
      Error rfidError = new Error();
      rfidError.setErr_status(-4);
      if (mDataListener != null) {
        mDataListener.onError(rfidError);
      }
    }
  }

  /**
   * Hands off to the private setter for the key, and that setter reports through onSetParameters.
   * An unknown key returns an empty InformationSet with no callback, and the method returns null
   * when no backend exists.
   */
  public InformationSet setRFIDConfig(int key, int value) {

    /***********************************************************************************************
     * key              0: power; 1: region; 2: session; 3: Q; 4: EnableTID;10: beep
     ****************************************
     * Return: InformationSetCallback to writing data
     **/
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setRFIDConfig key:"+key+" value:"+value);
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRFIDConfig isNull");
      return null;
    }
    InformationSet informationSet = new InformationSet();
    if (isConnectSuccess) {
      // The setters check isNull() and isConnectSuccess again, so each one can also be reached
      // safely on its own.
      switch (key) {
        case 0:
          informationSet = setPower(value);
          break;
        case 1:
          informationSet = setRegion(value);
          break;
        case 2:
          informationSet = setSession(value);
          break;
        case 3:
          informationSet = SetQ(value);
          break;
        case 4:
          informationSet = setEnableTID(value);
          break;
        case 10:
          informationSet = setBeep(value);
          break;
        default:
          break;
      }
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRFIDConfig err_status:"+informationSet.getErr_status());
      return informationSet;
    }
    else {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRFIDConfig not connect");
      informationSet.setSuccess(false);
      informationSet.setErr_status(-4);
      mDataListener.onSetParameters(informationSet);
    }
    return informationSet;
  }

  /**
   * Hands off to the private getter for the key. Most getters both return the value and send
   * onGetParameters; on R10/PDA the send comes from the module's onGetParameters callback instead.
   * An unknown key returns an empty ObtainedInformation.
   */
  public ObtainedInformation getRFIDConfig(int key){
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" getRFIDConfig key:"+key);
    /***********************************************************************************************
     * key              0: power; 1: region; 2: session; 3: Q; 4: EnableTID; 5: temperature; 6: battery
     ****************************************
     * Return: key / value Callback to getting data
     */
    if (isNull()) {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRFIDConfig isNull");
        return null;
    }
    ObtainedInformation obtainedInformation = new ObtainedInformation();
    if (isConnectSuccess) {
      switch (key) {
        case 0:
          obtainedInformation = getPower();
          break;
        case 1:
          obtainedInformation = getRegion();
          break;
        case 2:
          obtainedInformation = getSession();
          break;
        case 3:
          obtainedInformation = GetQ();
          break;
        case 4:
          obtainedInformation = getEnableTID();
          break;
        case 5:
          obtainedInformation = getTemperature();
          break;
        case 6:
          obtainedInformation = getHandlerBettery();
          break;

        default:
          break;
      }
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRFIDConfig err_status:"+obtainedInformation.getErr_status()+" value:"+obtainedInformation.getValue()+" key:"+obtainedInformation.getKey());
      return obtainedInformation;
    }
    else {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRFIDConfig not connect");
        obtainedInformation.setSuccess(false);
        obtainedInformation.setErr_status(-4);
        mDataListener.onGetParameters(obtainedInformation);
    }
    return obtainedInformation;
  }

  /**
   * registerReceiver with a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
   * without registering anything. The raw EXTRA_LEVEL is returned, defaulting to 0, and is not
   * divided by EXTRA_SCALE.
   */
  private int getBatteryLevel(Context context){
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = context.registerReceiver(null, ifilter);
    return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
  }

  public ObtainedInformation getAntennasEnable( )
  {
    // The antenna state itself is delivered through onCheckAntennasEnable
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" getAntennasEnable ");

    // The returned object stays at its defaults on the R10/PDA path. Other models and the
    // not-connected case only fill in the returned object and send no callback.
    if (isNull())
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getAntennasEnable isNull");
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    if (isConnectSuccess)
    {
      if (model.equals("R10") || model.equals("PDA"))
      {
        moduleController.moduleCheckAntennasEnable();
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getAntennasEnable");
      } else {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getAntennasEnable err_status:-5");
        gettingBean.setErr_status(-5);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
      }
    }
    else
      {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getAntennasEnable not connect");
        gettingBean.setErr_status(-4);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
      }
    return gettingBean;
  }

  public InformationSet setAntennasEnable(int[] ants)
  {
    // ants: one enable flag per antenna

    byte [] ants_byte = new byte[ants.length];
    // The byte copy is used only for the log line; the module receives the original int array.
    for (int i = 0;i < ants.length;i++ ) {
      ants_byte[i] = (byte)ants[i];
    }
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setAntennasEnable ants_byte:"+printDataLog(ants_byte));
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setAntennasEnable isNull");
      return null;
    }
    InformationSet settingBean = new InformationSet();
    if (isConnectSuccess)
    {
      // Success is returned straight away; the module's own result arrives later through
      // onSetAntennasEnable.
      if (model.equals("R10") || model.equals("PDA"))
      {
        moduleController.moduleSetAntennasEnable(ants);
        settingBean.setErr_status(0);
        settingBean.setSuccess(true);
        settingBean.setValue(0);
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setAntennasEnable");
      }
      else
      {
        settingBean.setErr_status(-5);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setAntennasEnable -5");
      }
    }
    else
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setAntennasEnable not connect");
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      settingBean.setValue(0);
    }
    return settingBean;
  }

  public InformationSet setRssiRange(float rssiMin, float rssiMax)
  {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setRssiRange rssiMin:"+ rssiMin+" rssiMax:"+rssiMax);
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange isNull");
      return null;
    }
    InformationSet settingBean = new InformationSet();
    if (isConnectSuccess)
    {
      // On R10/PDA onSetRssiRange is sent here right after the request, and the module's
      // onSetRssiRange callback forwards it again when it arrives.
      if (model.equals("R10") || model.equals("PDA"))
      {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange errstatus:0");
        moduleController.moduleSetRssiRange(rssiMin,rssiMax);
        mDataListener.onSetRssiRange();
      }
      else if (model.equals("R15"))
      {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange errstatus:-5");
        settingBean.setErr_status(-5);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
      }
      else if (model.equals("R20"))
      {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange errstatus:-5");
        settingBean.setErr_status(-5);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
      }
      else
      {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange errstatus:-5");
        settingBean.setErr_status(-5);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
      }
    }
    else
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setRssiRange not connect");
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      settingBean.setValue(0);
      mDataListener.onSetParameters(settingBean);
    }
    return settingBean;
  }

  public ObtainedInformation getRssiRange() {
    // The rssi min / max are delivered through onGetRssiRange
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" getRssiRange");
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRssiRange isNull");
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    if (isConnectSuccess)
    {
      // Waits the full 500 ms, because onGetRssiRange does not interrupt mainThread, and then
      // sends the cached rssiMIN and rssiMAX. The module callback also sends onGetRssiRange on its
      // own, so the listener can receive the range twice.
      if (model.equals("R10") || model.equals("PDA"))
      {
        mainThread = Thread.currentThread();
        moduleController.moduleGetRssiRange();
        sleep(500);
        RssiRange rssiRange = new RssiRange();
        rssiRange.setRssiMin(rssiMIN);
        rssiRange.setRssiMax(rssiMAX);
        mDataListener.onGetRssiRange(rssiRange);
        gettingBean.setSuccess(true);
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRssiRange");
      }
      else
      {
        // Models other than R10/PDA get back a default ObtainedInformation and no callback.
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRssiRange -5");
      }

    }
    else
    {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" getRssiRange not connect");
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
    }
    return gettingBean;
  }

    public boolean setSingleSelectors(String data, int bank, int address, boolean isFil, int invert) {
        /*************************************************
         * data    hex string
         * isFil    true:Enable filtering      false:Close filtering
         * return: setSingleSelectors status
         */
        DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setSingleSelectors ");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors isNull");
            return false;
        }
        if (isConnectSuccess) {
            if (model.equals("R20")) {
                // R20 filter accepts only banks 1 to 3. The parameter bytes are laid out as bank,
                // address, data length in bytes, invert, then the data. For example, data "3000"
                // on bank 1 gives {1, address, 2, invert, 0x30, 0x00}. They are sent as parameter
                // 31, and passing null for that parameter turns filtering off.
                if (isFil) {
                    if (bank < 1 || bank > 3) {
                        return false;
                    }
                    byte[] val = new byte[255];
                    val[0] = (byte) bank;
                    val[1] = (byte) address;
                    val[2] = (byte) (data.length() / 2);
                    val[3] = (byte) invert;
                    byte[] data1 = getHexByteArray(data);
                    // getHexByteArray also rounds down, so this check passes for odd-length hex
                    // and the last digit is dropped.
                    if (val[2] != data1.length) {
                        return false;
                    }
                    System.arraycopy(data1, 0, val, 4, val[2]);
                    boolean a = mDevice.setParamBytes(31, val);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors "+a);
                    return a;
                } else {
                    boolean a = mDevice.setParamBytes(31, null);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors "+a);
                    return a;
                }
            } else if (model.equals("R15")) {
                int a;
                // Banks 1, 2 and 3 are passed to the SDK as 0, 1 and 2; any other bank is
                // rejected. setFil returning 1 counts as success.
                if (bank == 1) {
                    bank = 0;
                } else if (bank == 2) {
                    bank = 1;
                } else if (bank == 3) {
                    bank = 2;
                } else {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors false");
                    return false;
                }
                a = iuhfService.setFil(bank, data, String.valueOf(address), isFil, invert);
                DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors "+(a == 1));
                return a == 1;

            } else {
                DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors false");
                return false;
            }
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setSingleSelectors not connect");
        }
        return false;
    }

  /**
   * Joins pairs of hex digits into bytes, high nibble first; for example "a1" becomes 0xA1. It
   * returns null for null or empty input, and an odd final digit is ignored.
   */
  private static byte[] getHexByteArray(String hexString) {
    if (hexString == null || hexString.equals(""))
      return null;
    byte[] buffer = new byte[hexString.length() / 2];
    hexString = hexString.toUpperCase();
    int length = hexString.length() / 2;
    char[] hexChars = hexString.toCharArray();
    for (int i = 0; i < length; i++) {
      int pos = i * 2;
      buffer[i] = (byte) (HexUtils.charToByte(hexChars[pos]) << 4 |
          HexUtils.charToByte(hexChars[pos + 1]));
    }
    return buffer;
  }

  /**
   * Only R15 supports multi-EPC selection; the EPC array goes to the SDK with a second argument of
   * 0, and a result of 0 counts as success.
   */
  public boolean setMultiSelectors(String[] mepc){
    /*************************************************
     * return: setMultiSelectors status
     */
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setMultiSelectors false");
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setMultiSelectors isNull");
      return false;
    }
    if (isConnectSuccess) {
      if (model.equals("R15")) {
        int a = iuhfService.setMultiSelectors(mepc,0);
        if (a == 0) {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setMultiSelectors true");
          return true;
        }else {
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setMultiSelectors false");
          return false;
        }
      } else {  DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setMultiSelectors false");
        return false;
      }
    } else { DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setMultiSelectors false");
      return false;
    }
  }
  public int switchInvMode(int mode) {
    /*************************************************
     * mode 3 also sets the target, the maximum power and the session before switching
     * return: switchInvMode status
     */
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" switchInvMode mode:"+mode);
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" switchInvMode isNull");
      return -1;
    }
    if (isConnectSuccess) {
      if (model.equals("R15")) {
        // Before switching, mode 3 sets the Gen2 target to 2, sets the antenna to the SDK's
        // maximum power, and calls setQueryTagGroup(0, 1, 0), the same call setSession uses, which
        // makes the session 1. A 100 ms pause follows before the switch.
        if (mode == 3) {
          iuhfService.setGen2Target(2);
          int maxp = iuhfService.getMaxAntennaPower();
          iuhfService.setAntennaPower(maxp);
          iuhfService.setQueryTagGroup(0,1,0);
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          int i = iuhfService.switchInvMode(3);
          System.out.println("设置" + mode);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" switchInvMode "+i);
          return i;
        } else {
          int i = iuhfService.switchInvMode(mode);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" switchInvMode "+i);
          return i;
        }
      }else  {
        // Return codes are the SDK result on R15, -1 for other models or no backend, and -4 when
        // not connected.
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" switchInvMode err_status:-1");
        return -1;
      }
    }else {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" switchInvMode not connect");
      return -4;
    }
  }

  /**
   * Sets which tag memory inventory reads along with each EPC when isAdd is true, and clears it
   * when isAdd is false. When isAdd is true on R20, password must be non-null, because every one
   * of its bytes is copied into the parameter.
   */
  public boolean setParamBytes(int bank, int startAddress, int length, byte[] password, boolean isAdd) {
    /*************************************************
     * return: setParamBytes status
     */
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" setParamBytes bank:"+ bank+" startAddress:"+startAddress+" length:"+
            length+" password:"+printDataLog(password)+" isAdd:"+isAdd);
    if (isNull()) {
      DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes isNull");
      return false;
    }
    if (isConnectSuccess) {
      if (model.equals("R20")) {
        if (isAdd) {
          // R20 bank 1 becomes 0 and bank 4 becomes 1, and the start address is doubled to bytes.
          // For example, bank 2, start 0 and length 6 give {2, 0, 6, password...}, which is sent
          // as parameter 30.
          if (bank == 1) {
            bank = 0;
          }
          if (bank == 4) {
            bank = 1;
          }
          byte[] embd = new byte[255];
          embd[0] = (byte) bank;
          embd[1] = (byte) (startAddress * 2);
          embd[2] = (byte) length;
          for (int i = 0; i < password.length; i++) {
            embd[i + 3] = password[i];
          }
          boolean a = mDevice.setParamBytes(30, embd);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes "+ a);
          return a;
        } else {
          boolean a = mDevice.setParamBytes(30, null);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes "+ a);
          return a;
        }
      } else if (model.equals("R15")) {
        int a;
        if (isAdd) {
          // R15 rejects bank 4 and maps bank 1 to -1, 2 to 1 and 3 to 2 before calling setInvMode;
          // a result of 0 counts as success.
          if (bank == 4) {
            return false;
          }
          if (bank == 1) {
            bank = -1;
          } else if (bank == 2) {
            bank = 1;
          } else if (bank == 3) {
            bank = 2;
          }
          a = iuhfService.setInvMode(bank, startAddress, length);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes "+(a == 0));
          return a == 0;
        } else {
          a = iuhfService.setInvMode(0, 0, 0);
          DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes "+(a == 0));
          return a == 0;
        }
      } else {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes false");
        return false;
      }
    } else {
        DsLog.SetDsDataLog(mContext.getString(R.string.out)+" setParamBytes not connect");
    }
    return false;
  }

  /**
   * Set by create(); many paths call it with no null check, so connect() needs a non-null
   * listener.
   */
  private DataListener mDataListener;
  /**
   * Opens the backend for model and wires its callbacks. R15 and R20 are marked connected right
   * away, while R10/PDA waits for onConnect. verifyLicense() runs last on each supported model and
   * sends the connect status. An R20 open failure that throws NullPointerException reports -8, and
   * an unknown model reports -9.
   */
  private void create(Context context, DataListener listener) {
    DsLog.SetDsDataLog(mContext.getString(R.string.enter)+" create");
      this.context = context;
    mDataListener = listener;
    if ((model.equals("R10")) || (model.equals("PDA"))) {
      moduleController = ModuleController.getInstance(context, new ModuleController.DataListener() {

        @Override
        public void onServiceStarted() {

          super.onServiceStarted();
            DsLog.SetDsDataLog("onServiceStarted");
          mDataListener.onServiceStarted();
        }

        @Override
        public void onError() {

          Error rfidError = new Error();
          rfidError.setErr_status(-6);
            DsLog.SetDsDataLog("onError -6");
          mDataListener.onError(rfidError);
        }

        @Override
        public void onConnect(boolean isSuccess) {

          // This is the only place where R10/PDA become connected; until it fires, operations
          // report -4 even though verifyLicense() has already run.
          isConnectSuccess = isSuccess;
            DsLog.SetDsDataLog("onConnect "+isSuccess);
        }

        @Override
        public void onDisConnect(boolean isSuccess) {

          if (mDataListener != null) {
            mDataListener.onDisConnect();
          }
            DsLog.SetDsDataLog("onDisConnect "+isSuccess);
        }

        @Override
        @Deprecated
        public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count,
                                      float rssi, float freq) {

          super.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
          TagScanData data = new TagScanData(epc, tid, pc, (int) count, (int) rssi, null);
            DsLog.SetDsDataLog("onInventoryNewTag epcTid:"+printDataLog(epcTid)+" epc:"+printDataLog(epc)+" tid:"+printDataLog(tid)+
                    " pc:"+printDataLog(pc)+" count:"+count+" rssi:"+rssi+" freq:"+freq);
          mDataListener.onScanTag(data);
        }

        @Override
        public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi,
                                   float freq) {
          super.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
          DsLog.SetDsDataLog("onInventoryTag epcTid:"+printDataLog(epcTid)+" epc:"+printDataLog(epc)+" tid:"+printDataLog(tid)+
                  " pc:"+printDataLog(pc)+" count:"+count+" rssi:"+rssi+" freq:"+freq);
          // During a search, tags go only to searchInventoryEpc, and no onScanTag is sent for
          // them.
          if (isSearch) {
            searchInventoryEpc(epc, rssi);
          } else {
            TagScanData data = new TagScanData(epc, tid, pc, (int) count, (int) rssi, null);
            mDataListener.onScanTag(data);
          }
        }

        @Override
        public void onReadTag(byte[] tagData) {

          super.onReadTag(tagData);
            DsLog.SetDsDataLog("onInventoryTag tagData:"+printDataLog(tagData));
          // A null read result is passed on as a null ReadData.
          if (tagData == null) {
            if (mDataListener != null) {
              mDataListener.onReadTag(null);
            }
            return;
          }

          ReadData tagScanData = new ReadData();
          tagScanData.setData(tagData);
          if (mDataListener != null) {
            mDataListener.onReadTag(tagScanData);

          }
        }

        @Override
        public void onSetBeep() {

          super.onSetBeep();
            DsLog.SetDsDataLog("onSetBeep");
        }

        @Override
        public void onGetParameters(int paraKey, int paraValue) {

          super.onGetParameters(paraKey, paraValue);
            DsLog.SetDsDataLog("onGetParameters: key=" + paraKey + ", value=" + paraValue);
          // Each key's value is stored in the static field its getter reads after sleeping.
          switch (paraKey) {
            case 0:
              power = paraValue;
              break;
            case 1:
              region = paraValue;
              // Module region codes 0, 1 and 4 are reported as 0, 1 and 2, the reverse of
              // setRegion; for example, a module value of 4 reaches the listener as 2. Other codes
              // pass through unchanged, while the region field keeps the raw code.
              if (paraValue == 0) {
                paraValue = 0;
              } else if (region == 1) {
                paraValue = 1;
              } else if (region == 4) {
                paraValue = 2;
              }
              break;
            case 2:
              session = paraValue;
              break;
            case 3:
              qValue = paraValue;
              break;
            case 4:
              enableTid = paraValue;
              break;
            case 5:
              temperature = paraValue;
              break;
            case 6:
              HandlerBettery = paraValue;
              break;
            default:
              break;
          }

          // wakes the caller that is sleeping while it waits for this value
          mainThread.interrupt();
          ObtainedInformation gettingBean = new ObtainedInformation();
          gettingBean.setKey(paraKey);
          gettingBean.setErr_status(0);
          gettingBean.setSuccess(true);
          gettingBean.setValue(paraValue);
          mDataListener.onGetParameters(gettingBean);
        }

        @Override
        public void onGetPowerRange(int powerMin, int powerMax) {
            DsLog.SetDsDataLog("onGetPowerRange: powerMin=" + powerMin + ", powerMax=" + powerMax);
        }

        @Override
        public void onSetParameters(int paraKey, boolean isSuccess) {

          super.onSetParameters(paraKey, isSuccess);
            DsLog.SetDsDataLog("onSetParameters: paraKey=" + paraKey + ", isSuccess=" + isSuccess);

          InformationSet settingBean = new InformationSet();
          settingBean.setKey(paraKey);
          if (isSuccess) {
            settingBean.setErr_status(0);
          } else {
            // -7 is the status this class uses whenever a setting is rejected.
            settingBean.setErr_status(-7);
          }
          settingBean.setSuccess(isSuccess);
          mDataListener.onSetParameters(settingBean);
        }

        @Override
        public void onWriteTag(boolean isSuccess) {

          super.onWriteTag(isSuccess);
            DsLog.SetDsDataLog("onWriteTag: isSuccess=" + isSuccess);
          mDataListener.onWriteTag(isSuccess);
        }

        @Override
        public void onLockTag(int lockType) {

          super.onLockTag(lockType);
          // Module lock results 0 and 1 both count as success (0), and any other value counts as
          // failure (1), which matches the LockTag codes of the R15 and R20 paths.
          if (lockType == 1 || lockType == 0) {
            lockType = 0;
          } else {
            lockType = 1;
          }

            DsLog.SetDsDataLog("onWriteTag: lockType=" + lockType);
          LockTag lockTag = new LockTag();
          lockTag.setLockType(lockType);
          mDataListener.onLockTag(lockTag);
        }

        @Override
        public void onCheckAntennasEnable(int[] paraValue) {

          super.onCheckAntennasEnable(paraValue);
          AntennasEnable antennasEnable = new AntennasEnable();
          antennasEnable.setAnts(paraValue);
            DsLog.SetDsDataLog("onCheckAntennasEnable");
          mDataListener.onCheckAntennasEnable(antennasEnable);
        }

        @Override
        public void onSetAntennasEnable(boolean isSuccess) {

          super.onSetAntennasEnable(isSuccess);
            DsLog.SetDsDataLog("onSetAntennasEnable is:"+isSuccess);
          mDataListener.onSetAntennasEnable(isSuccess);
        }

        @Override
        public void onGetRssiRange(float rssiMin, float rssiMax) {
            DsLog.SetDsDataLog("onGetRssiRange rssiMin:"+ rssiMin+" rssiMax:"+rssiMax);
          super.onGetRssiRange(rssiMin, rssiMax);
          RssiRange rssiRange = new RssiRange();
          rssiRange.setRssiMax(rssiMax);
          rssiRange.setRssiMin(rssiMin);
          // The cached range lets getRssiRange() read it after its wait.
          rssiMAX = rssiMax;
          rssiMIN = rssiMin;
          mDataListener.onGetRssiRange(rssiRange);
        }

        @Override
        public void onSetRssiRange() {
            DsLog.SetDsDataLog("onSetRssiRange");
          super.onSetRssiRange();
          mDataListener.onSetRssiRange();
        }
      });
      // The license check runs right after the controller is created, whether or not onConnect has
      // arrived.
      verifyLicense();
    } else if (model.equals("R15")) {
      iuhfService = UHFManager.getUHFService(context);
      // The openDev result is only printed, and the model is marked connected whatever it returns.
      int a = iuhfService.openDev();
      System.out.println(a);
      iuhfService.setOnInventoryListener(new OnSpdInventoryListener() {
        @Override
        public void getInventoryData(SpdInventoryData spdInventoryData) {
          if (isSearch) {
            // The R15 SDK gives EPC and rssi as strings; search mode parses the rssi as a float.
            searchInventoryEpc(hexStrToByte(spdInventoryData.getEpc()), Float.parseFloat(spdInventoryData.getRssi()));
          } else {
            // The TID hex becomes the extra data of the scan result, and the rssi string is parsed
            // as an int.
            byte[] epc = hexStrToByte(spdInventoryData.getEpc());
            byte[] addData = hexStrToByte(spdInventoryData.getTid());
            if (isBeep) {
              playSoundPool = PlaySoundPool.getPlaySoundPool(context);
              playSoundPool.playLaser();
            }
            TagScanData data = new TagScanData(epc, null, spdInventoryData.getPc(), spdInventoryData.getReadCnt(), Integer.parseInt(spdInventoryData.getRssi()), addData);
            mDataListener.onScanTag(data);
          }

        }
        @Override
        public void onInventoryStatus(int i) {
        }
      });
      // This listener does nothing; R15 write results come from writeArea's return value in
      // writeTag instead.
      iuhfService.setOnWriteListener(new OnSpdWriteListener() {
        @Override
        public void getWriteData(SpdWriteData spdWriteData) {
        }
      });
      isConnectSuccess = true;
      verifyLicense();
    } else if (model.equals("R20")) {
      // getInstance returns the seuic SDK's shared device; it is opened only if not already open,
      // so reconnecting does not open it twice.
      mDevice = UHFService.getInstance();
      try {
        if (!mDevice.isOpen()) {
          mDevice.open();
        }
        mInventoryRunable = new InventoryRunable();
        // session is static and starts at 1, so the first create() programs session 1. Later
        // creates do so only while no other session has been set through setSession.
        if (session == 1) {
          mDevice.setParameters(1, 1);
          session = 1;
        }
        isConnectSuccess = true;
        verifyLicense();
      } catch (NullPointerException e) {
        Connect connect = new Connect();
        connect.setErr_status(-8);
        mDataListener.onConnect(connect);
      }
    } else {
      Connect connect = new Connect();
      connect.setErr_status(-9);
      mDataListener.onConnect(connect);
    }

  }

  /**
   * Returns a fresh no-op listener that is not the registered one; this compiles only because
   * DataListener has no abstract methods.
   */
  public DataListener getDataListener() {
    return new DataListener() {};
  }

  /**
   * Uppercase form of DataUtils.byteToHexStr, used for comparing EPCs.
   */
  public static String byteToHexStr(byte[] epc) {

    return DataUtils.byteToHexStr(epc).toUpperCase();
  }

  public static byte[] hexStrToByte(String str) {

    return DataUtils.hexStrToByte(str);
  }

  PlaySoundPool playSoundPool;
  /**
   * Plays the same laser sound that the inventory paths play when isBeep is set.
   */
  public void playSoundPool(){
      playSoundPool = PlaySoundPool.getPlaySoundPool(mContext);
      playSoundPool.playLaser();
  }

  /**
   * Any string that is not hex becomes 0 instead of throwing.
   */
  private static int hexToInt(String str16) {
    try {
      return Integer.parseInt(str16, 16);
    } catch (Exception e) {
      return 0;
    }
  }
  /**
   * Splits a string into two-character chunks, and an odd length leaves a one-character last
   * chunk; for example, "abc" becomes ["ab", "c"] and "" becomes an empty array.
   */
  private static String[] StringToArr(String str) {
    if (str == null) {
      return null;
    }
    int m = str.length() / 2;

    if (m * 2 < str.length()) {
      m++;
    }
    String[] strs = new String[m];
    int j = 0;
    for (int i = 0; i < str.length(); i++) {
      if (i % 2 == 0) {
        strs[j] = "" + str.charAt(i);
      } else {
        strs[j] = strs[j] + str.charAt(i);
        j++;
      }
    }
    return strs;
  }

  private Thread mInventoryThread;
  private InventoryRunable mInventoryRunable;
  private List<EPC> mEPCList;
  /**
   * Last read count seen for the searched EPC in R20 search mode; stopSearchEpc resets it to 0.
   */
  private int m_count = 0;
  /**
   * Keys are EPC hex plus read count, so an entry repeats only when both are equal.
   */
  private HashSet<String> R20List = new HashSet<>();


  boolean isInitSuccess = false;
  /**
   * Volatile because the polling thread reads it while other threads set it.
   */
  private volatile boolean mInventoryStart = false;
  List<com.seuic.uhf.EPC> mEPCListC = new ArrayList<>();
  private long startTime = 0;
  boolean isSearch = false;
  /**
   * Set by startSearchEpc before isSearch paths run; searchInventoryEpc upper-cases it, so it must
   * be non-null whenever search mode is active.
   */
  private String search_epc = null;

  // Maps the rssi of the searched tag to a signal level from 1 to 10
  private void searchInventoryEpc(byte[] epc, float rssi) {
    // Tags whose EPC differs from search_epc are ignored, with no callback.
    String strEpc = byteToHexStr(epc).toUpperCase();
    int signalLevel = 0;
    if (strEpc.equals(search_epc.toUpperCase())) {
      // R20 uses 4 dB steps from -8, so rssi -14 falls in [-16, -12) and gives level 8. Other
      // models use -30, then -40, then 5 dB steps, so rssi -52 falls in [-55, -50) and gives level
      // 6.
      if (model.equals("R20")) {
        if (rssi >= -8) {
          signalLevel = 10;
        } else if (rssi < -8 && rssi >= -12) {
          signalLevel = 9;
        } else if (rssi < -12 && rssi >= -16) {
          signalLevel = 8;
        } else if (rssi < -16 && rssi >= -20) {
          signalLevel = 7;
        } else if (rssi < -20 && rssi >= -24) {
          signalLevel = 6;
        } else if (rssi < -24 && rssi >= -28) {
          signalLevel = 5;
        } else if (rssi < -28 && rssi >= -32) {
          signalLevel = 4;
        } else if (rssi < -32 && rssi >= -36) {
          signalLevel = 3;
        } else if (rssi < -36 && rssi >= -40) {
          signalLevel = 2;
        } else if (rssi < -40) {
          signalLevel = 1;
        }
      } else {
        if (rssi >= -30) {
          signalLevel = 10;
        } else if (rssi < -30 && rssi >= -40) {
          signalLevel = 9;
        } else if (rssi < -40 && rssi >= -45) {
          signalLevel = 8;
        } else if (rssi < -45 && rssi >= -50) {
          signalLevel = 7;
        } else if (rssi < -50 && rssi >= -55) {
          signalLevel = 6;
        } else if (rssi < -55 && rssi >= -60) {
          signalLevel = 5;
        } else if (rssi < -60 && rssi >= -65) {
          signalLevel = 4;
        } else if (rssi < -65 && rssi >= -70) {
          signalLevel = 3;
        } else if (rssi < -70 && rssi >= -75) {
          signalLevel = 2;
        } else if (rssi < -75) {
          signalLevel = 1;
        }
      }
      // Every matching read sends one SearchData with status 0 and the computed level.
      SearchData searchData = new SearchData();
      searchData.setSignalLevel(signalLevel);
      searchData.setErr_status(0);
      mDataListener.onSearchData(searchData);

    }
  }

  /**
   * Returns a copy of the first len bytes by converting them to hex and back; for example, len 2
   * of {0x0A, 0xFF, 0x01} gives {0x0A, 0xFF}.
   */
  private byte[] getR20Byte(byte[] bytes, int len) {
    StringBuffer stringBuffer = new StringBuffer();
    for (int j = 0; j < len; j++) {
      String hex = Integer.toHexString(bytes[j] & 0xFF);
      if (hex.length() == 1) {
        stringBuffer.append("0" + hex);
      } else {
        stringBuffer.append(hex);
      }
    }
    String[] strings = StringToArr(stringBuffer.toString());
    byte[] res = new byte[strings.length];
    for (int j = 0; j < strings.length; j++) {
      res[j] = (byte) hexToInt(strings[j]);
    }
    return res;
  }

  /**
   * Same conversion as the two-argument form, but copies len bytes starting at index l; the
   * polling loop uses it to take the extra data that follows the length byte.
   */
  private byte[] getR20Byte(byte[] bytes, int len, int l) {
    StringBuffer stringBuffer = new StringBuffer();
    for (int j = l; j < len + l; j++) {
      String hex = Integer.toHexString(bytes[j] & 0xFF);
      if (hex.length() == 1) {
        stringBuffer.append("0" + hex);
      } else {
        stringBuffer.append(hex);
      }
    }
    String[] strings = StringToArr(stringBuffer.toString());
    byte[] res = new byte[strings.length];
    for (int j = 0; j < strings.length; j++) {
      res[j] = (byte) hexToInt(strings[j]);
    }
    return res;
  }

  /**
   * Reports whether the backend for the current model is missing; an unknown model always counts
   * as missing, so public operations stop before any dispatch.
   */
  private boolean isNull() {
    if (model.equals("R15")) {
      return iuhfService == null;
    } else if (model.equals("R10") || model.equals("PDA")) {
      return moduleController == null;
    } else if (model.equals("R20")) {
      return mDevice == null;
    } else {
      return true;
    }
  }

  private InformationSet setPower(int value) {

    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(0);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        // R10/PDA returns an InformationSet that carries only key 0; the module reports the
        // outcome later through onSetParameters.
        moduleController.moduleSetParameters(0, value);
      } else if (model.equals("R15")) {
        int res = iuhfService.setAntennaPower(value);
        if (res == 0) {
          settingBean.setValue(value);
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        } else {
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        }
      } else if (model.equals("R20")) {
        boolean is = mDevice.setPower(value);
        if (is) {
          settingBean.setValue(value);
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        } else {
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        }
      } else {
        settingBean.setErr_status(-10);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
    } else {
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      mDataListener.onSetParameters(settingBean);
      return settingBean;
    }
    return settingBean;
  }

  private ObtainedInformation getPower() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(0);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        // Recording the calling thread lets onGetParameters wake this sleep as soon as the value
        // arrives. If the reply takes longer than 500 ms, the power cached before the request is
        // returned.
        mainThread = Thread.currentThread();
        moduleController.moduleGetParameters(0);
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(power);
      } else if (model.equals("R15")) {
        int res = iuhfService.getAntennaPower();
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(res);
        mDataListener.onGetParameters(gettingBean);
      } else if (model.equals("R20")) {
        int res = mDevice.getPower();
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(res);
        mDataListener.onGetParameters(gettingBean);
      } else {
        gettingBean.setErr_status(-10);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private InformationSet SetQ(int value) {
    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(3);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        moduleController.moduleSetParameters(3, value);
        settingBean.setSuccess(true);
        mDataListener.onSetParameters(settingBean);
      } else if (model.equals("R15")) {
        // R15 stores Q offset by one, and GetQ subtracts it back. For example, setting 4 sends 5,
        // and reading q[0] = 5 reports 4.
        int res = iuhfService.setGen2QValue(value + 1);
        if (res == 0) {
          settingBean.setSuccess(true);
          settingBean.setErr_status(0);
        } else {
          settingBean.setSuccess(false);
          settingBean.setErr_status(-7);
        }
        mDataListener.onSetParameters(settingBean);
      } else if (model.equals("R20")) {
        // Q cannot be set on R20, which gets status -11.
        settingBean.setSuccess(false);
        settingBean.setErr_status(-11);
        mDataListener.onSetParameters(settingBean);
      } else {
        settingBean.setErr_status(-10);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
    } else {
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      mDataListener.onSetParameters(settingBean);
    }
    return settingBean;
  }

  private ObtainedInformation GetQ() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(3);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        mainThread = Thread.currentThread();
        moduleController.moduleGetParameters(3);
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(qValue);
      } else if (model.equals("R15")) {
        // A null SDK result sets qValue to -1, so the reported value is -2 with status -12.
        int[] q = iuhfService.getGen2AllValue();
        sleep(500);
        if (q != null) {
          qValue = q[0];
          gettingBean.setErr_status(0);
        } else {
          qValue = -1;
          gettingBean.setErr_status(-12);
        }
        gettingBean.setSuccess(true);
        gettingBean.setValue(qValue - 1);
        mDataListener.onGetParameters(gettingBean);
      } else if (model.equals("R20")) {
        // R20 does not query the device; after the sleep it returns whatever qValue is cached.
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(qValue);
      } else {
        gettingBean.setErr_status(-10);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private ObtainedInformation getSession() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(2);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        mainThread = Thread.currentThread();
        moduleController.moduleGetParameters(2);
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(session);
      } else if (model.equals("R15")) {
        // R15 reads the session from the SDK's query tag group, and R20 reports the value cached
        // in session.
        int s2Region = iuhfService.getQueryTagGroup();
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(s2Region);
        mDataListener.onGetParameters(gettingBean);
      } else if (model.equals("R20")) {
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(session);
        mDataListener.onGetParameters(gettingBean);
      } else {
        gettingBean.setErr_status(-10);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private InformationSet setRegion(int value) {

    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(1);
    if (isConnectSuccess) {
      int res_value = 0;
      if (model.equals("R10") || model.equals("PDA")) {
        // R10/PDA accept 0 to 2 and send 0, 1 and 4 to the module, while the caller's value comes
        // back in the InformationSet; onGetParameters and getRegion reverse this mapping.
        if (value >= 0 && value <= 2) {
          if (value == 0) {
            res_value = 0;
            value = 0;
          } else if (value == 1) {
            res_value = 1;
            value = 1;
          } else if (value == 2) {
            res_value = 2;
            value = 4;
          }
        } else {
          settingBean.setValue(value);
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        }
        moduleController.moduleSetParameters(1, value);
        settingBean.setValue(res_value);
        settingBean.setErr_status(0);
        settingBean.setSuccess(true);
        mDataListener.onSetParameters(settingBean);
      } else if (model.equals("R15")) {
        // R15 accepts 0 to 3 and sends SDK region codes 1, 3, 2 and 0; getRegion applies the
        // reverse switch.
        if (value >= 0 && value <= 3) {
          if (value == 0) {
            res_value = 0;
            value = 1;
          } else if (value == 1) {
            res_value = 1;
            value = 3;
          } else if (value == 2) {
            res_value = 2;
            value = 2;
          } else if (value == 3) {
            res_value = 3;
            value = 0;
          }
          iuhfService.setFreqRegion(value);
          settingBean.setValue(res_value);
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
        } else {
          settingBean.setValue(value);
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
        }

      } else if (model.equals("R20")) {
        // R20 accepts only 0 ("China1") and 1 ("FCC"), the region names passed to the SDK.
        if (value >= 0 && value <= 1) {
          String s = "China1";
          if (value == 0) {
            res_value = 0;
            s = "China1";
          } else if (value == 1) {
            res_value = 1;
            s = "FCC";
          }
          boolean a = mDevice.setRegion(s);
          if (a) {
            settingBean.setValue(res_value);
            settingBean.setErr_status(0);
            settingBean.setSuccess(true);
            mDataListener.onSetParameters(settingBean);
          } else {
            settingBean.setValue(res_value);
            settingBean.setErr_status(-7);
            settingBean.setSuccess(false);
            mDataListener.onSetParameters(settingBean);
          }
        } else {
          settingBean.setValue(value);
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
        }

      } else {
        settingBean.setErr_status(-10);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
    } else {
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      mDataListener.onSetParameters(settingBean);
      return settingBean;
    }
    return settingBean;
  }

  private ObtainedInformation getRegion() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(1);
    if (isConnectSuccess) {
      int res_value = 0;
      if (model.equals("R10") || model.equals("PDA")) {
            mainThread = Thread.currentThread();
            moduleController.moduleGetParameters(1);
            sleep(500);
            // A cached module region outside 0, 1 and 4 is reported as 0.
            if (region == 0) {
              res_value = 0;
            } else if (region == 1) {
              res_value = 1;
            } else if (region == 4) {
              res_value = 2;
            }
            gettingBean.setErr_status(0);
            gettingBean.setSuccess(true);
            gettingBean.setValue(res_value);

      } else if (model.equals("R15")) {
        int a = iuhfService.getFreqRegion();
        sleep(500);
        region = a;
        // R15 SDK codes 1, 3, 2 and 0 map back to 0, 1, 2 and 3; any other code is reported as 0.
        switch (region) {
          case 1:
            res_value = 0;
            break;
          case 3:
            res_value = 1;
            break;
          case 2:
            res_value = 2;
            break;
          case 0:
            res_value = 3;
            break;
        }
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(res_value);
        mDataListener.onGetParameters(gettingBean);

      } else if (model.equals("R20")) {
        String a = mDevice.getRegion();
        if (a != null) {
          // Any R20 region string other than "China1" is reported as 1; a null string reports
          // status -12.
          if (a.equals("China1")) {
            res_value = 0;
            region = 1;
          } else {
            res_value = 1;
            region = 2;
          }
          gettingBean.setErr_status(0);
          gettingBean.setSuccess(true);
          gettingBean.setValue(res_value);
          mDataListener.onGetParameters(gettingBean);
        } else {
          gettingBean.setErr_status(-12);
          gettingBean.setSuccess(false);
          gettingBean.setValue(0);
          mDataListener.onGetParameters(gettingBean);
        }
      } else {
        gettingBean.setErr_status(-10);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private InformationSet setEnableTID(int value) {

    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(4);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        // R10/PDA enable TID for value 1 and disable it for any other value; success is returned
        // without a callback, since the module's onSetParameters reports later.
        if (value == 1) {
          moduleController.moduleSetParameters(4, 1);
        } else
          moduleController.moduleSetParameters(4, 0);
        settingBean.setValue(0);
        settingBean.setErr_status(0);
        settingBean.setSuccess(true);

      } else if (model.equals("R15")) {
        settingBean.setErr_status(-11);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);
      } else if (model.equals("R20")) {
        settingBean.setErr_status(-11);
        settingBean.setSuccess(false);
        settingBean.setValue(0);
        mDataListener.onSetParameters(settingBean);

      } else {
        settingBean.setErr_status(-10);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
    } else {
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      mDataListener.onSetParameters(settingBean);
    }
    return settingBean;
  }

  private ObtainedInformation getEnableTID() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(4);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
            mainThread = Thread.currentThread();
            moduleController.moduleGetParameters(4);
            sleep(500);
            // Any positive cached value is reported as 1, otherwise 0.
            if (enableTid > 0) {
              gettingBean.setErr_status(0);
              gettingBean.setSuccess(true);
              gettingBean.setValue(1);
              mDataListener.onGetParameters(gettingBean);
            }else {
              gettingBean.setErr_status(0);
              gettingBean.setSuccess(true);
              gettingBean.setValue(0);
              mDataListener.onGetParameters(gettingBean);
            }

      } else if (model.equals("R15")) {
        gettingBean.setErr_status(-11);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      } else if (model.equals("R20")) {
        gettingBean.setErr_status(-11);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      } else {
        gettingBean.setErr_status(-10);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setKey(4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private InformationSet setSession(int session0) {

    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(2);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        moduleController.moduleSetParameters(2, session0);
        settingBean.setErr_status(0);
        settingBean.setSuccess(true);
        mDataListener.onSetParameters(settingBean);

      } else if (model.equals("R15")) {
        // R15 sets the session as the second setQueryTagGroup argument and, on success, also saves
        // it under "uhf_session" in the SDK's shared preferences.
        int setQueryTagGroup = iuhfService.setQueryTagGroup(0, session0, 0);
        if (setQueryTagGroup == 0) {
          SharedXmlUtil.getInstance(context).write("uhf_session", session0);
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
        } else {
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
        }
      } else if (model.equals("R20")) {
        // R20 accepts sessions 0 to 3, sets them as device parameter 1 (the same call create()
        // uses), and caches the value for getSession.
        if (session0 > 3 || session0 < 0) {
          settingBean.setErr_status(-7);
          settingBean.setSuccess(false);
          mDataListener.onSetParameters(settingBean);
          return settingBean;
        } else {
          mDevice.setParameters(1, session0);
          session = session0;
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
        }
      } else {
        settingBean.setErr_status(-10);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
        return settingBean;
      }
    } else {
      settingBean.setErr_status(-4);
      settingBean.setSuccess(false);
      mDataListener.onSetParameters(settingBean);
    }
    return settingBean;
  }

  /**
   * Stored under key 10; every connected model reports success through onSetParameters.
   */
  private InformationSet setBeep(int b) {
    if (isNull()) {
      return null;
    }
    InformationSet settingBean = new InformationSet();
    settingBean.setKey(10);
      if (isConnectSuccess) {
        if (model.equals("R10") || model.equals("PDA")) {
          // 0 turns the beep on and any other value turns it off. On models without a module beep
          // only isBeep changes, and it decides whether a sound plays for each new tag.
          if (b == 0) {
            moduleController.moduleSetBeep(true);
            isBeep = true;
          }else {
            moduleController.moduleSetBeep(false);
            isBeep = false;
          }
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
        }else {
          if (b == 0) {
            isBeep = true;
          }else {
            isBeep = false;
          }
          settingBean.setErr_status(0);
          settingBean.setSuccess(true);
          mDataListener.onSetParameters(settingBean);
        }
      }else {
        settingBean.setErr_status(-4);
        settingBean.setSuccess(false);
        mDataListener.onSetParameters(settingBean);
      }

      return settingBean;
  }

  private ObtainedInformation getTemperature() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(5);
    if (isConnectSuccess) {
      if (model.equals("R10") || model.equals("PDA")) {
        mainThread = Thread.currentThread();
        moduleController.moduleGetParameters(5);
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(temperature);
      } else if (model.equals("R20")) {
        // R20 reports its temperature as a string that is parsed to an int; a null string gives
        // value -273 with status -12. Models other than R10/PDA and R20 get -11.
        String c = mDevice.getTemperature();
        if (c == null) {
          gettingBean.setErr_status(-12);
          gettingBean.setSuccess(false);
          gettingBean.setValue(-273);
          mDataListener.onGetParameters(gettingBean);
          return gettingBean;
        }
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(Integer.parseInt(c));
        mDataListener.onGetParameters(gettingBean);
      } else {
        gettingBean.setErr_status(-11);
        gettingBean.setSuccess(false);
        gettingBean.setValue(0);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }

  private ObtainedInformation getHandlerBettery() {
    if (isNull()) {
      return null;
    }
    ObtainedInformation gettingBean = new ObtainedInformation();
    gettingBean.setKey(6);
    if (isConnectSuccess) {
      // R10/PDA report the handheld battery from the module; every other model reports the phone's
      // own battery level through getBatteryLevel.
      if (model.equals("R10") || model.equals("PDA")) {
        mainThread = Thread.currentThread();
        moduleController.moduleGetParameters(6);
        sleep(500);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(HandlerBettery);
      } else {
        int a = getBatteryLevel(context);
        gettingBean.setErr_status(0);
        gettingBean.setSuccess(true);
        gettingBean.setValue(a);
        mDataListener.onGetParameters(gettingBean);
      }
    } else {
      gettingBean.setErr_status(-4);
      gettingBean.setSuccess(false);
      gettingBean.setValue(0);
      mDataListener.onGetParameters(gettingBean);
    }
    return gettingBean;
  }
  /**
   * Swallowing the interrupt is what lets onGetParameters end a getter's wait early; the caller
   * then reads the cached value.
   */
  private static void sleep(long time) {

    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {

    }
  }

  /**
   * Formats bytes as lowercase two-digit hex, each followed by a space; for example, {0x0A, 0xFF}
   * gives "0a ff ". A null or empty array gives null, which keeps the log lines short.
   */
  public static String printDataLog(byte[] src) {
		if(src != null && src.length>0)
		{
            String[] str = new String[src.length];
			for (int i = 0; i < src.length; i++) {
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
                    str[i] = "0";
				}
                str[i] = hv;
			}
			StringBuffer s = new StringBuffer();
			// Single-digit values from the first loop get their leading zero here.
			for (int i = 0; i < str.length; i++) {
				if (str[i].length() == 1) {
                    s.append("0" + str[i] + " ");
				}else {
                    s.append(str[i] + " ");
				}
			}
			return s.toString();
		}
		return null;
	}
}
