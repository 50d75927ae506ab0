/*
 * Initializes the Weex engine with a Picasso-backed image adapter, but only when the engine
 * reports that it is not yet initialized. It then registers the focus components, the textFocus
 * DOM object and the WXJSBridge module. Image loads are handed to the UI thread through the view's
 * activity when one is found, and otherwise through the Weex manager. Any Throwable from the task
 * is printed instead of thrown. initLandscape sets the screen flags before delegating, and
 * setBridgeAdapter stores an adapter in WXJSBridge's static field.
 */
package com.talrizo.weex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.talrizo.weex.module.WXJSBridge;
import com.talrizo.weex.ui.FocusHelper;
import com.talrizo.weex.ui.WXDivFocus;
import com.talrizo.weex.ui.WXImageFocus;
import com.talrizo.weex.ui.WXTextFocus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.dom.WXTextDomObject;

public class WeexInitializer {
    /**
     * The orientation flags are set before initialize so they are in place when the engine starts.
     * If the engine is already initialized, only the flags change.
     */
    public static final void initLandscape(Application application) {
        WXEnvironment.SETTING_FORCE_VERTICAL_SCREEN = false;
        WXEnvironment.SETTING_FORCE_LANDSCAPE_SCREEN = true;
        initialize(application);
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
     * otherwise. Without an activity, the task is posted through WXSDKManager with no delay.
     */
    private static void runOnUiThread(Context context, final Runnable task) {
        Activity activity = FocusHelper.getActivity(context);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    }catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    }catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 0L);
        }
    }

    public static final void initialize(final Application application) {
        // The guard makes repeat calls do nothing, so the adapter and the registrations are set up
        // at most once while the engine reports itself initialized.
        if (!WXSDKEngine.isInitialized()) {
            WXSDKEngine.initialize(application, new InitConfig.Builder().setImgAdapter(new IWXImgLoaderAdapter() {
                @Override
                public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
                    runOnUiThread(getViewContext(view), new Runnable() {
                        @Override
                        public void run() {
                            // With no view, the image is only fetched, which loads it into
                            // Picasso's cache without displaying it.
                            if (view!=null) {
                                Picasso.with(application).load(url).into(view, new Callback(){
                                    @Override
                                    public void onSuccess() {
                                    }
                                    @Override
                                    public void onError() {
                                    }
                                });
                            }
                            else {
                                Picasso.with(application).load(url).fetch();
                            }
                        }
                    });
                }
            }).build());
            // A registration failure is logged and printed but not rethrown, so initialize returns
            // normally even if a component fails to register.
            try {
                WXSDKEngine.registerComponent("imageFocus", WXImageFocus.class);
                WXSDKEngine.registerComponent("divFocus", WXDivFocus.class);
                WXSDKEngine.registerComponent("textFocus", WXTextFocus.class, true);
                WXSDKEngine.registerDomObject("textFocus", WXTextDomObject.class);
                WXSDKEngine.registerModule("WXJSBridge", WXJSBridge.class);
            }catch(Throwable e) {
                Log.e("weex", "组件初始化失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the view's context, or the Weex application when there is no view.
     */
    private static Context getViewContext(ImageView view) {
        return view != null ? view.getContext() : WXEnvironment.getApplication();
    }

    public static final void setBridgeAdapter(WXJSBridge.Adapter adapter) {
        // This is a single static slot, so a later call replaces the earlier adapter.
        WXJSBridge.adapter = adapter;
    }
}
