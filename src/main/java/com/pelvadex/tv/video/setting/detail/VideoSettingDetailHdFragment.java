/*
 * Provides the player's HD-or-standard quality choice. Picking HD switches it on only for members
 * or paid users; anyone else gets a tip and the pay page. Picking standard switches it off. Each
 * click calls onSettingChanged only when the stored flag actually flips, then closes the panel.
 * updateViews offers HD only when the current video has a non-blank HD URL, and it focuses the
 * choice matching the stored flag.
 */
package com.pelvadex.tv.video.setting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.UiContext;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.settings.SettingsManager;
import com.pelvadex.tv.R;
import com.pelvadex.tv.app.Navigator;
import com.pelvadex.tv.app.TipHelper;
import com.pelvadex.tv.module.billing.pay.PayManager;
import com.pelvadex.tv.video.VideoPlayerActivity;

public class VideoSettingDetailHdFragment extends BaseSettingDetailFragment {

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		View tvHd = findView(R.id.hd);
		View tvNotHd = findView(R.id.notHd);

		tvHd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!SettingsManager.getInstance().isHdEnabled()){
					// HD is only available to members or paid users
					if(SettingsManager.getInstance().isMember() || PayManager.isPaid()){
						SettingsManager.getInstance().setHdEnabled(true);
						VideoSettingDetailHdFragment.this.onSettingChanged();
					}else{
						TipHelper.showMemberTip();
						Navigator.openPayPage(VideoSettingDetailHdFragment.this.getHostActivity());
						// Returning here skips dismissSettings below, so the panel stays open
						// while the pay page is shown.
						return;
					}
				}
				VideoSettingDetailHdFragment.this.dismissSettings();
			}
		});
		tvNotHd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SettingsManager.getInstance().isHdEnabled()){
					SettingsManager.getInstance().setHdEnabled(false);
					VideoSettingDetailHdFragment.this.onSettingChanged();
				}
				VideoSettingDetailHdFragment.this.dismissSettings();
			}
		});

		refreshViews();
	}

	@Override
	protected void updateViews(UiContext context) {
		View tvHd = findView(R.id.hd);
		View tvNotHd = findView(R.id.notHd);

		VideoBean videoBean = getVideoBean();
		// A URL of only whitespace, such as "  ", trims to length 0 and counts as no HD.
		boolean hasHd = videoBean != null && videoBean.getHdUrl() != null && videoBean.getHdUrl().trim().length() > 0;
		if (hasHd) {
			if(SettingsManager.getInstance().isHdEnabled()){
				tvHd.requestFocus();
			}
			else{
				tvNotHd.requestFocus();
			}
		}
		else{
			// Without an HD URL, standard gets focus even if the stored HD flag is still true.
			tvNotHd.requestFocus();
		}
		tvHd.setVisibility(hasHd ? View.VISIBLE : View.GONE);
		
		
		// 如果是预览的话，不显示了
		if(((VideoPlayerActivity)getActivity()).isPreviewMode()){
			// Preview mode hides both choices, overriding the visibility set above.
			tvHd.setVisibility(View.GONE);
			tvNotHd.setVisibility(View.GONE);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_setting_hd, container, false);
	}
}
