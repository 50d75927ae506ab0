/*
 * Shows the exit confirmation screen and fills it from the logout recommendations that InfoCache
 * returns. initContent chooses one of five layouts: a fixed QR dialog on the Amazon channel, then
 * video plus image, video only, image only, or a plain or QR dialog drawn over the bitmap in the
 * static cachedBackground. Every branch wires confirm to onExitClicked, which calls
 * ActivityNavigator.refreshAppData, and cancel to finish, and focuses cancel. finish nulls
 * videoView, which the prepared listeners check, so a video that finishes preparing after close is
 * not started.
 */
package com.pelvadex.tv.module.exit;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import app.config.SystemConfigManager;
import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.Recommend;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;

import java.lang.ref.SoftReference;
import java.util.List;

public class ExitAppActivity extends BaseActivityTV {

    /**
     * Non-null only in the two video layouts until finish clears it; the onPrepared callbacks
     * start playback only while this is still set.
     */
    VideoView videoView;

    /**
     * First recommendation with a non-blank video and first with a non-blank photo; both can be
     * the same object when one item has both.
     */
    Recommend videoItem;
    Recommend photoItem;

    /**
     * Filled by the same first-match loop as videoItem and photoItem, from non-blank URLs.
     */
    Recommend urlItem;



    @Override
    protected void initContent(Bundle savedInstanceState) {

        // This branch returns before the recommendations are read, so on this channel the QR
        // dialog is shown even when the cache has items.
        if(PaymentChannelManager.getInstance().isAmazonChannel()) {
            setContentView(LayoutIds.dialog_exit_app);
            final LazyLoadingImageView qrCodeImageView = findViewById(ViewIds.qr_image);
            qrCodeImageView.setImageWithSize("ft-info/tv_yoga_talrizo_wechat_id.jpg", "");

            findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // With cancel focused first, an immediate OK press closes the dialog rather than
            // exiting.
            findViewById(ViewIds.cancel).requestFocus();
            return;
        }


        // May be null; every later use is guarded by a null check.
        List<Recommend> recommends = InfoCache.getInstance().getTvLogoutRecommends();
        // 在乐视渠道不需显示
        if (PaymentChannelManager.getInstance().isLeshiChannel() && recommends != null) {
            // An empty list skips the selection loop, so all three items stay null and the final
            // dialog branch is used.
            recommends.clear();
        }

        if (recommends != null && recommends.size() > 0) {
            // Blank means empty after trim, so a whitespace-only value never matches. Example: for
            // [A with photo only, B with video and photo], videoItem is B and photoItem is A.
            for (Recommend recommend : recommends) {
                if (recommend.getVideo() != null && recommend.getVideo().trim().length() > 0) {
                    if (videoItem == null) {
                        videoItem = recommend;
                    }
                }
                if (recommend.getPhoto() != null && recommend.getPhoto().trim().length() > 0) {
                    if (photoItem == null) {
                        photoItem = recommend;
                    }
                }
                if (recommend.getUrl() != null && recommend.getUrl().trim().length() > 0) {
                    if (urlItem == null) {
                        urlItem = recommend;
                    }
                }
            }
        }


        // Layout priority is video plus photo, then video, then photo, then dialog; urlItem plays
        // no part in the choice.
        if (videoItem != null && photoItem != null) {
            setContentView(LayoutIds.exit_video_and_image);

            videoView = findViewById(ViewIds.videoView);
            LazyLoadingImageView imageView = findViewById(ViewIds.imageView);
            final View loadingView = findViewById(ViewIds.loading);

            // The listener is registered before setVideoURI, so it is in place when preparation
            // completes; the loading view is hidden through ThreadUtils.runOnUiThread.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (videoView != null) {
                        videoView.start();
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            videoView.setVideoURI(Uri.parse(videoItem.getVideo()));

            imageView.setImageIdOrig(photoItem.getPhoto());


            findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(ViewIds.cancel).requestFocus();

        } else if (videoItem != null) {
            setContentView(LayoutIds.exit_video);
            videoView = findViewById(ViewIds.videoView);
            final View loadingView = findViewById(ViewIds.loading);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (videoView != null) {
                        videoView.start();
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Same path as the combined layout; the loading view stays visible until prepare
            // succeeds.
            videoView.setVideoURI(Uri.parse(videoItem.getVideo()));


            findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(ViewIds.cancel).requestFocus();

        } else if (photoItem != null) {
            setContentView(LayoutIds.exit_image);
            LazyLoadingImageView imageView = findViewById(ViewIds.imageView);
            imageView.setImageIdOrig(photoItem.getPhoto());

            findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(ViewIds.cancel).requestFocus();
        } else {
            // The simple dialog is used when the config flag is set or on the Haixin or Kukai
            // channel; otherwise the QR dialog is used.
            if (SystemConfigManager.getInstance().isSimpleAppExit4Tv() || PaymentChannelManager.getInstance().isHaixinChannel() || PaymentChannelManager.getInstance().isKukaiChannel()) {
                setContentView(LayoutIds.dialog_exit_app_simple);
            } else {
                setContentView(LayoutIds.dialog_exit_app);
                final LazyLoadingImageView qrCodeImageView = findViewById(ViewIds.qr_image);
                qrCodeImageView.setImageWithSize("ft-info/tv_yoga_talrizo_wechat_id.jpg", "");
            }


            // Either the reference or its bitmap can be null; setImageBitmap(null) then leaves the
            // background empty.
            Bitmap bitmap = cachedBackground != null ? cachedBackground.get() : null;
            ImageView backgroundImageView = findViewById(ViewIds.background_image);
            backgroundImageView.setImageBitmap(bitmap);

            findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked(v);
                }
            });
            findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(ViewIds.cancel).requestFocus();
        }
    }

    /**
     * Static, so its value is shared by every instance and outlives each one; the soft reference
     * lets the bitmap be collected, which initContent tolerates.
     */
    public static SoftReference<Bitmap> cachedBackground;

    @Override
    protected void reloadUi(UiEvent event) {
    }

    @Override
    public void finish() {
        // videoView is cleared only after super.finish; afterFinish runs last.
        super.finish();
        videoView = null;
        afterFinish();
    }

    @Override
    public void onExitClicked(View view) {
        // Only triggers ActivityNavigator.refreshAppData; nothing in this method closes the
        // activity.
        ActivityNavigator.refreshAppData(this);
    }
}
