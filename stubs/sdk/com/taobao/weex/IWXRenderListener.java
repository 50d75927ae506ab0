package com.taobao.weex;

import android.view.View;

/**
 * Stand-in for the Weex SDK's render listener (com.taobao.weex), which no registry serves: the
 * four callbacks the app's page hosts implement.
 */
public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
