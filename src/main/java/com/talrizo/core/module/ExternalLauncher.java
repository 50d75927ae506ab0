package com.talrizo.core.module;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.util.ErrorHandler;

/**
 * Opens things outside the app: a web page in the browser, the app's page in the app store.
 */
public class ExternalLauncher {

    public static void openBrowser(Context context, String url) {
        open(context, Uri.parse(url));
    }

    public static void openAppStore(Context context) {
        open(context, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    private static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorHandler.showToast(context, "没有可以打开该链接的应用");
        }
    }
}
