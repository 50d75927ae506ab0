/*
 * Shows a TV screen of yoga programs grouped by category, with three cards per row in a vertical
 * list. initContent sets up the list and starts loadRecommendPrograms, which chains into
 * loadPrograms. Each step renders cached data at once when it has some, queries the network either
 * way, and shows the retry dialog through ErrorDialogRunnable on failure. reloadUi flattens the
 * categories into a padded id list. CategoryAdapter reads that list three ids per row, and
 * setupDataToCardView fills each card. The tags set on cards during binding are later read by
 * onKeyDown to detect row edges and the first row.
 */
package com.pelvadex.tv.module.training;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import shared.core.base.model.UserEvent;
import shared.core.base.model.Program;
import shared.core.base.model.ProgramCategory;
import shared.core.base.model.response.ApiResponse;
import lib.core.base.bean.response.ProgramData;
import shared.core.base.model.response.ProgramsResponse;
import shared.core.base.model.response.RecommendResponse;
import app.config.AppConfig;
import shared.core.base.manager.program.DataManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.anim.AnimRes;
import lib.ui.res.ColorIds;
import lib.ui.res.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.SimpleViewHolder;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YogaAllTrainingActivity extends BaseActivityTV {

    private CategoryAdapter adapter;

    /**
     * ErrorDialogRunnable and its listeners set and clear this field; it is null when no error
     * prompt is tracked.
     */
    Dialog errorDialog;
    /**
     * These hold the times of the last accepted DPAD down and up presses; onKeyDown drops repeat
     * presses that come within 200 ms of them.
     */
    private long lastDownKeyTime = 0;
    private long lastUpKeyTime = 0;

    /**
     * The card size is divided by density in initContent and passed to findSuitablePhoto when
     * choosing card images.
     */
    private int cardWidth = 0;
    private int cardHeight = 0;
    /**
     * This flag is true only while the screen waits on the recommendation query because no usable
     * cached data existed; only in that state does the response trigger loadPrograms or the retry
     * dialog.
     */
    private boolean waitingForRecommend = false;

    private RecyclerView gridView;
    /**
     * Holds the last card background that gained focus, set by onItemFocusListener. onKeyDown
     * treats null as "nothing focused" and refocuses the grid.
     */
    private View focusedView;

    /**
     * Set after Back scrolls to the top; the next key that is not Back is consumed and only
     * refocuses the grid.
     */
    private boolean focusResetPending = false;

    /**
     * The recommendation step is kept as a reusable retry action, so a retry after its failure
     * restarts the whole load chain.
     */
    private Runnable loadRecommendProgramRunnable = new Runnable() {
        @Override
        public void run() {
            loadRecommendPrograms();
        }
    };


    /**
     * Cached data counts as usable only if it is non-null, has an essence category and has a
     * non-empty normal category list. With usable data, programs load at once and the later
     * response only hides loading. Without it, loading is shown and loadPrograms waits for the
     * query to succeed. The query is sent in both cases.
     */
    private void loadRecommendPrograms() {
        ProgramData pd = DataManager.getInstance().getRecommendData();
        if (pd == null || pd.getCatEssence() == null || pd.getCatsNormal() == null || pd.getCatsNormal().size() == 0) {
            showLoading();
            waitingForRecommend = true;
        } else {
            loadPrograms();
        }
        DataManager.getInstance().queryYogaRecommendProgram(this, new ActionListener<RecommendResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, RecommendResponse response) {
                YogaAllTrainingActivity.this.hideLoading();
                // The flag is cleared before branching, so only the first response after a
                // deferred start acts on it.
                if (YogaAllTrainingActivity.this.waitingForRecommend) {
                    YogaAllTrainingActivity.this.waitingForRecommend = false;
                    if (ApiResponse.isSuccess(response)) {
                        YogaAllTrainingActivity.this.loadPrograms();
                    } else {
                        YogaAllTrainingActivity.this.showErrorWithRetry(loadRecommendProgramRunnable);
                    }

                }
            }
        });
    }

    /**
     * Cached visible programs are rendered right away with refreshUi; with none cached, loading is
     * shown instead. The query always runs: success refreshes again, and failure offers a retry of
     * this step alone, not of the recommendation step.
     */
    private void loadPrograms() {
        List<Program> ps = DataManager.getInstance().getAllProgramsVisible();
        if (ps == null || ps.size() == 0) {
            showLoading();
        } else {
            refreshUi();
        }
        DataManager.getInstance().queryPrograms(this, new ActionListener<ProgramsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse httpResponse, ProgramsResponse response) {
                hideLoading();
                if (ApiResponse.isSuccess(response)) {
                    refreshUi();
                } else {
                    YogaAllTrainingActivity.this.showErrorWithRetry(new Runnable() {
                        @Override
                        public void run() {
                            YogaAllTrainingActivity.this.loadPrograms();
                        }
                    });
                }
            }
        });
    }

    /**
     * Card backgrounds carry their program id as an Integer tag, set in setupDataToCardView. A
     * click records a tvYogaClickProgram event, adds the user id only when someone is logged in,
     * and then opens the program preview.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer) {
                int id = ((Integer) tag).intValue();

                Date clickDate = new Date();
                UserEvent ev = new UserEvent();
                if (AppConfig.getInstance().isLoggedIn()) {
                    ev.setUserId(AppConfig.getInstance().getCurrentUser().getId());
                }
                ev.setTime(clickDate);
                ev.setProgramId(String.valueOf(id));
                ev.setEvent("tvYogaClickProgram");
                ClickTracker.track(ev);
                prepareForNavigation();
                ActivityNavigator.openProgramPreview(YogaAllTrainingActivity.this, id);
            }
        }

    };

    /**
     * On focus the card photo scales to 1.2x over 100 ms, and on blur it scales back to 1.0x.
     * Views with no photo child are ignored. Only gaining focus writes focusedView, so it keeps
     * pointing at the last card after focus leaves the list.
     */
    private View.OnFocusChangeListener onItemFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if(view != null && view.findViewById(ViewIds.photo) != null) {
                if (focus) {
                    YogaAllTrainingActivity.this.focusedView = view;
                    view.findViewById(ViewIds.photo).animate().scaleX(1.2f).scaleY(1.2f).setDuration(100l).start();
                } else {
                    view.findViewById(ViewIds.photo).animate().scaleX(1.0f).scaleY(1.0f).setDuration(100l).start();
                }
            }
        }
    };

    /**
     * Inflates one row layout with three card slots; no parent is passed, so the layout's root
     * layout params are not applied.
     */
    private View createRowView() {
        View rowView = LayoutInflater.from(this).inflate(LayoutIds.all_yoga_training_viewgroup, null, false);
        rowView.setBackgroundColor(this.getResources().getColor(ColorIds.transparent));
        return rowView;
    }

    /**
     * Fills one card slot from the flat id list; cardIndexInRow receives the flat index row * 3 +
     * slot. The card is hidden if the index is out of range, if the id is a negative padding id,
     * or if DataManager has no program for it. exclusive 1 or 2 marks the first or third slot for
     * onKeyDown; 0 clears the mark.
     */
    private View setupDataToCardView(List<Integer> categoryIds, int rowIndex, int cardIndexInRow, View cardView, boolean hasTitle, int exclusive) {
        if(cardIndexInRow < 0 || cardIndexInRow >= categoryIds.size()) {
            cardView.setVisibility(View.GONE);
            return cardView;
        }
        Integer programId = categoryIds.get(cardIndexInRow);
        // negative ids are padding slots that fill up a row
        if(programId < 0) {
            cardView.setVisibility(View.GONE);
            return cardView;
        }
        Program program = DataManager.getInstance().getProgram(programId);
        if(program == null) {
            cardView.setVisibility(View.GONE);
            return cardView;
        }
        cardView.setVisibility(View.VISIBLE);
        View layoutTop = cardView.findViewById(ViewIds.item_background);
        layoutTop.setOnClickListener(onItemClickListener);
        layoutTop.setOnFocusChangeListener(onItemFocusListener);
        layoutTop.setTag(programId);
        TextView textView = (TextView) cardView.findViewById(ViewIds.title);
        textView.setText(program.getTitle());
        // Only cards in the adapter's last row show bottom_space.
        if(adapter != null && rowIndex == adapter.rowCount - 1) {
            cardView.findViewById(ViewIds.bottom_space).setVisibility(View.VISIBLE);
        } else {
            cardView.findViewById(ViewIds.bottom_space).setVisibility(View.GONE);
        }
        // Only first-row titles carry a tag, value 0; isFirstInRowFocused reads it to tell whether
        // focus is in the top row.
        if(rowIndex == 0) {
            textView.setTag(rowIndex);
        } else {
            textView.setTag(null);
        }
        boolean isNew = DataManager.getInstance().isProgramNew(programId);
        // Rows with a category title use the new-flag top-space variant, and other rows use the
        // plain new flag; both are hidden for programs that are not new.
        if(hasTitle) {
            cardView.findViewById(ViewIds.new_flag_top_space).setVisibility(isNew?View.VISIBLE:View.GONE);
            cardView.findViewById(ViewIds.new_flag).setVisibility(View.GONE);
        } else {
            cardView.findViewById(ViewIds.new_flag).setVisibility(isNew?View.VISIBLE:View.GONE);
            cardView.findViewById(ViewIds.new_flag_top_space).setVisibility(View.GONE);
        }
        LazyLoadingImageView photo = (LazyLoadingImageView) cardView.findViewById(ViewIds.photo);
        // When getAsPhoto is non-empty, a photo is picked to suit cardWidth and cardHeight;
        // otherwise getPhoto is used as is.
        if(!TextUtils.isEmpty(program.getAsPhoto())) {
            photo.setImageWithSize(program.findSuitablePhoto(cardWidth, cardHeight), "");
        } else {
            photo.setImageWithSize(program.getPhoto(), "");
        }
        // the tag marks the leftmost (1) and rightmost (2) card of a row
        if(exclusive > 0) {
            photo.setTag(exclusive);
        } else {
            photo.setTag(null);
        }
        cardView.findViewById(ViewIds.top_space).setVisibility(hasTitle?View.VISIBLE:View.GONE);
        return cardView;
    }

    /**
     * This animation plays on the focused card instead of moving focus when DPAD left or right
     * would leave the row.
     */
    private Animation shakeAnimation;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_all_training);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The dimension is divided by display density; for example, a 536 result at density 2.0
        // gives a cardWidth of 268.
        this.cardWidth = (int) (ErrorHandler.getDimensionPixelSize(YogaAllTrainingActivity.this, DimenIds._268dp) / dm.density);

        this.cardHeight = (int) (ErrorHandler.getDimensionPixelSize(YogaAllTrainingActivity.this, DimenIds._160dp) / dm.density);

        shakeAnimation = AnimationUtils.loadAnimation(this, AnimRes.shake);

        gridView = (RecyclerView) this.findViewById(ViewIds.gridView);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(lm);
        gridView.setAdapter(adapter = new CategoryAdapter());
        // The grid takes focus before any data arrives; onKeyDown refocuses it whenever
        // focusedView is null.
        gridView.requestFocus();

        this.loadRecommendPrograms();
    }

    /**
     * Returns true when nothing is tracked, when the tracked view has no title, or when its title
     * tag is 0. A title with no tag maps to -1, which gives false; only row 0 titles are tagged.
     */
    public boolean isFirstInRowFocused() {
        int rowIndex = 0;
        if(focusedView != null && focusedView.findViewById(ViewIds.title) != null) {
            Object tag = focusedView.findViewById(ViewIds.title).getTag();
            rowIndex = tag instanceof Integer ? (int) tag : -1;
        }
        return rowIndex == 0;
    }

    /**
     * Dialog work goes through ThreadUtils.runOnUiThread, so this can be called from any callback.
     */
    public void showErrorWithRetry(Runnable action) {
        ThreadUtils.runOnUiThread(new ErrorDialogRunnable(this, action));
    }


    /**
     * Flattens the cached categories into itemIds. Each category is padded with -1 to a multiple
     * of three, so every category starts on a new row. The local rowCount counts slots, and
     * rowCount / 3 is the row where a category begins, which is where its title is keyed. Example:
     * a category with 4 ids gets its title at row 0, plus 2 pads, for 6 slots. A next category
     * with 2 ids starts at 6 / 3 = row 2 and adds 1 pad, for 9 slots, or 3 rows.
     */
    @Override
    protected void reloadUi(UiEvent event) {
        List<ProgramCategory> programCategories = DataManager.getInstance().getCachedYogaProgramCategories();

        int rowCount = 0;
        List<Integer> itemIds = new ArrayList<>();

        // Setting the row count to 0 makes getItemCount recompute the rows from the new list.
        adapter.rowCount = 0;
        adapter.categoryTitles.clear();
        for (ProgramCategory category : programCategories) {
            String sIds = category.getIds();
            // Categories with no ids get neither a title nor any rows.
            if (TextUtils.isEmpty(sIds)) {
                continue;
            }
            adapter.categoryTitles.put(rowCount / 3, category.getTitle());

            String[] ids = sIds.split(",");
            int parsed = 0;
            // Entries that fail to parse are skipped and not counted, so padding depends only on
            // the ids actually added.
            for (int i = 0; i < ids.length; i++) {
                try {
                    itemIds.add(Integer.parseInt(ids[i]));
                    parsed++;
                } catch (Exception e) {
                }
            }
            rowCount += parsed;

            // pad each category to a full row of three cards
            int remain = parsed % 3;
            if (remain > 0) {
                remain = 3 - remain;
                for (int i = 0; i < remain; i++)
                    itemIds.add(-1);
                rowCount += remain;
            }

        }

        DataManager.getInstance().setCategoriesChanged(false);

        adapter.itemIds = itemIds;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        unbindDrawables(findViewById(ViewIds.rootView));
        focusedView = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Keys are handled in this order. Unknown keys are swallowed. Back scrolls to the top unless
     * the first row is focused, in which case default Back runs. The key after that scroll only
     * refocuses the grid. DPAD down and up presses within 200 ms of the last accepted one are
     * dropped. Left on a first-slot card and right on a third-slot card shake the card. With
     * nothing tracked, the grid is refocused. Returning false leaves the key to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.isFirstInRowFocused()) {
                // Clearing focusedView makes isFirstInRowFocused return true, so a second Back
                // press leaves the screen.
                focusResetPending = true;
                focusedView = null;
                gridView.smoothScrollToPosition(0);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            if(focusResetPending) {
                focusResetPending = false;
                ((RecyclerView)findViewById(ViewIds.gridView)).requestFocus();
                return true;
            }
        }

        // throttle repeated vertical moves
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The timestamp updates only on accepted presses. So if a press is accepted at 1000
            // ms, one at 1150 is dropped and one at 1210 passes, giving at most one move per 200
            // ms.
            if (System.currentTimeMillis() - lastDownKeyTime < 200L) {
                return true;
            } else {
                lastDownKeyTime = System.currentTimeMillis();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (System.currentTimeMillis() - lastUpKeyTime < 200L) {
                return true;
            } else {
                lastUpKeyTime = System.currentTimeMillis();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // A photo tag of 1 marks the leftmost slot of a row, set through exclusive in
            // setupDataToCardView.
            if(focusedView != null && focusedView.findViewById(ViewIds.photo).getTag() instanceof Integer && (int) focusedView.findViewById(ViewIds.photo).getTag() == 1) {
                focusedView.startAnimation(shakeAnimation);
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // A photo tag of 2 marks the rightmost slot.
            if(focusedView != null && focusedView.findViewById(ViewIds.photo).getTag() instanceof Integer && (int) focusedView.findViewById(ViewIds.photo).getTag() == 2) {
                focusedView.startAnimation(shakeAnimation);
                return true;
            }
        }

        if (focusedView == null) {
            ((RecyclerView)findViewById(ViewIds.gridView)).requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Each item is one row of three slots read from itemIds; categoryTitles maps a row index to
     * the title shown above that row, and reloadUi writes both.
     */
    private class CategoryAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        /**
         * Holds the cached row count; 0 means getItemCount recomputes it on its next call.
         */
        int rowCount = 0;
        List<Integer> itemIds;
        /**
         * Set once any rows exist; it allows the tips view under the last row.
         */
        boolean hasItems = false;
        HashMap<Integer, String> categoryTitles = new HashMap<Integer, String>();

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = YogaAllTrainingActivity.this.createRowView();

            androidx.recyclerview.widget.RecyclerView.ViewHolder vh = new SimpleViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            // The row count is size / 3 rounded up: 7 ids give 3 rows, 6 ids give 2, and a null
            // list gives 0.
            if (rowCount <= 0) {
                if (itemIds != null && itemIds.size() % 3 > 0) {
                    rowCount = itemIds.size() / 3 + 1;
                } else {
                    rowCount = itemIds != null ? (itemIds.size() / 3) : 0;
                }
                if (rowCount > 0) {
                    hasItems = true;
                }
            }
            return rowCount;
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder view, int position) {
            final int rowIndex = position;
            View trainLayout = view.itemView.findViewById(ViewIds.train_viewgroup);
            trainLayout.setVisibility(View.VISIBLE);
            // A title appears only on the row where its category begins, because reloadUi keys
            // titles by starting row.
            String categoryText = categoryTitles.get(position);
            TextView categoryTitle = (TextView) trainLayout.findViewById(ViewIds.category_title);
            boolean hasTitle = false;
            if(!TextUtils.isEmpty(categoryText)) {
                categoryTitle.setText(categoryText);
                categoryTitle.setVisibility(View.VISIBLE);
                hasTitle = true;
            } else {
                categoryTitle.setVisibility(View.GONE);
            }
            // The tips view appears only under the final row.
            if(hasItems && rowIndex == rowCount - 1) {
                trainLayout.findViewById(ViewIds.tips).setVisibility(View.VISIBLE);
            } else {
                trainLayout.findViewById(ViewIds.tips).setVisibility(View.GONE);
            }
            // Row 2 binds flat indices 6, 7 and 8. The first slot gets exclusive 1 and the third
            // gets 2, which onKeyDown uses to keep focus inside the row.
            YogaAllTrainingActivity.this.setupDataToCardView(itemIds, position, rowIndex * 3, view.itemView.findViewById(ViewIds.item1), hasTitle, 1);
            YogaAllTrainingActivity.this.setupDataToCardView(itemIds, position, rowIndex * 3 + 1, view.itemView.findViewById(ViewIds.item2), hasTitle, 0);
            YogaAllTrainingActivity.this.setupDataToCardView(itemIds, position, rowIndex * 3 + 2, view.itemView.findViewById(ViewIds.item3), hasTitle, 2);

        }
    }
}
