package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Stand-in for the Weex SDK's init settings (com.taobao.weex), which no registry serves: the
 * stand-in renders no page, so the image adapter the app builds it with is not kept.
 */
public class InitConfig {

    public static class Builder {

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            return this;
        }

        public InitConfig build() {
            return new InitConfig();
        }
    }
}
