/*
 * Runs the SDK's account and token network requests on a background IntentService worker, one
 * queued intent at a time. The static helpers build an explicit intent with an action string and
 * extras and start this service. onHandleIntent matches the action, sends the matching request,
 * and its callback looks up the module instance currently held in a static field of
 * LetvAccountAuthSDK, then reports through that module's callback. The SSO actions form a chain:
 * check authorization, then either ensure authorization or fetch an auth code, then exchange the
 * code for tokens through TokenModule. Most branches finish by logging a summary in which tokens
 * are masked.
 */
package com.quadatec.accountauthsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.letv.http.callback.ResponseCallback;
import com.quadatec.accountauthsdk.module.CodeModule;
import com.quadatec.accountauthsdk.module.EnsureAuthModule;
import com.quadatec.accountauthsdk.module.RefreshTokenModule;
import com.quadatec.accountauthsdk.module.TokenModule;
import com.quadatec.accountauthsdk.module.UserInfoModule;
import com.quadatec.accountauthsdk.transport.sso.AuthCodeParams;
import com.quadatec.accountauthsdk.transport.sso.AuthCodeResponse;
import com.quadatec.accountauthsdk.transport.sso.AuthCodeSender;
import com.quadatec.accountauthsdk.transport.sso.AuthorizeResponse;
import com.quadatec.accountauthsdk.transport.sso.CheckAuthorizeParams;
import com.quadatec.accountauthsdk.transport.sso.CheckAuthorizeSender;
import com.quadatec.accountauthsdk.transport.sso.EnsureAuthorizeParams;
import com.quadatec.accountauthsdk.transport.sso.EnsureAuthorizeSender;
import com.quadatec.accountauthsdk.transport.accessToken.AccessTokenParams;
import com.quadatec.accountauthsdk.transport.accessToken.AccessTokenResponse;
import com.quadatec.accountauthsdk.transport.accessToken.AccessTokenSender;
import com.quadatec.accountauthsdk.transport.refreshToken.RefreshTokenParams;
import com.quadatec.accountauthsdk.transport.refreshToken.RefreshTokenResponse;
import com.quadatec.accountauthsdk.transport.refreshToken.RefreshTokenSender;
import com.quadatec.accountauthsdk.transport.userInfo.UserInfoParams;
import com.quadatec.accountauthsdk.transport.userInfo.UserInfoResponse;
import com.quadatec.accountauthsdk.transport.userInfo.UserInfoSender;
import com.quadatec.accountauthsdk.transport.userTopInfo.UserTopInfoParams;
import com.quadatec.accountauthsdk.transport.userTopInfo.UserTopInfoResponse;
import com.quadatec.accountauthsdk.transport.userTopInfo.UserTopInfoSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks do not capture a module when the request is sent; they read LetvAccountAuthSDK's
 * static module fields when the response arrives. So replacing a module between send and response
 * routes the result to the new instance, and clearing the field makes the result only logged.
 */
public class GetUserInfoService extends IntentService {

    /**
     * IntentService uses this name for its worker thread; intents are handled one after another on
     * that thread.
     */
    public GetUserInfoService() {
        super("GetUserInfoService");
    }

    /**
     * Starts the SSO chain without extras; the handler reads LetvAccountAuthSDK.appid and ssoToken
     * when the intent is processed, so those must be set before this call.
     */
    public static void checkUserAuthorize(Context context) {
        Intent intent = new Intent("com.letv.accountauthsdk.check_user_authorize");
        intent.setClass(context, GetUserInfoService.class);
        context.startService(intent);
    }

    /**
     * The handler for this action takes uid and tokens from the stored account record in
     * AuthPrefs, and needs LetvAccountAuthSDK.checkAuthModule to be set.
     */
    public static void checkUserToken(Context context, String str) {
        Intent intent = new Intent("com.letv.accountauthsdk.check_user_token");
        intent.setClass(context, GetUserInfoService.class);
        intent.putExtra("uid_from_app", str);
        context.startService(intent);
    }

    /**
     * Argument order matters: str goes into the refresh-token extra and str2 into the uid extra,
     * the reverse of the other helpers, which put uid first.
     */
    public static void refreshToken(Context context, String str, String str2) {
        Intent intent = new Intent("com.letv.accountauthsdk.refresh_token");
        intent.setClass(context, GetUserInfoService.class);
        intent.putExtra("refresh_token_from_app", str);
        intent.putExtra("uid_from_app", str2);
        context.startService(intent);
    }

    /**
     * str is the uid, str2 the access token and str3 the refresh token; they are stored as string
     * extras under the same keys the handler reads.
     */
    public static void getUserInfo(Context context, String str, String str2, String str3) {
        Intent intent = new Intent("com.letv.accountauthsdk.get_user_info");
        intent.setClass(context, GetUserInfoService.class);
        intent.putExtra("uid_from_app", str);
        intent.putExtra("access_token_from_app", str2);
        intent.putExtra("refresh_token_from_app", str3);
        context.startService(intent);
    }

    /**
     * Used by the check-authorize callback when the server reports that the app is not yet
     * authorized for the SSO user.
     */
    public static void ensureUserAuthorize(Context context) {
        Intent intent = new Intent("com.letv.accountauthsdk.check_user_ensure_authorize");
        intent.setClass(context, GetUserInfoService.class);
        context.startService(intent);
    }

    /**
     * The auth code travels as an extra and is exchanged, together with appid and appsecret, for a
     * uid and token pair reported through LetvAccountAuthSDK.tokenModule.
     */
    public static void getAccessToken(Context context, String str) {
        Intent intent = new Intent("com.letv.accountauthsdk.get_access_token");
        intent.setClass(context, GetUserInfoService.class);
        intent.putExtra("auth_code_from_app", str);
        context.startService(intent);
    }

    /**
     * Same extras layout as getUserInfo; the result is delivered to
     * LetvAccountAuthSDK.userInfoModule.onUserTopInfoResult.
     */
    public static void getUserTopInfo(Context context, String str, String str2, String str3) {
        Intent intent = new Intent("com.letv.accountauthsdk.get_user_top_info");
        intent.setClass(context, GetUserInfoService.class);
        intent.putExtra("uid_from_app", str);
        intent.putExtra("access_token_from_app", str2);
        intent.putExtra("refresh_token_from_app", str3);
        context.startService(intent);
    }

    /**
     * Started from both authorization callbacks once the server says the app is authorized; needs
     * LetvAccountAuthSDK.ssoToken set.
     */
    public static void getAuthCode(Context context) {
        Intent intent = new Intent("com.letv.accountauthsdk.get_auth_code");
        intent.setClass(context, GetUserInfoService.class);
        context.startService(intent);
    }

    /**
     * Sends a plain broadcast rather than starting this service; only receivers registered for
     * this action react to it.
     */
    public static void broadcastCloseAuth(Context context) {
        context.sendBroadcast(new Intent("com.letv.account_close_auth_acticity"));
    }

    /**
     * stringExtra first holds a branch's input and is then overwritten with the log summary
     * printed at the end. An action that matches no branch, including a null action, returns
     * without sending or logging.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String stringExtra;
        // Reads credentials from the saved account record instead of from the intent, then starts
        // a user info request with them.
        if ("com.letv.accountauthsdk.check_user_token".equals(intent.getAction())) {
            AuthPrefs.getInstance();
            // The record is a JSON object with keys userid, access_token and refresh_token. The
            // empty default means no saved record, and the branch returns without doing anything.
            stringExtra = AuthPrefs.getPreferences(this).getString("LETV_AUTH_ACCOUNT_RECORDS", "");
            try {
                if (!TextUtils.isEmpty(stringExtra)) {
                    JSONObject jSONObject = new JSONObject(stringExtra);
                    // getString throws JSONException when a key is missing or the text is not
                    // valid JSON. The catch below prints it and returns, so no request is made and
                    // no callback fires.
                    stringExtra = jSONObject.getString("userid");
                    String string2 = jSONObject.getString("access_token");
                    String string3 = jSONObject.getString("refresh_token");
                    // The context and callback come from checkAuthModule; if it is null, the
                    // parsed record is discarded silently.
                    if (LetvAccountAuthSDK.checkAuthModule != null) {
                        if (LetvAccountAuthSDK.userInfoModule != null) {
                            // The old module is cancelled before the static field is replaced, so
                            // only the newest UserInfoModule is the one the user info callbacks
                            // below deliver to.
                            LetvAccountAuthSDK.userInfoModule.cancel();
                        }
                        LetvAccountAuthSDK.userInfoModule = new UserInfoModule(LetvAccountAuthSDK.checkAuthModule.context);
                        LetvAccountAuthSDK.userInfoModule.request(stringExtra, string2, string3, LetvAccountAuthSDK.checkAuthModule.callback);
                    }
                }
                // Returns before the common log at the end, so this branch never prints a summary.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if ("com.letv.accountauthsdk.get_access_token".equals(intent.getAction())) {
            stringExtra = intent.getStringExtra("auth_code_from_app");
            // On success, code is 0 and the response is non-null. The callback then receives 0 and
            // the uid, access token and refresh token from the response. Otherwise it receives the
            // mapped error code and three empty strings.
            new AccessTokenSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    String str = "";
                    if (LetvAccountAuthSDK.tokenModule != null) {
                        CodeModule.log("tokenModule callback");
                        TokenModule tokenModule = LetvAccountAuthSDK.tokenModule;
                        AccessTokenResponse accessTokenResponse = (AccessTokenResponse) response;
                        if (code == 0 && accessTokenResponse != null) {
                            str = (String) accessTokenResponse.getResult();
                            if (tokenModule.callback != null) {
                                CodeModule.log("==mGetAccessTokenCallback===RESPONSE_NO_ERROR=======");
                                tokenModule.callback.onAccessTokenGot(0, accessTokenResponse.getUid(), accessTokenResponse.getAccessToken(), accessTokenResponse.getRefreshToken());
                            } else {
                                CodeModule.log("==mGetAccessTokenCallback==is null=======");
                            }
                        } else if (tokenModule.callback != null) {
                            CodeModule.log("==mGetAccessTokenCallback===SDK_ERROR==========" + errorCode + "==");
                            // AuthSDKErrorCode.getErrorCode turns the server's string error code
                            // into the int passed to the app callback.
                            tokenModule.callback.onAccessTokenGot(AuthSDKErrorCode.getErrorCode(errorCode), "", "", "");
                        } else {
                            CodeModule.log("==mGetAccessTokenCallback==status wrong=====callback null==");
                        }
                        // str holds the raw result only on success and stays empty otherwise, so
                        // error logs show an empty object.
                        CodeModule.log("accesstoken: code = " + code + ";; msg = " + msg + ";; errorCode = " + errorCode + ";; object = " + str);
                        return;
                    }
                    CodeModule.log("tokenModule is null");
                }
            }).send(new AccessTokenParams(LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret, stringExtra));
            // The auth code is masked with *** in the log summary.
            stringExtra = "====getAccessToken========code==***";
        } else if ("com.letv.accountauthsdk.check_user_authorize".equals(intent.getAction())) {
            // Asks the server whether the app (appid) is already authorized for the user behind
            // ssoToken.
            new CheckAuthorizeSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    String str = "";
                    if (LetvAccountAuthSDK.ensureAuthModule != null) {
                        CodeModule.log("ensureAuthModule callback");
                        EnsureAuthModule ensureAuthModule = LetvAccountAuthSDK.ensureAuthModule;
                        AuthorizeResponse authorizeResponse = (AuthorizeResponse) response;
                        if (code == 0 && authorizeResponse != null) {
                            str = (String) authorizeResponse.getResult();
                            boolean authorized = authorizeResponse.isAuthorized();
                            // On success the app callback is not invoked here; it must only be
                            // non-null for the chain to continue. If it is null, the chain stops
                            // after a log line.
                            if (ensureAuthModule.callback != null) {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authorizeGotCallback" + "==" + "RESPONSE_NO_ERROR" + "=======");
                                // Authorized leads on to fetching an auth code; not authorized
                                // leads to the ensure-authorize request, which reports failure
                                // instead of looping back here.
                                if (authorized) {
                                    GetUserInfoService.getAuthCode(ensureAuthModule.context);
                                } else {
                                    GetUserInfoService.ensureUserAuthorize(ensureAuthModule.context);
                                }
                            } else {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authorizeGotCallback" + "=is null=======");
                            }
                        } else if (ensureAuthModule.callback != null) {
                            CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authorizeGotCallback" + "==" + "SDK_ERROR" + "==========" + errorCode + "==");
                            // A transport or server error ends the chain, with the mapped code
                            // delivered to the callback that started the SSO flow.
                            ensureAuthModule.callback.onAccessTokenGot(AuthSDKErrorCode.getErrorCode(errorCode), "", "", "");
                        } else {
                            CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authorizeGotCallback" + "=status wrong=====callback null==");
                        }
                        CodeModule.log("accesstoken:" + "checkAuthorize" + ": code = " + code + ";; msg = " + msg + ";; errorCode = " + errorCode + ";; object = " + str);
                        return;
                    }
                    CodeModule.log("ensureAuthModule is null");
                }
            }).send(new CheckAuthorizeParams(LetvAccountAuthSDK.appid, LetvAccountAuthSDK.ssoToken));
            stringExtra = "====getAccessTokenBySso=====checkAuthorize========ssoToken==***";
        } else if ("com.letv.accountauthsdk.check_user_ensure_authorize".equals(intent.getAction())) {
            // The signature is the md5 of the device account uid, then appid, then a fixed salt,
            // concatenated without separators. For uid "42" and appid "app1", the hashed input is
            // "42app1" followed by the salt.
            stringExtra = AccountUidReader.md5(AccountUidReader.getUid(this) + LetvAccountAuthSDK.appid + "<SSO_SIGN_SALT>");
            new EnsureAuthorizeSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    String str = "";
                    if (LetvAccountAuthSDK.ensureAuthModule != null) {
                        CodeModule.log("ensureAuthModule callback");
                        EnsureAuthModule ensureAuthModule = LetvAccountAuthSDK.ensureAuthModule;
                        AuthorizeResponse authorizeResponse = (AuthorizeResponse) response;
                        if (code == 0 && authorizeResponse != null) {
                            str = (String) authorizeResponse.getResult();
                            boolean authorized = authorizeResponse.isAuthorized();
                            if (ensureAuthModule.callback != null) {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authorizeEnsureCallback" + "==" + "RESPONSE_NO_ERROR" + "=======");
                                // A second "not authorized" answer is final: it reports 20104 with
                                // empty tokens instead of retrying, which keeps the chain from
                                // cycling between the two authorize requests.
                                if (authorized) {
                                    GetUserInfoService.getAuthCode(ensureAuthModule.context);
                                } else {
                                    ensureAuthModule.callback.onAccessTokenGot(20104, "", "", "");
                                }
                            } else {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authorizeEnsureCallback" + "=is null=======");
                            }
                        } else if (ensureAuthModule.callback != null) {
                            // The error branches reuse the authorizeGotCallback label from the
                            // check-authorize callback, so log text alone does not tell the two
                            // requests apart on failure.
                            CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authorizeGotCallback" + "==" + "SDK_ERROR" + "==========" + errorCode + "==");
                            ensureAuthModule.callback.onAccessTokenGot(AuthSDKErrorCode.getErrorCode(errorCode), "", "", "");
                        } else {
                            CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authorizeGotCallback" + "=status wrong=====callback null==");
                        }
                        CodeModule.log("accesstoken:" + "authorizeEnsure" + ": code = " + code + ";; msg = " + msg + ";; errorCode = " + errorCode + ";; object = " + str);
                        return;
                    }
                    CodeModule.log("ensureAuthModule is null");
                }
            }).send(new EnsureAuthorizeParams(LetvAccountAuthSDK.appid, LetvAccountAuthSDK.ssoToken, stringExtra));
            // Only the ssoToken is masked; the appid, the md5 signature and the uid appear in the
            // log.
            stringExtra = "====getAccessTokenBySso=====ensureAuthorize========ssoToken==***" + "====client_id==" + LetvAccountAuthSDK.appid + "====md5==" + stringExtra + "====uid==" + AccountUidReader.getUid(this);
        } else if ("com.letv.accountauthsdk.get_auth_code".equals(intent.getAction())) {
            // Last SSO step: fetches an auth code for appid and ssoToken, then hands it to a new
            // TokenModule.
            new AuthCodeSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    String str = "";
                    if (LetvAccountAuthSDK.ensureAuthModule != null) {
                        CodeModule.log("ensureAuthModule callback");
                        EnsureAuthModule ensureAuthModule = LetvAccountAuthSDK.ensureAuthModule;
                        AuthCodeResponse authCodeResponse = (AuthCodeResponse) response;
                        if (code == 0 && authCodeResponse != null) {
                            str = (String) authCodeResponse.getResult();
                            String authCode = authCodeResponse.getAuthCode();
                            if (ensureAuthModule.callback != null) {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authCodeGetCallback" + "==" + "RESPONSE_NO_ERROR" + "=======");
                                // An empty auth code is reported with 20104, the same code used
                                // when authorization is refused, and no token request is made.
                                if (TextUtils.isEmpty(authCode)) {
                                    ensureAuthModule.callback.onAccessTokenGot(20104, "", "", "");
                                } else {
                                    if (LetvAccountAuthSDK.tokenModule != null) {
                                        // The previous TokenModule is cancelled and replaced. The
                                        // get_access_token handler reads
                                        // LetvAccountAuthSDK.tokenModule when its response
                                        // arrives, so the token result goes to this new instance.
                                        LetvAccountAuthSDK.tokenModule.cancel();
                                    }
                                    LetvAccountAuthSDK.tokenModule = new TokenModule(ensureAuthModule.context);
                                    // The callback passed on is ensureAuthModule's, so the final
                                    // uid and tokens reach the same app callback that began the
                                    // SSO chain.
                                    LetvAccountAuthSDK.tokenModule.request(authCode, ensureAuthModule.callback);
                                }
                            } else {
                                CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authCodeGetCallback" + "=is null=======");
                            }
                        } else if (ensureAuthModule.callback != null) {
                            CodeModule.log("==mGetAccessTokenCallbackBySSO==" + "authCodeGetCallback" + "==" + "SDK_ERROR" + "==========" + errorCode + "==");
                            ensureAuthModule.callback.onAccessTokenGot(AuthSDKErrorCode.getErrorCode(errorCode), "", "", "");
                        } else {
                            CodeModule.log("==mGetAccessTokenCallbackBySSO=" + "authCodeGetCallback" + "=status wrong=====callback null==");
                        }
                        CodeModule.log("accesstoken:" + "authCodeGet" + ": code = " + code + ";; msg = " + msg + ";; errorCode = " + errorCode + ";; object = " + str);
                        return;
                    }
                    CodeModule.log("ensureAuthModule is null");
                }
            }).send(new AuthCodeParams(LetvAccountAuthSDK.appid, LetvAccountAuthSDK.ssoToken));
            stringExtra = "====getAccessTokenBySso=====getAuthCode========client_id==" + LetvAccountAuthSDK.appid + "====ssoToken==***";
        } else if ("com.letv.accountauthsdk.refresh_token".equals(intent.getAction())) {
            // The refresh token is sent with appid and uid; the result is reported like the
            // access-token exchange, but through LetvAccountAuthSDK.refreshTokenModule.
            stringExtra = intent.getStringExtra("refresh_token_from_app");
            String stringExtra2 = intent.getStringExtra("uid_from_app");
            new RefreshTokenSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    String str = "";
                    if (LetvAccountAuthSDK.refreshTokenModule != null) {
                        CodeModule.log("refreshTokenModule callback");
                        RefreshTokenModule refreshTokenModule = LetvAccountAuthSDK.refreshTokenModule;
                        RefreshTokenResponse refreshTokenResponse = (RefreshTokenResponse) response;
                        if (code == 0 && refreshTokenResponse != null) {
                            str = (String) refreshTokenResponse.getResult();
                            if (refreshTokenModule.callback != null) {
                                CodeModule.log("==mGetAccessTokenCallback===RESPONSE_NO_ERROR=======");
                                // On success, code 0 is reported with the uid and the new token
                                // pair taken from the refresh response.
                                refreshTokenModule.callback.onAccessTokenGot(0, refreshTokenResponse.getUid(), refreshTokenResponse.getAccessToken(), refreshTokenResponse.getRefreshToken());
                            } else {
                                CodeModule.log("==mGetAccessTokenCallback==is null=======");
                            }
                        } else if (refreshTokenModule.callback != null) {
                            CodeModule.log("==mGetAccessTokenCallback===SDK_ERROR==========" + errorCode + "==");
                            refreshTokenModule.callback.onAccessTokenGot(AuthSDKErrorCode.getErrorCode(errorCode), "", "", "");
                        } else {
                            CodeModule.log("==mGetAccessTokenCallback==status wrong=====callback null==");
                        }
                        CodeModule.log("accesstoken: code = " + code + ";; msg = " + msg + ";; errorCode = " + errorCode + ";; object = " + str);
                        return;
                    }
                    CodeModule.log("refreshTokenModule is null");
                }
            }).send(new RefreshTokenParams(LetvAccountAuthSDK.appid, stringExtra, stringExtra2));
            // The refresh token is masked; the uid is logged in clear.
            stringExtra = "====refreshToken====***" + "====uid==" + stringExtra2;
        } else if ("com.letv.accountauthsdk.get_user_info".equals(intent.getAction())) {
            stringExtra = intent.getStringExtra("uid_from_app");
            String stringExtra3 = intent.getStringExtra("access_token_from_app");
            // Unlike the token branches, this callback does no checking and hands code, msg,
            // errorCode and the raw response to the module, which decides success or failure.
            new UserInfoSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    if (LetvAccountAuthSDK.userInfoModule != null) {
                        CodeModule.log("userInfoMudule callback");
                        // The response is cast before it is passed on and may be null when the
                        // request failed; handling that is up to onUserInfoResult.
                        LetvAccountAuthSDK.userInfoModule.onUserInfoResult(code, msg, errorCode, (UserInfoResponse) response);
                        return;
                    }
                    CodeModule.log("userInfoMudule is null");
                }
            }).send(new UserInfoParams(LetvAccountAuthSDK.appid, stringExtra, stringExtra3));
            // The summary masks both tokens although only the access token is sent with this
            // request.
            stringExtra = "====getUserBasicInfo========uid==" + stringExtra + "====accessToken==***" + "====refreshToken==***";
        } else if ("com.letv.accountauthsdk.get_user_top_info".equals(intent.getAction())) {
            stringExtra = intent.getStringExtra("uid_from_app");
            String stringExtra5 = intent.getStringExtra("access_token_from_app");
            // Top info shares the userInfoModule field with basic user info, so cancelling or
            // replacing that module affects both kinds of result.
            new UserTopInfoSender(this, new ResponseCallback() {
                @Override
                public final void onResponse(int code, String msg, String errorCode, Object response) {
                    if (LetvAccountAuthSDK.userInfoModule != null) {
                        CodeModule.log("userTopInfoMudule callback");
                        LetvAccountAuthSDK.userInfoModule.onUserTopInfoResult(code, msg, errorCode, (UserTopInfoResponse) response);
                        return;
                    }
                    CodeModule.log("userTopInfoMudule is null");
                }
            }).send(new UserTopInfoParams(LetvAccountAuthSDK.appid, stringExtra, stringExtra5));
            stringExtra = "====getUserTopInfo========uid==" + stringExtra + "====accessToken==***" + "====refreshToken==***";
        } else {
            // Unrecognised actions fall here and skip the final log, since stringExtra was never
            // assigned.
            return;
        }
        // Prints the summary built by whichever send branch ran; it is logged right after the
        // request is queued, not after the response.
        CodeModule.log(stringExtra);
    }
}
