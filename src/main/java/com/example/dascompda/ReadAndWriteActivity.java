/*
 * Reads and writes the memory of one RFID tag, chosen by the EPC shown in the epc view. onStart
 * connects the reader and stores the controller in the static MainActivity.rfidModuleController;
 * its DataListener fills the epc view from a scan, shows read results, and toasts write outcomes.
 * openBank and openType set the bank and type fields. openRead and openWrite gather the start
 * address, block count and password, then call ReadTag, WriteTag or WriteTagEpc, which validate
 * input and talk to the controller on new threads. Results come back asynchronously through the
 * listener rather than as return values.
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.ReadData;
import com.prirotix.rfid.TagScanData;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.util.Locale;

// 这是读写标签页面窗口



public class ReadAndWriteActivity extends AppCompatActivity
{
    /**
     * Target tag's EPC as uppercase hex text, filled by onScanTag. ReadTag, WriteTag and
     * WriteTagEpc convert it to bytes to address the tag, readLight passes it as text, and a long
     * press copies it.
     */
    TextView epc;
    /**
     * Data encoding index shared by the write paths and onReadTag: 0 hex, 1 ASCII, 2 GBK, 3 UTF-8,
     * set in openType. It picks the encoder for writes and the decoder for reads, so changing it
     * between a read and its callback changes how the result is shown.
     */
    private int type = 0;
    /**
     * Memory bank number set in openBank: 0 Reserved, 1 Epc, 2 Tid, 3 User. Starts at 1. ReadTag
     * and WriteTag pass it to the controller.
     */
    private int bank = 1;
    /**
     * Rebuilt each time openBank inflates its dialog; the positive button reads the checked id
     * from whichever group was created last.
     */
    private RadioGroup rgReadOperateBlock;
    private RadioGroup rgReadDataType;
    /**
     * Only assigned in openWrite, from the dialog that is the only shown caller of WriteTag and
     * WriteTagEpc. Those methods read its text later on their worker threads.
     */
    EditText et_writeData;
    /**
     * Assigned by openRead; onReadTag writes decoded tag data into it.
     */
    private EditText read_Data;
    /**
     * Set true in onConnect on success. onStart reads it to skip reconnecting.
     */
    private boolean isConnect=false;
    /**
     * The password checkbox and field belong to the latest write dialog and are read by both write
     * methods.
     */
    private CheckBox mCbPassword;
    private EditText mEtPassword;
    /**
     * Mirrors the password checkbox. In both write methods it chooses between the branch that
     * sends a null password and the branch that sends password bytes. It also turns off the R15
     * length rule in WriteTag.
     */
    private boolean mChecked;
    /**
     * Label text is compared with "Epc" in openWrite to decide whether the quick EPC write is
     * offered. The exact strings set in openBank therefore matter.
     */
    TextView tv_bank;
    TextView tv_type;
    /**
     * Disabled while a scan runs; re-enabled by WR_stopScanTag or by onScanTag when the first tag
     * arrives.
     */
    private Button start_read;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The language is read before setContentView so the inflated layout picks up strings for
        // the chosen locale. A missing value falls back to "zh".
        super.onCreate(savedInstanceState);
        // 从 SharedUtils 中获取存储的语言，默认使用 "zh" (例如：zh 表示中文)
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if (language == null) {
            language = "zh"; // 默认语言为中文
        }
        // 更新设备语言
        updateConfiguration(language);
        // Must come after updateConfiguration; resources loaded before the locale change would
        // keep the old language.
        setContentView(R.layout.activity_readandwrite);

        // Binds the views that the dialogs, the scan buttons and the listener callbacks use later.
        // It must run before any of them.
        initView();
        // 退出Activity
        LinearLayout setting_view_goBack = findViewById(R.id.setting_view_goBack);
        // The back row just closes the screen; the scan is stopped in onDestroy.
        setting_view_goBack.setOnClickListener(new View.OnClickListener() // 设置点击事件
        {
            @Override
            public void onClick(View v)
            {
                // 退出Activity
                finish();
            }
        });

    }
    // 更新设备语言的方法
    public void updateConfiguration(String language) {
        // 创建 Locale 对象
        Locale locale = new Locale(language);
        // 设置默认语言
        Locale.setDefault(locale);
        // 获取 Configuration 并设置语言
        Configuration configuration = new Configuration();
        // Sets both the JVM default Locale and the locale of this activity's resources. Only
        // resources looked up after this call use the new language.
        configuration.locale = locale;
        // 更新配置
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    /**
     * Looks up the scan button and the epc, bank and type labels once, then adds long-press
     * copying to the epc view.
     */
    private void initView()
    {
        // 获取控件
        start_read = findViewById(R.id.start_read);
        epc = findViewById(R.id.epcData);
        tv_bank = findViewById(R.id.tv_bank);
        tv_type = findViewById(R.id.tv_type);
        // 设置长按
        epc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 实现复制文本功能
                ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(CLIPBOARD_SERVICE);
                // Copies the current EPC text under the clip label "name", then confirms with a
                // snackbar that repeats the copied text. Returning true consumes the long press.
                ClipData clipData = ClipData.newPlainText("name",epc.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Snackbar.make(view, getResources().getString(R.string.replicated) + "   " + epc.getText().toString() + "   " + getResources().getString(R.string.to_clipboard), Snackbar.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Shows a dialog for choosing the memory bank. Confirming updates both bank and tv_bank, which
     * later feed ReadTag, WriteTag and the titles of the read and write dialogs.
     */
    public void openBank(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(ReadAndWriteActivity.this);
                final View dialogView = LayoutInflater.from(ReadAndWriteActivity.this).inflate(R.layout.dialog_read_bank, null);
                dialog_edit.setTitle(getResources().getString(R.string.operation_block_area));//弹出框标题
                dialog_edit.setView(dialogView);
                // Stored in a field so the positive-button lambda below can read the selection
                // when the dialog closes.
                rgReadOperateBlock = dialogView.findViewById(R.id.rg_readOperateBlock);
                dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine),
                        (dialog, which) -> {
                            // Maps the checked radio button to a bank number and label, for
                            // example rb_tid gives bank 2 and "Tid". If nothing is checked the id
                            // matches no branch, so bank and its label stay as they were.
                            int checkedRadioButtonId = rgReadOperateBlock.getCheckedRadioButtonId();
                            if (checkedRadioButtonId == R.id.rb_reserve) {
                                bank = 0;
                                tv_bank.setText("Reserved");
                            } else if (checkedRadioButtonId == R.id.rb_epc) {
                                bank = 1;
                                tv_bank.setText("Epc");
                            } else if (checkedRadioButtonId == R.id.rb_tid) {
                                bank = 2;
                                tv_bank.setText("Tid");
                            } else if (checkedRadioButtonId == R.id.rb_user) {
                                bank = 3;
                                tv_bank.setText("User");
                            }
                        });
                dialog_edit.show();
            }
        });

    }
    /**
     * Same pattern as openBank, but it picks the data encoding stored in type and shown in
     * tv_type.
     */
    public void openType(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(ReadAndWriteActivity.this);
                final View dialogView = LayoutInflater.from(ReadAndWriteActivity.this).inflate(R.layout.dialog_read_data_type, null);
                dialog_edit.setTitle(getResources().getString(R.string.tag_data_type));
                dialog_edit.setView(dialogView);
                rgReadDataType = dialogView.findViewById(R.id.rg_readDataType);
                //设置取消和确定按钮
                dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine),
                        (dialog, which) -> {
                                // Maps the checked button to type, for example rb_gbk gives 2.
                                // With no selection, type and its label are left unchanged.
                                int checkedRadioButtonId = rgReadDataType.getCheckedRadioButtonId();
                                if (checkedRadioButtonId == R.id.rb_hex) {
                                    type = 0;
                                    tv_type.setText(getResources().getString(R.string.data_type_sixteen));
                                } else if (checkedRadioButtonId == R.id.rb_ascii) {
                                    type = 1;
                                    tv_type.setText("ASCII");
                                } else if (checkedRadioButtonId == R.id.rb_gbk) {
                                    type = 2;
                                    tv_type.setText("GBK");
                                } else if (checkedRadioButtonId == R.id.rb_utf) {
                                    type = 3;
                                    tv_type.setText("utf-8");
                                }
                        });
                dialog_edit.show();
            }
        });

    }
    /**
     * Builds the write dialog. Its in-layout buttons start a block write through WriteTag or an
     * EPC write through WriteTagEpc, using the current bank and type.
     */
    public void openWrite(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(ReadAndWriteActivity.this);
                final View dialogView = LayoutInflater.from(ReadAndWriteActivity.this).inflate(R.layout.dialog_write_tag, null);
                // The title ends with the current bank label, for example the write label followed
                // by "User".
                dialog_edit.setTitle(getResources().getString(R.string.button_write) + tv_bank.getText().toString());
                dialog_edit.setView(dialogView);
                EditText et_readStartAddress = dialogView.findViewById(R.id.et_readStartAddress);
                EditText et_readBlock = dialogView.findViewById(R.id.et_readBlock);
                // Stored in the shared field because WriteTag and WriteTagEpc read the text on
                // their own threads, after this method has returned.
                et_writeData = dialogView.findViewById(R.id.write_data);

                //密码
                mCbPassword = dialogView.findViewById(R.id.cb_password);
                mEtPassword = dialogView.findViewById(R.id.et_password);
                // Seeded from the checkbox's starting state, because the listener below fires only
                // on later changes.
                mChecked=mCbPassword.isChecked();
                mCbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        mChecked=true;
                    }else {
                        mChecked=false;
                    }
                }
            });
                // Address and block count are read only when the button is pressed, so edits made
                // after the dialog opens are used.
                TextView write = dialogView.findViewById(R.id.writeTag);
                write.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String address = et_readStartAddress.getText().toString();
                        String block = et_readBlock.getText().toString();
                        // Both numeric fields must be non-empty. Otherwise the string17 toast is
                        // shown and nothing is sent.
                        if (!block.equals("") && !address.equals("")) {
                            // Only emptiness is screened here; anything that is not a decimal int
                            // is refused with a toast. The block count comes first and the start
                            // address second, matching WriteTag's parameter order.
                            try {
                                WriteTag(Integer.parseInt(block), Integer.parseInt(address));
                            } catch (NumberFormatException e) {
                                Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.string17), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                // The quick EPC write needs no address or block count and is shown only while the
                // bank label reads "Epc", meaning bank 1 was chosen or kept.
                TextView simpleWrite = dialogView.findViewById(R.id.simpleWrite);
                if (!tv_bank.getText().toString().equals("Epc")) {
                    simpleWrite.setVisibility(View.GONE);
                }
                simpleWrite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WriteTagEpc();
                    }
                });
                // Write actions are views inside the layout rather than dialog buttons, so the
                // dialog stays open after a write attempt. Only this button closes it.
                dialog_edit.setNegativeButton(getResources().getString(R.string.return_str),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        }).show();
            }
        });

    }
    /**
     * Builds the read dialog. Its button validates input and calls ReadTag; the decoded result
     * appears in read_Data when onReadTag fires.
     */
    public void openRead(View view){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(ReadAndWriteActivity.this);
                final View dialogView = LayoutInflater.from(ReadAndWriteActivity.this).inflate(R.layout.dialog_read_tag, null);
                dialog_edit.setTitle(getResources().getString(R.string.tags_read_button) + tv_bank.getText().toString());
                dialog_edit.setView(dialogView);
                Button read = dialogView.findViewById(R.id.readTag);
                // Replaces the shared field, so results always land in the most recently opened
                // read dialog.
                read_Data = dialogView.findViewById(R.id.read_data);
                EditText et_readStartAddress = dialogView.findViewById(R.id.et_readStartAddress);
                EditText et_readBlock = dialogView.findViewById(R.id.et_readBlock);
                EditText read_password = dialogView.findViewById(R.id.read_password);
                read.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String address = et_readStartAddress.getText().toString();
                        String block = et_readBlock.getText().toString();
                        String password = read_password.getText().toString();
                        // Address and block count must both be filled; the password may be left
                        // empty.
                        if (!block.equals("") && !address.equals("")) {
                            // A blank password is replaced with a fixed default string, so a
                            // password argument is still sent to readTag.
                            if (password.equals("")){
                                password = "00000000";
                            }
                            // The password must contain hex digits only, in either case; its
                            // length is not checked here. A failure shows the string18 toast and
                            // cancels the read.
                            boolean hexadecimal = isHexadecimal(password);
                            if (!hexadecimal){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string18), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Clears the previous result first, so a read that brings no data
                            // leaves the field empty rather than showing old data.
                            read_Data.setText("");
                            try {
                                // Block count first, start address second, matching ReadTag's
                                // parameter order. Non-numeric input shows the input_failed toast.
                                ReadTag(Integer.parseInt(block), Integer.parseInt(address),password);
                            } catch (NumberFormatException e) {
                                Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.input_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string17), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                dialog_edit.setNegativeButton(getResources().getString(R.string.return_str),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        }).show();
            }
        });
    }

    /**
     * Asks the reader to flag the tag whose EPC is in the epc view.
     */
    public void readLight(View view){
        String tagEpc = epc.getText().toString();
        try {
            // Passes the EPC as text, unlike the read and write paths, which convert it to bytes
            // first.
            MainActivity.rfidModuleController.readLightTag(tagEpc, null);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Validates the write data and sends a bank write for the tag in the epc view. Everything runs
     * on a new thread; toasts are posted back with runOnUiThread, and each failed check returns
     * before any controller call. The result arrives later through onWriteTag.
     */
    public void WriteTag(int writeBlocks, int writeStartAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String writeData = et_writeData.getText().toString();
                String tagEpc = epc.getText().toString();
                // Empty data is refused before any encoding or length check.
                if (writeData.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.write_null_toast), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Only on the R15 module, and only without a password, a second length rule
                // applies before the per-type checks below. Each block is a 16-bit word, so hex
                // needs 4 digits per block (2 blocks → 8 characters) and the encoded types need 2
                // bytes per block (2 blocks → 4 bytes, since writeBlocks*4 == length*2).
                if (PhoneModuleController.getPDAModule().equals("R15")) {
                    // The checks in this block are stricter than the generic ones below and run
                    // first. Data that fails them never reaches writeTag.
                    if (!mChecked){
                    if (type == 0) {
                        if (writeBlocks * 4 != writeData.length()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.string19),Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }
                    else if (type == 1) {
                        byte[] ascii = DataUtils.asciiStrToByte(writeData);
                        if (writeBlocks * 4 != ascii.length * 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.string19),Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    } else if (type == 2) {
                        byte[] gbk = DataUtils.gbkStrToByte(writeData);
                        if (writeBlocks * 4 != gbk.length * 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.string19),Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    } else if (type == 3) {
                        byte[] utf = DataUtils.utfStrToByte(writeData);
                        if (writeBlocks * 4 != utf.length * 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.string19),Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }
                }
                }

                // Unlocked write. Hex text is checked only for its characters, while ASCII, GBK
                // and UTF-8 text must encode to exactly two bytes per block. For example, 3 blocks
                // need a 6-byte encoding.
                if (!mChecked){
                    if (type == 0) {
                        try {
                            boolean hexadecimal = isHexadecimal(writeData);
                            if (!hexadecimal){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Argument order: bank, start address, block count, data bytes, null
                            // password, then the target EPC as bytes. The outcome is reported
                            // through onWriteTag in the listener set up in onStart.
                            MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, DataUtils.hexStrToByte(writeData), null, DataUtils.hexStrToByte(tagEpc));
                        } catch (Exception ignored) {
                        }

                    } else if (type == 1) {
                        byte[] ascii = DataUtils.asciiStrToByte(writeData);
                        // A length mismatch shows the string20 toast. For example, writeBlocks 4
                        // requires exactly 8 encoded bytes.
                        if (ascii.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, ascii, null, DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 2) {
                        byte[] gbk = DataUtils.gbkStrToByte(writeData);
                        if (gbk.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, gbk, null, DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 3) {
                        byte[] utf = DataUtils.utfStrToByte(writeData);
                        if (utf.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, utf, null, DataUtils.hexStrToByte(tagEpc));

                    }
                }else {
                    // The password is trimmed before the hex check, so surrounding spaces are
                    // allowed. Anything else that is not hex shows the string22 toast and ends the
                    // write.
                    String password = mEtPassword.getText().toString().trim();
                    boolean hexadecimal = isHexadecimal(password);
                    if (!hexadecimal){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string22), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // The same per-type checks as the unlocked branch follow, but the password
                    // bytes replace the null argument in writeTag.
                    if (type == 0) {
                        boolean hexadecimal1 = isHexadecimal(writeData);
                        if (!hexadecimal1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        try {
                            MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, DataUtils.hexStrToByte(writeData), DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                        } catch (Exception ignored) {
                        }
                    } else if (type == 1) {
                        byte[] ascii = DataUtils.asciiStrToByte(writeData);
                        // Same rule as the unlocked path: the encoded byte count must equal
                        // writeBlocks times two.
                        if (ascii.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, ascii, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 2) {
                        byte[]  gbk = DataUtils.gbkStrToByte(writeData);
                        if (gbk.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, gbk, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 3) {
                        byte[] utf = DataUtils.utfStrToByte(writeData);
                        if (utf.length!=writeBlocks*2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string20), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        MainActivity.rfidModuleController.writeTag(bank, writeStartAddress, writeBlocks, utf, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                }
            }
        }).start();
    }

    //判断16进制
    public static boolean isHexadecimal(String input) {
        // 支持小写和大写 hex
        String hex = input.toUpperCase();
        // Upper-cases first, so "1a2B" becomes "1A2B" and passes, while "12G4" fails. An empty
        // string returns false. Length is not checked, so an odd count such as "ABC" passes.
        return !hex.isEmpty() && hex.matches("[0-9A-F]+");
    }

    /**
     * Writes new EPC data to the tag in the epc view. No bank, address or block count is involved,
     * and it uses the same background-thread and toast pattern as WriteTag.
     */
    public void WriteTagEpc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String writeData = et_writeData.getText().toString();
                String tagEpc = epc.getText().toString();

                // Empty data is refused before the password branch is chosen.
                if (writeData.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.write_null_toast), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                if (!mChecked){
                    if (type == 0) {
                        try {
                            boolean hexadecimal = isHexadecimal(writeData);
                            if (!hexadecimal){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Hex EPC data must be whole 16-bit words, four hex digits each. For
                            // example, 12 characters (3 words) pass, while 10 characters show the
                            // string21 toast.
                            if (writeData.length() % 4 != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string21), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            MainActivity.rfidModuleController.writeTagEPC( DataUtils.hexStrToByte(writeData), null, DataUtils.hexStrToByte(tagEpc));
                        } catch (Exception ignored) {
                        }
                    } else if (type == 1) {
                        // For the text encodings, the encoded bytes are sent as they are, with no
                        // length rule.
                        MainActivity.rfidModuleController.writeTagEPC( DataUtils.asciiStrToByte(writeData), null, DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 2) {
                        MainActivity.rfidModuleController.writeTagEPC(DataUtils.gbkStrToByte(writeData), null, DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 3) {
                        MainActivity.rfidModuleController.writeTagEPC(DataUtils.utfStrToByte(writeData), null, DataUtils.hexStrToByte(tagEpc));
                    }
                }else {
                    // Same password rule as WriteTag: trimmed, hex digits only, otherwise the
                    // string22 toast.
                    String password = mEtPassword.getText().toString().trim();
                    boolean hexadecimal = isHexadecimal(password);
                    if (!hexadecimal){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string22), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (type == 0) {
                        try {
                            boolean hexadecimal1 = isHexadecimal(writeData);
                            if (!hexadecimal1){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Same whole-word rule as the unlocked branch, applied after the
                            // password has passed its check.
                            if (writeData.length() % 4 != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReadAndWriteActivity.this,getResources().getString(R.string.string21), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            MainActivity.rfidModuleController.writeTagEPC( DataUtils.hexStrToByte(writeData), DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                        } catch (Exception ignored) {
                        }
                    } else if (type == 1) {
                        MainActivity.rfidModuleController.writeTagEPC(DataUtils.asciiStrToByte(writeData), DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 2) {
                        MainActivity.rfidModuleController.writeTagEPC(DataUtils.gbkStrToByte(writeData), DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (type == 3) {
                        MainActivity.rfidModuleController.writeTagEPC(DataUtils.utfStrToByte(writeData), DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                }
            }
        }).start();
    }

    /**
     * Starts a read of blockCount blocks from startAddress in the current bank on a new thread.
     * The data is delivered later to onReadTag, not returned here.
     */
    public void ReadTag(int blockCount, int startAddress, String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password is converted once and reused by whichever branch matches.
                byte[] passwordBytes = DataUtils.hexStrToByte(password);
                // Each branch passes the same number that bank holds, and the tag is addressed by
                // the EPC currently in the epc view. A bank outside 0–3 would issue no read.
                if (bank == 1) {
                    MainActivity.rfidModuleController.readTag(1, startAddress, blockCount, DataUtils.hexStrToByte(epc.getText().toString()), passwordBytes);
                } else if (bank == 0) {
                    MainActivity.rfidModuleController.readTag(0, startAddress, blockCount, DataUtils.hexStrToByte(epc.getText().toString()), passwordBytes);
                } else if (bank == 2) {
                    MainActivity.rfidModuleController.readTag(2, startAddress, blockCount, DataUtils.hexStrToByte(epc.getText().toString()), passwordBytes);
                } else if (bank == 3) {
                    MainActivity.rfidModuleController.readTag(3, startAddress, blockCount, DataUtils.hexStrToByte(epc.getText().toString()), passwordBytes);
                }
            }
        }).start();
    }

    /**
     * 将字节数组转为以空格分隔的16进制字符串
     */
    public static String printDataLog(byte[] src) {
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        // 16进制去前缀的字符串集合
        String[] strArrNoPre = new String[src.length];
        //遍历，转化暂存
        int v;
        for (int i = 0; i < src.length; i++) {
            // Masking gives the unsigned value 0–255, so byte -1 becomes 255 and then "ff".
            v = src[i] & 0xFF; //转正整形，因为byte没有无符号型
            String hv = Integer.toHexString(v); //转16进制字符串
            if (hv.length() < 2) {
                strArrNoPre[i] = "0";
            }
            //加入记录数组
            strArrNoPre[i] = hv;
        }
        // 字符串拼接，长度为1则前面补0
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strArrNoPre.length; i++) {
            // One-digit values get a leading zero, and every byte, including the last, is followed
            // by a space. For example, {0x0A, -1} gives "0a ff ".
            sb.append(strArrNoPre[i].length() == 1 ? "0" + strArrNoPre[i] + " " : strArrNoPre[i] + " ");
        }
        return sb.toString();
    }


    /**
     * Starts a scan. The button stays disabled until WR_stopScanTag runs or onScanTag receives a
     * tag.
     */
    public void WR_starScanTag(View view) {
        MainActivity.rfidModuleController.startScanTag();
        start_read.setEnabled(false);
    }

    /**
     * Stops the scan by hand and re-enables the start button.
     */
    public void WR_stopScanTag(View view) {
        MainActivity.rfidModuleController.stopScanTag();
        start_read.setEnabled(true);
    }
    @Override
    protected void onStart() {
        // Reconnection runs on each onStart until a connection succeeds. On the R20 module it runs
        // every time, even when already connected. connect stores a new controller in the static
        // MainActivity.rfidModuleController, which every call in this activity uses, and registers
        // this anonymous listener for all callbacks below.
        super.onStart();
        // 判断已经连接无需再连接
        if (isConnect && !PhoneModuleController.getPDAModule().equals("R20")) {
            return;
        }
        // 连接读写器
        MainActivity.rfidModuleController = RFIDModuleController.connect(this, new DataListener() {
            @Override
            public void onConnect(Connect connect) {
                // An error status of 0 counts as success. Only then is isConnect set, which lets
                // later onStart calls skip connect.
                if (connect.getErr_status() == 0) {
                    isConnect = true;
                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.connect_success),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ReadAndWriteActivity.this, getResources().getString(R.string.connect_failed),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onScanTag(TagScanData tagScanData) {
                // The EPC is turned into uppercase hex before display. The scan is stopped at the
                // first reported tag, so the epc view holds a single EPC for the read and write
                // dialogs.
                String epcData = DataUtils.byteToHexStr(tagScanData.getEpc()).toUpperCase();
                MainActivity.rfidModuleController.stopScanTag();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text and button changes are posted with runOnUiThread before being
                        // applied.
                        epc.setText(epcData);
                        start_read.setEnabled(true);
                    }
                });
            }
            @Override
            public void onReadTag(ReadData readData) {
                // Callbacks without data are ignored, leaving read_Data as openRead cleared it.
                if (readData != null && readData.getData() != null) {
                    String typeTagData = null;
                    try {
                        // Decodes with the current type, so reading hex data while type is 1 shows
                        // it as ASCII text. A conversion exception leaves the field unchanged.
                        if (type == 0) {
                            typeTagData = DataUtils.byteToHexStr(readData.getData());
                        } else if (type == 1) {
                            typeTagData = DataUtils.byteToASCIIStr(readData.getData());
                        } else if (type == 2) {
                            typeTagData = DataUtils.byteToGBKStr(readData.getData());
                        } else if (type == 3) {
                            typeTagData = DataUtils.byteToUTFStr(readData.getData());
                        }
                        read_Data.setText(typeTagData);
                    } catch (Exception exception) {
                        System.out.println("123456");
                    }
                }
            }
            @Override
            public void onWriteTag(boolean success) {
                // The controller reports only a success flag. Both outcomes are shown as fixed
                // English toasts posted with runOnUiThread.
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadAndWriteActivity.this, "write succeed!", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // 写失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadAndWriteActivity.this, "write failed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan when the screen is torn down, so the start button state does not
        // carry over.
        MainActivity.rfidModuleController.stopScanTag();
        finish();
    }
    /**
     * Delegates to DataUtils.hexStrToByte.
     */
    public byte[] hexStrToByte(String data) {
        return DataUtils.hexStrToByte(data);
    }
}
