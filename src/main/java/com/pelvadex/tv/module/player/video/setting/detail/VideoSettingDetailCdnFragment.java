/*
 * Lists every CDN known to CdnManager as a clickable row and switches playback to the chosen one.
 * The rows are built once in initView, each tagged with its list index. The click handler reads
 * the list again, maps the tag back to a CdnInfo, makes it current in CdnManager and passes the
 * activity's current URL to switchSource. The settings menu calls handleKeyEvent to keep up and
 * down focus within the rows.
 */
package com.pelvadex.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import app.core.base.model.CdnInfo;
import app.core.base.manager.video.CdnManager;

import com.talrizo.core.app.UiEvent;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;

import java.util.List;

public class VideoSettingDetailCdnFragment extends VideoSettingDetailBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.video_setting_cdn, container, false);
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        List<CdnInfo> cdns = CdnManager.getInstance().getAllCDNs();
        LinearLayout cdn = (LinearLayout) findView(ViewIds.cdn_layout);
        // With an empty list no rows are added, and handleKeyEvent then consumes nothing.
        if(cdns.size() > 0) {
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag holds the index of the CDN in the list
                    if(v.getTag() instanceof Integer) {
                        // The list is fetched again here and the index is checked against its
                        // current size. A tag that is out of range after the list has changed
                        // skips the switch but still notifies the parent.
                        int index = (int) v.getTag();
                        CdnInfo currentCdn = ((VideoPlayerActivity) getActivity()).findMatchingCdn();
                        String url = ((VideoPlayerActivity) getActivity()).getUrl();
                        List<CdnInfo> cdns = CdnManager.getInstance().getAllCDNs();
                        if(index >= 0 && index < cdns.size()) {
                            CdnInfo cdn = cdns.get(index);
                            // Compares references, so clicking the row of the CDN already in use
                            // does not restart playback. The URL is read before setCurrentCdn, and
                            // that same URL is passed to switchSource after the new CDN is set.
                            if(cdn != currentCdn) {
                                CdnManager.getInstance().setCurrentCdn(cdn);
                                switchSource(url);
                            }
                        }
                    }
                    notifyParentChanged();
                }
            };

            for(CdnInfo cdnInfo : cdns) {
                View v = View.inflate(getContext(), LayoutIds.video_setting_cdn_item, null);
                TextView text = (TextView) v.findViewById(ViewIds.cdn_item);
                text.setText(cdnInfo.getName());
                // indexOf returns the first equal element, so if two entries are equal, both rows
                // carry the first one's index. For distinct entries the tag equals the loop
                // position; for example, the third CDN gets tag 2.
                v.setTag(cdns.indexOf(cdnInfo));
                v.setOnClickListener(clickListener);
                cdn.addView(v);
            }
        }
    }

    // Consumes up/down at the ends of the list so focus stays inside
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            LinearLayout cdn = (LinearLayout) findView(ViewIds.cdn_layout);
            // Down is consumed only on the last row and up only on the first; with a single row,
            // both keys are consumed.
            if(cdn.getChildCount() > 0 && cdn.getChildAt(cdn.getChildCount() - 1).isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            LinearLayout cdn = (LinearLayout) findView(ViewIds.cdn_layout);
            if(cdn.getChildCount() > 0 && cdn.getChildAt(0).isFocused()) {
                return true;
            }
        }
        return false;
    }

}
