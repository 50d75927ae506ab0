/*
 * Shows the yoga training screen as a vertical RecyclerView of rows, where each row is a program
 * category with up to three program tiles or one of four extra rows marked by negative type codes:
 * meditation, featured web page, app download and an "all training" footer. initView sizes the
 * tiles, places the grid and starts loadRecommendedCategories, which leads to loadPrograms;
 * reloadUi then rebuilds the adapter's row list. While binding, the adapter records each row's
 * type and tile count by position. The click listener and handleKeyDown read those records,
 * together with the view stored by the focus listeners, to choose where to navigate or where to
 * block the cursor. The grid slides between gridOffset and the top in step with the activity's
 * header state.
 */
package com.pelvadex.tv.module.main;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.manager.activity.ActivityManager;
import common.core.lib.manager.info.InfoCache;
import app.meditation.MeditationManager;
import shared.core.base.manager.program.DataManager;
import app.config.AppConfig;
import shared.core.base.model.AppUpdateInfo;
import shared.core.base.model.Program;
import shared.core.base.model.ProgramCategory;
import shared.core.base.model.UserEvent;
import app.core.common.model.WebPage;
import app.core.base.model.meditation.MeditationPlan;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.ProgramsResponse;
import shared.core.base.model.response.RecommendResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import shared.res.main.R;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PermissionUtil;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppEventLogger;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseGridFragmentTV;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment built on BaseGridFragmentTV; the focusedView, resetPending, lastKeyTime, lastEventTime
 * and shakeAnimation members used below come from that base class.
 */
public class YogaTrainFragment extends BaseGridFragmentTV {

    private ProgramAdapter adapter;
    /**
     * Distance in pixels that the grid sits below the top while lowered. initView sets it to 52/80
     * of the screen height, so a 1080 px screen gives 1080 * 52 / 80 = 702.
     */
    private int gridOffset = 0;
    /**
     * Horizontal shift in pixels applied to a meditation tile's record view when it gains focus,
     * read from a dimension resource in initView.
     */
    private int focusTranslation = 0;
    /**
     * Photo size passed to findSuitablePhoto. initView stores it as a pixel dimension divided by
     * the display density, so it is in density-independent units.
     */
    private int photoWidth = 0;
    private int photoHeight = 0;
    /**
     * Set on every tile click to whether no user is logged in. If a login happens while another
     * screen is open, onResume can then put focus back on the grid.
     */
    private boolean pendingLoginFocus = false;

    /**
     * Every clickable view carries its row position as a tag. The row type that onBindViewHolder
     * recorded for that position selects the action. A missing type means the row is an ordinary
     * program category.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is recorded before any branch runs, so every click path, including failed ones,
            // updates it.
            pendingLoginFocus = !AppConfig.getInstance().isLoggedIn();

            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int pos = (Integer) tag;
                // rowTypes is filled only for the four special row types. Category rows never get
                // an entry, so null here sends the click to the program branch below.
                Integer type = adapter.rowTypes.get(pos);
                if (type != null) {
                    // Featured web page row. It opens the description URL of the page held by
                    // ActivityManager. If AppUrlHandler cannot handle that URL, a custom toast
                    // stays up for 3000 ms and the activity is not told that the user navigated
                    // away.
                    if (type.intValue() == -299) {
                        // 精选训练点击事件
                        WebPage webPage = ActivityManager.getInstance().getWebPage();
                        AppEventLogger.logClick();

                        ((YogaMainActivity)getActivity()).onFeatureItemClick();
                        // onFeatureItemClick runs before the attempt, and onNavigateAway runs only
                        // when the URL actually opened.
                        if (AppUrlHandler.openUrl((BaseActivityTV) getActivity(), webPage.getDescUrl())) {
                            ((YogaMainActivity)getActivity()).onNavigateAway();
                        } else {
                            View root = View.inflate(getActivity(), R.layout.dialog_activity_toast, null);
                            TextView tv_title = (TextView) root.findViewById(R.id.content);
                            tv_title.setText("当前版本不支持, 请关注下载最新版");
                            ErrorHandler.showToast(getSelf(), root, 3000);
                            return;
                        }
                    } else if (type.intValue() == -199){
                        // Meditation tile. bindMeditationItem put the plan id on the title view's
                        // tag. If that tag is not an Integer, nothing is logged or opened.
                        int id = -1;
                        Object idObj = v.findViewById(R.id.title).getTag();
                        if (idObj instanceof Integer) {
                            id = ((Integer) idObj).intValue();


                            // Builds a click event carrying the time, the meditation id and, only
                            // when someone is logged in, the user id. It is sent through
                            // ClickTracker before navigating.
                            Date d = new Date();
                            UserEvent event = new UserEvent();
                            if (AppConfig.getInstance().isLoggedIn()) {
                                event.setUserId(AppConfig.getInstance().getCurrentUser().getId());
                            }
                            event.setTime(d);
                            event.setMeditationId(String.valueOf(id));
                            event.setEvent("tvYogaClickMeditation");
                            ClickTracker.track(event);


                            ((YogaMainActivity)getActivity()).onNavigateAway();
                            ActivityNavigator.openMeditation(getSelf(), id);
                        }
                    } else if (type.intValue() == -399) {
                        // app更新点击事件
                        AppUpdateInfo appUpdateInfo = InfoCache.getInstance().getAppUpdateInfo();
                        // App update row. Like the featured row, it logs the click and notifies
                        // the activity before acting.
                        AppEventLogger.logClick();

                        ((YogaMainActivity)getActivity()).onFeatureItemClick();
                        // For an APK download, the action opens a full-screen view using the
                        // activity's background bitmap. With external storage mounted, the action
                        // goes through the storage-permission helper. Otherwise it runs at once.
                        // Either way the method returns here and the update URL is not opened.
                        if (appUpdateInfo.isDownloadApk()) {
                            Runnable action = new Runnable() {
                                @Override
                                public void run() {
                                    ((YogaMainActivity)getActivity()).onNavigateAway();
                                    Bitmap b = ((YogaMainActivity)getActivity()).getBackgroundBitmap();
                                    ActivityNavigator.openFullScreenAdv(getSelf(), b);
                                }
                            };

                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                PermissionUtil.runWithStoragePermission(getSelf(), action, null);
                            } else {
                                action.run();
                            }
                            return;
                        }

                        // Without an APK download, the update URL is opened instead. The empty
                        // success branch means nothing more happens on success. On failure, the
                        // same toast as for the featured row is shown.
                        if (AppUrlHandler.openUrl((BaseActivityTV) getActivity(), appUpdateInfo.getUrl())) {
                        } else {
                            View root = View.inflate(getActivity(), R.layout.dialog_activity_toast, null);
                            TextView tv_title = (TextView) root.findViewById(R.id.content);
                            tv_title.setText("当前版本不支持, 请关注下载最新版");
                            ErrorHandler.showToast(getSelf(), root, 3000);
                            return;
                        }
                    } else if (type.intValue() == -99) {
                        ((YogaMainActivity)getActivity()).onNavigateAway();
                        ActivityNavigator.openAllTraining(getSelf());
                    }
                } else {
                    // Program tile in a category row. bindProgramItem put the program id on the
                    // title tag. The event carries a program id instead of a meditation id, then
                    // the program preview opens.
                    int id = -1;
                    Object idObj = v.findViewById(R.id.title).getTag();
                    if (idObj instanceof Integer) {
                        id = ((Integer) idObj).intValue();

                        Date d = new Date();
                        UserEvent event = new UserEvent();
                        if (AppConfig.getInstance().isLoggedIn()) {
                            event.setUserId(AppConfig.getInstance().getCurrentUser().getId());
                        }
                        event.setTime(d);
                        event.setProgramId(String.valueOf(id));
                        event.setEvent("tvYogaClickProgram");
                        ClickTracker.track(event);

                        ((YogaMainActivity)getActivity()).onNavigateAway();
                        ActivityNavigator.openProgramPreview(getSelf(), id);
                    }
                }
            }
        }
    };

    /**
     * Program tiles grow their photo to 1.2x over 100 ms on focus and shrink back on blur. The
     * focused view is kept in focusedView so handleKeyDown can read its position tag and photo
     * tag.
     */
    private View.OnFocusChangeListener photoFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null && v.findViewById(R.id.photo) != null) {
                if (hasFocus) {
                    focusedView = v;
                    v.findViewById(R.id.photo).animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
                } else {
                    v.findViewById(R.id.photo).animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        }
    };

    /**
     * Meditation tiles slide their record view right by focusTranslation on focus and back to 0 on
     * blur. They also remember the focused view for key handling.
     */
    private View.OnFocusChangeListener recordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null && v.findViewById(R.id.record) != null) {
                if (hasFocus) {
                    focusedView = v;
                    v.findViewById(R.id.record).animate().translationX(focusTranslation).setDuration(100).start();
                } else {
                    v.findViewById(R.id.record).animate().translationX(0).setDuration(100).start();
                }
            }
        }
    };

    /**
     * Featured and download tiles. Which view is scaled depends on which one onBindViewHolder left
     * visible: the foreground image when there is a separate background, otherwise the background
     * view.
     */
    private View.OnFocusChangeListener featureFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == null) {
                return;
            }
            if (hasFocus) {
                focusedView = v;
                View feature_img = v.findViewById(R.id.feature_img);
                if (feature_img.getVisibility() == View.VISIBLE) {
                    // Pivot at bottom centre, so the foreground grows upward and sideways but not
                    // down. A 400 x 300 image pivots at (200, 300).
                    feature_img.setPivotX((feature_img.getWidth() / 2));
                    feature_img.setPivotY((feature_img.getHeight()));
                    feature_img.animate().scaleX(1.08f).scaleY(1.08f).setDuration(100).start();
                } else {
                    v.findViewById(R.id.feature_img_bg).animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
                }
            } else {
                View feature_img = v.findViewById(R.id.feature_img);
                if (feature_img.getVisibility() == View.VISIBLE) {
                    feature_img.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                } else {
                    v.findViewById(R.id.feature_img_bg).animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        }
    };

    /**
     * The footer button has no focus animation. Storing it lets the left and right key handling
     * find its all_train_text child to shake.
     */
    private View.OnFocusChangeListener allTrainFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                focusedView = v;
            }
        }
    };

    /**
     * True while no cached categories exist. It decides whether a failed recommendation request
     * shows an error prompt or quietly keeps the cached rows.
     */
    private boolean categoriesLoadPending = false;

    /**
     * With cached categories, programs load straight away. Without them, a spinner shows and the
     * method waits for the server.
     */
    private void loadRecommendedCategories() {
        List<ProgramCategory> categories = DataManager.getInstance().getCachedYogaProgramCategories();
        if (categories == null || categories.size() == 0) {
            showLoading();
            categoriesLoadPending = true;
        } else {
            categoriesLoadPending = false;
            loadPrograms();
        }

        // The server is asked only when the activity wants a refresh or nothing is cached. With a
        // cache and no refresh wanted, only the loadPrograms call above runs.
        if (((YogaMainActivity) getActivity()).needsRefresh() || categoriesLoadPending) {
            HttpExecutor.ActionListener<RecommendResponse> recommendListener = new HttpExecutor.ActionListener<RecommendResponse> () {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, RecommendResponse resp) {
                    hideLoading();
                    if (ApiResponse.isSuccess(resp)) {
                        loadPrograms();
                    } else {
                        // A failure shows the retry prompt only when nothing is cached. The retry
                        // runs this whole method again, including the cache check.
                        if (categoriesLoadPending) {
                            showErrorPrompt(new Runnable() {
                                @Override
                                public void run() {
                                    loadRecommendedCategories();
                                }
                            });
                        }
                    }
                }
            };

            DataManager.getInstance().queryYogaRecommendProgram(getActivity(), recommendListener);
        }
    }

    /**
     * Always queries the server, then rebuilds the rows. The spinner appears only when no cached
     * programs exist to show meanwhile.
     */
    private void loadPrograms() {
        List<Program> programList = DataManager.getInstance().getAllProgramsVisible();
        if (programList == null || programList.size() == 0) {
            showLoading();
        } else {
            showContent();
        }
        HttpExecutor.ActionListener<ProgramsResponse> programsListener = new HttpExecutor.ActionListener<ProgramsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ProgramsResponse resp) {
                // The spinner hides on every reply. Success shows the content and calls refreshUi.
                // Failure offers a prompt whose retry calls loadPrograms again, so repeated
                // failures can be retried without limit.
                hideLoading();
                if (ApiResponse.isSuccess(resp)) {
                    showContent();
                    refreshUi();
                } else {
                    showErrorPrompt(new Runnable() {
                        @Override
                        public void run() {
                            loadPrograms();
                        }
                    });
                }
            }
        };
        DataManager.getInstance().queryPrograms(getContext(), programsListener);
    }

    // Row types: -299 featured web page, -199 meditation, -399 app download, -99 all-training footer;
    // any other row is a program category.
    private class ProgramAdapter extends RecyclerView.Adapter {
        /**
         * Row list in display order, replaced as a whole by reloadUi. Its indexes are the
         * positions used as tags and as keys of both maps.
         */
        List<ProgramCategory> items;
        /**
         * Computed lazily from items on the first call that sees a non-empty list, then kept until
         * reloadUi sets it back to 0. With an empty or null list, 0 is returned and recomputed on
         * the next call.
         */
        int cachedItemCount = 0;
        /**
         * Position to the number of tiles shown in that row, stored as a string ("1", "2" or "3").
         * It is filled while binding.
         */
        HashMap<Integer, String> rowItemCounts = new HashMap<Integer, String>();
        /**
         * Position to row type, filled only for the special rows. A null lookup therefore means a
         * category row, in both the click listener and handleKeyDown.
         */
        HashMap<Integer, Integer> rowTypes = new HashMap<Integer, Integer>();

        @Override
        public com.talrizo.core.ui.recyclerview.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layout, which holds the meditation, training and feature
            // groups. Binding shows one group and hides the others, so viewType is ignored.
            return new com.talrizo.core.ui.recyclerview.SimpleViewHolder(inflateRowView());
        }

        @Override
        public int getItemCount() {
            if (cachedItemCount <= 0) {
                if (items != null && items.size() > 0) {
                    cachedItemCount = items.size();
                }
            }
            return cachedItemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View root = holder.itemView;
            // Reset first, because a recycled holder may have been hidden by a category row with
            // null ids.
            root.setVisibility(View.VISIBLE);

            ProgramCategory item = items.get(position);
            if (item == null) {
                return;
            }
            // Featured web page row. It uses the single-thumbnail feature group, with the footer
            // button and tips hidden.
            if (item.getType() == -299) {
                holder.itemView.findViewById(R.id.meditation_viewgroup).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.train_viewgroup).setVisibility(View.GONE);
                View feature_viewgroup = holder.itemView.findViewById(R.id.feature_training_layout);
                feature_viewgroup.setVisibility(View.VISIBLE);
                feature_viewgroup.findViewById(R.id.item_background).setVisibility(View.VISIBLE);
                feature_viewgroup.findViewById(R.id.all_train_btn).setVisibility(View.GONE);
                feature_viewgroup.findViewById(R.id.tips).setVisibility(View.GONE);
                View thumbnail = feature_viewgroup.findViewById(R.id.item_background);
                // The thumbnail carries the row position, and that tag is how the click and key
                // handlers find this row's type in rowTypes.
                thumbnail.setTag(Integer.valueOf(position));
                thumbnail.setOnClickListener(itemClickListener);
                thumbnail.setOnFocusChangeListener(featureFocusListener);

                rowItemCounts.put(Integer.valueOf(position), "1");
                rowTypes.put(Integer.valueOf(position), item.getType());

                WebPage webPage = ((YogaMainActivity)getActivity()).getFeatureWebPage();
                if (webPage != null) {
                    // With no separate background image, the main image goes into the background
                    // view and the foreground stays hidden. With one, both views are filled and
                    // the foreground is shown. featureFocusListener depends on this visibility
                    // choice.
                    if (TextUtils.isEmpty(webPage.getImageBg())) {
                        ((LazyLoadingImageView)feature_viewgroup.findViewById(R.id.feature_img_bg)).setImageWithSize(webPage.getImage(), "");
                        feature_viewgroup.findViewById(R.id.feature_img).setVisibility(View.GONE);
                    } else {
                        ((LazyLoadingImageView)feature_viewgroup.findViewById(R.id.feature_img)).setImageWithSize(webPage.getImage(), "");
                        ((LazyLoadingImageView)feature_viewgroup.findViewById(R.id.feature_img_bg)).setImageWithSize(webPage.getImageBg(), "");
                        feature_viewgroup.findViewById(R.id.feature_img).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((LazyLoadingImageView)feature_viewgroup.findViewById(R.id.feature_img_bg)).setImageWithSize(null, "");
                    feature_viewgroup.findViewById(R.id.feature_img).setVisibility(View.GONE);
                }
            } else if (item.getType() == -199){
                holder.itemView.findViewById(R.id.train_viewgroup).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.feature_training_layout).setVisibility(View.GONE);

                View meditation_viewgroup = holder.itemView.findViewById(R.id.meditation_viewgroup);
                meditation_viewgroup.setVisibility(View.VISIBLE);

                List<MeditationPlan> list = MeditationManager.getInstance().getMeditationPlans();
                if (list != null && list.size() > 0) {
                    if (list.size() >= 3) {
                        rowItemCounts.put(Integer.valueOf(position), "3");
                    } else {
                        rowItemCounts.put(Integer.valueOf(position), "" + list.size());
                    }
                    rowTypes.put(Integer.valueOf(position), item.getType());

                    // Direction tags on the photo mark the row's edges: the first tile gets 1 and
                    // the third gets 2, while the middle gets none. With two plans, the second
                    // tile carries no tag, so handleKeyDown does not block the right key there.
                    switch (list.size()) {
                        case 0: {
                            rowItemCounts.put(Integer.valueOf(position), "0");
                            break;
                        }
                        case 1: {
                            rowItemCounts.put(Integer.valueOf(position), "1");
                            bindMeditationItem(position, list.get(0), meditation_viewgroup.findViewById(R.id.item1), 1);
                            bindMeditationItem(position, null, meditation_viewgroup.findViewById(R.id.item2), 0);
                            bindMeditationItem(position, null, meditation_viewgroup.findViewById(R.id.item3), 0);
                            break;
                        }
                        case 2: {
                            rowItemCounts.put(Integer.valueOf(position), "2");
                            bindMeditationItem(position, list.get(0), meditation_viewgroup.findViewById(R.id.item1), 1);
                            bindMeditationItem(position, list.get(1), meditation_viewgroup.findViewById(R.id.item2), 0);
                            bindMeditationItem(position, null, meditation_viewgroup.findViewById(R.id.item3), 0);
                            break;
                        }
                        default: {
                            rowItemCounts.put(Integer.valueOf(position), "3");
                            bindMeditationItem(position, list.get(0), meditation_viewgroup.findViewById(R.id.item1), 1);
                            bindMeditationItem(position, list.get(1), meditation_viewgroup.findViewById(R.id.item2), 0);
                            bindMeditationItem(position, list.get(2), meditation_viewgroup.findViewById(R.id.item3), 2);
                            break;
                        }
                    }
                }
            } else if (item.getType() == -399) {
                holder.itemView.findViewById(R.id.meditation_viewgroup).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.train_viewgroup).setVisibility(View.GONE);
                View feature_viewgroup = holder.itemView.findViewById(R.id.feature_training_layout);
                feature_viewgroup.setVisibility(View.VISIBLE);
                feature_viewgroup.findViewById(R.id.item_background).setVisibility(View.VISIBLE);
                feature_viewgroup.findViewById(R.id.all_train_btn).setVisibility(View.GONE);
                feature_viewgroup.findViewById(R.id.tips).setVisibility(View.GONE);
                View thumbnail = feature_viewgroup.findViewById(R.id.item_background);
                thumbnail.setTag(Integer.valueOf(position));
                thumbnail.setOnClickListener(itemClickListener);
                thumbnail.setOnFocusChangeListener(featureFocusListener);

                rowItemCounts.put(Integer.valueOf(position), "1");
                rowTypes.put(Integer.valueOf(position), item.getType());

                AppUpdateInfo appUpdateInfo = InfoCache.getInstance().getAppUpdateInfo();
                String bg = null;
                if (appUpdateInfo != null ) {
                    bg = appUpdateInfo.getPhoto();
                }
                ((LazyLoadingImageView)feature_viewgroup.findViewById(R.id.feature_img_bg)).setImageWithSize(bg, "");
                feature_viewgroup.findViewById(R.id.feature_img).setVisibility(View.GONE);
            } else if (item.getType() == -99){
                holder.itemView.findViewById(R.id.meditation_viewgroup).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.train_viewgroup).setVisibility(View.GONE);
                View feature_viewgroup = holder.itemView.findViewById(R.id.feature_training_layout);
                feature_viewgroup.setVisibility(View.VISIBLE);

                View thumbnail = feature_viewgroup.findViewById(R.id.item_background);
                thumbnail.setVisibility(View.GONE);
                View tips = feature_viewgroup.findViewById(R.id.tips);
                View train_btn = feature_viewgroup.findViewById(R.id.all_train_btn);
                train_btn.setTag(Integer.valueOf(position));
                train_btn.setOnClickListener(itemClickListener);
                train_btn.setVisibility(View.VISIBLE);
                train_btn.setOnFocusChangeListener(allTrainFocusListener);
                tips.setVisibility(View.VISIBLE);

                rowItemCounts.put(Integer.valueOf(position), "1");
                rowTypes.put(Integer.valueOf(position), item.getType());
            } else {
                // A category without ids is hidden entirely, and no type or count is recorded for
                // it.
                if (item.getIds() == null) {
                    holder.itemView.setVisibility(View.GONE);
                    return;
                }

                holder.itemView.findViewById(R.id.meditation_viewgroup).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.feature_training_layout).setVisibility(View.GONE);
                View train_viewgroup = holder.itemView.findViewById(R.id.train_viewgroup);
                train_viewgroup.setVisibility(View.VISIBLE);

                TextView category_title = train_viewgroup.findViewById(R.id.category_title);
                category_title.setText(item.getTitle());
                category_title.setVisibility(View.VISIBLE);

                // The first row's title is light while the grid is lowered under the header and
                // dark once raised. The grid animations call notifyDataSetChanged so this colour
                // is bound again after each move.
                if (position == 0 && !((YogaMainActivity)getActivity()).isGridRaised()) {
                    category_title.setTextColor(getResources().getColor(R.color.common_light));
                } else {
                    category_title.setTextColor(getResources().getColor(R.color.common_dark));
                }

                // ids is a comma-separated list of program ids. Only the first three are shown:
                // "12,34,56,78" has length 4, takes the default branch and binds 12, 34 and 56. An
                // empty string splits to one empty entry, which bindProgramItem hides. Input made
                // only of commas splits to length 0.
                String[] programArray = item.getIds().split(",");
                switch (programArray.length) {
                    case 0: {
                        rowItemCounts.put(Integer.valueOf(position), "0");
                        break;
                    }
                    case 1: {
                        rowItemCounts.put(Integer.valueOf(position), "1");
                        bindProgramItem(position, programArray[0], train_viewgroup.findViewById(R.id.item1), 1);
                        bindProgramItem(position, null, train_viewgroup.findViewById(R.id.item2), 0);
                        bindProgramItem(position, null, train_viewgroup.findViewById(R.id.item3), 0);
                        break;
                    }
                    case 2: {
                        rowItemCounts.put(Integer.valueOf(position), "2");
                        bindProgramItem(position, programArray[0], train_viewgroup.findViewById(R.id.item1), 1);
                        bindProgramItem(position, programArray[1], train_viewgroup.findViewById(R.id.item2), 0);
                        bindProgramItem(position, null, train_viewgroup.findViewById(R.id.item3), 0);
                        break;
                    }
                    default: {
                        rowItemCounts.put(Integer.valueOf(position), "3");
                        bindProgramItem(position, programArray[0], train_viewgroup.findViewById(R.id.item1), 1);
                        bindProgramItem(position, programArray[1], train_viewgroup.findViewById(R.id.item2), 0);
                        bindProgramItem(position, programArray[2], train_viewgroup.findViewById(R.id.item3), 2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true to consume a key and false to let the caller's normal focus movement run.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }

        // After a reset, the first key of any kind is swallowed and only puts focus on the grid.
        if (resetPending) {
            resetPending = false;
            ((RecyclerView) findView(R.id.gridView)).requestFocus();
            return true;
        }

        // Down presses less than 200 ms apart are consumed, which limits rapid repeats.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (System.currentTimeMillis() - lastKeyTime < 200) {
                return true;
            }
            lastKeyTime = System.currentTimeMillis();

            // From the top bar, header or banner, down either focuses the grid if it is already at
            // the top or, if it sits at gridOffset, collapses the header and slides the grid up.
            // While the grid is mid-animation, neither branch matches but the key is still
            // consumed.
            if (((YogaMainActivity)getActivity()).isTopBarFocused()
                    || ((YogaMainActivity)getActivity()).isHeaderFocused()
                    || ((YogaMainActivity)getActivity()).isBannerFocused()) {
                RecyclerView gridView = (RecyclerView) findView(R.id.gridView);
                if (gridView.getY() ==0) {
                    gridView.requestFocus();
                } else if (gridView.getY() == gridOffset) {
                    ((YogaMainActivity)getActivity()).collapseHeader();
                    animateGridUp();
                }
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up uses its own timestamp, so down and up presses are throttled independently.
            if (System.currentTimeMillis() - lastEventTime < 200) {
                return true;
            }
            lastEventTime = System.currentTimeMillis();

            if (((YogaMainActivity) getActivity()).isTopBarFocused()) {
                return true;
            }
            // Only a tile in the first row, position 0, moves focus to the header. The header
            // expands, and the grid slides down, only when the activity allows it and the grid is
            // at the top.
            if (focusedView != null) {
                Object tag = focusedView.getTag();
                if (tag instanceof Integer) {
                    int pos = (Integer) tag;
                    if (pos == 0) {
                        ((YogaMainActivity)getActivity()).focusHeader();

                        RecyclerView gridView = (RecyclerView) findView(R.id.gridView);
                        if (((YogaMainActivity) getActivity()).canExpandHeader() && gridView.getY() == 0) {
                            ((YogaMainActivity)getActivity()).expandHeader();
                            animateGridDown();
                        }
                        return true;
                    }
                }
            }
        }
        // Left at a row's start shakes the focused view instead of leaving the row. For meditation
        // and category rows, only the tile whose photo is tagged 1 is blocked. For the footer, the
        // text shakes. Single-tile feature and download rows always block.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusedView != null) {
                Object tag = focusedView.getTag();
                if (tag instanceof Integer) {
                    int pos = (Integer) tag;
                    Integer type = adapter.rowTypes.get(pos);
                    if (type != null) {
                        if (type == -199) {
                            Object idx = focusedView.findViewById(R.id.photo).getTag();
                            if (idx instanceof Integer && ((Integer) idx) == 1) {
                                focusedView.startAnimation(shakeAnimation);
                                return true;
                            }
                        } else if (type == -99) {
                            if (focusedView != null && focusedView.findViewById(R.id.all_train_text) != null) {
                                focusedView.findViewById(R.id.all_train_text).startAnimation(shakeAnimation);
                                return true;
                            }
                        } else {
                            focusedView.startAnimation(shakeAnimation);
                            return true;
                        }
                    } else {
                        Object idx = focusedView.findViewById(R.id.photo).getTag();
                        if (idx instanceof Integer && ((Integer) idx) == 1) {
                            focusedView.startAnimation(shakeAnimation);
                            return true;
                        }
                    }
                }
            }
        }
        // Right mirrors the left logic using photo tag 2, which only a third tile carries. In rows
        // with one or two tiles, right from the last tile is passed on.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (focusedView != null) {
                Object tag = focusedView.getTag();
                if (tag instanceof Integer) {
                    int pos = (Integer) tag;
                    Integer type = adapter.rowTypes.get(pos);
                    if (type != null ) {
                        if (type == -199) {
                            Object idx = focusedView.findViewById(R.id.photo).getTag();
                            if (idx instanceof Integer && ((Integer) idx) == 2) {
                                focusedView.startAnimation(shakeAnimation);
                                return true;
                            }
                        } else if (type == -99) {
                            if (focusedView != null && focusedView.findViewById(R.id.all_train_text) != null) {
                                focusedView.findViewById(R.id.all_train_text).startAnimation(shakeAnimation);
                                return true;
                            }
                        } else {
                            focusedView.startAnimation(shakeAnimation);
                            return true;
                        }
                    } else {
                        Object idx = focusedView.findViewById(R.id.photo).getTag();
                        if (idx instanceof Integer && ((Integer) idx) == 2) {
                            focusedView.startAnimation(shakeAnimation);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts the grid at the top immediately, without animation, and switches to the content view.
     */
    public void resetGridPosition() {
        RecyclerView gridView = (RecyclerView) findView(R.id.gridView);
        gridView.setY(0);
        gridView.requestLayout();
        showContent();
    }

    /**
     * A tap collapses an open header and raises a lowered grid. It returns false so the touch
     * continues normally.
     */
    @Override
    public boolean onTap(MotionEvent e) {
        if (!((YogaMainActivity)getActivity()).isHeaderCollapsed()) {
            ((YogaMainActivity)getActivity()).collapseHeader();
        }
        if (!((YogaMainActivity)getActivity()).isGridRaised()) {
            animateGridUp();
        }
        return false;
    }

    private View inflateRowView() {
        // Inflated without a parent, so no layout parameters come from the RecyclerView. The
        // background is made transparent.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.main_yoga_train_viewgroup, null, false);
        root.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        return root;
    }

    // Featured web page row.
    private ProgramCategory createFeatureTrainingItem() {
        ProgramCategory featureItem = new ProgramCategory();
        featureItem.setType(-299);
        return featureItem;
    }

    /**
     * Meditation row marker. Its content comes from MeditationManager at bind time, not from this
     * object.
     */
    private ProgramCategory createMeditationItem() {
        ProgramCategory meditationItem = new ProgramCategory();
        meditationItem.setType(-199);

        return meditationItem;
    }

    /**
     * App download row marker. Its image comes from InfoCache at bind time.
     */
    private ProgramCategory createDownloadItem() {
        ProgramCategory downloadItem = new ProgramCategory();
        downloadItem.setType(-399);
        return downloadItem;
    }

    // "All training" footer row.
    private ProgramCategory createFooterItem() {
        ProgramCategory footerItem = new ProgramCategory();
        footerItem.setType(-99);
        return footerItem;
    }

    /**
     * Marks the grid as lowered, then after 200 ms moves it from 0 to gridOffset over 500 ms. Each
     * frame looks up the grid again and skips the frame if the view is gone.
     */
    private void animateGridDown() {
        ((YogaMainActivity)getActivity()).setGridRaised(false);
        ValueAnimator animator = ValueAnimator.ofInt(0, gridOffset);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View v = findView(R.id.gridView);
                if (v != null) {
                    int value = (Integer) animation.getAnimatedValue();
                    v.setY(value);
                    v.requestLayout();
                    // At the final frame the rows are bound again, so the first row's title
                    // switches to the light colour for the lowered state.
                    if (value == gridOffset) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        animator.setStartDelay(200);
        animator.start();
    }

    /**
     * Marks the grid as raised and rebinds at once, so the first title turns dark before the move.
     * The grid then slides from gridOffset to 0 and takes focus when it arrives.
     */
    public void animateGridUp() {
        ((YogaMainActivity)getActivity()).setGridRaised(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ValueAnimator animator = ValueAnimator.ofInt(gridOffset, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View v = findView(R.id.gridView);
                if (v != null) {
                    int value = (Integer) animation.getAnimatedValue();
                    v.setY(value);
                    v.requestLayout();
                    if (value == 0) {
                        ((RecyclerView) findView(R.id.gridView)).requestFocus();
                    }
                }
            }
        });
        animator.setStartDelay(200);
        animator.start();
    }

    /**
     * Fills one tile of a category row. It clears the item tag, then hides the tile when the id is
     * null or not a number, because parseInt throws and the catch sets -1. It also hides the tile
     * when DataManager has no program for that id.
     */
    private View bindProgramItem(int position, String id, View item, int direction) {
        item.setTag(null);
        int id_;
        try {
            id_ = Integer.parseInt(id);
        } catch (Exception e) {
            id_ = -1;
        }
        if (id_ < 0) {
            item.setVisibility(View.GONE);
            return item;
        }

        Program program = DataManager.getInstance().getProgram(id_);
        if (program == null) {
            item.setVisibility(View.GONE);
            return item;
        }

        item.setVisibility(View.VISIBLE);
        View thumb = item.findViewById(R.id.item_background);
        // The row position goes on the thumbnail for click and key lookup, and the program id goes
        // on the title for the click handler.
        thumb.setTag(Integer.valueOf(position));
        thumb.setOnClickListener(itemClickListener);
        thumb.setOnFocusChangeListener(photoFocusListener);

        TextView t_title = (TextView) item.findViewById(R.id.title);
        View viewNew = item.findViewById(R.id.new_flag);
        t_title.setText(program.getTitle());
        t_title.setTag(Integer.valueOf(id_));
        viewNew.setVisibility(DataManager.getInstance().isProgramNew(id_) ? View.VISIBLE : View.GONE);
        LazyLoadingImageView bg = ((LazyLoadingImageView) item.findViewById(R.id.photo));
        // A non-empty alternative photo means a size-matched photo is chosen for photoWidth by
        // photoHeight. Otherwise the plain photo is used.
        if (!TextUtils.isEmpty(program.getAsPhoto())) {
            bg.setImageWithSize(program.findSuitablePhoto(photoWidth, photoHeight), "");
        } else {
            bg.setImageWithSize(program.getPhoto(), "");
        }
        // A direction of 1 or 2 marks the row's first or last tile for handleKeyDown. Any other
        // value clears the tag, so a recycled tile does not keep an old edge mark.
        if (direction > 0) bg.setTag(Integer.valueOf(direction));
        else bg.setTag(null);

        View span = item.findViewById(R.id.top_space);
        span.setVisibility(View.VISIBLE);
        return item;
    }

    /**
     * Fills one meditation tile the same way as a program tile, but without the id parsing. A null
     * plan hides the tile. The "new" badge uses DataManager's program check with the plan id.
     */
    private View bindMeditationItem(int position, MeditationPlan plan, View item, int direction) {
        if (plan == null) {
            item.setVisibility(View.GONE);
            return item;
        }

        int id_ = plan.getId();
        item.setVisibility(View.VISIBLE);
        View thumb = item.findViewById(R.id.item_background);
        thumb.setTag(position);
        thumb.setOnClickListener(itemClickListener);
        thumb.setOnFocusChangeListener(recordFocusListener);

        TextView t_title = (TextView) item.findViewById(R.id.title);
        View viewNew = item.findViewById(R.id.new_flag);
        t_title.setText(plan.getTitle());
        t_title.setTag(Integer.valueOf(id_));
        viewNew.setVisibility(DataManager.getInstance().isProgramNew(id_) ? View.VISIBLE : View.GONE);
        LazyLoadingImageView bg = ((LazyLoadingImageView) item.findViewById(R.id.photo));
        bg.setImageWithSize(plan.getImage(), "");
        if (direction > 0) bg.setTag(Integer.valueOf(direction));
        else bg.setTag(null);

        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's touch setup runs before the layout is inflated.
        setupTouch();
        return inflater.inflate(R.layout.main_yoga_train, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to views and to the adapter. The adapter null checks in the grid
        // animations then skip rebinding if a frame arrives after the view is gone.
        focusedView = null;
        itemClickListener = null;
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses the grid only once after a click made while logged out, and only if a user is
        // now logged in.
        if (pendingLoginFocus && AppConfig.getInstance().isLoggedIn()) {
            pendingLoginFocus = false;
            ((RecyclerView) findView(R.id.gridView)).requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void reloadUi(UiEvent event) {
        ((YogaMainActivity)getActivity()).setDataDirty(false);

        WebPage featureWebPage = ((YogaMainActivity)getActivity()).getFeatureWebPage();
        // The featured row is added only when the page exists and has a non-empty image. The
        // download row needs a non-empty update photo.
        boolean hasWebPage = featureWebPage != null && !TextUtils.isEmpty(featureWebPage.getImage());

        AppUpdateInfo appUpdateInfo = InfoCache.getInstance().getAppUpdateInfo();
        boolean hasDownload = appUpdateInfo != null && !TextUtils.isEmpty(appUpdateInfo.getPhoto());

        List<ProgramCategory> cats = DataManager.getInstance().getCachedYogaProgramCategories();
        DataManager.getInstance().setCategoriesChanged(false);
        adapter.cachedItemCount = 0;
        adapter.rowTypes.clear();
        adapter.rowItemCounts.clear();
        adapter.items = new ArrayList<>();
        if (cats != null) {
            adapter.items.addAll(cats);
        }
        List<MeditationPlan> list = MeditationManager.getInstance().getMeditationPlans();
        if (list != null && list.size() > 0) {
            adapter.items.add(createMeditationItem());
        }
        // The footer is added last, so even with no categories the list has at least one row.
        if (hasWebPage) {
            // Inserts the featured row at index 2, or last when fewer rows exist. Example: three
            // categories, meditation, feature and download give the order c0, c1, feature, c2,
            // meditation, download, footer.
            adapter.items.add(Math.min(2, adapter.items.size()), createFeatureTrainingItem());
        }

        if (hasDownload) {
            adapter.items.add(createDownloadItem());
        }

        adapter.items.add(createFooterItem());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // focusTranslation comes from a pixel dimension resource, and display metrics provide the
        // density and height used below.
        focusTranslation = ErrorHandler.getDimensionPixelSize(getContext(), R.dimen._40dp);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A pixel dimension divided by density: with density 2.0, 536 px becomes 268.
        photoWidth = (int) (ErrorHandler.getDimensionPixelSize(getContext(), R.dimen._268dp) / metrics.density);
        photoHeight = (int) (ErrorHandler.getDimensionPixelSize(getContext(), R.dimen._160dp) / metrics.density);

        // Integer arithmetic, so the result is truncated: 720 px gives 720 * 52 / 80 = 468.
        gridOffset = metrics.heightPixels * 52 / 80;
        RecyclerView gridView = (RecyclerView) findView(R.id.gridView);
        // The grid starts lowered only if the activity says it is not raised, so a rebuilt view
        // keeps the raised state.
        if (!((YogaMainActivity)getActivity()).isGridRaised()) {
            gridView.setY(gridOffset);
        }
        adapter = new ProgramAdapter();
        gridView.setAdapter(adapter);

        // Loading starts only after the adapter is attached, because the load callbacks lead to
        // refreshing the rows.
        loadRecommendedCategories();
    }
}
