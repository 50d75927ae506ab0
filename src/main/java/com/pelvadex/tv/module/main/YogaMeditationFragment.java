/*
 * Lists meditation plans from MeditationManager in rows of three cards and routes D-pad keys and
 * clicks for them. reloadUi replaces the adapter's plans and resets rowCount, which getItemCount
 * recomputes lazily. Each row binds three slots through setupDataToCardView, which tags the card
 * background with the plan id, the title with 0 on the first row, and the photo with 1 (left) or 2
 * (right). onKey reads these tags from focusedView, the last card background to gain focus.
 * Clicking a card logs a tracking event and opens that plan.
 */
package com.pelvadex.tv.module.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.meditation.MeditationManager;
import shared.core.base.model.UserEvent;
import app.core.base.model.meditation.MeditationPlan;
import common.yoga.res.ColorIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.SimpleViewHolder;
import com.talrizo.core.util.ClickTracker;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseGridFragmentTV;

import java.util.Date;
import java.util.List;

public class YogaMeditationFragment extends BaseGridFragmentTV {

    /**
     * Set in initView and nulled in onDestroyView; reloadUi must run between them.
     */
    private MeditationAdapter meditationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupTouch();
        View view = inflater.inflate(LayoutIds.main_yoga_meditation, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        focusedView = null;
        // Cards bound after this point get a null click listener.
        cardClickListener = null;
        meditationAdapter = null;
    }

    @Override
    protected void reloadUi(UiEvent event) {
        meditationAdapter.plans = MeditationManager.getInstance().getMeditationPlans();
        // Resetting rowCount to 0 makes the next getItemCount recompute rows and showTips from the
        // new plans.
        meditationAdapter.rowCount = 0;
        meditationAdapter.showTips = false;
        meditationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);

        RecyclerView recyclerView = (RecyclerView) findView(ViewIds.gridView);
        // The adapter is assigned before refreshUi so reloadUi finds it.
        recyclerView.setAdapter(meditationAdapter = new MeditationAdapter());

        refreshUi();//执行UI刷新事件
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onKey(int keyCode, KeyEvent keyEvent) {

        if (keyCode == KeyEvent.ACTION_DOWN) {
            return true;
        }

        // A pending reset turns the first key into a plain focus request on the grid, and the key
        // is consumed.
        if (resetPending) {
            resetPending = false;
            RecyclerView recyclerView = (RecyclerView) findView(ViewIds.gridView);
            recyclerView.requestFocus();//获取焦点
            return true;
        }

        YogaMainActivity yogaMainActivity = (YogaMainActivity) getActivity();
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            // DOWN while the host menu has focus moves focus from the menu into the grid instead
            // of being handled normally.
            if (yogaMainActivity.isMenuFocused()) {
                yogaMainActivity.clearMenuFocus();
                RecyclerView recyclerView = (RecyclerView) findView(ViewIds.gridView);
                recyclerView.requestFocus();//焦点再次get首页列表焦点
                return true;
            }
        }


        // Only first-row titles carry an Integer tag, so UP goes to the host only from row 0; on
        // other rows it falls through and returns false.
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode && focusedView != null) {
            View title = focusedView.findViewById(ViewIds.title);
            if (title.getTag() instanceof Integer) {
                yogaMainActivity.onMeditationListUp();
                return true;
            }
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && focusedView != null) {//当前为左边列表
            View imageView = focusedView.findViewById(ViewIds.photo);
            Object tag = imageView.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Photo tag 1 marks the left column; LEFT there shakes the card and is consumed
                // instead of leaving the grid.
                if (position == 1) {//第一条数据
                    focusedView.startAnimation(shakeAnimation);
                    return true;
                }
            }
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && focusedView != null) {//当前为右边列表
            View imageView = focusedView.findViewById(ViewIds.photo);
            Object tag = imageView.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Tag 2 marks the right column, so RIGHT is stopped the same way at the row's end.
                if (position == 2) {//最后一条数据
                    focusedView.startAnimation(shakeAnimation);
                    return true;
                }
            }
        }

        return false;
    }

    private View createCardContainer() {
        // Inflated with no parent, so the RecyclerView attaches it later.
        View boxView = LayoutInflater.from(getActivity()).inflate(LayoutIds.main_yoga_meditation_viewgroup, null, false);
        boxView.setBackgroundColor(getActivity().getResources().getColor(ColorIds.transparent));
        return boxView;
    }

    /**
     * Returns cardView in every case. An out-of-range index or a null plan hides the slot; for
     * example, with 7 plans, row 2 covers indexes 6 to 8 and only the first card is shown.
     */
    private View setupDataToCardView(List<MeditationPlan> plans, int row, int index, View cardView, int type) {
        if (index >= 0 && index < plans.size()) {
            MeditationPlan plan = plans.get(index);
            if (plan == null) {
                cardView.setVisibility(View.GONE);
                return cardView;
            }
            cardView.setVisibility(View.VISIBLE);
            View backgroundView = cardView.findViewById(ViewIds.item_background);
            backgroundView.setOnClickListener(cardClickListener);
            backgroundView.setOnFocusChangeListener(focusChangeListener);
            backgroundView.setTag(plan.getId());

            TextView titleTextView = (TextView) cardView.findViewById(ViewIds.title);
            View tipsView = cardView.findViewById(ViewIds.new_flag);

            titleTextView.setText(plan.getTitle());

            // rowCount is already computed here because getItemCount runs before rows are bound;
            // the bottom spacer shows only on the last row.
            if (meditationAdapter != null && row == meditationAdapter.rowCount - 1) { // 最后一行
                cardView.findViewById(ViewIds.bottom_space).setVisibility(View.VISIBLE);
            } else {
                cardView.findViewById(ViewIds.bottom_space).setVisibility(View.GONE);
            }

            if (row == 0) {
                titleTextView.setTag(row);
            } else {
                // Holders are recycled, so tags on non-first rows are cleared explicitly; a stale
                // 0 would wrongly send UP to the host.
                titleTextView.setTag(null);
            }

            // The new flag is always hidden, whatever the plan.
            tipsView.setVisibility(View.GONE);

            LazyLoadingImageView photoView = cardView.findViewById(ViewIds.photo);
            photoView.setImageWithSize(plan.getImage(), "medium2");

            if (type > 0) {
                photoView.setTag(type);
            } else {
                // The middle column (type 0) gets a null tag, so LEFT and RIGHT are never stopped
                // there.
                photoView.setTag(null);
            }

        } else {
            cardView.setVisibility(View.GONE);
        }
        return cardView;
    }

    private class MeditationAdapter extends RecyclerView.Adapter {
        List<MeditationPlan> plans;
        int rowCount = 0;
        boolean showTips = false;

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cardView = createCardContainer();
            return new SimpleViewHolder(cardView);
        }

        @Override
        public int getItemCount() {
            if (rowCount <= 0 && plans != null) {
                // Ceiling division: 7 plans give 3 rows and 10 plans give 4, which is more than 3
                // and turns on showTips. A null or empty list keeps 0 rows, so the count is
                // retried on every call.
                rowCount = plans.size() % 3 == 0 ? plans.size() / 3 : plans.size() / 3 + 1;
                if (rowCount > 3) {
                    showTips = true;
                }
            }
            return rowCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int row) {
            // The tips view appears only on the last row, and only when there are more than 3
            // rows.
            if (showTips && row == rowCount - 1) {
                holder.itemView.findViewById(ViewIds.tips).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(ViewIds.tips).setVisibility(View.GONE);
            }
            setupDataToCardView(plans, row, row * 3, holder.itemView.findViewById(ViewIds.item1), 1);
            setupDataToCardView(plans, row, row * 3 + 1, holder.itemView.findViewById(ViewIds.item2), 0);
            setupDataToCardView(plans, row, row * 3 + 2, holder.itemView.findViewById(ViewIds.item3), 2);
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gains are recorded, so focusedView keeps the last card even after focus
            // leaves the grid.
            if (hasFocus) {
                focusedView = v;
            }
        }
    };

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            Object tag = v.getTag();
            // Clicks on views without an Integer tag are ignored.
            if (tag instanceof Integer) {
                int id = (int) tag;
                // The inherited pressed and enabled flags are reset before leaving the screen.
                pressed = false;
                enabled = true;
                // 收集点击冥想时数据
                Date now = new Date();
                UserEvent trackEvent = new UserEvent();
                // The user id is set only when logged in; otherwise the event goes out without
                // one.
                if (AppConfig.getInstance().isLoggedIn()) {
                    trackEvent.setUserId(AppConfig.getInstance().getCurrentUser().getId());
                }
                trackEvent.setTime(now);
                trackEvent.setMeditationId(String.valueOf(id));
                trackEvent.setEvent("tvYogaClickMeditation");
                ClickTracker.track(trackEvent);
                YogaMainActivity yogaMainActivity = (YogaMainActivity) getActivity();
                // The host is notified first, then the fragment prepares to leave, and only then
                // is the meditation opened.
                yogaMainActivity.beforeOpenMeditation();
                YogaMeditationFragment.this.prepareForLeave();
                ActivityNavigator.openMeditation(YogaMeditationFragment.this, id);
            }
        }
    };
}
