/*
 * Base activity for a Weex page. onCreate builds one WXSDKInstance and registers this activity as
 * its render listener, and onViewCreated places the rendered view in the weexRoot frame. Each
 * onStart posts the subclass's loadPage to run one second later, and onStop cancels it if it is
 * still pending, so loadPage runs again after every restart. Pause, resume, stop and destroy are
 * forwarded to the instance, and pause and resume also fire global events of those names to the
 * page.
 */
package com.talrizo.weex;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

@Deprecated
public abstract class WeexActivity extends AppCompatActivity implements IWXRenderListener {
    WXSDKInstance instance;

    private Handler loadHandler;

    /**
     * Runs on the main thread through the Handler created in onStart, about one second after each
     * start. It may be called several times during the activity's life.
     */
    protected abstract void loadPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talrizo.weex.WeexLayoutIds.weex_root);
        instance = new WXSDKInstance(this);
        instance.registerRenderListener(this);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        FrameLayout fl = (FrameLayout)findViewById(WeexViewIds.weexRoot);
        // The frame is cleared first so that a second render replaces the previous view instead of
        // stacking on top of it.
        fl.removeAllViews();
        fl.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e("weex", "errCode:"+errCode);
        Log.e("weex", "msg:"+msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance.onActivityDestroy();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (instance != null) {
            instance.onActivityPause();
            instance.fireGlobalEventCallback("pause", null);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (instance != null) {
            instance.onActivityResume();
            instance.fireGlobalEventCallback("resume", null);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // A new Handler is created on each start. onStop clears all of its pending work, including
        // this delayed task.
        loadHandler = new Handler();
        loadHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadPage();
            }
        }, 1000L);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (instance != null) {
            instance.onActivityStop();
        }
    }
}
