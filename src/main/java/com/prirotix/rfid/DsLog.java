/*
 * Appends timestamped lines to a text file inside a folder for each day, and deletes day folders
 * older than a set number of days. All state is static, so every caller in the process shares one
 * log file. createLog must run first: until it sets logpath and the context, SetDsDataLog drops
 * every message. After that, SetDsDataLog calls createLog again whenever the day of month differs
 * from the one recorded, which starts a new file.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class implements saving logs.
 * Logs are written into a folder per date under the given directory, and a new folder is created when the day changes.
 * Every time the log is created, date folders older than the configured number of days are deleted.
 */
public class DsLog {
    static String logpath;/* LOG路径*/
    static String dirPath;/* 文件夹路径*/
    /**
     * Day of month (1 to 31) taken at the last createLog call. Rollover detection compares only
     * this number, not the month or year.
     */
    static int current_day = -1;	/* 记录当前第几天*/
    private static Context mContext;
    static int saveDay = 3;/* 日志保存的天数*/



    public static void createLog(Context context,int day,String dir_Path) {
        dirPath=dir_Path;
        mContext=context;
        saveDay=day;
        current_day = Calendar.getInstance().get(Calendar.DATE);


        Date date = new Date();
        SimpleDateFormat formLog = new SimpleDateFormat("yyyyMMdd");/* 格式转换*/
        SimpleDateFormat formatterLog = new SimpleDateFormat("yyyyMMddHHmmss");/* 格式转换*/

        // The file name includes hours, minutes and seconds. So each createLog call, including
        // each rollover, opens a new file, unless two calls fall in the same second; then they
        // share and append to one file.
        String logName=formatterLog.format(date);
        String logFileDir = dir_Path+File.separator+formLog.format(date);/* 文件夹名*/
        File logDir=new File(logFileDir);
        if(!logDir.exists())
        {
            logDir.mkdirs();
        }


       String logFileAdr = logFileDir+File.separator+logName;/* 文件路径*/
        logFileAdr=logFileAdr+".txt";
        logpath=logFileAdr;
        File  myFile = new File(logFileAdr);

        // The version line is written only when the file is new. The nested SetDsDataLog call does
        // not re-enter createLog, because logpath and current_day are already set to today.
        if (!myFile.exists())
        {
            try {
                myFile.createNewFile();
                try {
                    PackageInfo pi=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String versionname=pi.versionName;
                    SetDsDataLog("app版本号:"+versionname);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // A file that cannot be created surfaces as an unchecked exception, so createLog
                // and a rollover inside SetDsDataLog can throw to their callers.
                throw new RuntimeException(e);
            }

        }
        // 删除保存天数以前的日志
        FileDelete(dir_Path,day);
    }

    //查找保存天数以前的日志文件夹并删除

    private static void FileDelete(String dirPath, int saveDay) {

        // A missing or unreadable directory gives null from listFiles, and then nothing is
        // deleted.
        File dirFile = new File(dirPath);
        File[] fileDir = dirFile.listFiles();
        if(fileDir==null){
            return;
        }
        for (File file : fileDir) {
            if(file.isDirectory()){
                //file.getName()提取出文件夹名
                String fileName = file.getName();
                //fileName转换成日期格式
                DateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date d1 = new Date();
                    // A folder name that parse rejects throws ParseException, and that folder is
                    // kept.
                    Date d2 = dFormat.parse(fileName);
                    //异常处理，文件夹名不是日期格式时，parse()会抛出异常
                    long diff = d1.getTime() - d2.getTime();//第1天到第2天一共经过了多少毫秒
                    // Whole elapsed days are counted from the folder's local midnight, truncated.
                    // With saveDay 3 at noon: a folder from four days ago gives 4.5, which
                    // truncates to 4, and 4 > 3 so it is deleted. A folder from three days ago
                    // gives 3 and is kept.
                    long days = diff/(1000 * 60 * 60 *24);//相差天数
                    if(days>saveDay)        //删除保存天数以前的日志
                    {
                        removeFile(file);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //递归删除文件夹
    private static void removeFile(File file) {
        // Deletes depth first: children go before their folder, because File.delete cannot remove
        // a directory that is not empty.
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if(childFiles == null||childFiles.length == 0){
                file.delete();
                return;
            }
            for (File f : childFiles) {
                removeFile(f);
            }
            file.delete();
        }
    }


    /**
     * Each call opens the file in append mode, writes one line and closes it. Nothing is buffered
     * between calls.
     */
    public static void SetDsDataLog(String logStr){

        int day = Calendar.getInstance().get(Calendar.DATE);
        if (logpath != null && day != current_day && mContext != null) {
            createLog(mContext, saveDay,dirPath);
        }
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");/* 格式转换*/
        String time=formatter.format(date);
        if (logpath == null) {
            return;
        }
        File myFile = new File(logpath);
        try {
            // Recreates the file if it was removed after createLog ran.
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(myFile, true));
            bw.write(time+" : "+logStr+"\r\n");/* 日志内容*/

        } catch (IOException e) {
            // A failed write is only printed. That message is lost and the caller carries on.
            e.printStackTrace();

        }finally{
            // bufferer不为空，则关闭
            if(bw!=null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
