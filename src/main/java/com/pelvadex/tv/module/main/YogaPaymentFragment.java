/*
 * Renders the TV membership purchase page: reloadUi fills the expiry line and three price cards
 * (year, half year, month) from the cached product list, and each card's tag decides what a click
 * does. An Integer tag is an index into that list and starts payment through the current payment
 * channel. A String tag, set from the optional VipPageConfig, is opened as an in-app URL. A click
 * while logged out parks the tag in pendingTag and opens a login screen, and the
 * NOTIFICATION_LOGIN callback later replays it. handleKeyEvent also counts left and right presses
 * to open the activity's hidden menu.
 */
package com.pelvadex.tv.module.main;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.yoga.res.Dimens;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.common.bean.VipPageConfig;
import shared.core.base.model.Product;
import app.core.common.model.response.ProductsResponse;
import app.core.common.manager.KeyValueStore;
import app.config.AppConfig;
import app.core.common.manager.activity.ActivityManager;
import app.core.common.manager.product.ProductManager;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PriceUtil;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.app.FocusController;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.pelvadex.tv.util.UiHelper;

import java.util.List;

public class YogaPaymentFragment extends BaseFragmentTV implements NotificationCenter.OnEventListener {

    /**
     * Running totals of left and right presses seen while the hidden menu is hidden; only their
     * sum is tested.
     */
    private int leftKeyCount = 0;
    private int rightKeyCount = 0;

    /**
     * Card tag remembered across the login round trip; null when nothing is waiting.
     */
    private Object pendingTag;

    /**
     * Non-null only if ActivityManager held a VIP page config when initView ran; it switches
     * reloadUi to the styled layout and can replace card click tags.
     */
    private VipPageConfig productConfig;

    /**
     * Dispatches on the tag's runtime type: Integer buys by index, String opens a URL, anything
     * else including null does nothing. The field is cleared in every case, even when the argument
     * came straight from a click rather than from pendingTag.
     */
    private void handlePendingTag(Object pendingTag) {
        if (pendingTag instanceof Integer) {
            purchaseVipProduct(((Integer) pendingTag).intValue());
        } else if (pendingTag instanceof String) {
            String closeTo = (String) pendingTag;
            // When the URL cannot be opened internally, a custom toast view asking the user to
            // upgrade is shown for 3000 ms after loading is hidden.
            if (!AppUrlHandler.openUrlInternal((BaseActivityTV) getActivity(), closeTo, null, null)) {
                View view = View.inflate(getActivity(), LayoutIds.dialog_activity_toast, null);
                ((TextView) view.findViewById(ViewIds.content)).setText("当前版本不支持, 请升级到最新版本");
                hideLoading();
                ErrorHandler.showToast(this, view, 3000);
            }
        }
        this.pendingTag = null;
    }

    private void purchaseVipProduct(int indexVip) {
        // The index must fall within the cached TV product list; a missing list, an out-of-range
        // index or a null entry returns without showing loading or starting payment.
        List<Product> tvProducts = ProductManager.getInstance().getCachedVipTVProducts();
        if (tvProducts != null) {
            if (indexVip >= 0 && indexVip < tvProducts.size()) {
                Product product = tvProducts.get(indexVip);
                if (product == null) {
                    return;
                }
                // Loading is shown before payment launches and is not hidden here.
                showLoading();
                // The product id is converted to int and boxed for launchPayment.
                Integer id = (int) product.getId();
                PaymentChannelManager.getInstance().getPaymentChannel().launchPayment((BaseActivity) getActivity(), id, product);
            }
        }
    }

    /**
     * KEYCODE_UNKNOWN is always consumed. While the hidden menu is not shown, left and right presses
     * are consumed and counted, so they never move focus. The counts are never reset.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }

        View oneYearLayout = findView(ViewIds.one_year_layout);
        // Up from the yearly card hands focus to the activity's top menu instead of moving within
        // the page.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && oneYearLayout.isFocused()) {
            ((YogaMainActivity) getActivity()).focusTopMenu();
            return true;
        }

        if (!((YogaMainActivity) getActivity()).isHiddenMenuShown()) {
            // More than six counted left/right presses open the hidden menu
            if (leftKeyCount + rightKeyCount > 6) {
                ((YogaMainActivity) getActivity()).showHiddenMenu();
            }


            // The threshold above is tested before this press is counted. After seven counted
            // presses, the next key event that reaches the check opens the menu, whatever its key.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                leftKeyCount++;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightKeyCount++;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onNotification(String notification, Object obj) {
        // Both branches move work to the UI thread; for a login, pendingTag is read when the
        // runnable runs, not when the notification arrives.
        if ("NOTIFICATION_LOGIN".equals(notification)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    handlePendingTag(pendingTag);
                }
            });
        } else if ("NOTIFICATION_USER_VIP_UPDATE".equals(notification)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.main_yoga_payment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners registered in initView are removed together with the view, so
        // notifications stop once the view is gone.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws from cached data and then asks the activity to check VIP status.
        refreshUi();
        ((BaseActivityTV) getActivity()).checkVipStatus();
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {
        ((YogaMainActivity) getActivity()).updatePaymentTab();

        TextView tvVipDate = (TextView) findView(ViewIds.vip_date);
        TextView tvDesc = (TextView) findView(ViewIds.desc);

        // Stays null when the user is neither VIP nor holds a valid pay-member deadline; the
        // styled branch below then hides the date.
        String dateString = null;

        // The expiry comes from the VIP info's failure time when VIP, otherwise from the stored
        // pay-member deadline if MemberPayHelper reports it valid.
        if (AppConfig.getInstance().isVip()) {
            tvVipDate.setVisibility(View.VISIBLE);
            dateString = DateFormat.format("yyyy年MM月dd日", AppConfig.getInstance().getVipInfo().getFailureTime().getTime()).toString();
            tvVipDate.setText("你的会员到期日: " + dateString);
            tvDesc.setText("续费会员，持续获得最新的顶级瑜伽视频课程");
        } else {
            if (MemberPayHelper.isDeadlineValid()) {
                tvVipDate.setVisibility(View.VISIBLE);
                // A missing key reads as 0L.
                long deadline = KeyValueStore.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
                dateString = DateFormat.format("yyyy年MM月dd日", deadline).toString();
                tvVipDate.setText("你的会员到期日: " + dateString);
                tvDesc.setText("续费会员，持续获得最新的顶级瑜伽视频课程");
            } else {
                tvVipDate.setVisibility(View.GONE);
                tvDesc.setText("100+线下价值1500元/小时的精品瑜伽课程，国际顶级认证瑜伽老师亲自教学，全程带你练习。在家就能获得私教般指导，7x24小时，随时随地、想练就练。");
            }
        }
        List<Product> products = ProductManager.getInstance().getCachedVipTVProducts();

        // Cards are drawn only with at least three cached products. With fewer, the cards keep
        // their previous text and listeners, and the styled branch is skipped.
        if (products != null && products.size() >= 3) {
            // Dollar sign for dollar or Amazon channels, yuan sign otherwise.
            String unit = PaymentChannelManager.getInstance().isDollarChannel() || PaymentChannelManager.getInstance().isAmazonChannel() ? "$" : "¥";

            View oneYearLayout = findView(ViewIds.one_year_layout);
            View sixMonthLayout = findView(ViewIds.six_month_layout);
            View oneMonthLayout = findView(ViewIds.one_month_layout);

            // These indexes match the product list order that purchaseVipProduct uses: 0 year, 1
            // half year, 2 month.
            oneYearLayout.setTag(Integer.valueOf(0));
            sixMonthLayout.setTag(Integer.valueOf(1));
            oneMonthLayout.setTag(Integer.valueOf(2));


            Product product = products.get(0);
            // Named-product channels label the price with the product's name instead of the period
            // word.
            String productUnit = PaymentChannelManager.getInstance().isNamedProduct() ? product.getName() : "年";

            TextView tvPrice = (TextView) oneYearLayout.findViewById(ViewIds.one_year);
            tvPrice.setText(unit + PriceUtil.formatPrice(product.getPrice()) + "/" + productUnit);
            TextView tvPriceDetail = (TextView) oneYearLayout.findViewById(ViewIds.one_year_remark);
            // The per-day figure divides the full price by 365; e.g. 730 gives 730 / 365.0 = 2.0,
            // passed to formatDecimal with 2 decimal places.
            tvPriceDetail.setText("日均" + unit + PriceUtil.formatDecimal(product.getPrice().doubleValue() / 365.0d, 2));
            tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            // With a limit price, the limit price becomes the main price. The remark then shows
            // the original price struck through, which a redraw
            // without a limit price clears again.
            if (PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(product)) {
                tvPrice.setText(unit + PriceUtil.formatPrice(product.getLimitPrice()) + "/" + productUnit);
                tvPriceDetail.setText("原价" + unit + PriceUtil.formatPrice(product.getPrice()));
                tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            product = products.get(1);
            productUnit = PaymentChannelManager.getInstance().isNamedProduct() ? product.getName() : "半年";
            tvPrice = (TextView) sixMonthLayout.findViewById(ViewIds.six_month);
            tvPrice.setText(unit + PriceUtil.formatPrice(product.getPrice()) + "/" + productUnit);
            tvPriceDetail = (TextView) sixMonthLayout.findViewById(ViewIds.six_month_remark);
            // The half-year average uses 180 days, e.g. 360 / 180.0 = 2.0.
            tvPriceDetail.setText("日均" + unit + PriceUtil.formatDecimal(product.getPrice().doubleValue() / 180.0d, 2));
            tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            // Limit pricing is tested per product, so each card can switch to its limit price on
            // its own.
            if (PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(product)) {
                tvPrice.setText(unit + PriceUtil.formatPrice(product.getLimitPrice()) + "/" + productUnit);
                tvPriceDetail.setText("原价" + unit + PriceUtil.formatPrice(product.getPrice()));
                tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            product = products.get(2);
            productUnit = PaymentChannelManager.getInstance().isNamedProduct() ? product.getName() : "月";
            tvPrice = (TextView) oneMonthLayout.findViewById(ViewIds.one_month);
            tvPrice.setText(unit + PriceUtil.formatPrice(product.getPrice()) + "/" + productUnit);
            tvPriceDetail = (TextView) oneMonthLayout.findViewById(ViewIds.one_month_remark);
            // The month average uses 30 days, e.g. 60 / 30.0 = 2.0.
            tvPriceDetail.setText("日均" + unit + PriceUtil.formatDecimal(product.getPrice().doubleValue() / 30.0d, 2));
            tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            if (PaymentChannelManager.getInstance().getPaymentChannel().useLimitPrice(product)) {
                tvPrice.setText(unit + PriceUtil.formatPrice(product.getLimitPrice()) + "/" + productUnit);
                tvPriceDetail.setText("原价" + unit + PriceUtil.formatPrice(product.getPrice()));
                tvPriceDetail.setPaintFlags(tvPriceDetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so a String set by the styled branch below
                    // takes the place of the index.
                    Object tag = v.getTag();

                    if (!AppConfig.getInstance().isLoggedIn()) {
                        // Loading is hidden before navigating away, and the tag waits for
                        // NOTIFICATION_LOGIN. Amazon channels go to the Facebook screen, all
                        // others to the regular login.
                        pendingTag = tag;
                        if (PaymentChannelManager.getInstance().isAmazonChannel()) {
                            hideLoading();
                            ActivityNavigator.openFacebookActivity(YogaPaymentFragment.this);
                        } else {
                            hideLoading();
                            ActivityNavigator.openLogin(YogaPaymentFragment.this);
                        }
                    } else {
                        handlePendingTag(tag);
                    }
                }
            };

            oneYearLayout.setOnClickListener(clickListener);
            sixMonthLayout.setOnClickListener(clickListener);
            oneMonthLayout.setOnClickListener(clickListener);

            // In the styled layout the spacers and description are removed, and the date shows
            // without its prefix, next to vip_desc.
            if (productConfig != null) {
                findView(ViewIds.left_space).setVisibility(View.GONE);
                View topSpace = findView(ViewIds.top_space);
                tvDesc.setVisibility(View.GONE);
                topSpace.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dateString)) {
                    tvVipDate.setText(dateString);
                    tvVipDate.setVisibility(View.VISIBLE);
                    findView(ViewIds.vip_desc).setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space of the date and its label.
                    tvVipDate.setVisibility(View.INVISIBLE);
                    findView(ViewIds.vip_desc).setVisibility(View.INVISIBLE);
                }

                // All configured card backgrounds share this corner radius.
                int cornerRadius = getResources().getDimensionPixelSize(Dimens._22dp);

                // A configured colour replaces the card background with a rounded solid fill at
                // full opacity; an empty colour leaves the layout's own background.
                if (!TextUtils.isEmpty(productConfig.getColor12())) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(UiHelper.parseColor(productConfig.getColor12()));
                    gradientDrawable.setCornerRadius(cornerRadius);
                    oneYearLayout.setBackgroundDrawable(gradientDrawable);
                    oneYearLayout.setAlpha(1);
                }
                if (!TextUtils.isEmpty(productConfig.getClick12())) {
                    // A configured click target replaces the Integer index, so this card opens the
                    // URL through handlePendingTag instead of buying.
                    oneYearLayout.setTag(productConfig.getClick12());
                }

                if (!TextUtils.isEmpty(productConfig.getColor6())) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(UiHelper.parseColor(productConfig.getColor6()));
                    gradientDrawable.setCornerRadius(cornerRadius);
                    sixMonthLayout.setBackgroundDrawable(gradientDrawable);
                    sixMonthLayout.setAlpha(1);
                }
                if (!TextUtils.isEmpty(productConfig.getClick6())) {
                    sixMonthLayout.setTag(productConfig.getClick6());
                }

                if (!TextUtils.isEmpty(productConfig.getColor1())) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(UiHelper.parseColor(productConfig.getColor1()));
                    gradientDrawable.setCornerRadius(cornerRadius);
                    oneMonthLayout.setBackgroundDrawable(gradientDrawable);
                    oneMonthLayout.setAlpha(1);
                }
                if (!TextUtils.isEmpty(productConfig.getClick1())) {
                    oneMonthLayout.setTag(productConfig.getClick1());
                }

                ((TextView) oneYearLayout.findViewById(ViewIds.one_year)).setTextColor(UiHelper.parseColor(productConfig.getColorPrice()));
                ((TextView) sixMonthLayout.findViewById(ViewIds.six_month)).setTextColor(UiHelper.parseColor(productConfig.getColorPrice()));
                ((TextView) oneMonthLayout.findViewById(ViewIds.one_month)).setTextColor(UiHelper.parseColor(productConfig.getColorPrice()));

                ((TextView) oneYearLayout.findViewById(ViewIds.one_year_remark)).setTextColor(UiHelper.parseColor(productConfig.getColorText()));
                ((TextView) sixMonthLayout.findViewById(ViewIds.six_month_remark)).setTextColor(UiHelper.parseColor(productConfig.getColorText()));
                ((TextView) oneMonthLayout.findViewById(ViewIds.one_month_remark)).setTextColor(UiHelper.parseColor(productConfig.getColorText()));

                ((TextView) oneYearLayout.findViewById(ViewIds.one_year_remark)).setText(productConfig.getDescText12());
                ((TextView) sixMonthLayout.findViewById(ViewIds.six_month_remark)).setText(productConfig.getDescText6());
                ((TextView) oneMonthLayout.findViewById(ViewIds.one_month_remark)).setText(productConfig.getDescText1());

                // A card gaining focus is made opaque and selected with the shadowless focus
                // effect. On losing focus it is deselected and the effect is reset, and alpha is
                // forced back to 1 only when the card has a configured colour. These listeners are
                // installed only in the styled layout.
                oneYearLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setAlpha(1.0F);
                            v.setSelected(true);
                            ((FocusController) getActivity()).startViewFocusNoShadow(v);
                        } else {
                            if (!TextUtils.isEmpty(productConfig.getColor12())) {
                                v.setAlpha(1.0F);
                            }
                            v.setSelected(false);
                            ((FocusController) getActivity()).resetViewFocus();
                        }
                    }
                });

                sixMonthLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setAlpha(1.0F);
                            v.setSelected(true);
                            ((FocusController) getActivity()).startViewFocusNoShadow(v);
                        } else {
                            if (!TextUtils.isEmpty(productConfig.getColor6())) {
                                v.setAlpha(1.0F);
                            }
                            v.setSelected(false);
                            ((FocusController) getActivity()).resetViewFocus();
                        }
                    }
                });

                oneMonthLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setAlpha(1.0F);
                            v.setSelected(true);
                            ((FocusController) getActivity()).startViewFocusNoShadow(v);
                        } else {
                            if (!TextUtils.isEmpty(productConfig.getColor1())) {
                                v.setAlpha(1.0F);
                            }
                            v.setSelected(false);
                            ((FocusController) getActivity()).resetViewFocus();
                        }
                    }
                });
            }
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both registrations are removed in onDestroyView.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");

        View customerServiceView = findView(ViewIds.customer_service);
        customerServiceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Scaling pivots on the left edge at mid-height, so the view grows rightward and
                // evenly up and down.
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).start();
                }
            }
        });

        customerServiceView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event){
                // Pointer hover mirrors focus: entering focuses the view and leaving clears it;
                // returning true consumes every hover event.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.requestFocus();
                }else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.clearFocus();
                }
                return true;
            }
        });


        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.track("1__1200_3");
                ActivityNavigator.showCustomerServiceDialog(getContext());
            }
        });


        // The config is captured once here; reloadUi reads this field on every redraw.
        if (ActivityManager.getInstance().hasVipPageConfig()) {
            productConfig = ActivityManager.getInstance().getVipPageConfig();
        }

        // prepare runs before refresh on the current payment channel.
        PaymentChannelManager.getInstance().getPaymentChannel().prepare();
        PaymentChannelManager.getInstance().getPaymentChannel().refresh();

        // Without a config, cached products are drawn at once so prices appear before the query
        // returns; with a config, the first draw waits for the query.
        if (productConfig == null) {
            List<Product> products = ProductManager.getInstance().getCachedVipTVProducts();
            if (products != null && products.size() >= 3) {
                refreshUi();
            }
        }


        ((BaseActivityTV) getActivity()).queryProducts(new HttpExecutor.ActionListener<ProductsResponse>() {
            @Override
            public void actionFinished(BaseRequest httpRequest, HttpResponse httpResponse, ProductsResponse resp) {
                // A null response becomes a null product list, which still goes to
                // initProductBeanPayImg before the redraw.
                List<Product> products = resp == null ? null : resp.getProducts();
                PaymentChannelManager.getInstance().getPaymentChannel().initProductBeanPayImg(products);
                refreshUi();
            }
        }, productConfig != null);
    }
}
