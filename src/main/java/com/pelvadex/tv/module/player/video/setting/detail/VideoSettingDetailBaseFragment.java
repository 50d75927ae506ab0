/*
 * Common base for the detail pages. It wraps the calls back into the hosting VideoPlayerActivity
 * (play a URL, reload the video, load its source, read the current Video) and sends change
 * notifications upward. Every helper casts getActivity(), so subclasses must be attached to a
 * VideoPlayerActivity.
 */
package com.pelvadex.tv.module.player.video.setting.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.base.bean.Video;

import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;

public abstract  class VideoSettingDetailBaseFragment extends BaseFragmentTV {

    protected void switchSource(String url) {
        ((VideoPlayerActivity) getActivity()).playUrl(url);
    }

    public void reloadPlayer() {
        ((VideoPlayerActivity) getActivity()).reloadVideo();
    }

    protected void restartPlayback() {
        ((VideoPlayerActivity) getActivity()).loadVideoSource();
    }

    public void notifyParentChanged(){
        OnDetailChangedListener listener = getParentListener();
        if(listener != null) {
            listener.onDetailChanged();
        }
    }

    /**
     * Uses the same lookup order as the settings menu: parent fragment, then activity, otherwise
     * null. notifyParentChanged does nothing when none is found.
     */
    OnDetailChangedListener getParentListener() {
        Fragment parent = getParentFragment();
        if(parent instanceof OnDetailChangedListener) return (OnDetailChangedListener) parent;
        FragmentActivity activity = getActivity();
        if(activity instanceof OnDetailChangedListener) return (OnDetailChangedListener) activity;
        return null;
    }

    protected Video getPlayInfo(){
        return ((VideoPlayerActivity)getActivity()).getVideo();
    }

    public interface OnDetailChangedListener {
        public void onDetailChanged();
    }
}
