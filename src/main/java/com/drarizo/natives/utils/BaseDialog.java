package com.drarizo.natives.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows layoutResId under themeResId.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
