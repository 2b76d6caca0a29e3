package com.qingmei2.rximagepicker.core;

import com.qingmei2.rximagepicker.ui.SystemImagePicker;

/**
 * Stand-in for the RxImagePicker library (not served here): makes the system picker.
 */
public class RxImagePicker {

    public static final RxImagePicker INSTANCE = new RxImagePicker();

    public SystemImagePicker create() {
        return new SystemImagePicker();
    }
}
