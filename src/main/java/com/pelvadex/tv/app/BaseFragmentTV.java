/*
 * Base for TV fragments whose channel checks are forwarded to the host activity, so the host must
 * be a BaseActivityTV. onActivityCreated shows the watermark only for special channels and then
 * loads a fixed background image. showFragmentRoot and hideFragmentRoot toggle the root view when
 * it exists. queryProducts follows the activity's version, but it has no Amazon category and
 * honours needUpdateUI in both branches.
 */
package com.pelvadex.tv.app;

import android.os.Bundle;
import android.view.View;

import app.core.common.manager.activity.ActivityManager;
import app.core.common.manager.product.ProductManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import app.core.common.model.response.ProductsResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.yoga.tv.R;

import com.talrizo.core.app.AppConstants;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;

import java.util.List;

public abstract class BaseFragmentTV<T extends UiEvent> extends BaseFragment<T> {

    public boolean isSpecialChannel() {
        // The host must be a BaseActivityTV and the fragment must be attached; otherwise the cast
        // or the call throws.
        return ((BaseActivityTV) this.getActivity()).isSpecialChannel();
    }

    protected void loadMainBackground() {
        View bg = findView(R.id.main_bg);
        // Unlike the activity, this sets the image on every call without comparing URLs, and it
        // uses a different file.
        if (bg instanceof LazyLoadingImageView) {
            ((LazyLoadingImageView) bg).setImageWithSize("ft-info/tv_main_bg_2210.jpg", "");
        }
    }

    public void showFragmentRoot() {
        // Does nothing when the layout has no fragmentRootView.
        View view = findView(R.id.fragmentRootView);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public boolean isMiLightTV() {
        return ((BaseActivityTV) this.getActivity()).isMiLightTV();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception in the watermark step is swallowed, so the background is still loaded
        // afterwards.
        super.onActivityCreated(savedInstanceState);
        try {
            View waterMarkView = findView(R.id.appWaterMark);
            if (waterMarkView != null) {
                String channel = AppInfo.getInstance().getChannel();
                String[] channels = AppConstants.CHANNELS;
                // Same channel test as BaseActivityTV.isSpecialChannel, read straight from
                // AppInfo. Any failure leaves the watermark as laid out.
                boolean specialChannel = channel.equals(channels[2]) || AppInfo.getInstance().getChannel().equals(channels[3]);
                waterMarkView.setVisibility(specialChannel ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
        }
        loadMainBackground();
    }

    public void queryProducts(final ActionListener<ProductsResponse> listener) {
        this.queryProducts(listener, true);
    }

    @Override
    protected void onCheckNavigation() {
        try {
            // Uses the application context from AppInfo, so the check does not depend on the
            // fragment being attached.
            ActivityNavigator.checkNavigation(AppInfo.getInstance().getContext());
        } catch (Exception e) {

        }
    }

    public void hideFragmentRoot() {
        View view = findView(R.id.fragmentRootView);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void queryProducts(final ActionListener<ProductsResponse> listener, boolean needUpdateUI) {
        List<Product> productsInCache = ProductManager.getInstance().getCachedVipTVProducts();
        // Same flow as the activity: a request is made for an empty cache or for a custom
        // category; otherwise the listener is not called.
        if (productsInCache == null || productsInCache.size() <= 0) {
            if (needUpdateUI) {
                showLoading();
            }

            long categoryId = Product.CATEGORY_ID_TV_MEMBER;
            // The first match wins. There is no Amazon branch here, so such a channel stays on the
            // TV member category unless a custom one is set.
            if (isSpecialChannel()) {
                categoryId = Product.CATEGORY_ID_TV_MEMBER;
            } else if (PaymentChannelManager.getInstance().isJsdxChannel()) {
                categoryId = Product.CATEGORY_ID_JSDX_TV_MEMBER;
            } else if (PaymentChannelManager.getInstance().isQianxunChannel()) {
                categoryId = Product.CATEGORY_ID_QIANXUN_TV_MEMBER;
            }

            // A custom category overrides the channel-based choice.
            if (ActivityManager.getInstance().hasCustomCategory()) {
                categoryId = ActivityManager.getInstance().getCustomCategoryId();
            }

            ProductManager.getInstance().queryVipTVProducts(getContext(), categoryId, new ActionListener<ProductsResponse>() {
                @Override
                public void actionFinished(BaseRequest req, HttpResponse resp, ProductsResponse productListResponse) {
                    // The listener receives the response whether or not it succeeded.
                    hideLoading();
                    ApiResponse.isSuccess(productListResponse);
                    if (listener != null) {
                        listener.actionFinished(req, resp, productListResponse);
                    }
                }
            });
        } else {
            if (ActivityManager.getInstance().hasCustomCategory()) {
                // Here loading follows needUpdateUI, unlike the cached branch in the activity.
                if (needUpdateUI) {
                    showLoading();
                }

                long categoryId = ActivityManager.getInstance().getCustomCategoryId();
                ProductManager.getInstance().queryVipTVProducts(getContext(), categoryId, new ActionListener<ProductsResponse>() {
                    @Override
                    public void actionFinished(BaseRequest req, HttpResponse resp, ProductsResponse productListResponse) {
                        hideLoading();
                        ApiResponse.isSuccess(productListResponse);
                        if (listener != null) {
                            listener.actionFinished(req, resp, productListResponse);
                        }
                    }
                });
            }
        }
    }
}
