/*
 * Shows the cached TV recommendations as a one-row horizontal grid of cards and manages D-pad
 * focus between that row and the host main activity. reloadUi copies InfoCache's list into
 * BonusAdapter. A card click records the click and either opens the item's URL through
 * AppUrlHandler or plays its video. gridFocused records whether the row holds focus: onKey moves
 * focus into the row and, on UP, releases it to YogaMainActivity. The child-selected listener
 * stores the current card, which focusCurrentItem passes to the host's startViewFocus.
 */
package com.pelvadex.tv.module.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.core.lib.manager.info.InfoCache;
import common.core.lib.model.Recommend;
import common.yoga.res.ColorIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppUrlHandler;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseGridFragmentTV;
import com.pelvadex.tv.app.BaseMainActivityTV;

import java.util.ArrayList;
import java.util.List;

public class AppBonusListFragment extends BaseGridFragmentTV {

    /**
     * Created in initView and nulled in onDestroyView; reloadUi dereferences it, so it must run
     * only between those two calls.
     */
    private BonusAdapter bonusAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupTouch();
        View view = inflater.inflate(LayoutIds.main_yoga_recommend_list, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        HorizontalGridView gridView = (HorizontalGridView) findView(ViewIds.gridView);
        // The listener is removed from the same grid's observer before the field is cleared; a
        // leftover listener would keep referencing this fragment.
        if (gridView != null && globalFocusListener != null) {
            gridView.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
        }
        globalFocusListener = null;
        super.onDestroyView();

        selectedView = null;
        bonusAdapter = null;
        itemClickListener =null;
    }

    @Override
    protected void reloadUi(UiEvent event) {
        List<Recommend> recommends = InfoCache.getInstance().getTvRecommends();
        // A null list leaves the adapter showing its previous items.
        if (recommends != null && recommends.size() >= 0) {
            bonusAdapter.setRecommendList(recommends);
            bonusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);

        HorizontalGridView gridView = (HorizontalGridView) findView(ViewIds.gridView);
        gridView.setNumRows(1);
        gridView.setAdapter(bonusAdapter = new BonusAdapter());
        // setupGrid must run after the adapter is set; its listeners cover selection, scrolling
        // and global focus.
        setupGrid(gridView);

        notifyFocusRelease();//焦点通告
        refreshUi();//执行UI刷新事件
    }

    //整个网格布局是否有焦点
    private boolean gridFocused = false;

    /**
     * Returns true when the key is consumed. While the row is unfocused, LEFT and RIGHT go back to
     * the host unhandled. Any other key only moves focus into the row and is consumed, so the
     * first DOWN press focuses a card without navigating.
     */
    public boolean onKey(int keyCode, KeyEvent keyEvent) {

        if (keyCode == KeyEvent.ACTION_DOWN) {
            return true;
        }

        // Clears the inherited tapping flag, so the clearGridFocus call below goes through its
        // enabled check.
        tapping = false;
        if (!gridFocused) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return false;
            }
            requestGridFocus();//获取列表focus
            return true;
        }


        if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            clearGridFocus();//清除列表focus
            notifyFocusRelease();//焦点通告
            // The cast assumes the host is YogaMainActivity; any other host throws
            // ClassCastException.
            YogaMainActivity yogaMainActivity = (YogaMainActivity) getActivity();
            yogaMainActivity.onBonusListUp();
            return true;
        }



        return false;
    }


    //获取列表focus
    public void requestGridFocus() {
        HorizontalGridView horizontalGridView = (HorizontalGridView) findView(ViewIds.gridView);
        if (horizontalGridView != null) {
            horizontalGridView.requestFocus();
            gridFocused = true;
            // focusCurrentItem does nothing until the child-selected listener has stored a view.
            focusCurrentItem();//获取列表焦点时，获取当前位置焦点
        }
    }

    //清除列表焦点
    public void clearGridFocus() {
        // A tap sets enabled and clears focus at once. Otherwise a set enabled flag swallows one
        // call: with tapping false and enabled true, the first call only resets enabled and
        // returns, and the second call clears focus.
        if (tapping) {
            enabled = true;
        } else if (enabled) {
            enabled = false;
            return;
        }
        HorizontalGridView horizontalGridView = (HorizontalGridView) findView(ViewIds.gridView);
        if (horizontalGridView != null) {
            horizontalGridView.clearFocus();
            gridFocused = false;
            notifyFocusRelease();
        }
    }

    //焦点通告
    public void notifyFocusRelease() {
        // Needs the fragment to be attached to a BaseMainActivityTV; getActivity() is null after
        // detach.
        BaseMainActivityTV activityTV = (BaseMainActivityTV) getActivity();
        activityTV.refreshContent();
    }

    //获取焦点
    private View selectedView;
    private int focusedIndex;
    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener;

    //网格布局
    public void setupGrid(HorizontalGridView gridView) {

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the row scrolls, the host is only refreshed; once scrolling goes idle, the
                // highlight is reapplied to the selected card.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    focusCurrentItem();
                } else {
                    notifyFocusRelease();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The listener body is empty; it is kept in a field only so onDestroyView can remove it.
        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            }
        });

        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Position and view are stored even while the row lacks focus, so a later
                // requestGridFocus highlights the right card.
                focusedIndex = position;
                selectedView = view;

                if (!gridFocused) {
                    return;
                }

                focusCurrentItem();
            }
        });
    }

    //动态修改焦点
    public void focusCurrentItem() {
        if (selectedView != null) {
            // The highlight targets the card's bonus child, not the whole item view.
            View view = selectedView.findViewById(ViewIds.bonus);
            BaseMainActivityTV activityTV = (BaseMainActivityTV) getActivity();
            activityTV.startViewFocus(view);
        }
    }

    //创建adapter
    private class BonusAdapter extends RecyclerView.Adapter<BonusViewHolder> {
        List<Recommend> recommendList = new ArrayList<>();

        @Override
        public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutIds.bonus_item, parent, false);

            view.setEnabled(true);
            view.setClickable(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(ColorIds.transparent));
            // All cards share one listener; onDestroyView nulls it, so holders created after that
            // get no click handling.
            view.setOnClickListener(itemClickListener);

            return new BonusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BonusViewHolder holder, int position) {
            Recommend recommend = recommendList.get(position);
            View itemView = holder.itemView;
            // The click listener acts only when this tag is an Integer id.
            itemView.setTag(recommend.getId());
            LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(ViewIds.bonus_image);
            imageView.setImageWithSize(recommend.getPhoto(), "");
            // The new badge is shown until InfoCache reports this id as read.
            if (InfoCache.getInstance().isRecommendRead(recommend.getId())) {
                itemView.findViewById(ViewIds.newIndicator).setVisibility(View.GONE);
            } else {
                itemView.findViewById(ViewIds.newIndicator).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return recommendList != null ? recommendList.size() : 0;
        }

        /**
         * Copies into the adapter's own list, so later changes to the source list show only after
         * the next call; a null argument throws.
         */
        public void setRecommendList(List<Recommend> recommendList) {
            this.recommendList.clear();
            this.recommendList.addAll(recommendList);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int id = (Integer) tag;
                InfoCache.getInstance().recordRecommendClick(AppBonusListFragment.this.getContext(),id);
                // The clicked id is looked up in the current cache, not in the adapter; every
                // entry with that id is handled, so a duplicate id is handled twice.
                List<Recommend> recommendList = InfoCache.getInstance().getTvRecommends();
                if (recommendList != null && recommendList.size() >= 0) {
                    for (Recommend recommend : recommendList) {
                        if (recommend != null && recommend.getId() == id) {
                            handleRecommend(recommend);
                        }
                    }
                }
            }
        }
    };

    private class BonusViewHolder extends RecyclerView.ViewHolder {

        public BonusViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void handleRecommend(Recommend recommend) {
        // A non-blank URL wins over video. If AppUrlHandler cannot open it, a 3-second toast asks
        // the user to install a newer version.
        if (recommend.getUrl() != null && recommend.getUrl().trim().length() > 0) {
            if(!AppUrlHandler.openUrl((BaseActivityTV) getActivity(), recommend.getUrl())) {
                View view = View.inflate(getActivity(), LayoutIds.dialog_activity_toast, null);
                TextView tv = view.findViewById(ViewIds.content);
                tv.setText("当前版本不支持, 请关注下载最新版");
                prepareForLeave();
                ErrorHandler.showToast(AppBonusListFragment.this, view, 3000L);
            }
        } else {//view推荐
            // Without a URL, only a non-blank video is acted on; an item with neither does nothing
            // on click.
            boolean hasVideo = recommend.getVideo() != null && recommend.getVideo().trim().length() > 0;
            boolean hasPhoto = recommend.getPhoto() != null && recommend.getPhoto().trim().length() > 0;
            if (hasVideo) {
                prepareForLeave();
                ActivityNavigator.openVideoUrl(this, recommend.getVideo(), true);
            }
        }
    }

}
