package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What a screen offers to helpers that open pages, show toasts or ask for permissions: the
 * activity it lives in and the means to start another one. BaseActivity and BaseFragment
 * implement it.
 */
public interface UiContext {

    Activity getActivity();

    Context getContext();

    Context getApplicationContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
