/*
 * Payment channel that pays through a KKPayClient. pay requests order info from PaymentManager,
 * then signs order parameters built from that reply and the product, and passes a matching order
 * builder to payClient.pay. The client is created by initConfig and destroyed by reset, so
 * initConfig has to run before pay for the callback to have a client.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import base.common.core.bean.response.KonkaPayOrder;
import shared.core.base.manager.payment.PaymentManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.PriceUtil;
import com.konka.tvpay.KKPayClient;
import com.konka.tvpay.data.builder.KonkaPayOrderBuilder;
import com.konka.tvpay.utils.MD5Util;
import com.konka.tvpay.utils.Signature;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class KonkaPaymentChannel extends PaymentChannel {

    /**
     * Created in initConfig only when absent and released in reset, so one client is reused across
     * payments until the next reset.
     */
    private KKPayClient payClient;

    @Override
    public void reset() {
        super.reset();
        // destroy is called only on an existing client. The field is then cleared so the next
        // initConfig builds a fresh client.
        if (this.payClient != null) {
            this.payClient.destroy();
        }
        this.payClient = null;
    }

    @Override
    public void initConfig() {
        this.initialized = true;
        if (this.payClient == null) {
            this.payClient = new KKPayClient(null);
        }
        this.channelId = 19;
    }

    @Override
    public void pay(final BaseActivity activity, final long deviceOrderId, final Product product) {
        final BigDecimal productPrice = product.getPrice();
        // payPrice is the limit price when useLimitPrice allows it and the list price otherwise.
        // It alone sets the price text placed in the order.
        final BigDecimal payPrice = this.useLimitPrice(product) ? product.getLimitPrice() : productPrice;
        final String goodsId = "" + product.getId();
        final String goodsName = activity.getString(R.string.yoga_fit_name) + " " + product.getName();
        final String priceText = PriceUtil.formatPrice(payPrice);
        PaymentManager.getInstance().requestKonkaPaymentInfo(activity, deviceOrderId, new HttpExecutor.ActionListener<KonkaPayOrder>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, KonkaPayOrder konkaPayOrder) {
                // Loading is hidden before either branch, so the payment screen or the error
                // appears without the loading view.
                activity.hideLoading();
                if (ApiResponse.isSuccess(konkaPayOrder)) {
                    String cpId = konkaPayOrder.getCpId();
                    String appId = konkaPayOrder.getAppId();
                    String cpOrderId = konkaPayOrder.getOutTradeNo();
                    String notifyUrl = konkaPayOrder.getNotifyUrl();
                    String md5Key = konkaPayOrder.getMd5Key();

                    // bizParam holds the same values that are later set on the builder, because
                    // the signature computed from this map travels with that order. pay_amount "1"
                    // here is kept equal to setPayAmount(1) below.
                    Map<String, String> bizParam = new HashMap<String, String>();
                    bizParam.put("cp_id", cpId);
                    bizParam.put("app_id", appId);
                    bizParam.put("goods_id", goodsId);
                    bizParam.put("goods_name", goodsName);
                    bizParam.put("cp_order_id", cpOrderId);
                    bizParam.put("price", priceText);//开发者需要处理成string传入
                    bizParam.put("pay_amount", "1");//开发者需要处理成string传入
                    bizParam.put("use_konka_user_sys", "1");
                    bizParam.put("distribution_channels", "1");
                    bizParam.put("notify_url", notifyUrl);
                    // The md5Key from the order reply is MD5-hashed and upper-cased, then passed
                    // with the parameter map and the UTF-8 charset to Signature.doSign, whose
                    // result is the sign set on the builder.
                    String sign = MD5Util.MD5Encode(md5Key).toUpperCase();
                    sign = Signature.doSign(bizParam, sign, "UTF-8");

                    KonkaPayOrderBuilder orderBuilder = new KonkaPayOrderBuilder();
                    try {
                        orderBuilder.setCpId(cpId)
                                .setAppId(appId)
                                .setGoodsId(goodsId)
                                .setGoodsName(goodsName)
                                .setCpOrderId(cpOrderId)
                                .setPrice(priceText)
                                .setPayAmount(1)
                                .setUseKonkaUserSys("1")
                                .setDistributionChannels("1")
                                .setNotifyUrl(notifyUrl)
                                .setSign(sign);
                    } catch (Exception e) {
                    }
                    try {
                        payClient.pay(activity, orderBuilder);
                    } catch (Exception e) {
                    }
                } else {
                    // A failed reply is shown through showResponseError, and no payment starts.
                    activity.showResponseError(konkaPayOrder);
                }
            }
        });
    }
}
