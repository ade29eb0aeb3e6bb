/*
 * Screen for locking, unlocking and changing the access password of one RFID tag through the
 * shared controller held in MainActivity.rfidModuleController. The user first starts a scan. The
 * first tag reported fills readData with its EPC as upper-case hex and stops the scan, and that
 * EPC is then the target of each later lock, unlock or password write. Layout buttons call the
 * public View methods, which pick a memory bank through a dialog, check the hex password and pass
 * byte arrays to the controller; lock and unlock do this on a background thread. onStart connects
 * the controller with a listener that reports connection, scan, lock and write results as toasts.
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.LockTag;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.TagScanData;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.util.Locale;

//LockTag
public class LockActivity extends AppCompatActivity {
    /**
     * Re-bound to the radio group of each bank dialog when it opens; the dialog's confirm button
     * reads the checked id from it.
     */
    private RadioGroup rgReadOperateBlock;
    private Button start_read;
    TextView readData ,tv_bank;
    /**
     * Flag passed as the second argument of the controller's lockTag: lockTag sets it to 0 and
     * unlockTag sets it to 1 before starting their thread. It starts at 1.
     */
    private int lock = 1;
    /**
     * Selected bank code: 0 for Reserved, 1 for Epc (the starting value), 3 for User. Only the
     * openBank dialog changes it, and the lock and unlock threads turn it into the controller's
     * first lockTag argument.
     */
    private int bank = 1;
    EditText et_password,newPassword,oldPassword;
    /**
     * Module name read in onCreate from PhoneModuleController.
     */
    private String mode = "";

    /**
     * Together with the R20 module check, decides whether onStart connects the controller.
     */
    private boolean isConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored language choice; when none is stored, the screen falls back to "zh".
        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        if (language== null)
            language="zh";
        // Applied before setContentView so the layout and its strings inflate with the chosen
        // locale.
        updateConfiguration(language);

        setContentView(R.layout.activity_lock);
        mode = PhoneModuleController.getPDAModule();

        initView();

        LinearLayout setting_view_goBack=findViewById(R.id.setting_view_goBack);
        setting_view_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row only finishes the activity; no scan is stopped and nothing is
                // disconnected here.
                finish();
            }
        });
    }

    /**
     * Changes the process-wide default Locale and this activity's resource configuration, so
     * string lookups after this call use the new language.
     */
    public void updateConfiguration(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Binds only views that exist in activity_lock; views inside the dialogs are bound when those
     * dialogs open.
     */
    private void initView(){
        tv_bank = findViewById(R.id.tv_bank);
        start_read = findViewById(R.id.start_read);
        et_password = findViewById(R.id.Password);
        readData = findViewById(R.id.readData);
    }

    /**
     * Offers three banks. Cancel leaves bank unchanged, and confirm copies the checked choice into
     * bank and its label into tv_bank.
     */
    public void openBank(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(LockActivity.this);
                final View dialogView = LayoutInflater.from(LockActivity.this).inflate(R.layout.dialog_lock_bank, null);
                dialog_edit.setTitle(getResources().getString(R.string.operation_block_area));
                dialog_edit.setView(dialogView);

                rgReadOperateBlock = dialogView.findViewById(R.id.rg_readOperateBlock);

                // 取消按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If no radio button is checked, the id matches none of the branches, so
                        // bank and the label keep their previous values.
                        int id = rgReadOperateBlock.getCheckedRadioButtonId();

                        if (id == R.id.rb_reserve) {    //Reserve区
                            bank = 0;
                            tv_bank.setText("Reserved");
                        } else if (id == R.id.rb_epc) {  // EPC区
                            bank = 1;
                            tv_bank.setText("Epc");
                        } else if (id == R.id.rb_user) {  // USER区
                            // User maps to code 3; code 2 is never chosen by this dialog.
                            bank = 3;
                            tv_bank.setText("User");
                        }
                    }
                });
                dialog_edit.show();
            }
        });

    }
    /**
     * The dialog's own button, not a dialog action button, triggers upPassword. The dialog
     * therefore stays open after a write, and only Return closes it.
     */
    public void updatePassword(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(LockActivity.this);
                final View dialogView = LayoutInflater.from(LockActivity.this).inflate(R.layout.dialog_updata_password, null);
                dialog_edit.setTitle(getResources().getString(R.string.change_password));
                dialog_edit.setView(dialogView);

                // upPassword reads these fields, so they must point at the open dialog's inputs;
                // each opening of the dialog rebinds them.
                newPassword = dialogView.findViewById(R.id.newPassword);
                oldPassword = dialogView.findViewById(R.id.oldPassword);
                Button upPassword = dialogView.findViewById(R.id.upPassword);
                upPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upPassword();
                    }
                });
                // 返回按钮
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.return_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog_edit.show();
            }
        });
    }

    /**
     * Writes the new password to the tag shown in readData, using the old password for access. The
     * new password must be non-empty hex. The old one may be empty, and otherwise must be hex. Any
     * exception ends the call with the write-failed toast.
     */
    public void upPassword(){
        try {
            // The target tag is whatever EPC the last scan left in readData, converted from hex to
            // bytes for the controller.
            String tagEpc = readData.getText().toString();
            String old_Password = oldPassword.getText().toString();
            String new_password = newPassword.getText().toString();
            if (new_password.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LockActivity.this,getResources().getString(R.string.string14), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // isHexadecimal returns false for "", so an empty old password fails this check and
            // passes only through the explicit empty test below.
            boolean isHex = isHexadecimal(old_Password);
            boolean newIsHex = isHexadecimal(new_password);
            if (!newIsHex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LockActivity.this,getResources().getString(R.string.string15), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Example: old "" passes, "00ZZ" is rejected with string16, and "00000000" goes on to
            // the write.
            if (!isHex && !old_Password.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LockActivity.this,getResources().getString(R.string.string16), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // No result comes back from this call; success or failure arrives later through
            // onWriteTag in the listener set up in onStart.
            MainActivity.rfidModuleController.writeTag(0, 2, 2, DataUtils.hexStrToByte(new_password), DataUtils.hexStrToByte(old_Password), DataUtils.hexStrToByte(tagEpc));
        }catch (Exception e){
            Toast.makeText(LockActivity.this, "write failed!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends lock flag 0 for the chosen bank. The controller call runs on a new thread so it does
     * not block the UI, and validation failures post their toast back through runOnUiThread.
     */
    public void lockTag(View view) {
        lock = 0;
        // The thread keeps its own copy, so a later tap cannot change which operation it sends.
        final int lock = this.lock;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password must be non-empty hex; both failures show the same string11 toast.
                String password = et_password.getText().toString();
                if (password.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LockActivity.this, getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                boolean isHex = isHexadecimal(password);
                if (!isHex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LockActivity.this, getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // bank is read when the thread runs, whereas lock was copied before the thread
                // started.
                String tagEpc = readData.getText().toString();
                // The bank code maps to the controller's first argument: 1 (Epc) to 2, 3 (User) to
                // 0, 0 (Reserved) to 3. Example: the User bank with lockTag sends lockTag(0, 0,
                // password bytes, EPC bytes).
                if (lock == 1) {
                    if (bank == 1) {
                        MainActivity.rfidModuleController.lockTag(2, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 3) {
                        MainActivity.rfidModuleController.lockTag(0, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 0) {
                        MainActivity.rfidModuleController.lockTag(3, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                } else {
                    if (bank == 1) {
                        MainActivity.rfidModuleController.lockTag(2, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 3) {
                        MainActivity.rfidModuleController.lockTag(0, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 0) {
                        MainActivity.rfidModuleController.lockTag(3, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                }
            }
        }).start();

    }
    /**
     * Same flow as lockTag but with flag 1, so only the lock == 1 branch runs.
     */
    public void unlockTag(View view) {
        lock = 1;
        final int lock = this.lock;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String password = et_password.getText().toString();
                if (password.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LockActivity.this, getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                boolean isHex = isHexadecimal(password);
                if (!isHex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LockActivity.this, getResources().getString(R.string.string11), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                String tagEpc = readData.getText().toString();
                // With lock fixed at 1 above, Epc sends lockTag(2, 1, ...), User sends lockTag(0,
                // 1, ...) and Reserved sends lockTag(3, 1, ...).
                if (lock == 1) {
                    if (bank == 1) {
                        MainActivity.rfidModuleController.lockTag(2, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 3) {
                        MainActivity.rfidModuleController.lockTag(0, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 0) {
                        MainActivity.rfidModuleController.lockTag(3, 1, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                } else {
                    if (bank == 1) {
                        MainActivity.rfidModuleController.lockTag(2, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 3) {
                        MainActivity.rfidModuleController.lockTag(0, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    } else if (bank == 0) {
                        MainActivity.rfidModuleController.lockTag(3, 0, DataUtils.hexStrToByte(password), DataUtils.hexStrToByte(tagEpc));
                    }
                }
            }
        }).start();

    }
    /**
     * Upper-cases first, so "ab12" passes as "AB12". Empty strings, a "0x" prefix and spaces fail.
     * Length parity is not checked, so "ABC" passes.
     */
    public static boolean isHexadecimal(String str)
    {
        str = str.toUpperCase();
        return !str.isEmpty() && str.matches("[0-9A-F]+");
    }


    /**
     * Disables the start button while scanning; the stop button re-enables it, or onScanTag does
     * after the first tag.
     */
    public void LStarScanTag(View view) {
        MainActivity.rfidModuleController.startScanTag();
        start_read.setEnabled(false);
    }

    public void LStopScanTag(View view) {
        MainActivity.rfidModuleController.stopScanTag();
        start_read.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects when isConnect is false, and on an R20 module it connects on every onStart. The
        // new controller replaces the static one in MainActivity that every handler here uses.
        if (!isConnect || PhoneModuleController.getPDAModule().equals("R20")) {
            MainActivity.rfidModuleController = RFIDModuleController.connect(this, new DataListener() {

                @Override
                public void onConnect(Connect connect) {
                    // An err_status of 0 shows the success toast; any other value shows the
                    // failure toast.
                    if (connect.getErr_status() == 0) {
                        Toast.makeText(LockActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LockActivity.this, getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onScanTag(TagScanData data) {
                    // EPC bytes become upper-case hex, the format that the lock and write handlers
                    // turn back into bytes with hexStrToByte.
                    String epcData = DataUtils.byteToHexStr(data.getEpc()).toUpperCase();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            readData.setText(epcData);
                        }
                    });
                    // Stops after the first reported tag, so readData keeps a single EPC instead
                    // of being overwritten by later reads.
                    MainActivity.rfidModuleController.stopScanTag();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            start_read.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onLockTag(LockTag lockTag) {

                    // Lock type 0 shows "success" and 1 shows "failed"; any other value shows
                    // nothing.
                    switch (lockTag.getLockType()) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LockActivity.this, "success", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LockActivity.this, "failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onWriteTag(boolean isWrite) {
                    // Reports the outcome of the writeTag call made by upPassword.
                    if (isWrite) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LockActivity.this, "write succeed!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LockActivity.this, "write failed!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        }


    }
}
