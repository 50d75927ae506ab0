/*
 * Shows the TV membership purchase page: the current VIP or paid deadline, three plan tiles priced
 * from the cached VIP TV product list, and optional remote page styling. initContent builds the
 * static views, prepares the payment channel, subscribes to login and VIP-update notifications and
 * requests products, then refreshes the UI. Each tile's tag is either an Integer index into the
 * product list or a String URL from the remote config. A click while logged out stores the tag in
 * pendingTag and opens a login screen. The later login notification replays that tag through
 * handlePendingSelection, which either starts a payment or opens the URL.
 */
package com.pelvadex.tv.module.billing.pay;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import shared.core.base.model.Product;
import app.core.common.bean.VipPageConfig;
import app.core.common.model.response.ProductsResponse;
import app.core.common.manager.KeyValueStore;
import app.core.common.manager.activity.ActivityManager;
import shared.core.base.manager.payment.PaymentManager;
import app.core.common.manager.product.ProductManager;
import app.config.AppConfig;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.values.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.DeviceUtils;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannel;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.util.UiHelper;

import java.util.List;

public class YogaPaymemberActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {
    /**
     * Tag of the tile clicked while logged out, kept until login; handlePendingSelection clears
     * it, so a later login notification with no new click does nothing.
     */
    private Object pendingTag;
    /**
     * Read from the launch bundle; it only chooses which non-member description text is shown.
     */
    private boolean isMeditation;
    /**
     * Left and right D-pad presses since the last resume; their sum unlocks the device id display.
     */
    private int leftKeyCount  =0;
    private int rightKeyCount  =0;

    /**
     * Remote page config, set only if ActivityManager has one when the page is created. It changes
     * the background, the tile colours, the click targets and the flag passed to the product
     * query.
     */
    private VipPageConfig vipPageConfig ;
    /**
     * Set by any key press or tile click; until then, focusing a configured tile does not start
     * the focus effect, so the first programmatic focus stays plain.
     */
    private boolean userInteracted = false;

    /**
     * An Integer tag buys the product at that index. A String tag goes to the in-app URL handler,
     * and a three-second toast appears if the handler returns false. A null or other-typed tag
     * does nothing, and pendingTag is cleared in every case.
     */
    private void handlePendingSelection(Object tag) {
        if(tag instanceof Integer) {
            int index = (int) tag;
            purchaseProduct(index);
        } else if(tag instanceof String) {
            String url = (String) tag;
            if(!AppUrlHandler.openUrlInternal(YogaPaymemberActivity.this,url,null, null)) {
                View v = View.inflate(YogaPaymemberActivity.this, LayoutIds.dialog_activity_toast, null);
                ((TextView) v.findViewById(ViewIds.content)).setText("当前版本不支持, 请升级到最新版本");
                ErrorHandler.showToast(YogaPaymemberActivity.this, v, 3000L);
            }
        }
        pendingTag = null;
    }

    private void purchaseProduct(int buttonIndex) {
        List<Product> p = ProductManager.getInstance().getCachedVipTVProducts();
        Product p0;
        // A missing list, an out-of-range index or a null entry returns before showLoading, so no
        // loading indicator is shown without a payment.
        if( p == null || buttonIndex < 0 || buttonIndex >= p.size() || (p0 = p.get(buttonIndex)) == null) {
            return;
        }

        showLoading();

        // The long product id is cast to int and boxed before it is handed to the channel together
        // with the product itself.
        Integer pid = (int)p0.getId();
        PaymentChannel channel = PaymentChannelManager.getInstance().getPaymentChannel();
        getActivity();
        // The current channel runs the payment; onActivityResult forwards every activity result to
        // PaymentChannelManager.handleResult.
        channel.launchPayment(this, pid, p0);

    }

    @Override
    protected void initContent(Bundle b) {
        setContentView(LayoutIds.activity_paymember);

        // Reads b directly, so a non-null bundle is expected here; a missing key gives the yoga
        // descriptions.
        isMeditation = b.getBoolean("KEY_B_IS_MEDITATION", false);

        initFocusHelper();

        String versionName = AppInfo.getInstance().getVersionName();

        ((TextView) findViewById(ViewIds.tv_version)).setText("TV版本号 " + versionName);
        LazyLoadingImageView vip_bg = (LazyLoadingImageView) findViewById(ViewIds.vip_bg);

        // The config is read once at creation; changes in ActivityManager made later are not seen
        // by this page.
        if( ActivityManager.getInstance().hasVipPageConfig() ){
            vipPageConfig =  ActivityManager.getInstance().getVipPageConfig();
        }
        vip_bg.setVisibility(View.VISIBLE);
        // A config with no background image falls back to the bundled image path.
        if( vipPageConfig != null && !TextUtils.isEmpty(vipPageConfig.getPageBgImg()) ){
            vip_bg.setImageWithSize(vipPageConfig.getPageBgImg(),"");
        }else{
            vip_bg.setImageWithSize("ft-info/tv_yoga_vip_bg_20181129.jpg", "");
        }
        View customerServiceView = findViewById(ViewIds.customer_service);
        customerServiceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With the pivot at the left edge and the vertical middle, the 1.3x focus zoom
                // grows to the right and stays centred vertically.
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if(hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else {
                    v.animate().scaleX(1).scaleY(1).start();
                }
            }
        });

        customerServiceView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent e) {
                // Mouse hover is turned into focus changes, so the zoom above also works with a
                // pointer; returning true consumes every hover event.
                if(e.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    view.requestFocus();
                } else if(e.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    view.clearFocus();
                }
                return true;
            }
        });

        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.track("1__1200_3");
                ActivityNavigator.showCustomerServiceDialog(YogaPaymemberActivity.this);
            }
        });

        // Touch-mode focus goes to the date view first, then regular focus is placed on the
        // one-year tile.
        findViewById(ViewIds.vip_date).requestFocusFromTouch();
        findViewById(ViewIds.one_year_layout).requestFocus();


        // The channel is prepared and refreshed before the product request below, whose callback
        // asks the same channel to attach pay images to the new products.
        PaymentChannelManager.getInstance().getPaymentChannel().prepare();

        PaymentChannelManager.getInstance().getPaymentChannel().refresh();


        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");


        // Cached products are drawn at once if all three tiles can be filled; otherwise the page
        // waits for the request callback.
        List<Product> products = ProductManager.getInstance().getCachedVipTVProducts();
        if( products != null && products.size() >= 3 ) {
            refreshUi();
        }

        // A null response still reaches the callback: the channel gets a null list and the UI is
        // redrawn from whatever is cached. The boolean argument is true exactly when a remote page
        // config exists.
        queryProducts(new ActionListener<ProductsResponse>(){

            @Override
            public void actionFinished(BaseRequest request, HttpResponse response,final ProductsResponse resp) {
                List<Product> product = resp == null ? null : resp.getProducts();
                PaymentChannelManager.getInstance().getPaymentChannel().initProductBeanPayImg(product);
                YogaPaymemberActivity.this.refreshUi();
            }

        },vipPageConfig != null ? true : false);
    }

    /**
     * Formats the stored device info into the id text view and makes it visible; a repeat call
     * only writes the same text again.
     */
    public void showDeviceId() {
        String deviceId = DeviceUtils.formatDeviceId(AppInfo.getInstance().getDeviceInfo());
        TextView tvDeviceId = (TextView)findViewById(ViewIds.tv_device_id);
        tvDeviceId.setText(deviceId);
        tvDeviceId.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotification(String key, Object param) {
        if( "NOTIFICATION_LOGIN".equals(key)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePendingSelection(pendingTag);
                }
            });
        } else if("NOTIFICATION_USER_VIP_UPDATE".equals(key)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its requestCode or resultCode.
        PaymentChannelManager.getInstance().handleResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed first so no further notification reaches this page; its views
        // are then unbound and the payment manager is released.
        NotificationCenter.getInstance().removeListener(this);

        unbindDrawables(findViewById(ViewIds.rootView));
        PaymentManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key counts as interaction, which enables the focus effect on remote-configured
        // tiles.
        userInteracted = true;

        if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ){
            leftKeyCount++;
        }
        if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
            rightKeyCount++;
        }
        // Several left/right presses reveal the device id
        if( leftKeyCount+rightKeyCount > 6 ){
            // Counters reset only in onResume, so the seventh left or right press in one visit
            // (for example four left and three right) shows the id, and every later press shows it
            // again.
            showDeviceId();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is redrawn on every resume, and the key counters start from zero each time.
        refreshUi();

        leftKeyCount = 0;
        rightKeyCount = 0;
        checkVipStatus();
    }

    @Override
    protected void reloadUi(UiEvent event) {
        // The date and description follow one of three states: an active VIP shows its expiry
        // date; otherwise a still-valid stored deadline is shown; otherwise an open-membership
        // prompt and a description chosen by isMeditation appear.
        TextView vipDateView = (TextView) findViewById(ViewIds.vip_date);
        TextView desc = (TextView)findViewById(ViewIds.desc);
        vipDateView.setVisibility(View.VISIBLE);
        
        // info stays null only in the non-member case; the remote-config block below uses that to
        // show or hide the date.
        String info = null;
        if( AppConfig.getInstance().isVip() ){
            vipDateView.setVisibility(View.VISIBLE);
            info = DateFormat.format("yyyy年MM月dd日", AppConfig.getInstance().getVipInfo().getFailureTime().getTime()).toString();
            vipDateView.setText("你的会员到期日: " + info);
            desc.setText("续费会员，持续获得最新的顶级瑜伽视频课程");

        } else if (MemberPayHelper.isDeadlineValid()) {
            info = DateFormat.format("yyyy年MM月dd日", KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L)).toString();
            vipDateView.setVisibility(View.VISIBLE);
            vipDateView.setText("你的会员到期日: " + info);
            desc.setText("续费会员，持续获得最新的顶级瑜伽视频课程");
        } else {
            vipDateView.setText("开通会员");
            if( isMeditation) {
                desc.setText("购买即刻运动瑜伽会员，尽享所有瑜伽冥想音频课程");
            } else {
                desc.setText("100+线下价值1500元/小时的精品瑜伽课程，国际顶级认证瑜伽老师亲自教学，全程带你练习。在家就能获得私教般指导，7x24小时，随时随地、想练就练。");
            }
        }

        List<Product> products = ProductManager.getInstance().getCachedVipTVProducts();
        // With fewer than three products the tiles are left as they are; only the first three are
        // used, in the order year, half year, month.
        if( products == null || products.size() < 3 ) {
            return;
        }

        // The yuan sign is the default; either of the two channels checked below switches it to
        // the dollar sign.
        String priceHead = "¥";
        if( PaymentChannelManager.getInstance().isDollarChannel() || PaymentChannelManager.getInstance().isAmazonChannel() ){
            priceHead = "$";
        }

        final View oneYearLayout = findViewById(ViewIds.one_year_layout);
        final View sixMonthLayout = findViewById(ViewIds.six_month_layout);
        final View oneMonthLayout = findViewById(ViewIds.one_month_layout);

        // Default tags are product indexes 0, 1 and 2; a remote config may replace them with URL
        // strings further down.
        oneYearLayout.setTag(0);
        sixMonthLayout.setTag(1);
        oneMonthLayout.setTag(2);

        Product oneYear = products.get(0);

        String unit="年";
        // Channels with named products show the product's name in place of the period word.
        if( PaymentChannelManager.getInstance().isNamedProduct() ){
            unit = oneYear.getName();
        }
        TextView priceView = (TextView) oneYearLayout.findViewById(ViewIds.one_year);
        priceView.setText(priceHead+ PriceUtil.formatPrice(oneYear.getPrice()) + "/" +unit);
        TextView remarkView = (TextView) oneYearLayout.findViewById(ViewIds.one_year_remark);
        // The daily average divides by 365, 180 or 30 days; for example, a yearly price of 365.00
        // gives 1.00 per day, shown with two decimals. The strike-through flag is cleared first
        // because the same views are reused on every redraw.
        remarkView.setText("日均" + priceHead + PriceUtil.formatDecimal(oneYear.getPrice().doubleValue() / 365.0, 2));
        remarkView.setPaintFlags(remarkView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);


        // When the channel uses the limit price, the tile shows that price and the remark becomes
        // the original price, struck through.
        if( PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(oneYear) ){
            priceView.setText(priceHead+ PriceUtil.formatPrice(oneYear.getLimitPrice()) + "/" +unit);
            remarkView.setText("原价"+priceHead+ PriceUtil.formatPrice(oneYear.getPrice()));
            remarkView.setPaintFlags(remarkView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        Product sixMonth = products.get(1);

        unit="半年";
        if( PaymentChannelManager.getInstance().isNamedProduct() ){
            unit = sixMonth.getName();
        }
        priceView = (TextView) sixMonthLayout.findViewById(ViewIds.six_month);
        priceView.setText(priceHead+ PriceUtil.formatPrice(sixMonth.getPrice()) + "/" +unit);

        remarkView = (TextView) sixMonthLayout.findViewById(ViewIds.six_month_remark);

        remarkView.setText("日均"+ priceHead+PriceUtil.formatDecimal(sixMonth.getPrice().doubleValue() / 180.0, 2));
        remarkView.setPaintFlags(remarkView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Same rule as the yearly tile: a limit price replaces the main price, and the remark
        // shows the struck-through original.
        if(PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(sixMonth) ){
            priceView.setText(priceHead+ PriceUtil.formatPrice(sixMonth.getLimitPrice()) + "/" +unit);
            remarkView.setText("原价"+priceHead+ PriceUtil.formatPrice(sixMonth.getPrice()));
            remarkView.setPaintFlags(remarkView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
        Product oneMonth = products.get(2);

        unit="月";
        if( PaymentChannelManager.getInstance().isNamedProduct() ){
            unit = oneMonth.getName();
        }
        priceView = (TextView) oneMonthLayout.findViewById(ViewIds.one_month);
        priceView.setText(priceHead+ PriceUtil.formatPrice(oneMonth.getPrice()) + "/" +unit);

        remarkView = (TextView) oneMonthLayout.findViewById(ViewIds.one_month_remark);
        // Month tile follows the same pattern, averaging over 30 days.
        remarkView.setText("日均"+ priceHead+PriceUtil.formatDecimal(oneMonth.getPrice().doubleValue() / 30.0, 2));
        remarkView.setPaintFlags(remarkView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        if( PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(oneMonth) ){
            priceView.setText(priceHead+ PriceUtil.formatPrice(oneMonth.getLimitPrice()) + "/" +unit);
            remarkView.setText("原价"+priceHead+ PriceUtil.formatPrice(oneMonth.getPrice()));
            remarkView.setPaintFlags(remarkView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Every click marks interaction. A logged-out user's tag is stored and a login screen
        // chosen by channel is opened; a logged-in click is handled at once.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInteracted = true;
                Object tag = v.getTag();
                if( !AppConfig.getInstance().isLoggedIn() ) {
                    pendingTag = tag;
                    getActivity();

                    if( PaymentChannelManager.getInstance().isAmazonChannel()){
                        ActivityNavigator.openFacebookActivity(YogaPaymemberActivity.this);
                    }else{
                        ActivityNavigator.openWeChatLogin(YogaPaymemberActivity.this);
                    }

                    return;
                }
                handlePendingSelection(tag);
            }

        };
        // One shared listener serves all three tiles and tells them apart only by their tags.
        oneYearLayout.setOnClickListener(listener);
        sixMonthLayout.setOnClickListener(listener);
        oneMonthLayout.setOnClickListener(listener);

        //显示远程pay config
        if(vipPageConfig != null){
            // A remote config hides the left and top spacers and the description, then applies the
            // config's colours, click targets and remark texts to the tiles.
            findViewById(ViewIds.left_space).setVisibility(View.GONE);
            View topSpace =  findViewById(ViewIds.top_space);
            desc.setVisibility(View.GONE);
            topSpace.setVisibility(View.GONE);

            // A non-empty info means a VIP or deadline date was formatted; the bare date then
            // replaces the labelled text, and the VIP caption is shown.
            if( !TextUtils.isEmpty(info)){
                vipDateView.setText(info);
                vipDateView.setVisibility(View.VISIBLE);
                topSpace.setVisibility(View.GONE);
                findViewById(ViewIds.vip_desc).setVisibility(View.VISIBLE);
            }else{
                vipDateView.setVisibility(View.INVISIBLE);
                findViewById(ViewIds.vip_desc).setVisibility(View.INVISIBLE);
            }

            // Every coloured tile background uses the same 22dp corner radius.
            int corner = getResources().getDimensionPixelSize(DimenIds._22dp);

            // Each tier's colour and click target apply on their own; an empty value keeps the
            // default background or the index tag.
            if(!TextUtils.isEmpty(vipPageConfig.getColor12() )){
                GradientDrawable  g = new GradientDrawable();
                g.setColor(UiHelper.parseColor(vipPageConfig.getColor12()));
                g.setCornerRadius(corner);
                oneYearLayout.setBackgroundDrawable(g);
                oneYearLayout.setAlpha(1.0f);
            }
            if(!TextUtils.isEmpty( vipPageConfig.getClick12() )){
                oneYearLayout.setTag( vipPageConfig.getClick12() );
            }
            if(!TextUtils.isEmpty( vipPageConfig.getColor6() )){
                GradientDrawable  g = new GradientDrawable();
                g.setColor(UiHelper.parseColor(vipPageConfig.getColor6()));
                g.setCornerRadius(corner);
                sixMonthLayout.setBackgroundDrawable(g);
                sixMonthLayout.setAlpha(1.0f);
            }
            if(!TextUtils.isEmpty( vipPageConfig.getClick6() )){
                sixMonthLayout.setTag( vipPageConfig.getClick6() );
            }

            if(!TextUtils.isEmpty(vipPageConfig.getColor1() )){
                GradientDrawable  g = new GradientDrawable();
                g.setColor(UiHelper.parseColor(vipPageConfig.getColor1()));
                g.setCornerRadius(corner);
                oneMonthLayout.setBackgroundDrawable(g);
                oneMonthLayout.setAlpha(1.0f);
            }
            if(!TextUtils.isEmpty( vipPageConfig.getClick1() )){
                oneMonthLayout.setTag( vipPageConfig.getClick1() );
            }

            // Price and remark text colours are parsed from the config for all three tiles without
            // an emptiness check, unlike the tile colours above.
            priceView = (TextView) oneYearLayout.findViewById(ViewIds.one_year);
            priceView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorPrice()));
            priceView = (TextView) sixMonthLayout.findViewById(ViewIds.six_month);
            priceView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorPrice()));
            priceView = (TextView) oneMonthLayout.findViewById(ViewIds.one_month);
            priceView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorPrice()));

            remarkView = (TextView) oneYearLayout.findViewById(ViewIds.one_year_remark);
            remarkView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorText()));
            remarkView =  (TextView)sixMonthLayout.findViewById(ViewIds.six_month_remark);
            remarkView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorText()));
            remarkView =  (TextView)oneMonthLayout.findViewById(ViewIds.one_month_remark);
            remarkView.setTextColor(UiHelper.parseColor(vipPageConfig.getColorText()));

            // The config's remark texts overwrite the daily-average or original-price text set
            // above; only the text changes, not the paint flags.
            remarkView = (TextView) oneYearLayout.findViewById(ViewIds.one_year_remark);
            remarkView.setText(vipPageConfig.getDescText12());
            remarkView =  (TextView)sixMonthLayout.findViewById(ViewIds.six_month_remark);
            remarkView.setText(vipPageConfig.getDescText6());
            remarkView =  (TextView)oneMonthLayout.findViewById(ViewIds.one_month_remark);
            remarkView.setText(vipPageConfig.getDescText1());

            // Focus keeps a tile opaque and selected. The shadowless focus effect starts only
            // after user interaction, and losing focus resets it.
            View.OnFocusChangeListener focusListener =  new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setAlpha(1.0f);
                        v.setSelected(true);
                        if ( userInteracted ) {
                            startViewFocusNoShadow(  v);
                        }

                    } else {
                        v.setAlpha(1.0f);
                        v.setSelected(false);
                        resetViewFocus();
                    }
                }
            };
            oneYearLayout.setOnFocusChangeListener(focusListener);
            sixMonthLayout.setOnFocusChangeListener(focusListener);
            oneMonthLayout.setOnFocusChangeListener(focusListener);

            // The tile that already holds focus loses it, which runs the new listener's unfocused
            // branch and resets the focus effect.
            View focusView = null;
            if (oneYearLayout.isFocused()) {
                focusView = oneYearLayout;
            } else if (sixMonthLayout.isFocused()) {
                focusView = sixMonthLayout;
            } else if (oneMonthLayout.isFocused()) {
                focusView = oneMonthLayout;
            }
            if (focusView != null) {
                focusView.clearFocus();
            }
        }
    }
}
