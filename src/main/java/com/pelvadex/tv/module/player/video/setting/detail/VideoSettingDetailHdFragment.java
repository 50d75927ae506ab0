/*
 * Offers HD and standard quality for the current video. Choosing HD while it is off requires VIP
 * status or a valid membership deadline from MemberPayHelper; otherwise a toast is shown and
 * nothing changes. A successful switch flips AppConfig's HD flag, reloads the video source through
 * restartPlayback and then notifies the settings menu. Choosing the option that is already active
 * only notifies.
 */
package com.pelvadex.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import app.core.base.bean.Video;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

public class VideoSettingDetailHdFragment extends VideoSettingDetailBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.video_setting_hd, container, false);
    }

    @Override
    protected void reloadUi(UiEvent event) {
        View hd = findView(ViewIds.hd);
        View notHd = findView(ViewIds.notHd);
        Video video = getPlayInfo();
        // The HD option is only shown when the video has an HD url
        boolean enabled = video != null && video.getHdUrl() != null && video.getHdUrl().trim().length() > 0;
        // Only the HD row is hidden; the standard row stays visible either way. A whitespace-only
        // HD URL counts as missing.
        hd.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View hd = findView(ViewIds.hd);
        View notHd = findView(ViewIds.notHd);

        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppConfig.getInstance().isHdEnabled()) {
                    // Either VIP status or an unexpired membership deadline unlocks HD. With
                    // neither, loading is hidden, a custom toast is shown for 3000 ms, and the
                    // early return skips notifyParentChanged.
                    if (!AppConfig.getInstance().isVip() && !MemberPayHelper.isDeadlineValid()) {
                        View toast = View.inflate(getActivity(), LayoutIds.dialog_activity_toast, null);
                        ((TextView)toast.findViewById(ViewIds.content)).setText("高清视频为会员专享，请购买会员后切换高清视频");
                        BaseFragment fragment = VideoSettingDetailHdFragment.this;
                        fragment.hideLoading();
                        ErrorHandler.showToast(fragment, toast, 3000L);
                        return;
                    } else {
                        AppConfig.getInstance().setHdEnabled(true);
                        restartPlayback();
                    }
                }
                notifyParentChanged();
            }

        });
        notHd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback restarts only when HD was actually on; the menu is notified in both
                // cases.
                if(AppConfig.getInstance().isHdEnabled()) {
                    AppConfig.getInstance().setHdEnabled(false);
                    restartPlayback();
                }
                notifyParentChanged();
            }

        });

        refreshUi();
    }

    // Consumes up/down at the first and last option so focus stays inside
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(findView(ViewIds.notHd).isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(findView(ViewIds.hd).isFocused()) {
                return true;
            }
        }
        return false;
    }
}
