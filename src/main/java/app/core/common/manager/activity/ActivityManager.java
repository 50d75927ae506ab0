package app.core.common.manager.activity;

import android.content.Context;

import app.config.AppConfig;
import app.core.base.bean.response.ActivityResponse;
import app.core.common.bean.VipPageConfig;
import app.core.common.model.WebPage;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import shared.core.base.model.response.ApiResponse;

/**
 * The campaign (activity) of the app server, as last answered: its page, the VIP tab's launch and
 * default pages, the training home's featured page and product-category flag.
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private volatile ActivityResponse activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    /** The campaign for this TV; special is the channel's flag that the server tells campaigns apart by. */
    public void queryActivity(Context context, boolean special, final ActionListener<ActivityResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/activity/query", "special", String.valueOf(special)), ActivityResponse.class,
                new ActionListener<ActivityResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, ActivityResponse content) {
                        if (ApiResponse.isSuccess(content)) {
                            activity = content;
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    public ActivityResponse getCachedActivity() {
        return activity;
    }

    public WebPage getLaunchPage() {
        return activity == null ? null : activity.getLaunchPage();
    }

    public boolean hasDefaultPage() {
        return getDefaultPage() != null;
    }

    public WebPage getDefaultPage() {
        return activity == null ? null : activity.getDefaultPage();
    }

    /** The featured page of the training home. */
    public WebPage getWebPage() {
        return activity == null ? null : activity.getWebPage();
    }

    /** The launch page is offered to a logged-in user only. */
    public boolean hasLoginState() {
        return AppConfig.getInstance().isLoggedIn();
    }

    public boolean hasCustomCategory() {
        return getCustomCategoryId() > 0;
    }

    public long getCustomCategoryId() {
        return activity == null ? 0 : activity.getCustomCategoryId();
    }

    /** The campaign's look of the VIP page. */
    public boolean hasVipPageConfig() {
        return getVipPageConfig() != null;
    }

    public VipPageConfig getVipPageConfig() {
        return activity == null ? null : activity.getVipPageConfig();
    }
}
