/*
 * Shows the detail screen of one meditation plan on a TV, with the plan's meditations in a
 * single-row horizontal grid. initContent resolves the plan id from the launch bundle or a
 * deep-link query. It then takes the plan from MeditationManager's cache, or fetches it first, and
 * bindMeditationDetail fills the text views and the adapter from cached items, then again from the
 * network. onKeyDown moves focus with the D-pad among the title, the grid, the meditation layout
 * above it and the author layout below it. Focus, hover and scroll listeners share
 * selectedItemView to show or hide the selected card's inner layout, and clicking a card opens its
 * audio.
 */
package com.pelvadex.tv.module.meditation.detail;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.model.meditation.MeditationItem;
import app.core.base.model.meditation.MeditationPlan;
import shared.core.base.model.response.ApiResponse;
import app.core.base.model.response.MeditationListResponse;
import app.core.base.model.response.MeditationPlanResponse;
import app.meditation.MeditationManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import shared.ui.res.ColorIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.module.ModuleManager;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.TimeUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.util.ArrayList;
import java.util.List;

public class YogaMeditationDetailActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {

    private HorizontalGridView gridView;
    private TextView titleView;
    private TextView moreInfoView;
    private View meditationLayout;
    private View audioAuthorLayout;

    /**
     * Read only in the skip branch of onChildSelected, where both must be positive before a
     * selection is recorded.
     */
    private int childCount = 0, rowCount = 0;

    /**
     * Latest RecyclerView scroll state from the scroll listener; the global focus listener hides
     * the selected layout only when this is idle.
     */
    private int scrollState;
    /**
     * Adapter position of the last grid child reported by onChildSelected.
     */
    private int selectedPosition;
    private int pendingIndex;
    /**
     * Card whose item_layout child is made visible by showSelectedItemLayout and invisible by
     * hideSelectedItemLayout; null until the grid reports a selection.
     */
    private View selectedItemView;
    /**
     * When true, neither an idle scroll state nor a focus change hides the selected card's layout.
     */
    private boolean scrollLocked = false;

    /**
     * While non-null, Back dismisses this popup and clears the field instead of leaving the
     * screen.
     */
    private PopupWindow detailPopup;

    /**
     * Set in initContent for a matching deep link; Back then opens the main activity before the
     * base handling.
     */
    private boolean fromDeepLink = false;
    /**
     * -1 means no id was found, and initContent then finishes the activity.
     */
    private int meditationId;
    /**
     * Plan shown on screen, null until found in the cache or loaded; most methods check it before
     * use.
     */
    private MeditationPlan meditation;
    /**
     * Set to null in onDestroy, so the network callbacks treat a null adapter as a sign that the
     * screen is gone.
     */
    private MeditationAdapter adapter;

    // Opens the clicked meditation together with its position in the plan
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onBindViewHolder tags each card with its item id, and a card bound to a null item
            // has a null tag, so clicking it does nothing.
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int meditationItemId = (Integer) tag;
                if (YogaMeditationDetailActivity.this.meditation != null) {
                    String meditations = YogaMeditationDetailActivity.this.meditation.getMeditations();
                    if (!TextUtils.isEmpty(meditations)) {
                        // Position of the id in the plan's comma-separated list, or -1 if absent;
                        // e.g. list "12,7,30" and tag 7 give index 1.
                        int index = -1;
                        String idStr = String.valueOf(meditationItemId);
                        String[] meditationArray = meditations.split(",");
                        for (int i = 0; i < meditationArray.length; i++) {
                            if (idStr.equals(meditationArray[i])) {
                                index = i;
                                break;
                            }
                        }
                        // The last-played record is saved before navigation, so it is written even
                        // though a new screen opens next.
                        MeditationManager.getInstance().saveLastPlayed(YogaMeditationDetailActivity.this.getContext(), YogaMeditationDetailActivity.this.meditation.getId(), meditationItemId);
                        ActivityNavigator.openMeditationAudio(YogaMeditationDetailActivity.this, meditationItemId, index);
                    }
                }
            }
        }
    };

    /**
     * If no plan is held yet, asks for all plans, reads this plan from the cache by meditationId
     * on success and refreshes; if a plan is held, only refreshes. The callback does nothing once
     * the adapter is null.
     */
    private void loadMeditationPlan() {
        if (this.meditation == null) {
            MeditationManager.getInstance().queryMeditationPlan(this, new HttpExecutor.ActionListener<MeditationPlanResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, MeditationPlanResponse meditationPlanResponse) {
                    if (ApiResponse.isSuccess(meditationPlanResponse) && YogaMeditationDetailActivity.this.adapter != null) {
                        YogaMeditationDetailActivity.this.meditation = MeditationManager.getInstance().getMeditationPlan(YogaMeditationDetailActivity.this.meditationId);
                        YogaMeditationDetailActivity.this.refreshUi();
                        return;
                    }
                }
            });
        } else {
            refreshUi();
        }
    }

    /**
     * Undoes focusAudioAuthor: clears the highlight color and resets the focus helper.
     */
    private void resetDetailFocus() {
        this.audioAuthorLayout.setBackgroundColor(Color.TRANSPARENT);
        if (this.focusHelper != null) {
            this.focusHelper.reset();
        }
    }

    /**
     * Undoes focusMoreInfo: restores the ">>" label and clears the highlight.
     */
    private void resetMoreInfoFocus() {
        this.moreInfoView.setText(">>");
        this.moreInfoView.setBackgroundColor(Color.TRANSPARENT);
        if (this.focusHelper != null) {
            this.focusHelper.reset();
        }
    }

    /**
     * Shows the selected card's inner layout; does nothing when there is no selection or the card
     * has no item_layout, but resets the focus helper either way.
     */
    private void showSelectedItemLayout() {
        View itemLayout;
        if (!(this.selectedItemView == null || (itemLayout = this.selectedItemView.findViewById(ViewIds.item_layout)) == null)) {
            itemLayout.setVisibility(View.VISIBLE);
        }
        if (this.focusHelper != null) {
            this.focusHelper.reset();
        }
    }

    private View createItemView() {
        // Inflated without a parent, so RecyclerView supplies the layout params; every card shares
        // itemClickListener and is focusable for D-pad use.
        View view = LayoutInflater.from(this).inflate(LayoutIds.meditation_detail_item, null, false);
        view.setEnabled(true);
        view.setClickable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(getResources().getColor(ColorIds.transparent));
        view.setOnClickListener(this.itemClickListener);
        return view;
    }

    /**
     * Plain holder; onBindViewHolder looks up the child views again on every bind.
     */
    private class MeditationViewHolder extends RecyclerView.ViewHolder {

        public MeditationViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Fills the plan's name and text ("- -" when no plan), wires the author layout listeners, then
     * fills the grid in two steps: first with items already cached, then with the network result.
     */
    private void bindMeditationDetail() {
        TextView meditationNameView = (TextView) findViewById(ViewIds.meditation_name);
        meditationNameView.setText(this.meditation != null ? this.meditation.getTitle() : "- -");
        TextView meditationInfoView = (TextView) findViewById(ViewIds.meditation_info);
        meditationInfoView.setText(this.meditation != null ? this.meditation.getContent() : "- -");
        // Focus goes to the name view and then off the grid, so no card starts out highlighted.
        meditationNameView.requestFocusFromTouch();
        refreshUi();
        loadMeditationPlan();
        this.gridView.clearFocus();
        if (this.meditation != null) {
            // Listeners are attached only when a plan exists, so the author layout does not react
            // while the screen shows placeholders.
            this.audioAuthorLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        YogaMeditationDetailActivity.this.focusAudioAuthor();
                    } else {
                        YogaMeditationDetailActivity.this.resetDetailFocus();
                    }
                }
            });
            this.audioAuthorLayout.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // Pointer hover follows the same highlight path as D-pad focus. Returning true
                    // consumes every hover event.
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        YogaMeditationDetailActivity.this.focusAudioAuthor();
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        YogaMeditationDetailActivity.this.resetDetailFocus();
                    }
                    return true;
                }
            });
        }
        // An empty string skips the whole list section when there is no plan.
        String meditations = this.meditation != null ? this.meditation.getMeditations() : "";
        if (!TextUtils.isEmpty(meditations)) {
            String[] meditationArray = meditations.split(",");
            List<MeditationItem> meditationItemList = new ArrayList();
            int i = 0;
            // A non-numeric entry throws and ends the loop, keeping only the items before it; e.g.
            // "4,x,9" yields at most item 4.
            try {
                int length = meditationArray.length;
                while (i < length) {
                    MeditationItem item = MeditationManager.getInstance().getMeditation(Integer.parseInt(meditationArray[i]));
                    if (item != null) {
                        meditationItemList.add(item);
                    }
                    i++;
                }
            } catch (Exception e) {
            }
            // Cached items are applied only when at least one was found, so an empty cache does
            // not replace the adapter's list.
            if (meditationItemList.size() > 0) {
                this.adapter.setItems(meditationItemList);
                refreshUi();
            }
            // The whole comma-separated id string is sent, and the network result replaces any
            // cached list applied above.
            MeditationManager.getInstance().queryMeditation(this, meditations, new HttpExecutor.ActionListener<MeditationListResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, MeditationListResponse meditationListResponse) {
                    // The loading indicator is hidden before any early return.
                    YogaMeditationDetailActivity.this.hideLoading();
                    if (YogaMeditationDetailActivity.this.adapter == null) {
                        return;
                    }
                    // A success with a non-empty list is required; anything else shows the error
                    // and closes the screen, even if cached items were already shown.
                    if (ApiResponse.isSuccess(meditationListResponse) && meditationListResponse.getMeditations() != null && meditationListResponse.getMeditations().size() > 0) {
                        YogaMeditationDetailActivity.this.adapter.setItems(meditationListResponse.getMeditations());
                        YogaMeditationDetailActivity.this.refreshUi();
                        return;
                    }
                    ErrorHandler.showError(YogaMeditationDetailActivity.this.getContext(), meditationListResponse);
                    YogaMeditationDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * Looks the grid up by id rather than through the field, then hides the selected card's layout
     * now that the grid itself has focus.
     */
    private void focusGridView() {
        ((HorizontalGridView) findViewById(ViewIds.gridView)).requestFocus();
        hideSelectedItemLayout();
    }

    /**
     * Takes focus off the grid but keeps the current card's layout visible, then highlights the
     * author layout with the same color focusMoreInfo uses.
     */
    private void focusAudioAuthor() {
        this.gridView.clearFocus();
        showSelectedItemLayout();
        this.audioAuthorLayout.setBackgroundColor(-1710619);
        if (this.focusHelper != null) {
            this.focusHelper.startSelectViewFocus(this.audioAuthorLayout);
        }
    }

    /**
     * Wires the scroll, global-focus and child-selection listeners that keep selectedItemView,
     * scrollState and the card layout's visibility in step.
     */
    private void setupGridListeners(HorizontalGridView gv) {
        gv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                YogaMeditationDetailActivity.this.scrollState = newState;
                // While scrolling, the selected item's layout is shown, and at rest it is hidden
                // unless scrollLocked is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!YogaMeditationDetailActivity.this.scrollLocked) {
                        YogaMeditationDetailActivity.this.hideSelectedItemLayout();
                    }
                } else {
                    YogaMeditationDetailActivity.this.showSelectedItemLayout();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Attached to the whole view tree, so it fires on every focus change in the window, not
        // only inside the grid.
        gv.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (YogaMeditationDetailActivity.this.scrollState == RecyclerView.SCROLL_STATE_IDLE && !YogaMeditationDetailActivity.this.scrollLocked) {
                    YogaMeditationDetailActivity.this.hideSelectedItemLayout();
                }
            }
        });
        // Records the newly selected card so the show and hide helpers act on it.
        gv.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                if (YogaMeditationDetailActivity.this.shouldSkipSelection(position)) {
                    // With the counts unset, the selection is ignored entirely and the previous
                    // card stays recorded.
                    if (YogaMeditationDetailActivity.this.childCount > 0 && YogaMeditationDetailActivity.this.rowCount > 0) {
                        // Resets pendingIndex to zero whenever this branch records a selection.
                        YogaMeditationDetailActivity.this.pendingIndex = 0;
                        YogaMeditationDetailActivity.this.selectedPosition = position;
                        YogaMeditationDetailActivity.this.selectedItemView = view;
                        return;
                    }
                    return;
                }
                YogaMeditationDetailActivity.this.showSelectedItemLayout();
                // A null view still shows the previous card's layout but leaves the recorded
                // selection unchanged.
                if (view != null) {
                    YogaMeditationDetailActivity.this.selectedPosition = position;
                    YogaMeditationDetailActivity.this.selectedItemView = view;
                    return;
                }
            }
        });
    }

    /**
     * Returns false for every position, so onChildSelected takes the path that shows the card
     * layout and records the selection.
     */
    private boolean shouldSkipSelection(int position) {
        return false;
    }

    /**
     * Mirrors focusAudioAuthor for the meditation layout; it also swaps the ">>" label for the
     * text that resetMoreInfoFocus later replaces.
     */
    private void focusMoreInfo() {
        this.gridView.clearFocus();
        showSelectedItemLayout();
        this.moreInfoView.setText("\u8be6\u60c5");
        this.moreInfoView.setBackgroundColor(-1710619);
        if (this.focusHelper != null) {
            this.focusHelper.startSelectViewFocus(this.moreInfoView);
        }
    }

    /**
     * INVISIBLE keeps the card's space in the row; the layout is then handed to the focus helper
     * with the alpha flag set.
     */
    private void hideSelectedItemLayout() {
        if (this.selectedItemView != null) {
            View itemLayout = this.selectedItemView.findViewById(ViewIds.item_layout);
            if (itemLayout != null) {
                itemLayout.setVisibility(View.INVISIBLE);
            }
            if (this.focusHelper != null) {
                this.focusHelper.startSelectViewFocusWithAlpha(itemLayout, true);
            }
        }
    }

    /**
     * Holds the grid's items; setItems only swaps the list reference, and reloadUi calls
     * notifyDataSetChanged.
     */
    private class MeditationAdapter extends RecyclerView.Adapter {

        List<MeditationItem> items;

        private MeditationAdapter() {
        }

        @Override
        public MeditationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MeditationViewHolder(YogaMeditationDetailActivity.this.createItemView());
        }

        @Override
        public int getItemCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Views are looked up on every bind because MeditationViewHolder keeps no references.
            MeditationItem item = this.items.get(position);
            TextView titleView = (TextView) holder.itemView.findViewById(ViewIds.title);
            TextView dateView = (TextView) holder.itemView.findViewById(ViewIds.date);
            TextView timeView = (TextView) holder.itemView.findViewById(ViewIds.time);
            LazyLoadingImageView coverImgView = (LazyLoadingImageView) holder.itemView.findViewById(ViewIds.cover_img);
            if (item == null) {
                // Clearing the tag makes itemClickListener ignore this card.
                holder.itemView.setTag(null);
                titleView.setText(null);
                dateView.setText(null);
                timeView.setText(null);
                coverImgView.setImageBitmap(null);
                return;
            }
            coverImgView.setImageWithSize(item.getImage(), "");
            // The item id stored here is what itemClickListener reads back on click.
            holder.itemView.setTag(Integer.valueOf(item.getId()));
            titleView.setText(item.getTitle());
            // The label is 1-based: position 0 shows "-- Day 1 --".
            dateView.setText("-- Day " + (position + 1) + " --");
            // The value is in seconds, so it is multiplied by 1000 before being shown as minutes
            // and seconds.
            timeView.setText(TimeUtils.formatTime("mm:ss", item.getTime() * 1000));
        }

        /**
         * Stores the given list without copying or notifying the grid.
         */
        public void setItems(List<MeditationItem> items) {
            this.items = items;
        }
    }

    @Override
    protected void initContent(Bundle initData) {
        setContentView(LayoutIds.activity_meditation_detail);
        // Bundle id first, with -1 as the "not found" value.
        this.meditationId = initData.getInt("KEY_I_MEDITATION_ID", -1);
        if (this.meditationId == -1) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // Takes the first "id" query value that parses; e.g. values "abc" and "42" give
                // 42.
                List<String> idList = uri.getQueryParameters("id");
                if (idList != null) {
                    int i = 0;
                    while (i < idList.size()) {
                        try {
                            this.meditationId = Integer.parseInt(idList.get(i));
                            break;
                        } catch (Exception e) {
                            i++;
                        }
                    }
                }
                // Launched through an external deep link
                if (!(isSpecialChannel() || isSecondaryTvPlatform() || !"yoga".equals(uri.getScheme()) || !"com.pelvadex.tv".equals(uri.getHost()))) {
                    // Reached only when neither isSpecialChannel nor isSecondaryTvPlatform is true
                    // and both the URI scheme and host match.
                    this.fromDeepLink = true;
                }
            }
        }
        // Neither the bundle nor the URI gave an id, so there is nothing to show.
        if (this.meditationId == -1) {
            finish();
            return;
        }
        // The focus helper is created here, before any listener below can use it.
        initFocusHelper();
        this.focusHelper.setFocusScale(1.2f);
        this.titleView = (TextView) findViewById(ViewIds.title);
        // The title holds the first focus; onKeyDown moves focus from it to the grid on the first
        // key press.
        this.titleView.requestFocus();
        this.gridView = (HorizontalGridView) findViewById(ViewIds.gridView);
        setupGridListeners(this.gridView);
        this.adapter = new MeditationAdapter();
        this.gridView.setAdapter(this.adapter);
        // One row makes the grid a single horizontal strip, which onKeyDown's up/down handling
        // relies on.
        this.gridView.setNumRows(1);
        this.gridView.clearFocus();
        this.audioAuthorLayout = findViewById(ViewIds.audio_author_layout);
        this.meditationLayout = findViewById(ViewIds.meditation_layout);
        this.moreInfoView = (TextView) this.meditationLayout.findViewById(ViewIds.more_info);
        // The meditation layout above the grid uses focusMoreInfo and resetMoreInfoFocus for both
        // D-pad focus and pointer hover.
        this.meditationLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    YogaMeditationDetailActivity.this.focusMoreInfo();
                } else {
                    YogaMeditationDetailActivity.this.resetMoreInfoFocus();
                }
            }
        });
        this.meditationLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    YogaMeditationDetailActivity.this.focusMoreInfo();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    YogaMeditationDetailActivity.this.resetMoreInfoFocus();
                }
                return true;
            }
        });
        this.meditationLayout.clearFocus();
        // Cache first; on a miss, all plans are fetched and this one is read from the cache again.
        this.meditation = MeditationManager.getInstance().getMeditationPlan(this.meditationId);
        if (this.meditation == null) {
            showLoading();
            MeditationManager.getInstance().queryMeditationPlan(getContext(), new HttpExecutor.ActionListener<MeditationPlanResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, MeditationPlanResponse meditationPlanResponse) {
                    YogaMeditationDetailActivity.this.hideLoading();
                    // A non-empty plan list is required; otherwise the error is shown and the
                    // screen closes. The re-read plan can still be null, which
                    // bindMeditationDetail shows as "- -".
                    if (ApiResponse.isSuccess(meditationPlanResponse) && meditationPlanResponse.getPlans() != null && meditationPlanResponse.getPlans().size() > 0) {
                        YogaMeditationDetailActivity.this.meditation = MeditationManager.getInstance().getMeditationPlan(YogaMeditationDetailActivity.this.meditationId);
                        // bindMeditationDetail touches views, so it is posted through
                        // ThreadUtils.runOnUiThread and skipped if the adapter was cleared by
                        // onDestroy.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (YogaMeditationDetailActivity.this.adapter == null) {
                                    return;
                                }
                                YogaMeditationDetailActivity.this.bindMeditationDetail();
                            }
                        });
                        return;
                    }
                    ErrorHandler.showError(YogaMeditationDetailActivity.this.getContext(), meditationPlanResponse);
                    YogaMeditationDetailActivity.this.finish();
                }
            });
            // Returning here keeps bindMeditationDetail from running before the plan arrives.
            return;
        }
        bindMeditationDetail();
    }

    @Override
    protected void loadMainBackground() {
        View view = findViewById(ViewIds.main_bg);
        if (view instanceof LazyLoadingImageView) {
            if (this.meditation != null) {
                ((LazyLoadingImageView) view).setImageWithSize(this.meditation.getBgImage(), "");
            }
        }
    }

    /**
     * Opens the plan's author URL in a web page; does nothing without a plan or with an empty URL.
     */
    public void onAuthorClick(View view) {
        if (this.meditation != null) {
            String authorUrl = this.meditation.getAuthorUrl();
            if (!TextUtils.isEmpty(authorUrl)) {
                ActivityNavigator.openWebPage(this, authorUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Errors from dismiss are ignored, and the finally block clears the popup, so the next
        // Back press leaves the screen.
        if (this.detailPopup != null) {
            try {
                this.detailPopup.dismiss();
            } catch (Exception e) {
            } finally {
                this.detailPopup = null;
            }
        } else {
            if (this.fromDeepLink) {
                ActivityNavigator.openMainActivity(this);
            }
            super.onBackPressed();
        }
    }

    /**
     * ModuleManager is initialized before super.onCreate, and any failure is ignored so the
     * activity still starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            ModuleManager.init(AppInfo.getInstance().getContext());
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The adapter is cleared first so pending network callbacks see null and stop touching
        // views.
        this.adapter = null;
        View rootView = findViewById(ViewIds.rootView);
        ErrorHandler.clearViewMemory(rootView);
        unbindDrawables(rootView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unknown key is consumed so it does not reach the base class.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        // Back always goes to the base handling, so onBackPressed can dismiss the popup or leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Whatever the key (other than unknown and Back), the first press while the title has focus
        // moves focus to the grid. The title is made unfocusable so it cannot take focus back.
        if (this.titleView.isFocused()) {
            this.titleView.clearFocus();
            this.titleView.setFocusable(false);
            focusGridView();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The author layout sits below the grid, so Down there is consumed with no move.
            if (this.audioAuthorLayout.isFocused()) {
                return true;
            }
            // Down from the meditation layout returns focus to the grid and hides the card's
            // layout again.
            if (this.meditationLayout.isFocused()) {
                resetMoreInfoFocus();
                this.meditationLayout.clearFocus();
                this.gridView.requestFocus();
                hideSelectedItemLayout();
                return true;
            }
            // Down from the grid moves to the author layout, whose focus listener calls
            // focusAudioAuthor.
            this.gridView.clearFocus();
            this.audioAuthorLayout.requestFocus();
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            return super.onKeyDown(keyCode, event);
        } else {
            // The meditation layout is the top row, so Up there is consumed.
            if (this.meditationLayout.isFocused()) {
                return true;
            }
            if (this.audioAuthorLayout.isFocused()) {
                resetDetailFocus();
                this.audioAuthorLayout.clearFocus();
                this.gridView.requestFocus();
                hideSelectedItemLayout();
                return true;
            }
            // Up from the grid moves to the meditation layout, whose focus listener calls
            // focusMoreInfo.
            this.gridView.clearFocus();
            this.meditationLayout.requestFocus();
            return true;
        }
    }

    /**
     * Logs the click with a fixed tracking id, then opens the description only when the plan's
     * content is non-empty.
     */
    public void onMoreInfoClick(View view) {
        ClickTracker.track("1__1200_1");
        if (this.meditation != null) {
            String meditationName = this.meditation.getTitle();
            String desc = this.meditation.getContent();
            if (!TextUtils.isEmpty(desc)) {
                ActivityNavigator.openProgramDescription(this, meditationName, desc);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNotification(String event, Object data) {
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {
        this.adapter.notifyDataSetChanged();
        if (this.adapter.items == null || this.adapter.items.size() <= 0) {
            findViewById(ViewIds.audio_author_layout).setVisibility(View.INVISIBLE);
            return;
        }
        String authorStr = "";
        // Each non-empty author is appended once with ", "; e.g. authors X, Y, X build "X, Y, "
        // before the trim below.
        for (MeditationItem item : this.adapter.items) {
            if (!TextUtils.isEmpty(item.getAuthor()) && !authorStr.contains(item.getAuthor())) {
                authorStr = authorStr + item.getAuthor() + ", ";
            }
        }
        // When no item has an author, the author layout keeps its current visibility and text.
        if (!TextUtils.isEmpty(authorStr)) {
            if (authorStr.endsWith(", ")) {
                authorStr = authorStr.substring(0, authorStr.length() - 2);
            }
            findViewById(ViewIds.audio_author_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.audio_author)).setText(authorStr);
        }
    }
}
