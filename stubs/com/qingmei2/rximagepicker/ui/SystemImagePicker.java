package com.qingmei2.rximagepicker.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.qingmei2.rximagepicker.entity.Result;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for the RxImagePicker library (not served here): starts the system camera or gallery
 * from the given activity and emits the picture's Uri when the result is OK. The activity receives
 * the result itself and hands it on to its fragments, where a headless one listens.
 */
public class SystemImagePicker {

    private static final int REQUEST_CAMERA = 0x7A01;
    private static final int REQUEST_GALLERY = 0x7A02;

    public Observable<Result> openCamera(Context context) {
        File file = new File(context.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        return pick((Activity) context, intent, REQUEST_CAMERA, output);
    }

    public Observable<Result> openGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        return pick((Activity) context, intent, REQUEST_GALLERY, null);
    }

    private Observable<Result> pick(final Activity activity, final Intent intent, final int requestCode, final Uri output) {
        return Observable.create(emitter -> {
            ResultFragment fragment = new ResultFragment();
            fragment.emitter = emitter;
            fragment.requestCode = requestCode;
            fragment.output = output;
            activity.getFragmentManager().beginTransaction().add(fragment, "rximagepicker").commit();
            activity.startActivityForResult(intent, requestCode);
        });
    }

    /**
     * Listens for the picker's result among the activity's fragments.
     */
    public static class ResultFragment extends Fragment {

        ObservableEmitter<Result> emitter;
        int requestCode;
        Uri output;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (emitter == null || requestCode != this.requestCode) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                emitter.onNext(new Result(output != null ? output : data.getData()));
            }
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
