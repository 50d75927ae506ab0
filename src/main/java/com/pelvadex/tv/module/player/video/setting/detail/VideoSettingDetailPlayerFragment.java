/*
 * Lets the user choose between the default player and the ijk player, stored as AppConfig's
 * default-player flag. Each click writes the flag only if it differs, then notifies the settings
 * menu and then calls reloadPlayer on the activity. The reload happens even when the chosen player
 * was already active.
 */
package com.pelvadex.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.AppConfig;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import com.talrizo.core.app.UiEvent;

public class VideoSettingDetailPlayerFragment extends VideoSettingDetailBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.video_setting_player, container, false);
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View defaultPlayer = findView(ViewIds.defaultPlayer);
        View ijkPlayer = findView(ViewIds.ijkPlayer);

        defaultPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDefault = AppConfig.getInstance().isDefaultPlayer();
                if (!isDefault) {
                    AppConfig.getInstance().setDefaultPlayer(true);
                }
                // Notification and reload run on every click, whether or not the flag changed.
                notifyParentChanged();
                reloadPlayer();
            }
        });

        ijkPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDefault = AppConfig.getInstance().isDefaultPlayer();
                if (isDefault) {
                    AppConfig.getInstance().setDefaultPlayer(false);
                }
                notifyParentChanged();
                reloadPlayer();
            }
        });

        refreshUi();
    }

    // Consumes up/down at the first and last option so focus stays inside
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Down is consumed while the default option is focused and up while the ijk option is.
        // This keeps focus inside the page when those are its last and first rows.
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(findView(ViewIds.defaultPlayer).isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(findView(ViewIds.ijkPlayer).isFocused()) {
                return true;
            }
        }
        return false;
    }
}
