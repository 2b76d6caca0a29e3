/*
 * Picks one image, from the camera or the gallery depending on the selectType extra, then copies
 * it and compresses it with Luban into MyApplication.savePath under the copied file's name. If the
 * picText extra is set, that text is stamped onto the result as a watermark. The shared
 * photoResultEntity is filled in step by step and returned to the caller as JSON in a result with
 * code 200. When the uploadUrl extra is non-empty, the compressed file is first posted with OkGo
 * and the server's reply is added to the entity. Any failure shows a toast and finishes without
 * setting a result. savePath is assigned only by MyApplication.initPath, so that must have run
 * first.
 */
package com.drarizo.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mingle.widget.LoadingView;
import com.qingmei2.rximagepicker.entity.Result;
import com.drarizo.natives.utils.FileUtils;
import com.drarizo.natives.utils.GsonUtil;
import com.drarizo.natives.utils.ImageUtil;
import com.drarizo.natives.utils.PhotoResultEntity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 拍照
 */
public class GoTakePhotoActivity extends AppCompatActivity {

    private Context context;

    /**
     * Empty means no upload: the compressed photo is returned with upload set to false.
     */
    private String uploadUrl = "";

    private LoadingView loadView;

    /**
     * Empty means no watermark is drawn.
     */
    private String picText = "";

    /**
     * Collects selectType, picText, timestamps, local path and upload details across the callbacks
     * before it is serialized as the result.
     */
    private PhotoResultEntity photoResultEntity = new PhotoResultEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_take_photo);
        context = this;
        loadView = findViewById(R.id.loadView);
        // Any selectType other than exactly camera, including a missing extra, opens the gallery.
        if ("camera".equals(getIntent().getStringExtra("selectType"))) {
            openCamera();
            photoResultEntity.setSelectType("camera");
        } else {
            openGallery();
            photoResultEntity.setSelectType("gallery");
        }
        // These extras are read after the picker is launched; they are only consulted once a
        // picked image reaches afterPhoto.
        if (getIntent().getStringExtra("uploadUrl") != null && !"".equals(getIntent().getStringExtra("uploadUrl"))) {
            uploadUrl = getIntent().getStringExtra("uploadUrl");
        }
        if (getIntent().getStringExtra("picText") != null && !"".equals(getIntent().getStringExtra("picText"))) {
            picText = getIntent().getStringExtra("picText");
            photoResultEntity.setPicText(picText);
        }
    }

    /**
     * 拍照
     **/
    private void openCamera() {
        // Uses the single picker created in MyApplication.onCreate; each picked Result is handed
        // to afterPhoto.
        MyApplication.imagePicker.openCamera(context)//参数1 上下文
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        afterPhoto(result);
                    }
                });
    }

    /**
     * 打开相册
     **/
    private void openGallery() {
        MyApplication.imagePicker.openGallery(context)//参数1 上下文
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        afterPhoto(result);
                    }
                });
    }

    private void afterPhoto(Result result) {
        final Uri uri = result.getUri();
        String path = FileUtils.copyFileByUri(uri);
        // Keeps the text after the last slash, e.g. /x/y/IMG_1.jpg gives IMG_1.jpg; with no slash
        // lastIndexOf is -1, so the whole path is kept.
        final String newPhotoName = path.substring(path.lastIndexOf("/") + 1);
        Luban.with(context)
                .load(path)
                .ignoreBy(100) //不压缩小于100KB的图片
                .setTargetDir(MyApplication.savePath) //缓存路径
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The compressed copy in savePath therefore keeps the same file name as
                        // the copied original.
                        return newPhotoName;
                    }
                })
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs are excluded from compression; the match ignores
                        // case, so .GIF counts too.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // TODO 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // TODO 压缩成功后调用，返回压缩后的图片文件
                        if (!"".equals(picText)) {
                            //添加文字水印
                            ImageUtil.addText(file.getPath(), picText);
                        }

                        // The pattern gives a 24-hour local timestamp to the second.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        photoResultEntity.setCreateTime(sdf.format(new Date()));
                        photoResultEntity.setLocalPath(file.getPath());

                        if (!"".equals(uploadUrl)) {
                            //上传文件
                            uploadFile(uploadUrl, file);
                        } else {
                            photoResultEntity.setUpload(false);
                            Intent intent = new Intent();
                            intent.putExtra("result", GsonUtil.GsonString(photoResultEntity));
                            // The result code is the literal 200, not RESULT_OK, so callers must
                            // test for 200.
                            GoTakePhotoActivity.this.setResult(200, intent);
                            GoTakePhotoActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // TODO 当压缩过程出现问题时调用
                        Toast.makeText(getApplicationContext(), "照片拍摄失败！错误代码：Luban_Error", Toast.LENGTH_SHORT).show();
                        // Finishing without setResult leaves the caller with the default cancelled
                        // result.
                        GoTakePhotoActivity.this.finish();
                    }
                }).launch();    //启动压缩
    }

    /**
     * ok-go实现简单上传文件
     **/
    private void uploadFile(String uploadUrl, final File file) {
        PostRequest postRequest = OkGo.<String>post(uploadUrl);
        // Tags the request with this activity so OkGo can look it up by tag.
        postRequest.tag(this);
        // Sends the compressed file under the form field name photo.
        postRequest.params("photo", file);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is read as a flat JSON object; code is compared as the string 200, and
                // serverPath and id are copied into the entity.
                Map<String, String> map = GsonUtil.GsonToMaps(response.body());
                if ("200".equals(map.get("code"))) {
                    photoResultEntity.setUpload(true);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    photoResultEntity.setUploadTime(sdf.format(new Date()));
                    photoResultEntity.setServerPath(map.get("serverPath"));
                    photoResultEntity.setId(map.get("id"));

                    Intent intent = new Intent();
                    intent.putExtra("result", GsonUtil.GsonString(photoResultEntity));
                    GoTakePhotoActivity.this.setResult(200, intent);
                    GoTakePhotoActivity.this.finish();
                } else {
                    // A reply with any other code counts as failure: toast, then finish with no
                    // result.
                    Toast.makeText(getApplicationContext(), "照片拍摄失败！错误代码：OkGo_Server_Error", Toast.LENGTH_SHORT).show();
                    GoTakePhotoActivity.this.finish();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getApplicationContext(), "照片拍摄失败！错误代码：OkGo_Error", Toast.LENGTH_SHORT).show();
                GoTakePhotoActivity.this.finish();
            }

            @Override
            public void uploadProgress(Progress progress) {
                //这里回调上传进度(该回调在主线程,可以直接更新ui)
                super.uploadProgress(progress);
                // fraction runs from 0 to 1; e.g. 0.456 becomes 45.6, which rounds to 46 and is
                // shown as 请稍后 46%.
                int percent = Math.round(progress.fraction * 100);
                loadView.setLoadingText("请稍后 " + percent + "%");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity, such as backing out of the camera, closes this screen
        // instead of leaving it waiting.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }
}
