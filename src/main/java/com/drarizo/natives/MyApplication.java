/*
 * Holds process-wide statics. onCreate stores the application context, creates the shared image
 * picker and initializes OkGo. initPath must be called separately to create the compression cache
 * directory and to set DeviceID.
 */
package com.drarizo.natives;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.qingmei2.rximagepicker.core.RxImagePicker;
import com.qingmei2.rximagepicker.ui.SystemImagePicker;
import com.drarizo.natives.utils.FileUtils;

import io.dcloud.application.DCloudApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class MyApplication extends DCloudApplication {

    public static Context context;

    public static SystemImagePicker imagePicker;

    public static String savePath;

    /**
     * Set only by initPath and null until then.
     */
    public static String DeviceID;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //初始化图片选择器
        imagePicker = RxImagePicker.INSTANCE.create();
        OkGo.getInstance().init(this);
    }

    public static void initPath() {
        // Both paths sit under external storage in a folder named after the package; the leading
        // dots make these folders hidden in file listings.
        savePath = Environment.getExternalStorageDirectory().getPath()
                + "/" + context.getPackageName()
                + "/.CompressCache";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String file_path = Environment.getExternalStorageDirectory().getPath()
                + "/" + context.getPackageName()
                + "/.keystore/key";
        File act_file = new File(file_path);
        if (!act_file.exists()) {
            act_file.getParentFile().mkdirs();
            // A random UUID with its four dashes removed, giving 32 hex characters.
            String deviceid = UUID.randomUUID().toString().replace("-", "");
            try {
                // If writing fails, DeviceID is still set for this process, but the next call
                // finds no file and generates a new ID.
                FileUtils.writeToText(deviceid, file_path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            DeviceID = deviceid;
        } else {
            // Later calls reuse the stored ID, so it stays the same as long as the file exists.
            DeviceID = FileUtils.readFileContent(file_path);
        }
    }

}
