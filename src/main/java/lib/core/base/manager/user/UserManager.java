package lib.core.base.manager.user;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.core.base.bean.response.UserQueryResponse;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import base.common.app.bean.UserState;
import base.common.app.bean.response.UserStateResponse;
import lib.core.base.bean.UserRoleHelper;
import lib.core.base.model.response.QrCodeResponse;
import lib.core.base.model.response.QrLoginResponse;
import lib.core.base.model.response.TvLoginResponse;
import lib.core.base.net.RequestHandle;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.NotificationCenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user API of the app server: phone and QR login, registration, verify codes, password and
 * mobile binding, and other users' data and follow state. A login that succeeds becomes the
 * session (AppConfig); its listener runs first, then NOTIFICATION_LOGIN goes out.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private final Map<Long, UserState> userStates = new ConcurrentHashMap<Long, UserState>();
    private final Map<Long, UserRoleHelper> users = new ConcurrentHashMap<Long, UserRoleHelper>();

    public static UserManager getInstance() {
        return instance;
    }

    /** Asks for a QR code image tied to the uuid; a phone that scans it logs this TV in. */
    public void tvYogaQrLogin(Context context, String uuid, ActionListener<QrCodeResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/qr/login", "uuid", uuid), QrCodeResponse.class, listener);
    }

    /** Tells the server the uuid of a QR code this TV draws itself. */
    public void notifyWxLoginQrCode4YogaTv(Context context, String uuid, ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/qr/notify", "uuid", uuid), ApiResponse.class, listener);
    }

    /** Polls the server-made QR code until it was scanned; the listener gets the login. */
    public RequestHandle tvYogaQrCheckUserLogin(Context context, String uuid, ActionListener<QrLoginResponse> listener) {
        return pollQrLogin(new ApiRequest(context, "/qr/check", "uuid", uuid), listener);
    }

    /** Polls the QR code drawn by this TV until it was scanned; the listener gets the login. */
    public RequestHandle tvQrLoopLogin4YogaTv(Context context, String uuid, ActionListener<QrLoginResponse> listener) {
        return pollQrLogin(new ApiRequest(context, "/qr/loop", "uuid", uuid), listener);
    }

    private RequestHandle pollQrLogin(BaseRequest request, final ActionListener<QrLoginResponse> listener) {
        final ActionListener<QrLoginResponse> login = loginListener(listener);
        return RequestHandle.start(request, QrLoginResponse.class, new RequestHandle.Listener<QrLoginResponse>() {
            @Override
            public boolean onLoopRequestFinish(BaseRequest request, HttpResponse response, QrLoginResponse content) {
                if (!ApiResponse.isSuccess(content)) {
                    return false;
                }
                login.actionFinished(request, response, content);
                return true;
            }
        });
    }

    public void requestTVLogin(Context context, String mobile, String password, ActionListener<TvLoginResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/login", "mobile", mobile, "password", password).post(),
                TvLoginResponse.class, loginListener(listener));
    }

    /** Has the server send a code to the mobile, by voice call when asked. */
    public void requestVerifyCode(Context context, String mobile, boolean voice, ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/verifyCode", "mobile", mobile, "voice", String.valueOf(voice)),
                ApiResponse.class, listener);
    }

    /** Registers the mobile; the new user still has to log in. */
    public void requestRegist(Context context, String mobile, String password, String code, ActionListener<TvLoginResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/register", "mobile", mobile, "password", password, "code", code).post(),
                TvLoginResponse.class, listener);
    }

    public void requestChangePassword(Context context, String mobile, String password, String code, ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/password", "mobile", mobile, "password", password, "code", code).post(),
                ApiResponse.class, listener);
    }

    /** Logs in with the verify code, registering the mobile first when it is new. */
    public void mobileRegisterOrLogin(Context context, String mobile, String password, String code, String inviteCode,
                                      ActionListener<TvLoginResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/registerOrLogin", "mobile", mobile, "password", password,
                "code", code, "inviteCode", inviteCode).post(), TvLoginResponse.class, loginListener(listener));
    }

    /** Binds the mobile to the signed-in user, setting a password when one is given. */
    public void requestBindMobile(Context context, String mobile, String code, String password, String inviteCode,
                                  ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/bindMobile", "mobile", mobile, "code", code, "password", password,
                "inviteCode", inviteCode).post(), ApiResponse.class, listener);
    }

    public UserState getCachedUserState(long id) {
        return userStates.get(id);
    }

    public void requestUserState(Context context, long id, final ActionListener<UserStateResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/state", "id", String.valueOf(id)), UserStateResponse.class,
                new ActionListener<UserStateResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, UserStateResponse content) {
                        if (ApiResponse.isSuccess(content) && content.getUserState() != null) {
                            userStates.put(content.getUserState().getId(), content.getUserState());
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    public void requestFollowUser(Context context, final UserState user, final ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/follow", "id", String.valueOf(user.getId())), ApiResponse.class,
                new ActionListener<ApiResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse content) {
                        if (ApiResponse.isSuccess(content)) {
                            user.setFollowed(true);
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    public UserRoleHelper getCachedUser(Long id) {
        return users.get(id);
    }

    /** Looks the users up by id (coaches, for instance) and keeps them. */
    public void queryUsers(Context context, List<Long> ids, final ActionListener<UserQueryResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/query", "ids", TextUtils.join(",", ids)), UserQueryResponse.class,
                new ActionListener<UserQueryResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, UserQueryResponse content) {
                        if (ApiResponse.isSuccess(content) && content.getUsers() != null) {
                            for (UserRoleHelper user : content.getUsers()) {
                                users.put(user.getId(), user);
                            }
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    /** Keeps a successful login as the session, runs the listener, then posts NOTIFICATION_LOGIN. */
    private <T extends TvLoginResponse> ActionListener<T> loginListener(final ActionListener<T> listener) {
        return new ActionListener<T>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, T content) {
                boolean success = ApiResponse.isSuccess(content) && content.getToken() != null;
                if (success) {
                    AppConfig.getInstance().saveSession(content.getToken(), content.getUser());
                }
                if (listener != null) {
                    listener.actionFinished(request, response, content);
                }
                if (success) {
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_LOGIN", null);
                }
            }
        };
    }
}
