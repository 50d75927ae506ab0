/*
 * Hosts a Weex page inside a TV fragment. build packs a URL and extra string arguments into the
 * fragment's bundle. initView creates a WXSDKInstance and registers this fragment as its render
 * listener, and renderUrl later loads a page into that instance. When the instance reports its
 * root view through onViewCreated, that view replaces whatever is in the weexRoot container.
 * Resume, pause, stop and destroy are forwarded to the instance, and resume and pause are also
 * fired to the page as global events.
 */
package com.pelvadex.tv.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.weex.WeexInitializer;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragmentTvWeex extends BaseFragmentTV implements IWXRenderListener {

    /**
     * Puts source under "url" first and skips any extra entry keyed "url", so the argument can't
     * be overwritten. For example, extra {url: x, id: 7} yields url=source, id=7. A null extra
     * gives a bundle holding only the URL.
     */
    public static final Fragment build(Context ctx, Class<? extends BaseFragmentTvWeex> fragment, String source, Map<String, String> extra) {
        BundleBuilder args = BundleBuilder.create();
        args.putString("url", source);
        if(extra != null) {
            for(Map.Entry<String, String> e : extra.entrySet()) {
                if("url".equals(e.getKey())) {
                    continue;
                }

                args.putString(e.getKey(), e.getValue());
            }
        }
        Fragment f = Fragment.instantiate(ctx, fragment.getName(), args.build());
        return f;
    }

    /**
     * Set in initView and cleared in onDestroyView. renderUrl, onStop, onResume, onPause and
     * onDestroy do nothing with it while it is null.
     */
    WXSDKInstance weexInstance;

    /**
     * The null check and the render run in a runnable posted through ThreadUtils, not in the
     * caller's frame. Pages render with APPEND_ASYNC, and the activity's package name is the page
     * name.
     */
    public void renderUrl(final String url) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if(weexInstance != null) {
                    if(!WXEnvironment.JsFrameworkInit) {
                        // JS framework not initialized yet: render after a delay
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again after the one-second wait, because the view may
                                // have been destroyed or the fragment detached in the meantime.
                                if(weexInstance == null || getActivity() == null) {
                                    return;
                                }
                                weexInstance.renderByUrl(getActivity().getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                            }
                        }, 1000);
                    }
                    else {
                        weexInstance.renderByUrl(getActivity().getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                    }
                }
            }
        });
    }



    /**
     * The container is cleared before the new root is added at full size, so a second render
     * replaces the first view instead of stacking on it. Any failure, such as getView() returning
     * null once the view is gone, is only printed.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        try {
            FrameLayout weexRoot = getView().findViewById(ViewIds.weexRoot);
            weexRoot.removeAllViews();
            weexRoot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.weex_root, container, false);
        return v;
    }


    /**
     * The instance is created before onInitData, so subclasses can call renderUrl from there.
     * getTrace reads the bundle each time it is called, and a key whose read throws is skipped.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        weexInstance = new WXSDKInstance(getActivity());

        weexInstance.registerRenderListener(this);

        // exposes the fragment arguments to the weex bridge as trace data
        WeexInitializer.setBridgeAdapter(new WeexJsBridgeAdapter() {
            @Override
            public Map<String, String> getTrace() {
                HashMap<String, String> trace = new HashMap<>();
                for (String key : savedInstanceState.keySet()) {
                    try {
                        trace.put(key, savedInstanceState.getString(key));
                    } catch (Exception e) {
                    }
                }
                return trace;

            }
        });

        onInitData(savedInstanceState);
    }

    protected abstract void onInitData(Bundle savedInstanceState);


    @Override
    protected void reloadUi(UiEvent event) {
    }


    /**
     * Forwards stop to the instance only while it still exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(weexInstance != null){
            weexInstance.onActivityStop();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    /**
     * After forwarding resume, a "resume" global event lets the page's own listeners react. Errors
     * are printed, not rethrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if(weexInstance!=null){
                weexInstance.onActivityResume();
                weexInstance.fireGlobalEventCallback("resume",null);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if(weexInstance!=null){
                weexInstance.onActivityPause();
                weexInstance.fireGlobalEventCallback("pause",null);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Destroys the instance along with the view and nulls it, so the onDestroy forward that runs
     * afterward finds null and is skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        weexInstance.destroy();
        weexInstance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(weexInstance != null){
            weexInstance.onActivityDestroy();
        }
    }
}
