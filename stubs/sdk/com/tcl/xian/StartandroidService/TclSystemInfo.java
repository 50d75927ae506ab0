package com.tcl.xian.StartandroidService;

import android.content.ContentResolver;

/**
 * Stand-in for the TCL TV system service (com.tcl.xian.StartandroidService), a device sign-in
 * source no registry serves. This device has no TCL credentials: every value is null.
 */
public class TclSystemInfo {

    public String getDeviceNum(ContentResolver resolver) {
        return null;
    }

    public String getActiveKey(ContentResolver resolver) {
        return null;
    }

    public String getDidToken(ContentResolver resolver) {
        return null;
    }

    public String getToken(ContentResolver resolver) {
        return null;
    }

    public String getHuanId(ContentResolver resolver) {
        return null;
    }

    public String getDeviceModel(ContentResolver resolver) {
        return null;
    }
}
