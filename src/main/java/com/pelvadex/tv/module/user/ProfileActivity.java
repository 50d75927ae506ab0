/*
 * Shows the signed-in user's profile on a TV screen: app version, avatar, name, user id and VIP
 * expiry, all read once from AppConfig while the content is built. The logout button opens a
 * translucent confirmation dialog. Confirming it clears the user data module, local data and
 * session, rebuilds app data, posts a logout notification and closes the screen. The dialog lives
 * in a field that the cancel, dismiss and confirm paths each reset to null.
 */
package com.pelvadex.tv.module.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import lib.core.base.bean.UserRoleHelper;
import app.config.AppConfig;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.module.UserDataModule;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

public class ProfileActivity extends BaseActivityTV {

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }


    @Override
    protected void initContent(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_profile);

        String version = AppInfo.getInstance().getVersionName();
        ((TextView) findViewById(ViewIds.app_version)).setText(version);

        // With no current user, only the version and the two buttons are set up, and the profile
        // views keep their layout defaults.
        UserRoleHelper user = AppConfig.getInstance().getCurrentUser();
        if (user != null) {
            // An empty avatar URL skips the load, so the layout's placeholder image stays.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ((LazyLoadingImageView) findViewById(ViewIds.avatar)).setImageWithSize(user.getAvatar(), "medium2");
            }
            ((TextView)findViewById(ViewIds.nickname)).setText(user.getUsername());

            ((TextView)findViewById(ViewIds.user_id)).setText("" + (AppConfig.getInstance().getUserId()) );

            TextView vipDateTv = ((TextView)findViewById(ViewIds.vip_date));
            // VIP users see getFailureTime formatted with a year, month and day pattern; everyone
            // else sees a dash placeholder.
            if (AppConfig.getInstance().isVip()) {
                vipDateTv.setText("" + DateFormat.format("yyyy年MM月dd日", AppConfig.getInstance().getVipInfo().getFailureTime()));
            } else {
                vipDateTv.setText(" -- ");
            }
        }


        findViewById(ViewIds.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(ViewIds.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout happens only after the dialog is confirmed, and finish runs after logout
                // so the screen closes only once the data is cleared.
                showLogoutDialog(new Runnable() {
                    @Override
                    public void run() {
                        logout();
                        finish();
                    }
                });
            }
        });


    }

    /**
     * Held as a field so the dialog's own listeners can dismiss it; null whenever no prompt is
     * showing.
     */
    Dialog logoutDialog;

    /**
     * Stored user data and session are cleared before initAppData rebuilds app data, and the
     * notification goes out last so listeners see the logged-out state.
     */
    private void logout() {
        UserDataModule.clear(getApplicationContext());
        AppConfig.getInstance().clearLocalData();
        AppConfig.getInstance().clearSession(getContext());

        ActivityNavigator.initAppData(getApplicationContext());

        NotificationCenter.getInstance().postNotification("NOTIFICATION_LOGOUT", null);
    }

    private void showLogoutDialog(final Runnable onConfirm) {
        logoutDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        logoutDialog.setContentView(LayoutIds.exit_prompt);
        logoutDialog.setCancelable(true);
        logoutDialog.setCanceledOnTouchOutside(true);
        // Back or an outside touch cancels the dialog, which only drops the reference; onConfirm
        // never runs on this path.
        logoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                logoutDialog = null;
            }
        });
        logoutDialog.findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog.dismiss();
                logoutDialog = null;
            }
        });

        logoutDialog.findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and the field cleared before onConfirm runs, so the
                // prompt is gone before logout finishes the activity.
                logoutDialog.dismiss();
                logoutDialog = null;
                onConfirm.run();
            }
        });

        ((LazyLoadingImageView)logoutDialog.findViewById(ViewIds.qr_image)).setImageWithSize("ft-info/tv_yoga_talrizo_wechat_id.jpg", "");

        logoutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Drawables in the root view tree are released before the base class tears the activity
        // down.
        unbindDrawables(findViewById(ViewIds.rootView));
        super.onDestroy();
    }


}
