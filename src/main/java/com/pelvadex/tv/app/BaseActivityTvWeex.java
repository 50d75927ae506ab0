/*
 * Hosts a Weex page inside a TV activity. initContent sets the weex_root layout and creates one
 * WXSDKInstance that reports back through the IWXRenderListener methods. Layout changes keep the
 * instance sized to its container, and a bridge adapter builds its trace from the launch bundle
 * before the subclass's initWeex runs. Pages arrive through renderWeexUrl, and each rendered root
 * replaces whatever the container held. Pause, resume and stop are forwarded to the instance, and
 * back press or destroy tears it down.
 */
package com.pelvadex.tv.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.base.util.ThreadUtils;
import app.yoga.tv.R;

import com.talrizo.core.app.UiEvent;
import com.talrizo.weex.WeexInitializer;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivityTvWeex extends BaseActivityTV implements IWXRenderListener, View.OnLayoutChangeListener {
    WXSDKInstance weexInstance;

    View weexContainer;

    @Override
    protected void initContent(Bundle bundle) {
        setContentView(R.layout.weex_root);

        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);

        weexContainer = findViewById(R.id.weexRoot);
        weexContainer.addOnLayoutChangeListener(this);

        WeexInitializer.setBridgeAdapter(new WeexJsBridgeAdapter() {
            @Override
            public Map<String, String> getTrace() {
                Map<String, String> trace = new HashMap<String, String>();
                // The trace is rebuilt from the bundle at each call rather than once at setup; a
                // key whose read throws is left out.
                for (String key : bundle.keySet()) {
                    try {
                        trace.put(key, bundle.getString(key));
                    } catch (Exception e) {

                    }
                }
                return trace;
            }
        });

        // Called last, so the instance, the layout listener and the bridge adapter already exist
        // when the subclass runs.
        initWeex(bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Tearing down here and nulling the field lets the later onDestroy skip a second
            // onActivityDestroy.
            weexContainer.removeOnLayoutChangeListener(this);
            if (weexInstance != null) {
                weexInstance.onActivityDestroy();
                weexInstance = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            weexContainer.removeOnLayoutChangeListener(this);
            if (weexInstance != null) {
                weexInstance.onActivityDestroy();
                weexInstance = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {
        Log.e("weex", "errCode:" + errCode);
        Log.e("weex", "msg:" + msg);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int width = right - left;
        final int height = bottom - top;

        // Zero or negative sizes from collapsed layouts are not passed on; for example left 0 and
        // right 1920 give a width of 1920.
        if (width > 0 && height > 0) {
            weexInstance.setSize(width, height);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityPause();
                // Besides the lifecycle call, the page gets a global pause event; onResume sends
                // resume the same way.
                weexInstance.fireGlobalEventCallback("pause", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityResume();
                weexInstance.fireGlobalEventCallback("resume", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityStop();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        FrameLayout container = (FrameLayout) findViewById(R.id.weexRoot);
        // Each created view replaces the container's previous content and fills it in both
        // directions.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void renderWeexUrl(final String weexUrl) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing renders after teardown, when the field is null.
                if (weexInstance != null) {
                    // Wait a moment when the JS framework is not ready yet
                    if (!WXEnvironment.JsFrameworkInit) {
                        // Rendering is retried once after 1000 ms. The delayed render runs even if
                        // the framework is still not ready, and it checks the instance again
                        // because it may have been torn down meanwhile.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (weexInstance != null) {
                                    weexInstance.renderByUrl(getPackageName(), weexUrl, null, null, WXRenderStrategy.APPEND_ASYNC);
                                }
                            }
                        }, 1000);
                    } else {
                        weexInstance.renderByUrl(getPackageName(), weexUrl, null, null, WXRenderStrategy.APPEND_ASYNC);
                    }
                }
            }
        });
    }

    @Override
    protected void reloadUi(UiEvent event) {
    }

    protected abstract void initWeex(Bundle bundle);
}
