package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import tv.huan.huanpay4.b.b_2;

/**
 * Stand-in for the Huan pay SDK's cashier view (tv.huan.huanpay4), a billing service no registry
 * serves: a WebView whose cashier page can't be had, so loading an order shows nothing and it is
 * never paid.
 */
public class HuanPayView extends WebView {

    public HuanPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Activity activity, b_2 order) {
    }
}
