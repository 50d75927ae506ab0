/*
 * Shows a payment page in a HuanPayView. The order is filled from the launching Intent's string
 * extras, may be overwritten with fixed test values, and is passed to the view. While that view is
 * visible, the Back key goes to the page's onKeyBack script instead of closing the activity.
 */
package com.talrizo.tv.huan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import tv.huan.huanpay4.HuanPayView;

public class HuanPayActivity extends Activity {
	//定义一个支付视图对象
	HuanPayView webView ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HuanPayLayoutIds.activity_huan_pay);
        // Looked up after setContentView. The id must exist in that layout, or the load call below
        // fails on a null reference.
        webView = (HuanPayView) findViewById(HuanPayViewIds.webview);
        
        //从Intent中读取支付参数
        tv.huan.huanpay4.b.b_2 order = new tv.huan.huanpay4.b.b_2();
        // getStringExtra yields null for any extra the caller left out, and that null is passed on
        // unchanged.
        order.a = getIntent().getStringExtra("appSerialNo");
        order.s = getIntent().getStringExtra("appPayKey");
        order.b = getIntent().getStringExtra("productName");   //商品名称 
        order.c = getIntent().getStringExtra("productCount");   //商品数量
        order.e = getIntent().getStringExtra("productPrice");   //商品价格
        order.d = getIntent().getStringExtra("productDescribe");   //订单描述
        order.j = getIntent().getStringExtra("noticeUrl");
        order.g = getIntent().getStringExtra("orderType");
        order.t = getIntent().getStringExtra("signType");
        order.l = getIntent().getStringExtra("validateType");
        order.r = getIntent().getStringExtra("termUnitParam");
        order.m = getIntent().getStringExtra("accountID");
        order.n = "";

        //非正式环境时使用测试参数
        if(!getIntent().getBooleanExtra("huan", true)) {
            order.l = "HUANTEST";
            order.r = "test_client_type";
            order.m = "HUANTEST000000";
            order.n = "HUANTEST000000";
        }
        webView.load(this, order);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	try {
    		//返回键交给页面的 onKeyBack 处理
            if(keyCode==KeyEvent.KEYCODE_BACK&&webView.getVisibility()==View.VISIBLE){
                webView.loadUrl("javascript:onKeyBack()");
                return true;
            }
    	}catch(Exception e) {
    		e.printStackTrace();
    		// On failure the key is reported as unhandled and the default Back handling is not
    		// called.
    		return false;
    	}
        return super.onKeyDown(keyCode, event); 
    }
}
