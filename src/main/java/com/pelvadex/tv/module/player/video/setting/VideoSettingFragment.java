/*
 * Shows the player's video-settings menu: an HD entry, a CDN-line entry and a player entry, plus a
 * content container holding the detail page of whichever entry was last focused or clicked.
 * Focusing or clicking an entry swaps in a new child detail fragment. dispatchKeyEvent keeps D-pad
 * focus on the menu and passes up and down keys to the shown detail page. Detail pages report
 * changes through onDetailChanged, which is passed on to a parent fragment or the activity. The
 * titles come from AppConfig and the hosting VideoPlayerActivity, so the fragment only works
 * inside that activity.
 */
package com.pelvadex.tv.module.player.video.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import app.core.base.model.CdnInfo;
import app.core.base.manager.video.CdnManager;

import com.talrizo.core.app.UiEvent;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;
import com.pelvadex.tv.module.player.video.setting.detail.VideoSettingDetailBaseFragment;
import com.pelvadex.tv.module.player.video.setting.detail.VideoSettingDetailCdnFragment;
import com.pelvadex.tv.module.player.video.setting.detail.VideoSettingDetailHdFragment;
import com.pelvadex.tv.module.player.video.setting.detail.VideoSettingDetailPlayerFragment;

/**
 * Implements OnDetailChangedListener so that detail pages can find it through their
 * getParentFragment lookup.
 */
public class VideoSettingFragment extends BaseFragmentTV implements VideoSettingDetailBaseFragment.OnDetailChangedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.video_setting, container, false);
    }

    /**
     * Runs refreshUi again each time the fragment goes from hidden to shown, so the titles match
     * settings changed in the meantime.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            refreshUi();
        }
    }

    /**
     * Sets the HD and player labels from AppConfig, then the CDN label. The final requestFocus
     * fires the HD entry's focus listener when that entry did not already have focus, so a refresh
     * can also switch the detail area to the HD page.
     */
    private void refreshTitles() {
        ((TextView) findView(ViewIds.hdTitleText)).setText(AppConfig.getInstance().isHdEnabled() ? "高清" : "标清");
        ((TextView) findView(ViewIds.playerTitleText)).setText(AppConfig.getInstance().isDefaultPlayer() ? "默认播放器" : "软解播放器");
        updateCdnTitle();
        findView(ViewIds.video_hd_layout).requestFocus();
    }

    @Override
    protected void reloadUi(UiEvent event) {
        refreshTitles();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // All three entries are wired the same way below: gaining focus or being clicked replaces
        // the content container with a new instance of the matching detail fragment.
        final View hd = findView(ViewIds.video_hd_layout);
        final View cdn = findView(ViewIds.video_cdn_layout);
        final View player = findView(ViewIds.video_player_layout);

        // Focusing or clicking a menu entry shows its detail page
        hd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // commitAllowingStateLoss lets the swap go through even after the fragment's
                    // state was saved; a swap made then is not kept if that state is restored.
                    getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailHdFragment()).commitAllowingStateLoss();
                }
            }
        });
        cdn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailCdnFragment()).commitAllowingStateLoss();
                }
            }
        });
        player.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailPlayerFragment()).commitAllowingStateLoss();
                }
            }
        });

        // A click repeats the swap for an entry that already has focus, where no focus change
        // would fire. Each swap builds a fresh detail fragment, so the page is rebuilt from
        // scratch.
        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailHdFragment()).commitAllowingStateLoss();
            }
        });
        cdn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailCdnFragment()).commitAllowingStateLoss();
            }
        });
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(ViewIds.content, new VideoSettingDetailPlayerFragment()).commitAllowingStateLoss();
            }
        });

        refreshUi();
    }

    // Handles D-pad keys; returns true when the key is consumed here or by the shown detail page
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Down on the player entry and up on the HD entry are consumed, so focus does not move off
        // those entries. Otherwise the key goes to the detail page, whose handleKeyEvent consumes
        // it only at its own edge items.
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(findView(ViewIds.video_player_layout).isFocused()) return true;
            // If no detail page is attached yet, no instanceof check matches and the method
            // returns false.
            Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.content);
            if(fragment instanceof VideoSettingDetailHdFragment) {
                return ((VideoSettingDetailHdFragment) fragment).handleKeyEvent(keyCode, event);
            } else if(fragment instanceof VideoSettingDetailCdnFragment) {
                return ((VideoSettingDetailCdnFragment) fragment).handleKeyEvent(keyCode, event);
            } else if(fragment instanceof VideoSettingDetailPlayerFragment) {
                return ((VideoSettingDetailPlayerFragment) fragment).handleKeyEvent(keyCode, event);
            }
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(findView(ViewIds.video_hd_layout).isFocused()) return true;
            Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.content);
            if(fragment instanceof VideoSettingDetailHdFragment) {
                return ((VideoSettingDetailHdFragment) fragment).handleKeyEvent(keyCode, event);
            } else if(fragment instanceof VideoSettingDetailCdnFragment) {
                return ((VideoSettingDetailCdnFragment) fragment).handleKeyEvent(keyCode, event);
            } else if(fragment instanceof VideoSettingDetailPlayerFragment) {
                return ((VideoSettingDetailPlayerFragment) fragment).handleKeyEvent(keyCode, event);
            }
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Move focus back to the menu entry of the shown detail page
            Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.content);
            if (fragment instanceof VideoSettingDetailHdFragment) {
                findView(ViewIds.video_hd_layout).requestFocus();
                return true;
            } else if (fragment instanceof VideoSettingDetailCdnFragment) {
                findView(ViewIds.video_cdn_layout).requestFocus();
                return true;
            } else if (fragment instanceof VideoSettingDetailPlayerFragment) {
                findView(ViewIds.video_player_layout).requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * The CDN entry is shown only when CdnManager reports a CDN for the current play URL. It is
     * labelled with the matching CDN's name, or with the default-line text when findMatchingCdn
     * returns null. The casts require the host activity to be a VideoPlayerActivity; any other
     * host throws ClassCastException.
     */
    protected void updateCdnTitle() {
        View cdn = findView(ViewIds.video_cdn_layout);
        final CdnInfo currentCdn  = ((VideoPlayerActivity) getActivity()).findMatchingCdn();
        final String url = ((VideoPlayerActivity) getActivity()).getUrl();
        cdn.setVisibility(CdnManager.getInstance().isCdnAvailable(url) ? View.VISIBLE : View.GONE);
        TextView cdnTitle = (TextView) cdn.findViewById(ViewIds.cdnTitleText);
        cdnTitle.setText(currentCdn != null ? currentCdn.getName() : "默认线路");
    }

    /**
     * Looks for the receiver of setting changes: the parent fragment first, then the activity,
     * otherwise null.
     */
    OnSettingChangedListener getParentSettingListener() {
        Fragment parent = getParentFragment();
        if(parent instanceof OnSettingChangedListener) return (OnSettingChangedListener) parent;
        FragmentActivity activity = getActivity();
        if(activity instanceof OnSettingChangedListener) return (OnSettingChangedListener) activity;
        return null;
    }

    /**
     * Passes a detail page's change one level up. If no listener is found, the notification stops
     * here.
     */
    @Override
    public void onDetailChanged() {
        OnSettingChangedListener listener = getParentSettingListener();
        if(listener != null) {
            listener.onDetailChanged();
        }

    }

    public interface OnSettingChangedListener {
        public void onDetailChanged();
    }

}
