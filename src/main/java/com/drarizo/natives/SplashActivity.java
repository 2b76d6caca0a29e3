/*
 * Runs the app's launch screen. It sends the user to a policy screen when the accepted
 * "yszc_version" is missing or stale, and to a permission screen when the storage permission check
 * fails. Otherwise it prepares paths and checks for updates on a worker thread. The worker threads
 * report back through myHandler, which either starts the update download dialog or opens
 * MainActivity. checkUpdateH5 runs the same check but reports by toast. copyDbFile replaces the
 * packaged database and carries the saved collection and calculation rows over into the fresh
 * copy, using the two list fields as a buffer.
 */
package com.drarizo.natives;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.drarizo.natives.sql.db.DbCore;
import com.drarizo.natives.utils.BaseDialog;
import com.drarizo.natives.utils.L;
import com.drarizo.natives.utils.PermissionRequest;
import com.drarizo.natives.utils.SPUtil;
import com.drarizo.natives.utils.UpdateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    /**
     * Message codes posted to myHandler by the update-check threads; the handler switch acts on
     * these four values.
     */
    private static final int HANDLER_APP_UPDATE=100;
    private static final int HANDLER_APP_NOUPDATE=101;
    private static final int HANDLER_APP_NOUPDATE_H5=102;
    private static final int HANDLER_APP_CHECK_FAILED_H5=103;
    private static final int GO_MAINACTIVITY=500;
    private static final int GO_FINISH=500;
    /**
     * Written by whichever update-check thread ran last, then passed straight to parseXml in that
     * same thread.
     */
    private InputStream inStream;
    /**
     * Codes posted by copyDbFile on success, and on any failure during the copy.
     */
    private static final int COPY_DATA_FROM_DATABASE_SUCCESS=300;
    private static final int COPY_DATA_FROM_DATABASE_FAILED=400;
    /**
     * Built during field initialisation on the thread that creates the activity, so messages from
     * the worker threads are handled on that thread's looper, where UI calls and starting
     * activities are allowed.
     */
    private Handler myHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_APP_UPDATE:
                    // obj is the map from parseXml; createUIData reads its updateTitle,
                    // downloadUrl and updateContent keys.
                    HashMap result=(HashMap) msg.obj;
                    // downloadOnly takes the result of the check already made here, so the library
                    // only shows the dialog and downloads; it sends no version request of its own.
                    DownloadBuilder builder=AllenVersionChecker
                            .getInstance()
                            .downloadOnly(createUIData(result));
                    // Cancelling the update closes the splash without opening MainActivity.
                    builder.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    builder.setCustomVersionDialogListener(createCustomDialog());
                    builder.setShowNotification(true);
                    builder.setShowDownloadingDialog(true);
                    builder.setShowDownloadFailDialog(true);
                    builder.executeMission(MyApplication.context);
                    break;
                case HANDLER_APP_NOUPDATE:
                    // checkUpdate sends this 1.5 s late, so the splash stays visible meanwhile.
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case HANDLER_APP_NOUPDATE_H5:
                    // The H5 path never navigates, so these toasts are its only feedback.
                    Toast.makeText(MyApplication.context,"已是最新版本！",Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_APP_CHECK_FAILED_H5:
                    Toast.makeText(MyApplication.context,"检查更新失败！",Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after the callback.
            return false;
        }
    });
    /**
     * Filled by copyDbFile from the old database and drained into the new copy. They are instance
     * fields, so the rows outlive the old file's deletion.
     */
    private List<Map<String,String>> collectionList=new ArrayList<>();
    private List<Map<String,String>> calcResultList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉Activity上面的状态栏
        setContentView(R.layout.activity_splash);
        // An empty default means the policy was never accepted. A mismatch means the packaged
        // policy changed; for example, stored "1" against resource "2" opens PolicyActivity. The
        // return keeps the permission check and the update check from running.
        String yszc_version=(String)SPUtil.get(this,"yszc_version","");
        String new_yszc_version=getResources().getString(R.string.yszc_version);
        if("".equals(yszc_version)||!new_yszc_version.equals(yszc_version)){
            startActivity(new Intent(SplashActivity.this,PolicyActivity.class));
            finish();
            return;
        }
        String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionRequest permissionRequest=new PermissionRequest(SplashActivity.this);
        // Only when getPermissionsState reports true for both storage permissions are the path set
        // up and the update check started; otherwise PermissionActivity takes over and the splash
        // finishes.
        if(permissionRequest.getPermissionsState(permissions)){
            MyApplication.initPath();
            checkUpdate();
        }else{
            startActivity(new Intent(SplashActivity.this,PermissionActivity.class));
            finish();
        }
    }
    private void checkUpdate(){
        // Android forbids network access on the main thread, so the request runs here and its
        // result goes back only as messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper updateHelper=new UpdateHelper();
                try{
                    inStream=updateHelper.getInputStreamFromUrl(getResources().getString(R.string.update_check_url));
                    HashMap<String,String> result=updateHelper.parseXml(inStream);
                    // An available update is posted at once with the parsed map. No update is
                    // posted after a 1.5 s delay.
                    if(updateHelper.isUpdate(getApplicationContext(),result)){
                        Message message=new Message();
                        message.what=HANDLER_APP_UPDATE;
                        message.obj=result;
                        myHandler.sendMessage(message);
                    }else{
                        Message message=new Message();
                        message.what=HANDLER_APP_NOUPDATE;
                        myHandler.sendMessageDelayed(message,1500);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=HANDLER_APP_NOUPDATE;
                    myHandler.sendMessageDelayed(message,1500);
                }
            }
        }).start();
    }
    /**
     * Uses MyApplication.context instead of the activity for resources and the version compare.
     * Its failure and "no update" outcomes only toast and never navigate or finish.
     */
    public void checkUpdateH5(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper updateHelper=new UpdateHelper();
                try{
                    inStream=updateHelper.getInputStreamFromUrl(MyApplication.context.getResources().getString(R.string.update_check_url));
                    HashMap<String,String> result=updateHelper.parseXml(inStream);
                    if(updateHelper.isUpdate(MyApplication.context,result)){
                        Message message=new Message();
                        message.what=HANDLER_APP_UPDATE;
                        message.obj=result;
                        myHandler.sendMessage(message);
                    }else{
                        myHandler.sendEmptyMessage(HANDLER_APP_NOUPDATE_H5);
                    }
                }catch (Exception e){
                    myHandler.sendEmptyMessage(HANDLER_APP_CHECK_FAILED_H5);
                }
            }
        }).start();
    }

    /**
     * A key missing from the parsed map gives a null title, URL or content.
     */
    private UIData createUIData(HashMap<String,String> result) {
        UIData uiData=UIData.create();
        uiData.setTitle(result.get("updateTitle"));
        uiData.setDownloadUrl(result.get("downloadUrl"));
        uiData.setContent(result.get("updateContent"));
        return uiData;
    }

    private CustomVersionDialogListener createCustomDialog(){
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                // The dialog text is the update content only; the title from createUIData is not
                // put on this layout.
                BaseDialog baseDialog=new BaseDialog(context,R.style.BaseDialog,R.layout.custom_dialog_layout);
                TextView textView=baseDialog.findViewById(R.id.tv_msg);
                textView.setText(versionBundle.getContent());
                // Stops a tap outside the dialog from dismissing it.
                baseDialog.setCanceledOnTouchOutside(false);
                return baseDialog;
            }
        };
    }
    /**
     * Replaces the bundled database when the stored version differs from the packaged one or the
     * file is missing. Rows from the old database's collection and calculation tables are read
     * before the old file is deleted, and written into the new copy.
     */
    public void copyDbFile(){
        String new_dataBaseName = getResources().getString(R.string.dataBaseNewName);
        // The app's private database directory, built by hand from the package name.
        String new_dbPath = "/data/data/" + getPackageName() + "/databases/";
        File new_dbPathFile = new File(new_dbPath + new_dataBaseName);
        String old_dataBaseName = getResources().getString(R.string.dataBaseOldName);
        File old_dbPathFile = new File(new_dbPath + old_dataBaseName);
        // The empty default makes a first run always copy, since "" never equals the packaged
        // version.
        String dataBaseVersion = (String) SPUtil.get(getApplicationContext(), "dataBaseVersion", "");
        L.e("本地数据库版本----->"+dataBaseVersion);
        String newdataBaseVersion = getResources().getString(R.string.dataBaseNewVersion);
        L.e("app打包的数据库版本----->"+newdataBaseVersion);
        // Example: stored "3" and packaged "4" triggers a copy. A matching "4" still copies if the
        // new file is absent.
        if (dataBaseVersion == null || !dataBaseVersion.equals(newdataBaseVersion)|| !new_dbPathFile.exists())
        {
            L.e("数据库版本不一致！----->");
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                File dbPathFile = new File(new_dbPath);
                // The directory must exist before FileOutputStream can create the database file in
                // it.
                if (!dbPathFile.exists()) {
                    dbPathFile.mkdirs();
                    L.e("数据库目录不存在，已成功创建！");
                }
                if (old_dbPathFile.exists()) {
                    // Set to true only after both tables are read and everything is closed, so a
                    // failed read keeps the old file.
                    boolean oldRead = false;
                    //先查询旧版本的数据库
                    try {
                        L.e("开始查询旧数据库收藏的数据！");
                        // Opens the old file through DbCore's DAO session, using the old name
                        // rather than the new one.
                        DbCore.init(this.getApplicationContext(),getResources().getString(R.string.dataBaseOldName));
                        Cursor c = DbCore.getDaoSession().getDatabase()
                                .rawQuery(
                                        "SELECT ID,TYPE,DATAID,KEYJSON,COLLECTIONTIME FROM T_COD_COLLECTION",
                                        null);
                        // Rows are read by position. A row that throws is logged and skipped, and
                        // the rest are still collected.
                        for (int i = 0; i < c.getCount(); i++) {
                            try {
                                c.moveToPosition(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("ID", c.getString(0));
                                map.put("TYPE", c.getString(1));
                                map.put("DATAID", c.getString(2));
                                map.put("KEYJSON", c.getString(3));
                                map.put("COLLECTIONTIME", c.getString(4));
                                collectionList.add(map);
                            } catch (Exception e) {
                                L.e("处理旧数据库出错！");
                                e.printStackTrace();
                            }
                        }
                        L.e("开始查询旧数据库历史计算数据！");
                        // The calculation table has no TYPE column, so its rows carry four keys.
                        Cursor c1 = DbCore.getDaoSession().getDatabase().rawQuery("SELECT ID,DATAID,KEYJSON,COLLECTIONTIME FROM T_COD_CALCRESULT",null);
                        for (int i = 0; i < c1.getCount(); i++) {
                            try {
                                c1.moveToPosition(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("ID", c1.getString(0));
                                map.put("DATAID", c1.getString(1));
                                map.put("KEYJSON", c1.getString(2));
                                map.put("COLLECTIONTIME", c1.getString(3));
                                calcResultList.add(map);
                            } catch (Exception e) {
                                L.e("处理旧数据库出错！");
                                e.printStackTrace();
                            }
                        }
                        // The cursors, database, session cache and DbCore are all closed before
                        // the file is deleted below.
                        if (c != null) {
                            c.close();
                        }
                        if (c1 != null) {
                            c1.close();
                        }
                        if (DbCore.getDaoSession().getDatabase() != null) {
                            DbCore.getDaoSession().getDatabase().close();
                        }
                        if (DbCore.getDaoSession() != null) {
                            DbCore.getDaoSession().clear();
                        }
                        DbCore.close();
                        oldRead = true;
                    }catch (Exception e){
                        L.e("查询旧数据库收藏的数据时出错！");
                        e.printStackTrace();
                    }
                    // A failed read keeps the old file. The delete result is not checked here; the
                    // lines below only log whether the file is still present.
                    if (oldRead) {
                        L.e("开始删除旧的数据库文件！----->");
                        old_dbPathFile.delete();
                    }
                }
                // Logs only. A leftover old file does not stop the copy.
                if(old_dbPathFile.exists()){
                    L.e("旧的数据库文件没有删除！----->");
                }else{
                    L.e("旧的数据库文件已删除！----->");
                }
                L.e("开始拷贝新的数据库文件！----->");
                // Streams the asset in 1024-byte chunks until read returns -1, overwriting any
                // existing new file.
                myInput = getAssets().open(new_dataBaseName);
                myOutput = new FileOutputStream(new_dbPathFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                // The rows read from the old database go into the new copy.
                SQLiteDatabase newDb = SQLiteDatabase.openDatabase(new_dbPathFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                for (Map<String, String> row : collectionList) {
                    // Values are bound as arguments, not spliced into the SQL. An insert that
                    // throws jumps to the outer catch, so the version below is not saved and the
                    // copy is redone on the next call.
                    newDb.execSQL("INSERT INTO T_COD_COLLECTION (ID,TYPE,DATAID,KEYJSON,COLLECTIONTIME) VALUES (?,?,?,?,?)",
                            new Object[]{row.get("ID"), row.get("TYPE"), row.get("DATAID"), row.get("KEYJSON"), row.get("COLLECTIONTIME")});
                }
                for (Map<String, String> row : calcResultList) {
                    newDb.execSQL("INSERT INTO T_COD_CALCRESULT (ID,DATAID,KEYJSON,COLLECTIONTIME) VALUES (?,?,?,?)",
                            new Object[]{row.get("ID"), row.get("DATAID"), row.get("KEYJSON"), row.get("COLLECTIONTIME")});
                }
                newDb.close();
                L.e("复制数据库成功！----->");
                L.e("本地数据库版本更新为----->"+newdataBaseVersion);
                // Saved only after the copy and every insert succeed. A later call with the same
                // packaged version then takes the else branch.
                SPUtil.put(getBaseContext(), "dataBaseVersion",newdataBaseVersion);

                // The same code is sent here and when no copy is needed, so the receiver cannot
                // tell the two apart.
                Message message = new Message();
                message.what = COPY_DATA_FROM_DATABASE_SUCCESS;
                myHandler.sendMessage(message);
            } catch (Exception ex) {
                L.e("出错了（1）！----->"+ex.getMessage());
                ex.printStackTrace();
                Message message = new Message();
                message.what = COPY_DATA_FROM_DATABASE_FAILED;
                myHandler.sendMessage(message);
            }finally {
                try {
                    if (myInput != null) {
                        myInput.close();
                    }
                    if (myOutput != null) {
                        myOutput.close();
                    }
                } catch (IOException ex) {
                    L.e("出错了（2）！----->"+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } else {
            // The versions match and the file exists, so nothing is copied and success is reported
            // at once.
            L.e("数据库版本一致，进入app----->");
            Message message = new Message();
            message.what = COPY_DATA_FROM_DATABASE_SUCCESS;
            myHandler.sendMessage(message);
        }
    }
}
