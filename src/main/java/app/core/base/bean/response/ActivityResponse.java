package app.core.base.bean.response;

import app.core.common.bean.VipPageConfig;
import app.core.common.model.WebPage;
import shared.core.base.model.response.ApiResponse;

/**
 * The running campaign: its page, the pages the VIP tab shows on the first day (launch) or else
 * (default), the featured page of the training home, the product category it sells (0 for the
 * channel's own) and its look of the VIP page.
 */
public class ActivityResponse extends ApiResponse {

    private String activityUrl;
    private WebPage launchPage;
    private WebPage defaultPage;
    private WebPage webPage;
    private long customCategoryId;
    private VipPageConfig vipPageConfig;

    public String getActivityUrl() {
        return activityUrl;
    }

    public WebPage getLaunchPage() {
        return launchPage;
    }

    public WebPage getDefaultPage() {
        return defaultPage;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public long getCustomCategoryId() {
        return customCategoryId;
    }

    public VipPageConfig getVipPageConfig() {
        return vipPageConfig;
    }
}
