package com.talrizo.mediaplayer.view;

/**
 * A player view as its listeners see it: {@link VideoView} reports ready, error and completion
 * through these.
 */
public interface IVideoView {

    interface OnReadyListener {
        /** The video is prepared: duration and seeking are available. */
        void onReady(IVideoView videoView);
    }

    interface OnErrorListener {
        void onError(IVideoView videoView);
    }

    interface OnCompleteListener {
        void onComplete(IVideoView videoView);
    }
}
