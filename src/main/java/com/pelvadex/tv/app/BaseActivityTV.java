/*
 * Base for the TV activities: it forces landscape fullscreen with no action bar, drives a
 * FocusHighlighter that exists only after initFocusHelper runs, and wraps platform and channel
 * checks that delegate to PaymentChannelManager and AppInfo. A first-launch timestamp, saved once
 * in onCreate, feeds isFirstLaunchToday and through it getCurrentLink and getRedirectUrl.
 * Purchases start in purchaseProduct, which fetches the product and hands it to the current
 * payment channel. onActivityResult then either resumes a pending purchase (request 1002) or
 * verifies a finished payment against payOrder (request 1001). queryProducts picks a product
 * category by channel and loads VIP products when the cache is empty or a custom category is set.
 */
package com.pelvadex.tv.app;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.common.manager.KeyValueStore;
import app.config.AppConfig;
import app.core.common.manager.activity.ActivityManager;
import shared.core.base.manager.payment.PaymentManager;
import app.core.common.manager.product.ProductManager;
import shared.core.base.model.Product;
import app.core.common.model.WebPage;
import shared.core.base.model.response.ApiResponse;
import app.core.common.model.response.DeviceOrdersResponse;
import app.core.common.model.response.ProductsResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.yoga.tv.R;

import com.talrizo.core.app.AppConstants;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.app.UrlHandler;
import com.talrizo.core.data.PayOrder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.ImageUrlUtils;
import com.pelvadex.tv.util.FocusHighlighter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivityTV<T extends UiEvent> extends BaseActivity<T> implements FocusController {
    /**
     * Null until initFocusHelper runs and again after onDestroy, so every focus method checks it
     * before use.
     */
    protected FocusHighlighter focusHelper;
    /**
     * Created lazily by getPayOrder; onActivityResult reads the field directly and skips
     * verification while it is null.
     */
    protected PayOrder payOrder;
    protected Map<String, String> extraParams = new HashMap();

    /**
     * Product to buy once request 1002 returns RESULT_OK; -1, or any value not above zero, means
     * no purchase is pending.
     */
    private long pendingProductId = -1;

    @Override
    protected void onCheckNavigation() {
        try {
            ActivityNavigator.checkNavigation(getApplicationContext());
        } catch (Exception e) {

        }
    }

    @Override
    protected void initOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // Only needed on old platforms that do not restore focus by themselves
    protected void requestFocusDelayed(boolean focusFirst, long delay) {

        // On newer API levels nothing is posted at all, so the method does nothing there.
        if (Build.VERSION.SDK_INT <= 17) {
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View contentView = findViewById(android.R.id.content);
                    // Focus is placed only when nothing in the content holds it yet, so focus
                    // restored during the delay is kept.
                    if (contentView != null && contentView.findFocus() == null) {
                        View focusedView = focusFirst ? findFirstFocusable(contentView) : findLastFocusable(contentView);
                        if (focusedView != null) {
                            focusedView.requestFocus();
                        }
                    }
                }
            }, delay);
        }
    }

    @Override
    public void addFocusObserver(FocusObserver event) {
    }

    @Override
    public void removeFocusObserver(FocusObserver event) {
    }

    public void hideFocus() {
        if (focusHelper != null) focusHelper.setEnabled(false);
    }

    public void showFocus() {
        if (focusHelper != null) focusHelper.setEnabled(true);
    }

    /**
     * Depth-first pre-order search: a focusable view is returned before its children are examined,
     * so a focusable group wins over its focusable children. Returns null for null input or when
     * nothing in the tree is focusable.
     */
    protected View findFirstFocusable(View v) {
        if (v != null) {
            if (v.isFocusable())
                return v;
            else {
                if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                        View focusedChild = findFirstFocusable(((ViewGroup) v).getChildAt(i));
                        if (focusedChild != null)
                            return focusedChild;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search in reverse child order; a view that is itself focusable is still returned before
     * any of its children.
     */
    protected View findLastFocusable(View v) {
        if (v != null) {
            if (v.isFocusable())
                return v;
            else {
                if (v instanceof ViewGroup) {
                    // Children are tried from last to first. Inside the first child that has a
                    // match, the last focusable view in that child is returned.
                    for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                        View focusedChild = findLastFocusable(((ViewGroup) v).getChildAt(i));
                        if (focusedChild != null)
                            return focusedChild;
                    }
                }
            }
        }
        return null;
    }

    private void handleKey(int keyCode, KeyEvent event) {
    }

    public void showActivityToast(final String message) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Inflating and showing happen on the UI thread, so callers may be on any thread; the
        // toast stays for 3000 ms.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                View layout = View.inflate(context, R.layout.dialog_activity_toast, null);
                TextView content = (TextView) layout.findViewById(R.id.content);
                content.setText(message);
                ErrorHandler.showToast(getActivity(), layout, 3000L);
            }
        });
    }

    /**
     * For a current link that is a /weexWeb app URL, returns its url query parameter, so a query
     * holding url=X yields X; otherwise, or when that parameter is absent, returns null.
     */
    public String getRedirectUrl() {
        WebPage webPage = this.getCurrentLink();
        if (webPage != null && this.isWeexWebUrl(webPage)) {
            Uri uri = Uri.parse(webPage.getUrl());
            return uri.getQueryParameter("url");
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls share one PayOrder instead of each creating its
     * own.
     */
    public synchronized PayOrder getPayOrder() {
        if (payOrder == null) {
            payOrder = new PayOrder();
        }
        return payOrder;
    }

    public long getFirstLaunchTime() {
        // -1 means no launch time has been stored yet; onCreate replaces it with the current time.
        long firstLaunchTime = KeyValueStore.getInstance().getLong("KEYSC_L_TV_FIRST_LAUNCH", -1L);
        return firstLaunchTime;
    }

    public WebPage getCurrentLink() {
        WebPage webPage = null;
        // The launch page is tried only for a login state within the first day; the default page
        // is the fallback whenever that gives null.
        if (hasLoginState() && isFirstLaunchToday()) {
            webPage = ActivityManager.getInstance().getLaunchPage();
        }
        if (webPage == null && ActivityManager.getInstance().hasDefaultPage()) {
            webPage = ActivityManager.getInstance().getDefaultPage();
        }
        return webPage;
    }

    protected void initFocusHelper() {
        // The layout must contain focusLayout, focusView and a viewMirror inside focusLayout; both
        // views start hidden before the highlighter takes them over.
        View focusLayout = findViewById(R.id.focusLayout);
        View focusView = findViewById(R.id.focusView);
        focusLayout.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        focusHelper = new FocusHighlighter(this, focusLayout, focusView, (ImageView) focusLayout.findViewById(R.id.viewMirror));
    }

    public boolean isPrimaryTvPlatform() {
        return PaymentChannelManager.getInstance().isPrimaryPlatform();
    }

    public boolean hasTvPrivilege() {
        // Special channels never get the privilege, whatever the platform checks would return.
        if (isSpecialChannel()) {
            return false;
        }
        return isPrimaryTvPlatform() ||
                isSecondaryTvPlatform() ||
                isTertiaryTvPlatform() ||
                isQuaternaryTvPlatform();
    }

    public boolean isSecondaryTvPlatform() {
        return PaymentChannelManager.getInstance().isSecondaryPlatform();
    }

    public boolean isWeexWebUrl(WebPage webPage) {
        if (webPage != null && !TextUtils.isEmpty(webPage.getUrl())) {
            Uri uri = Uri.parse(webPage.getUrl());
            // Both conditions must hold: the URL is an app URL and its path is exactly /weexWeb.
            if (UrlHandler.isAppUrl(webPage.getUrl())) {
                if (uri.getPath().equals("/weexWeb")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTertiaryTvPlatform() {
        return PaymentChannelManager.getInstance().isTertiaryPlatform();
    }

    @Deprecated
    public boolean isMiLightTV() {
        return AppInfo.getInstance().getChannel().equals(AppConstants.CHANNELS[3]);
    }

    public boolean isQuaternaryTvPlatform() {
        return PaymentChannelManager.getInstance().isQuaternaryPlatform();
    }

    public boolean isSpecialChannel() {
        // True for the channels at CHANNELS[2] and CHANNELS[3]; isMiLightTV matches only the
        // latter, so a true result there implies true here.
        return AppInfo.getInstance().getChannel().equals(AppConstants.CHANNELS[2]) || AppInfo.getInstance().getChannel().equals(AppConstants.CHANNELS[3]);
    }

    public boolean hasLoginState() {
        return ActivityManager.getInstance().hasLoginState();
    }

    // True within one day after the first launch, unless a logged-in user is already VIP
    public boolean isFirstLaunchToday() {
        // A logged-in VIP user never counts as being within the first day.
        if (AppConfig.getInstance().isLoggedIn() && AppConfig.getInstance().isVip()) {
            return false;
        }
        long firstLaunchTime = this.getFirstLaunchTime();
        // Both bounds are strict: with a first launch at time t, this is true only while t < now <
        // t + 86400000 (24 hours). A stored -1 gives an upper bound of 86399999, long past, so the
        // result is false.
        return firstLaunchTime < System.currentTimeMillis() && firstLaunchTime + 86400000 > System.currentTimeMillis();
    }

    public boolean isTvExclusiveDevice() {
        return PaymentChannelManager.getInstance().isTvExclusiveDevice();
    }

    protected void loadMainBackground() {
        View bg = findViewById(R.id.main_bg);
        // Only a LazyLoadingImageView with this id is loaded; a missing view or a view of another
        // type leaves the background alone.
        if (bg instanceof LazyLoadingImageView) {
            String url = ImageUrlUtils.buildImageUrl("ft-info/tv_yoga_main_bg.jpg", "");
            LazyLoadingImageView lazyLoadingImageView = (LazyLoadingImageView) bg;
            // The image is set only when the view does not already hold this URL, so repeated
            // calls do not reload it.
            if (!url.equals(lazyLoadingImageView.getUrl())) {
                lazyLoadingImageView.setImageWithSize("ft-info/tv_yoga_main_bg.jpg", "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pending purchase is resumed and the method returns at once; the pending id stays set
        // afterwards.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (this.pendingProductId > 0) {
                purchaseProduct(this.pendingProductId);
                return;
            }
        }

        // Payment result: -1 and null stand for missing extras, and missing data or extras leave
        // both at those values.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int backValue = -1;
            String outTradeNo = null;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    backValue = bundle.getInt("back", -1);
                    outTradeNo = bundle.getString("Out_trade_no", null);
                }
            }
            // Verification runs only when back is 1 and the returned trade number equals the
            // current payOrder's transaction number, so a result for any other order is ignored.
            if (backValue == 1 && payOrder != null && !TextUtils.isEmpty(outTradeNo) && outTradeNo.equals(payOrder.getTransactionNo())) {
                PaymentManager.getInstance().loopRequestFinishPayVerifyWithDevice(getContext(), payOrder.getDeviceOrderId(), payOrder.getPayMoney(), payOrder.getTransactionAccount(), payOrder.getTransactionNo(), new ActionListener<ApiResponse>() {
                            @Override
                            public void actionFinished(BaseRequest req, HttpResponse resp, ApiResponse apiResponse) {
                                if (ApiResponse.isSuccess(apiResponse)) {
                                    // Only a successful verification broadcasts the VIP update; a
                                    // failure posts nothing here.
                                    NotificationCenter.getInstance().postNotification("NOTIFICATION_USER_VIP_UPDATE", null);
                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();

        try {
            // Views are looked up after super.onCreate, so they are found only if the layout
            // exists by then; otherwise the watermark and background steps do nothing.
            View waterMarkView = findViewById(R.id.appWaterMark);
            if (waterMarkView != null) {
                waterMarkView.setVisibility(isSpecialChannel() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
        }

        loadMainBackground();

        // The first launch time is stored only once; later launches keep the original value.
        if (getFirstLaunchTime() == -1) {
            saveFirstLaunchTime();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the highlighter turns any later focus call into a no-op.
        focusHelper = null;
        // The channel current at destroy time is reset and then has this activity detached from
        // it.
        PaymentChannelManager.getInstance().getPaymentChannel().reset();
        PaymentChannelManager.getInstance().getPaymentChannel().detach(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.handleKey(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.handleKey(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart on old platforms, the first focusable view gets focus after 800 ms if
        // nothing else has it.
        requestFocusDelayed(true, 800);
    }

    public void checkVipStatus() {
        // Both branches call refreshUi whatever the response, so the UI is refreshed even when the
        // request fails.
        if (AppConfig.getInstance().isLoggedIn()) {
            AppConfig.getInstance().checkVip(getContext(), new ActionListener<ApiResponse>() {
                @Override
                public void actionFinished(BaseRequest req, HttpResponse resp, ApiResponse apiResponse) {
                    refreshUi();
                }
            });
        } else {
            PaymentManager.getInstance().queryUnbindDeviceOrders(getContext(), new ActionListener<DeviceOrdersResponse>() {
                @Override
                public void actionFinished(BaseRequest req, HttpResponse resp, DeviceOrdersResponse apiResponse) {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void resetViewFocus() {
        if (focusHelper != null) focusHelper.reset();
    }

    public void saveFirstLaunchTime() {
        long timeMillis = System.currentTimeMillis();
        // Committed at once so that the first-launch time survives a restart.
        KeyValueStore.getInstance().putLong("KEYSC_L_TV_FIRST_LAUNCH", timeMillis);
        KeyValueStore.getInstance().commit();
    }

    public void queryProducts(final ActionListener<ProductsResponse> listener) {
        this.queryProducts(listener, true);
    }

    public void setPendingProductId(long pid) {
        this.pendingProductId = pid;
    }

    public void showCommonToast(final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                View layout = View.inflate(context, R.layout.dialog_common_toast, null);
                TextView content = (TextView) layout.findViewById(R.id.content);
                content.setText(message);
                ErrorHandler.showToast(getActivity(), layout);
            }
        });
    }

    @Override
    public void startViewFocus(View v) {
        if (focusHelper != null) focusHelper.startSelectViewFocus(v);
    }

    @Override
    public void startViewFocusNoShadow(View v) {
        if (focusHelper != null) focusHelper.startSelectViewFocusNoShadow(v);
    }

    // Loads the product and starts the payment through the current channel
    public boolean purchaseProduct(long productId) {
        // Loading stays visible on success; only the failure path hides it here.
        showLoading();
        Collection<Long> longs = new ArrayList<Long>();
        longs.add(productId);
        ProductManager.getInstance().queryProductsByIds(this, longs, new ActionListener<ProductsResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse resp, ProductsResponse apiResponse) {
                if (ApiResponse.isSuccess(apiResponse) && apiResponse.getProducts() != null && apiResponse.getProducts().size() > 0) {
                    Product product = apiResponse.getProducts().get(0);
                    // The long id is narrowed to int for launchPayment, so an id beyond the int
                    // range would wrap.
                    Integer productId = (int) product.getId();
                    PaymentChannelManager.getInstance().getPaymentChannel().launchPayment(BaseActivityTV.this.getActivity(), productId, product);
                } else {
                    hideLoading();
                    ErrorHandler.showError(BaseActivityTV.this, apiResponse);
                }
            }
        });
        // Always returns true; the real outcome arrives later in the callback.
        return true;
    }

    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        // Clearing the callback detaches the drawable from the view before the tree is torn down.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // AdapterView does not support removeAllViews, so its children are left untouched and
            // only its own background is cleared.
            if ((view instanceof AdapterView)) {
                return;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void queryProducts(final ActionListener<ProductsResponse> listener, boolean needUpdateUI) {
        // With an empty cache a category is chosen and products are requested. With a cached list,
        // only a custom category triggers a request; otherwise nothing is loaded and the listener
        // is not called.
        List<Product> productsInCache = ProductManager.getInstance().getCachedVipTVProducts();
        if (productsInCache == null || productsInCache.size() <= 0) {
            if (needUpdateUI) showLoading();
            long categoryId = Product.CATEGORY_ID_TV_MEMBER;
            // Checks run in order and the first match wins: special channels keep the TV member
            // category, then Jsdx, Qianxun and Amazon each get their own.
            if (isSpecialChannel()) {
                categoryId = Product.CATEGORY_ID_TV_MEMBER;
            } else if (PaymentChannelManager.getInstance().isJsdxChannel()) {
                categoryId = Product.CATEGORY_ID_JSDX_TV_MEMBER;
            } else if (PaymentChannelManager.getInstance().isQianxunChannel()) {
                categoryId = Product.CATEGORY_ID_QIANXUN_TV_MEMBER;
            } else if (PaymentChannelManager.getInstance().isAmazonChannel()) {
                categoryId = Product.CATEGORY_ID_AMAZON_MEMBER;
            }
            // A custom category overrides every channel-based choice.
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
                // In this branch loading is shown whatever needUpdateUI says.
                showLoading();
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
