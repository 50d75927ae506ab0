/*
 * Shows the user's watch history as a TV grid of four-card rows, most recently updated first.
 * Stats come from DataManager, and any stat whose video CdnManager does not yet hold triggers one
 * batch query. refresh then keeps only stats with a known video, sorts them and posts a UI refresh
 * to the main thread. reloadUi copies that list into the adapter, which binds each card and tags
 * the edge and top-row cards. handleKeyEvent reads those tags, and the focused card recorded by
 * the focus listener, to move focus to the tabs or to shake a card at the grid edges.
 */
package com.pelvadex.tv.module.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import shared.core.base.model.Program;
import app.core.base.bean.Video;
import app.store.base.bean.VideoStat;
import shared.core.base.model.response.ApiResponse;
import app.core.base.bean.response.VideoQueryResponse;
import shared.core.base.manager.program.DataManager;
import app.core.base.manager.video.CdnManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.ColorIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.SimpleViewHolder;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseGridFragmentTV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YogaRecentFragment extends BaseGridFragmentTV {

    /**
     * Stats kept by refresh, filtered to those with a cached video and sorted newest first;
     * reloadUi copies them into the adapter's own list rather than sharing this one.
     */
    private List<VideoStat> historyList = new ArrayList<>();
    private HistoryAdapter adapter;

    /**
     * Set when no history exists; handleKeyEvent then lets only left and right act, to switch
     * tabs, and consumes every other key.
     */
    private boolean showingEmpty = false;

    /**
     * Attaches the adapter before loadHistory, which can call refresh before this method returns
     * when every video is already cached.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        RecyclerView grid = (RecyclerView) findView(ViewIds.gridView);
        grid.setAdapter(adapter = new HistoryAdapter());
        loadHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTouch();
        View rootView = inflater.inflate(LayoutIds.main_yoga_recent, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one row view holding four card slots; inflating with a null parent drops the root's
     * layout_* attributes.
     */
    private View createCardView() {
        View v = LayoutInflater.from(getActivity()).inflate(LayoutIds.main_yoga_recent_viewgroup, null, false);
        v.setBackgroundColor(getActivity().getResources().getColor(ColorIds.transparent));
        return v;
    }

    private VideoStat createVideoStat(int videoId, long updateTime) {
        VideoStat videoStat = new VideoStat();
        videoStat.setVideoId(videoId);
        videoStat.setUpdateTime(updateTime);
        return videoStat;
    }

    /**
     * Shows the placeholder layout and switches key handling to tab navigation through
     * showingEmpty; loadHistory posts this call to the UI thread.
     */
    private void showEmptyState() {

        showingEmpty = true;

        findView(ViewIds.empty_layout).setVisibility(View.VISIBLE);
        LazyLoadingImageView img = (LazyLoadingImageView) findView(ViewIds.empty_img);

        img.setImageWithSize("ft-info/tv_yoga_empty_train_img.png", "");
        img.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    /**
     * Returns true only when a network query for uncached videos was started, and the grid then
     * fills later from the callback. False means the grid was refreshed directly or the empty
     * state was shown. Example: stats for videos 5, 6 and 7 with only 6 cached send ids [5, 7].
     */
    private boolean loadHistory() {

        final List<VideoStat> stats = DataManager.getInstance().getAllVideoStat();
        if (stats != null && stats.size() > 0) {

            List<Integer> ids = new ArrayList<>();
            for (VideoStat stat : stats) {
                Video video = CdnManager.getInstance().getVideo(stat.getVideoId());
                if (video == null) {
                    ids.add(stat.getVideoId());
                }
            }
            if (ids.size() > 0) {
                CdnManager.getInstance().queryVideos(getContext(), ids, new HttpExecutor.ActionListener<VideoQueryResponse>() {

                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, VideoQueryResponse videoQueryResponse) {
                        // Only a successful response refreshes; on failure the callback does
                        // nothing, so the grid keeps its current contents and the empty state is
                        // not shown.
                        if (ApiResponse.isSuccess(videoQueryResponse)) {
                            // Passes the full stat list again; refresh drops any stat whose video
                            // the query still did not supply.
                            refresh(stats);
                        }
                    }

                });

                return true;
            } else {
                refresh(stats);
                return false;
            }

        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEmptyState();
                }
            });
            return false;
        }
    }

    private List<VideoStat> createMockHistoryList() {

        List<VideoStat> historyList = new ArrayList<>();
        historyList.add(createVideoStat(416, 1535681734000l));
        historyList.add(createVideoStat(417, 1535681734000l));
        historyList.add(createVideoStat(418, 1535595334000l));
        historyList.add(createVideoStat(419, 1535595334000l));

        historyList.add(createVideoStat(345, 1535595334000l));
        historyList.add(createVideoStat(346, 1535422534000l));
        historyList.add(createVideoStat(347, 1535422534000l));
        historyList.add(createVideoStat(348, 1535422534000l));

        historyList.add(createVideoStat(349, 1535422534000l));
        historyList.add(createVideoStat(127, 1535422534000l));
        historyList.add(createVideoStat(128, 1535422534000l));
        historyList.add(createVideoStat(129, 1535422534000l));

        historyList.add(createVideoStat(130, 1535422534000l));
        historyList.add(createVideoStat(131, 1535422534000l));
        historyList.add(createVideoStat(132, 1535422534000l));
        historyList.add(createVideoStat(420, 1535422534000l));

        historyList.add(createVideoStat(421, 1535422534000l));
        historyList.add(createVideoStat(422, 1535422534000l));
        historyList.add(createVideoStat(423, 1535422534000l));
        historyList.add(createVideoStat(424, 1535422534000l));
        historyList.add(createVideoStat(245, 1535422534000l));

        return historyList;
    }

    /**
     * Rebuilds the shared historyList in place from the given stats, keeping only those whose
     * video CdnManager now holds, then sorts newest first. A null list leaves everything
     * unchanged. The view update is posted to the UI thread because this also runs from the query
     * callback.
     */
    private void refresh(List<VideoStat> historyList) {
        if (historyList != null) {
            this.historyList.clear();
            for (VideoStat stat : historyList) {
                Video video = CdnManager.getInstance().getVideo(stat.getVideoId());
                if (video != null) {
                    this.historyList.add(stat);
                }
            }
            sortHistoryStat(this.historyList);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    /**
     * Each adapter position is one row of up to four cards, so a slot maps to the item at rowIndex
     * * 4 plus its slot offset.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        /**
         * Cached row count; zero means it is recomputed on the next getItemCount, which reloadUi
         * forces by resetting it.
         */
        int rowCount = 0;
        /**
         * True when there are more than three rows, in which case only the last row shows the tips
         * view.
         */
        boolean showTips = false;
        List<VideoStat> items = new ArrayList<VideoStat>();

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = createCardView();
            return new SimpleViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Example: 10 items give 10 / 4 = 2 with remainder 2, so 3 rows and no tips; 13 items
            // give 4 rows, so tips show on row 3. An empty list gives 0 rows and leaves rowCount
            // at 0, so it is recomputed on every call.
            if (this.rowCount <= 0) {
                int count = 0;
                if (this.items != null) {
                    if (this.items.size() % 4 == 0) {
                        count = this.items.size() / 4;
                    } else {
                        count = this.items.size() / 4 + 1;
                    }
                }
                this.rowCount = count;
                showTips = false;
                if (this.rowCount > 3) {
                    showTips = true;
                }
            }
            return this.rowCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int rowIndex) {

            if (showTips && rowIndex == this.rowCount - 1) {
                rowHolder.itemView.findViewById(ViewIds.tips).setVisibility(View.VISIBLE);
            } else {
                rowHolder.itemView.findViewById(ViewIds.tips).setVisibility(View.GONE);
            }


            // Row 2 starts at item 8, so its slots take items 8 to 11, and the two outer slots
            // pass the edge tags that handleKeyEvent reads.
            int dataIndex = rowIndex * 4;

            setupDataToCardView(items, rowIndex, dataIndex, rowHolder.itemView.findViewById(ViewIds.item1), 1);
            setupDataToCardView(items, rowIndex, dataIndex + 1, rowHolder.itemView.findViewById(ViewIds.item2), 0);
            setupDataToCardView(items, rowIndex, dataIndex + 2, rowHolder.itemView.findViewById(ViewIds.item3), 0);
            setupDataToCardView(items, rowIndex, dataIndex + 3, rowHolder.itemView.findViewById(ViewIds.item4), 2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops view and listener references along with the view; setupDataToCardView checks
        // adapter for null after this.
        this.focusedView = null;
        clickListener = null;
        adapter = null;
    }

    /**
     * Each card's focus section carries its video id as its tag, set in setupDataToCardView; the
     * activity is notified before the player opens with request code 0.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                int videoId = (Integer) obj;

                Video video = CdnManager.getInstance().getVideo(videoId);
                ((YogaMainActivity)getActivity()).beforeOpenVideo();
                YogaRecentFragment.this.prepareForLeave();
                ActivityNavigator.openVideoPlayerForResult(YogaRecentFragment.this, video, 0);

            }
        }
    };

    /**
     * Records the focused card section in the inherited focusedView for handleKeyEvent and scales
     * its photo to 1.2 over 100 ms, then back to 1.0 when focus leaves. Views without a photo
     * child are ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null && v.findViewById(ViewIds.photo) != null) {
                if (hasFocus) {
                    focusedView = v;
                    v.findViewById(ViewIds.photo).animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
                } else {
                    v.findViewById(ViewIds.photo).animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        }
    };

    /**
     * Orders by newest update time first. Comparing with < and > keeps the long times from being
     * subtracted and cast to int, and Collections.sort is stable, so equal times keep their
     * earlier order.
     */
    private void sortHistoryStat(List<VideoStat> list) {
        Collections.sort(list, new Comparator<VideoStat>() {
            @Override
            public int compare(VideoStat o1, VideoStat o2) {
                if (o1.getUpdateTime() > o2.getUpdateTime()) {
                    return -1;
                }
                if (o1.getUpdateTime() < o2.getUpdateTime()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Resetting rowCount before notifyDataSetChanged makes getItemCount recompute the rows for the
     * new items.
     */
    @Override
    protected void reloadUi(UiEvent event) {
        adapter.rowCount = 0;
        adapter.items.clear();
        int count = this.historyList.size();
        for (int i = 0; i < count; i++) {
            adapter.items.add(this.historyList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the key is consumed here, and false to let default focus movement run.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        } else if (showingEmpty) {
            // With no history there is no grid to focus, so left and right move between tabs and
            // all keys are consumed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                ((YogaMainActivity) getActivity()).focusPreviousTab();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                ((YogaMainActivity) getActivity()).focusNextTab();
            }
            return true;
        } else {

            // resetPending is inherited; when it is set, the first key only returns focus to the
            // grid and is consumed.
            if (resetPending) {
                resetPending = false;
                ((RecyclerView) findView(ViewIds.gridView)).requestFocus();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down presses within 200 ms of the last one are swallowed; up presses use their
                // own timestamp, so the two directions are throttled separately.
                if (System.currentTimeMillis() - lastKeyTime < 200) {
                    return true;
                }
                lastKeyTime = System.currentTimeMillis();
                // From the tab bar, down moves focus into the grid instead of letting the system
                // choose a target.
                if (((YogaMainActivity) getActivity()).isTabFocused()) {
                    ((YogaMainActivity) getActivity()).clearTabFocus();
                    ((RecyclerView) findView(ViewIds.gridView)).requestFocus();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (System.currentTimeMillis() - lastEventTime < 200) {
                    return true;
                }
                lastEventTime = System.currentTimeMillis();

                // Only row-0 cards have an Integer tag on their title, so up moves to the tabs
                // only from the top row.
                if (focusedView != null && (focusedView.findViewById(ViewIds.video_title).getTag()) instanceof Integer) {
                    ((YogaMainActivity) getActivity()).focusTab();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (focusedView != null) {
                    Object tag = focusedView.findViewById(ViewIds.photo).getTag();
                    // Pressing left on the leftmost slot shakes the card and consumes the key
                    // instead of moving focus out of the grid.
                    if (tag instanceof Integer && ((Integer) tag).intValue() == 1) {
                        focusedView.startAnimation(shakeAnimation);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (focusedView != null) {
                    Object tag = focusedView.findViewById(ViewIds.photo).getTag();
                    // Pressing right on the rightmost slot is handled the same way as left on the
                    // leftmost slot.
                    if (tag instanceof Integer && ((Integer) tag).intValue() == 2) {
                        focusedView.startAnimation(shakeAnimation);
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Fills one card slot and returns it. A slot whose index is outside items, or whose video
     * CdnManager no longer holds, is hidden with GONE. The tags set here drive the rest of the
     * fragment: the focus section's video id for clicks, the title's row tag for up navigation and
     * the photo's edge tag for left and right.
     */
    private View setupDataToCardView(List<VideoStat> items, int rowIndex, int dataIndex, View cardRoot, int edgeTag) {
        if (dataIndex >= 0 && dataIndex < items.size()) {
            VideoStat item = items.get(dataIndex);
            Video video = CdnManager.getInstance().getVideo(item.getVideoId());
            if (video != null) {
                cardRoot.setVisibility(View.VISIBLE);

                View focusSection = cardRoot.findViewById(ViewIds.item_background);
                focusSection.setOnClickListener(clickListener);
                focusSection.setOnFocusChangeListener(focusListener);
                focusSection.setTag(video.getId());

                LazyLoadingImageView imgView = (LazyLoadingImageView) cardRoot.findViewById(ViewIds.photo);
                imgView.setImageWithSize(video.getPhoto(), "640");

                TextView videoTitleView = (TextView) cardRoot.findViewById(ViewIds.video_title);
                videoTitleView.setText(video.getTitle());

                // Adds bottom spacing under the last row only.
                if (adapter != null && rowIndex == adapter.rowCount - 1) {
                    cardRoot.findViewById(ViewIds.bottom_space).setVisibility(View.VISIBLE);
                } else {
                    cardRoot.findViewById(ViewIds.bottom_space).setVisibility(View.GONE);
                }

                // 标记在最上方的列
                if (rowIndex == 0) {
                    videoTitleView.setTag(rowIndex);
                } else {
                    videoTitleView.setTag(null);
                }

                // 1: 最左侧卡片, 2: 最右侧卡片
                if (edgeTag > 0) {
                    imgView.setTag(edgeTag);
                } else {
                    imgView.setTag(null);
                }

                // The program title line is hidden when the video belongs to no known program.
                Program program = DataManager.getInstance().getProgramByVideo(video.getId());
                TextView programTitleView = (TextView) cardRoot.findViewById(ViewIds.program_title);
                if (program != null) {
                    programTitleView.setText(program.getTitle());
                    programTitleView.setVisibility(View.VISIBLE);
                } else {
                    programTitleView.setVisibility(View.GONE);
                }

            } else {
                cardRoot.setVisibility(View.GONE);
            }
        } else {
            cardRoot.setVisibility(View.GONE);
        }

        return cardRoot;
    }

}
