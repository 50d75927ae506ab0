package com.pelvadex.tv.module.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.core.common.manager.activity.ActivityManager;
import app.core.common.model.WebPage;
import app.core.base.model.response.MeditationPlanResponse;
import app.meditation.MeditationManager;
import app.res.anim.LayoutIds;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.yoga.tv.R;
import common.core.lib.manager.info.InfoCache;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseMainActivityTV;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

/**
 * The main screen: a top bar with the tabs (training, meditation, recently watched, VIP, recommends,
 * app download and, until login, the new-user gift) and the profile entry, the campaign banner of
 * the training tab (the header, over the lowered grid), and the current tab's fragment below.
 * D-pad keys go to the current tab first; Back opens the exit path.
 */
public class YogaMainActivity extends BaseMainActivityTV<UiEvent> implements NotificationCenter.OnEventListener {

    private static final int[] TAB_IDS = {R.id.tab_train, R.id.tab_meditation, R.id.tab_recent, R.id.tab_vip,
            R.id.tab_recommend, R.id.tab_download, R.id.tab_gift};
    private static final int TAB_GIFT = 6;

    private int currentTab = -1;
    private boolean gridRaised = true;
    private boolean dataDirty = true;

    @Override
    protected void initContent(Bundle extras) {
        setContentView(LayoutIds.activity_main);
        initFocusHelper();
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            View tab = findViewById(TAB_IDS[i]);
            tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showTab(index);
                    }
                }
            });
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        findViewById(R.id.profileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateAway();
                if (AppConfig.getInstance().isLoggedIn()) {
                    ActivityNavigator.openProfile(YogaMainActivity.this);
                } else {
                    ActivityNavigator.openLogin(YogaMainActivity.this);
                }
            }
        });
        findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUrlHandler.openUrl(YogaMainActivity.this, getCurrentLink().getUrl())) {
                    onNavigateAway();
                }
            }
        });
        // The banner covers the part of the content that the lowered training grid leaves free.
        findViewById(R.id.banner).getLayoutParams().height = getResources().getDisplayMetrics().heightPixels * 52 / 80;
        InfoCache.getInstance().queryRecommends(this);
        MeditationManager.getInstance().queryMeditationPlan(this, new HttpExecutor.ActionListener<MeditationPlanResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, MeditationPlanResponse content) {
                refreshUi();
            }
        });
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_NEW_GIFT");
        showTab(0);
        if (canExpandHeader()) {
            expandHeader();
            gridRaised = false;
        }
        updateTopBar();
        findViewById(TAB_IDS[0]).requestFocus();
    }

    /** The tab's fragment replaces the shown one; the header belongs to the training tab only. */
    void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        if (index != 0) {
            collapseHeader();
            gridRaised = true;
        }
        resetViewFocus();
        getSupportFragmentManager().beginTransaction().replace(R.id.appContent, createTab(index)).commitAllowingStateLoss();
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new YogaTrainFragment();
            case 1:
                return new YogaMeditationFragment();
            case 2:
                return new YogaRecentFragment();
            case 3:
                return isWeexWebUrl(getCurrentLink()) ? new YogaWebViewFragment() : new YogaPaymentFragment();
            case 4:
                return new AppBonusListFragment();
            case 5:
                return new AppDownloadFragment();
            default:
                return new YogaNewGiftFragment();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.appContent);
    }

    private void updateTopBar() {
        boolean loggedIn = AppConfig.getInstance().isLoggedIn();
        ((TextView) findViewById(R.id.profileBtn)).setText(loggedIn ? "我的" : "登录");
        if (loggedIn && currentTab == TAB_GIFT) {
            findViewById(TAB_IDS[0]).requestFocus();
            showTab(0);
        }
        findViewById(TAB_IDS[TAB_GIFT]).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    /** The top bar and the shown tab are redone: after a login, new stats, or coming back. */
    @Override
    protected void reloadUi(UiEvent event) {
        updateTopBar();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            ((BaseFragment) fragment).refreshUi();
        }
    }

    @Override
    public void onNotification(String name, Object obj) {
        if ("NOTIFICATION_TV_PROGRAM_STATS_UPDATE".equals(name)) {
            setDataDirty(true);
        }
        refreshUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateTopBar();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Keys go to the current tab first (true = it used the key). Left and right in the top bar
     * stay there, so they move between the tabs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean topBarSideways = isTopBarFocused() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        if (keyCode != KeyEvent.KEYCODE_BACK && !topBarSideways) {
            Fragment fragment = getCurrentFragment();
            boolean used = false;
            if (fragment instanceof YogaTrainFragment) {
                used = ((YogaTrainFragment) fragment).handleKeyDown(keyCode, event);
            } else if (fragment instanceof YogaRecentFragment) {
                used = ((YogaRecentFragment) fragment).handleKeyEvent(keyCode, event);
            } else if (fragment instanceof YogaPaymentFragment) {
                used = ((YogaPaymentFragment) fragment).handleKeyEvent(keyCode, event);
            } else if (fragment instanceof YogaMeditationFragment) {
                used = ((YogaMeditationFragment) fragment).onKey(keyCode, event);
            } else if (fragment instanceof AppBonusListFragment) {
                used = ((AppBonusListFragment) fragment).onKey(keyCode, event);
            }
            if (used) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.openExitApp(this, getBackgroundBitmap());
    }

    /** The screen as it looks now, for the exit screen's background; null before it is laid out. */
    public Bitmap getBackgroundBitmap() {
        View root = getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Another screen opens over this one: the focus frame goes. */
    public void onNavigateAway() {
        resetViewFocus();
    }

    public void onFeatureItemClick() {
        onNavigateAway();
    }

    public void beforeOpenVideo() {
        onNavigateAway();
    }

    public void beforeOpenMeditation() {
        onNavigateAway();
    }

    /** True while the training data changed since the training tab last showed it. */
    public boolean needsRefresh() {
        return dataDirty;
    }

    public void setDataDirty(boolean dirty) {
        this.dataDirty = dirty;
    }

    public WebPage getFeatureWebPage() {
        return ActivityManager.getInstance().getWebPage();
    }

    public boolean isGridRaised() {
        return gridRaised;
    }

    public void setGridRaised(boolean raised) {
        this.gridRaised = raised;
    }

    /** The header shows the campaign page's banner, on the training tab only. */
    public boolean canExpandHeader() {
        WebPage link = getCurrentLink();
        return currentTab == 0 && link != null && !TextUtils.isEmpty(link.getImage());
    }

    public boolean isHeaderCollapsed() {
        return findViewById(R.id.banner).getVisibility() != View.VISIBLE;
    }

    public void expandHeader() {
        LazyLoadingImageView banner = (LazyLoadingImageView) findViewById(R.id.banner);
        banner.setImageWithSize(getCurrentLink().getImage(), "");
        banner.setVisibility(View.VISIBLE);
    }

    public void collapseHeader() {
        findViewById(R.id.banner).setVisibility(View.GONE);
    }

    /** Up from the grid: to the banner when there is one, else (and from the banner) to the tabs. */
    public void focusHeader() {
        if (canExpandHeader() && !isBannerFocused()) {
            expandHeader();
            findViewById(R.id.banner).requestFocus();
        } else {
            focusTab();
        }
    }

    public boolean isTopBarFocused() {
        View focus = getWindow().getDecorView().findFocus();
        return focus != null && focus.getParent() == findViewById(R.id.topBar);
    }

    public boolean isHeaderFocused() {
        return isBannerFocused();
    }

    public boolean isBannerFocused() {
        return findViewById(R.id.banner).isFocused();
    }

    public boolean isTabFocused() {
        View focus = getWindow().getDecorView().findFocus();
        for (int id : TAB_IDS) {
            if (focus != null && focus.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Focus leaves the tab bar for the page below. */
    public void clearTabFocus() {
        findViewById(R.id.appContent).requestFocus();
    }

    public void focusTab() {
        findViewById(TAB_IDS[currentTab]).requestFocus();
    }

    public void focusNextTab() {
        focusTabAt(currentTab + 1, 1);
    }

    public void focusPreviousTab() {
        focusTabAt(currentTab - 1, -1);
    }

    /** The nearest shown tab from index on, in the given direction; none past the ends. */
    private void focusTabAt(int index, int step) {
        for (int i = index; i >= 0 && i < TAB_IDS.length; i += step) {
            View tab = findViewById(TAB_IDS[i]);
            if (tab.getVisibility() == View.VISIBLE) {
                tab.requestFocus();
                return;
            }
        }
    }

    public void focusTopMenu() {
        focusTab();
    }

    public boolean isMenuFocused() {
        return isTabFocused();
    }

    public void clearMenuFocus() {
        clearTabFocus();
    }

    public void onMeditationListUp() {
        focusTab();
    }

    public void onBonusListUp() {
        focusTab();
    }

    public boolean isHiddenMenuShown() {
        return findViewById(R.id.hiddenMenu).getVisibility() == View.VISIBLE;
    }

    /** The hidden menu tells the app's version, channel and device. */
    public void showHiddenMenu() {
        TextView menu = (TextView) findViewById(R.id.hiddenMenu);
        menu.setText("版本 " + AppInfo.getInstance().getVersionName() + "  渠道 " + AppInfo.getInstance().getChannel()
                + "  设备 " + AppInfo.getInstance().getDeviceInfo());
        menu.setVisibility(View.VISIBLE);
    }

    /** The VIP tab says whether membership is bought or renewed. */
    public void updatePaymentTab() {
        boolean member = AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid();
        ((TextView) findViewById(R.id.tab_vip)).setText(member ? "续费会员" : "开通会员");
    }
}
