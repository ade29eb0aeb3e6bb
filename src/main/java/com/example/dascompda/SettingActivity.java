/*
 * Lets the user switch the app language between English and Chinese. The stored "language" value
 * is applied to this screen's resources before its layout inflates, then shown as a label. A
 * dialog saves the new choice in SharedUtils and relaunches the whole app, so every screen reads
 * the stored value again when it is created.
 */
package com.example.dascompda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity {

    TextView tv_language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = SharedUtils.getInstance(getApplicationContext()).getString("language");
        // "zh" is used when no language has been saved yet.
        if(language==null){
            language = "zh";
        }
        updateConfiguration(language);
        setContentView(R.layout.activity_setting);
        tv_language = findViewById(R.id.tv_language);
        // A stored value other than "en" or "zh" leaves the label with its layout text.
        if(language.equals("en")){
            tv_language.setText("English");
        }else if(language.equals("zh")){
            tv_language.setText("中文");
        }

        tv_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog_edit = new AlertDialog.Builder(SettingActivity.this);
                View dialogView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_language, null);
                dialog_edit.setTitle(getResources().getString(R.string.lauanage));
                dialog_edit.setView(dialogView);
                dialog_edit = dialog_edit.setNegativeButton(getResources().getString(R.string.cancellation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog_edit.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RadioGroup rg_language =  dialogView.findViewById(R.id.rg_language);
                        int selectId=rg_language.getCheckedRadioButtonId();
                        // If neither radio button is checked, nothing is saved, but the app still
                        // relaunches with the old language.
                        if (selectId==R.id.radiobutton_en){
                            SharedUtils.getInstance(SettingActivity.this.getApplicationContext())
                                    .putString("language", "en");
                        }else if (selectId==R.id.radiobutton_zh){
                            SharedUtils.getInstance(SettingActivity.this.getApplicationContext())
                                    .putString("language", "zh");
                        }
                        // A full relaunch is what makes the saved choice take effect, since each
                        // screen applies the language only in onCreate.
                        AppUtils.relaunchApp();
                    }
                });

                dialog_edit.show();

            }
        });




        findViewById(R.id.setting_view_goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * A new Configuration with only its locale set is applied to this activity's resources, and
     * the JVM default Locale is changed too.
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
}
