/*
 * Routes URLs coming from the TV activities to their destinations. openUrl delegates to
 * openUrlInternal, which sends app URLs (as judged by UrlHandler.isAppUrl) to handleUrl, sends
 * app-store and ext-prefixed links outward, and opens other http(s) links in the in-app web view.
 * handleUrl dispatches app URLs by path: some open screens through ActivityNavigator, some start a
 * login or purchase, and some show a not-supported toast and return false. When a program,
 * meditation plan, meditation or user is not cached, it shows the activity's loading indicator,
 * queries the server and navigates from the callback.
 */
package com.pelvadex.tv.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import shared.core.base.model.Program;
import app.core.base.bean.LinkInfo;
import base.common.app.bean.UserState;
import shared.core.base.model.response.ApiResponse;
import app.core.base.model.response.MeditationListResponse;
import app.core.base.model.response.MeditationPlanResponse;
import shared.core.base.model.response.ProgramsResponse;
import base.common.app.bean.response.UserStateResponse;
import app.config.AppConfig;
import app.config.SystemConfigManager;
import app.meditation.MeditationManager;
import shared.core.base.manager.program.DataManager;
import lib.core.base.manager.user.UserManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import base.common.app.request.log.LogRequest;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.UrlHandler;
import com.talrizo.core.module.ExternalLauncher;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.ErrorHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 处理系统内的网页跳转
 *
 */
public class AppUrlHandler extends UrlHandler {

    /**
     * Entry point for plain links; it passes no share object, so handleUrl may still read one from
     * the URL's shareObject query parameter.
     */
    public final static boolean openUrl(BaseActivityTV activity, String url) {
        return openUrlInternal(activity, url, null, null);
    }

    /**
     * Returns the pid query value only for app URLs whose path is exactly /pay, e.g. an app URL
     * with path /pay and pid=42 yields "42"; any other URL yields null. The value is not checked
     * to be numeric.
     */
    public final static String getPayId(String url) {
        Uri uri = Uri.parse(url);
        if (UrlHandler.isAppUrl(url) && ("/pay".equals(uri.getPath()))) {
            return uri.getQueryParameter("pid");
        }
        return null;
    }

    /**
     * Handles one URL and returns true when it was consumed. ext-prefixed URLs go to the browser
     * before any parsing, non-app URLs with a non-http scheme go to the system as ACTION_VIEW
     * intents, and app URLs are dispatched by path. Unknown paths, and any exception thrown while
     * dispatching (such as a non-numeric id), end in false.
     */
    public static final boolean handleUrl(final BaseActivityTV activity, String url, LinkInfo shareObject) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }

        // Checked before isAppUrl, so an ext link is opened externally whatever isAppUrl would say
        // about it.
        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            ExternalLauncher.openBrowser(activity, url);
            return true;
        }

        final Uri uri = Uri.parse(url);

        // A share object passed by the caller wins; otherwise it is parsed as JSON from the
        // shareObject query parameter, and on a parse exception shareObject stays null.
        if (shareObject == null) {
            try {
                String shareJson = uri.getQueryParameter("shareObject");
                shareObject = JsonUtils.fromJsonString(shareJson, LinkInfo.class);
            } catch (Exception ex) {
            }
        }

        if (!UrlHandler.isAppUrl(url)) {
            // Custom-scheme links are handed to the system; if startActivity throws, for example
            // because nothing can handle the link, the method returns false. Non-app http(s) links
            // are left to the caller with false.
            if (url.contains("://") && !url.startsWith("http")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    return false;
                }
                return true;
            }
            return false;
        }

        try {
            String path = uri.getPath();
            if (path != null) {
                // Paths are compared exactly and case-sensitively, so a trailing slash or a
                // different case falls through to false.
                if (path.equals("/appstore")) {
                    ExternalLauncher.openAppStore(activity);
                    return true;
                } else if (path.equals("/appstoreSelect")) {
                    ErrorHandler.showToast(activity, "暂不支持该功能");
                    return false;
                } else if (path.equals("/newWebPage")) {
                    String newUrl = uri.getQueryParameter("url");
                    // Nothing opens for a missing or empty url parameter, yet true is still
                    // returned, so the caller treats the link as consumed.
                    if (newUrl != null && newUrl.length() > 0) {
                        ActivityNavigator.openWebView(activity, newUrl, shareObject);
                    }
                    return true;
                } else if (path.equals("/exitAppFtFtFt")) {
                    ActivityNavigator.refreshAppData(activity);
                    return true;
                } else if (path.equals("/closeWebView")) {
                    activity.finish();
                    return true;
                } else if (path.equals("/webBrowser")) {
                    String newUrl = uri.getQueryParameter("url");
                    // A missing url parameter likewise opens nothing but still reports the link as
                    // handled.
                    if (newUrl != null) {
                        ExternalLauncher.openBrowser(activity, newUrl);
                    }
                    return true;
                } else if (path.equals("/feedback")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/back")) {
                    activity.finish();
                    return true;
                } else if (path.equals("/partake")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/paymember")) {
                    ActivityNavigator.openPayMember(activity);
                    return true;
                } else if (path.equals("/pay")) {
                    // An optional log parameter is sent as a LogRequest with no listener before
                    // the purchase starts, so its outcome does not affect this flow.
                    String log = uri.getQueryParameter("log");
                    if (!TextUtils.isEmpty(log)) {
                        HttpExecutor.execute(
                                new LogRequest(
                                        activity, log), ApiResponse.class, null);
                    }

                    String pid = uri.getQueryParameter("pid");
                    // A missing or non-numeric pid leaves id at -1, and the flow continues with
                    // that value rather than stopping.
                    long id = -1;
                    try {
                        id = Long.parseLong(pid);
                    } catch (Exception ex) {

                    }
                    // Logged-out users get the product id stored on the activity and are sent to
                    // WeChat login with it; logged-in users purchase directly. Either way true is
                    // returned, whatever the purchase outcome.
                    if (!AppConfig.getInstance().isLoggedIn()) {
                        activity.setPendingProductId(id);
                        ActivityNavigator.openWeChatLoginWithProduct(activity, id);
                    } else {
                        activity.purchaseProduct(id);
                    }
                    return true;
                } else if (path.equals("/program")) {
                    // freeOnly is true when this build's channel equals the configured free
                    // channel or the free channel is "all"; then programs with flagFee 0 open a
                    // preview instead of the detail page.
                    final String freeChannel = SystemConfigManager.getInstance().getFreeChannel();
                    final boolean freeOnly = AppInfo.getInstance().getChannel().equals(freeChannel) || "all".equals(freeChannel);

                    // A missing or non-numeric id throws here, and the outer catch turns that into
                    // false.
                    final int id = Integer.parseInt(uri.getQueryParameter("id"));
                    // A cached program is routed at once; otherwise it is fetched by id and routed
                    // from the callback, while true is returned immediately.
                    Program p = DataManager.getInstance().getProgram(id);
                    if (p != null) {
                        if (freeOnly && p.getFlagFee() == 0) {
                            ActivityNavigator.openFreeProgramPreview(activity, id);
                        } else {
                            ActivityNavigator.openProgramDetail(activity, id);
                        }
                    } else {
                        activity.showLoading();
                        DataManager.getInstance().queryPrograms(activity, Arrays.asList(new Integer[]{id}), new HttpExecutor.ActionListener<ProgramsResponse>() {
                            @Override
                            public void actionFinished(BaseRequest request, HttpResponse response, ProgramsResponse contentResponse) {
                                // Loading is hidden before the checks, so the indicator clears on
                                // failure too; on a failed request or an empty list nothing opens
                                // and no error is shown.
                                activity.hideLoading();
                                if (response.isSuccess()
                                        && contentResponse != null
                                        && contentResponse.isSuccess()
                                        && contentResponse.getPrograms() != null
                                        && contentResponse.getPrograms().size() > 0) {
                                    // Only the first returned program is used, and its own id is
                                    // passed on.
                                    Program p = contentResponse.getPrograms().get(0);

                                    if (freeOnly && p.getFlagFee() == 0) {
                                        ActivityNavigator.openFreeProgramPreview(activity, p.getId());
                                    } else {
                                        ActivityNavigator.openProgramDetail(activity, p.getId());
                                    }
                                }
                            }
                        });
                    }

                    return true;
                } else if (path.equals("/meditation")) {
                    final int id = Integer.parseInt(uri.getQueryParameter("id"));
                    // queryMeditationPlan takes no id, so after a successful response the cache is
                    // checked again for this id and the screen opens only if the refreshed cache
                    // now holds the plan.
                    if (MeditationManager.getInstance().getMeditationPlan(id) != null) {
                        ActivityNavigator.openMeditation(activity, id);
                    } else {
                        activity.showLoading();
                        MeditationManager.getInstance().queryMeditationPlan(activity, new HttpExecutor.ActionListener<MeditationPlanResponse>() {
                            @Override
                            public void actionFinished(BaseRequest request, HttpResponse response, MeditationPlanResponse meditationPlanResponse) {
                                activity.hideLoading();
                                if (response.isSuccess()
                                        && meditationPlanResponse != null
                                        && meditationPlanResponse.isSuccess()
                                        ) {
                                    if (MeditationManager.getInstance().getMeditationPlan(id) != null) {
                                        ActivityNavigator.openMeditation(activity, id);
                                    }
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/meditationAudio")) {
                    final int id = Integer.parseInt(uri.getQueryParameter("id"));

                    // The meditation is fetched by its id as a string; as with plans, success
                    // alone is not enough, and the cache lookup is repeated before the audio
                    // screen opens with -1 as the third argument.
                    if (MeditationManager.getInstance().getMeditation(id) != null) {
                        ActivityNavigator.openMeditationAudio(activity, id, -1);
                    } else {
                        activity.showLoading();
                        MeditationManager.getInstance().queryMeditation(activity, String.valueOf(id), new HttpExecutor.ActionListener<MeditationListResponse>() {
                            @Override
                            public void actionFinished(BaseRequest request, HttpResponse response, MeditationListResponse meditationListResponse) {
                                activity.hideLoading();
                                if (response.isSuccess()
                                        && meditationListResponse != null
                                        && meditationListResponse.isSuccess()
                                        ) {
                                    if (MeditationManager.getInstance().getMeditation(id) != null) {
                                        ActivityNavigator.openMeditationAudio(activity, id, -1);
                                    }
                                }
                            }
                        });
                    }

                    return true;
                } else if (path.equals("/weexWeb")) {
                    String newUrl = uri.getQueryParameter("url");
                    if (newUrl != null && newUrl.trim().length() != 0) {
                        // Every query parameter except url is forwarded, e.g. url=X&a=1&b=2 gives
                        // params {a=1, b=2}; the activity's extraParams are added last and replace
                        // query values with the same name.
                        Set<String> names = uri.getQueryParameterNames();
                        Map<String, String> params = new HashMap<>();
                        for (String name : names) {
                            if (name != null && !name.equals("url")) {
                                try {
                                    params.put(name, uri.getQueryParameter(name));
                                } catch (Exception ex) {

                                }
                            }
                        }
                        if (activity.extraParams != null) {
                            params.putAll(activity.extraParams);
                        }

                        ActivityNavigator.startWeexWebView(activity, newUrl, params);
                    }

                    return true;
                } else if (path.equals("/tvPaymentFlow")) {
                    // Unlike /pay, the id has no fallback: a missing or non-numeric id throws and
                    // ends in false, and for logged-in users the result is whatever
                    // purchaseProduct returns.
                    long id = Long.parseLong(uri.getQueryParameter("id"));
                    if (!AppConfig.getInstance().isLoggedIn()) {
                        activity.setPendingProductId(id);
                        ActivityNavigator.openWeChatLoginWithProduct(activity, id);
                        return true;
                    }
                    return activity.purchaseProduct(id);
                } else if (path.equals("/customService")) {
                    ActivityNavigator.showCustomerServiceDialog(activity);
                    return true;
                } else if (path.equals("/timer")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/info")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/user")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/video")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/userSearch") || path.equals("/searchUser")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/topic")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/group")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/infoSearch")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/follow")) {
                    // Following needs the target user's state: if it is cached, the follow request
                    // is sent now; otherwise the state is requested first and the follow runs from
                    // that callback.
                    final long id = Long.parseLong(uri.getQueryParameter("id"));
                    // The runnable reads the cache again instead of using the outer lookup, so it
                    // serves both paths; if the cache still lacks the user when it runs, no follow
                    // request is sent.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            UserState user = UserManager.getInstance().getCachedUserState(id);
                            if (user != null) {
                                UserManager.getInstance().requestFollowUser(activity, user, new HttpExecutor.ActionListener<ApiResponse>() {
                                    @Override
                                    public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse apiResponse) {
                                        // A success toast confirms the follow; any other response
                                        // is passed to ErrorHandler.showError.
                                        if (ApiResponse.isSuccess(apiResponse)) {
                                            ErrorHandler.showToast(activity, "关注成功");
                                        } else {
                                            ErrorHandler.showError(activity, apiResponse);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    UserState user = UserManager.getInstance().getCachedUserState(id);
                    if (user != null) {
                        runnable.run();
                    } else {
                        UserManager.getInstance().requestUserState(activity, id, new HttpExecutor.ActionListener<UserStateResponse>() {
                            @Override
                            public void actionFinished(BaseRequest request, HttpResponse response, UserStateResponse userStateResponse) {
                                if (ApiResponse.isSuccess(userStateResponse)) {
                                    runnable.run();
                                } else {
                                    ErrorHandler.showError(activity, userStateResponse);
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/pointsRecord")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                } else if (path.equals("/coupons")) {
                    ErrorHandler.showToast(activity, "当前版本不支持，请关注下载最新版");
                    return false;
                }
            }
        } catch (Exception ex) {
        }
        // Reached for non-matching paths, a null path, or any exception inside the dispatch.
        return false;
    }

    /**
     * Order matters: app URLs go to handleUrl first, then App Store links (itms-appss or the
     * iTunes web prefix) open the platform app store, then ext links go to the browser, and other
     * http(s) links open in the in-app web view without a share object. Any other scheme that
     * isAppUrl rejects returns false here without an intent being tried.
     */
    public static final boolean openUrlInternal(BaseActivityTV activity, String url, String title, LinkInfo shareObject) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        if (UrlHandler.isAppUrl(url)) {
            return handleUrl(activity, url, shareObject);
        }

        if (url.startsWith("itms-appss") || url.startsWith("http://itunes.apple.com/cn/app/")) {
            ExternalLauncher.openAppStore(activity);
            return true;
        }

        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            ExternalLauncher.openBrowser(activity, url);
            return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            ActivityNavigator.openWebView(activity, url, null);
            return true;
        }

        return false;
    }

}
