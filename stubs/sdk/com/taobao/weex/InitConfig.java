package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Stand-in for the Weex SDK's init settings (com.taobao.weex), which no registry serves: holds the
 * image adapter the app builds it with.
 */
public class InitConfig {

    private final IWXImgLoaderAdapter imgAdapter;

    InitConfig(IWXImgLoaderAdapter imgAdapter) {
        this.imgAdapter = imgAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(imgAdapter);
        }
    }
}
