/*
 * Shows a finite list of pages as an endless carousel. LoopPagerAdapter repeats the real pages
 * sixteen times. The pager installs LoopPagerAdapterWrapper in place of any LoopPagerAdapter; the
 * wrapper records each instantiated view by adapter position and forwards data changes back to the
 * pager. The pager starts four cycles in, and whenever scrolling settles near either end it jumps
 * two cycles toward the middle without animation, so the same real page stays on screen. An
 * optional timer task advances one page per period on the UI thread and pauses while the view is
 * touched or its window is hidden, and reflection swaps in a scroller with a fixed settle
 * duration.
 */
package com.talrizo.core.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.core.res.Styleable;

import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class LoopViewPager extends ViewPager {

    /**
     * Both callbacks get the real index as their first argument and the raw adapter position as
     * their second; onPageScrollStateChanged passes the ViewPager state through unchanged.
     */
    public interface OnLoopPageChangeListener {

        void onLoopPageSelected(int position, int fixedPosition);

        void onLoopPageScrolled(int position, int fixedPosition, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

    }

    /**
     * Base for adapters that describe only the real pages; the PagerAdapter callbacks reduce each
     * adapter position modulo getRealCount before calling the real-item hooks.
     */
    public static abstract class LoopPagerAdapter extends PagerAdapter {


        /**
         * Picks the adapter position in the current cycle for targetPosition. It steps forward one
         * cycle when the backward distance is at least half a cycle. With realCount 5 and
         * currentPosition 22 (real 2): target 1 gives 21, target 4 gives 24, target 0 gives 20.
         */
        private final int getNearestPosition(int targetPosition, int currentPosition) {
            // A negative target falls back to the first real page.
            if (targetPosition < 0) targetPosition = 0;
            int realCount = this.getRealCount();
            // This is the adapter position of real page 0 in the current cycle, plus the target.
            int np = (currentPosition - this.getRealPosition(currentPosition)) + targetPosition;
            if (np > currentPosition) np += -realCount;
            return (Math.abs(np - currentPosition) << 1) >= realCount ? np + realCount : np;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realCount = this.getRealCount();
            // When pages exist, the subclass gets both the real index and the adapter position;
            // when there are none, the object is detached from the container directly.
            if (realCount > 0) {
                this.destroyRealItem(container, position % realCount, position, (View)object);
            } else {
                container.removeView((View)object);
            }
        }

        public final int getRealPosition(int position) {
            int realCount = this.getRealCount();
            // With no real pages it returns 0 instead of taking a modulo by zero, which would
            // throw.
            return realCount == 0 ? 0 : position % realCount;
        }

        public abstract int getRealCount();

        public abstract void destroyRealItem(ViewGroup container, int realPosition, int position, View object);

        @Override
        public int getCount() {
            int realCount = this.getRealCount();
            // One page or none is not repeated; otherwise sixteen cycles are exposed, so 5 real
            // pages give 80 adapter positions, which leaves room for the pager's idle recentering.
            return realCount <= 1 ? realCount : realCount << 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public abstract View instantiateRealItem(ViewGroup container, int realPosition, int position);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realCount = this.getRealCount();
            if (realCount > 0) {
                return this.instantiateRealItem(container, position % realCount, position);
            }
            // With no real pages a blank view is returned without being added to the container.
            return new View(container.getContext());
        }


        /**
         * Set by LoopPagerAdapterWrapper, so this adapter's change notifications also refresh the
         * wrapper that the ViewPager actually observes.
         */
        private OnDataSetChangedListener dataSetListener;
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            if (dataSetListener!=null) {
                dataSetListener.onDataSetChanged();
            }
        }

    }

    public interface OnDataSetChangedListener {
        void onDataSetChanged();
    }

    static class AutoLoopTask extends PeriodicTask {

        /**
         * Held weakly so the scheduled task does not keep the pager alive; once the pager is
         * cleared, the task cancels itself.
         */
        WeakReference<LoopViewPager> pagerRef;

        AutoLoopTask(LoopViewPager pager) {
            this.pagerRef = new WeakReference<LoopViewPager>(pager);
        }

        @Override
        public void onTick() {
            final LoopViewPager pager = this.pagerRef.get();
            if (pager == null) {
                this.cancel();
                return;
            }
            // View.post moves the page change onto the view's UI thread; any exception from the
            // advance is discarded.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        pager.scrollToNextPage(true);
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Adapter actually handed to ViewPager; it delegates page creation to the LoopPagerAdapter and
     * mirrors live views into the pager's views cache.
     */
    public static class LoopPagerAdapterWrapper extends PagerAdapter {

        LoopPagerAdapter innerAdapter;
        WeakReference<LoopViewPager> pagerRef;

        LoopPagerAdapterWrapper(LoopViewPager pager, LoopPagerAdapter adapter) {
            this.pagerRef = new WeakReference<LoopViewPager>(pager);
            innerAdapter = adapter;
            if (adapter!=null) {
                // Replaces any listener set by an earlier wrapper, so only the newest wrapper
                // receives the inner adapter's notifications.
                adapter.dataSetListener = new OnDataSetChangedListener() {
                    @Override
                    public void onDataSetChanged() {
                        notifyDataSetChanged();
                    }
                };
            }
        }

        LoopViewPager getPager() {
            return this.pagerRef != null ? this.pagerRef.get() : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            this.innerAdapter.destroyItem(container, position, object);
            LoopViewPager pager = this.getPager();
            if (pager != null) {
                // Keeps the cache limited to views the ViewPager currently holds.
                pager.views.remove(position);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // Restores POSITION_UNCHANGED after each update pass, so later passes keep the
                // existing pages.
                this.itemPosition = -1;
                super.finishUpdate(container);
            } catch (Exception ex) {}
        }

        @Override
        public int getCount() {
            return this.innerAdapter != null ? this.innerAdapter.getCount() : 0;
        }

        /**
         * -1 is PagerAdapter.POSITION_UNCHANGED and -2 is POSITION_NONE; getItemPosition returns
         * this same value for every page.
         */
        int itemPosition = -1;

        @Override
        public int getItemPosition(Object object) {
            return this.itemPosition;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return this.innerAdapter.isViewFromObject(view, object);
        }

        @Override
        public void notifyDataSetChanged() {
            try {
                // POSITION_NONE makes the ViewPager destroy and recreate every page during this
                // notification, so views built from old data are dropped.
                this.itemPosition = -2;
                super.notifyDataSetChanged();

                final LoopViewPager pager = this.getPager();
                if (pager != null) {

                    // Returns to the real page last selected, at the adapter position nearest the
                    // current one.
                    pager.setCurrentItemFixed(pager.fixedPosition);

                    // A pager sitting at position 0 is moved four cycles in; with 3 real pages
                    // that is position 12.
                    if (pager.getCurrentItem() <= 0) {
                        pager.setCurrentItem(this.innerAdapter.getRealCount() << 2, false);
                    }
                }
            } catch (Exception ex) {}
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = this.innerAdapter.instantiateItem(container, position);
            LoopViewPager pager = this.getPager();
            if (pager != null) {
                pager.views.put(position, (View) object);
            }
            return object;
        }
    }

    /**
     * Scroller that ignores the duration the ViewPager asks for and always uses the value from
     * setDuration.
     */
    public class FixedSpeedScroller extends Scroller {
        private int duration = 1500;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * Views keyed by adapter position; the wrapper's instantiateItem adds them, its destroyItem
     * removes them, and setLoopAdapter clears the whole cache.
     */
    private SparseArray<View> views = new SparseArray();

    private LoopPagerAdapter loopAdapter;
    private AutoLoopTask autoLoopTask;
    /**
     * Set by startAutoLoop and kept by stopAutoLoop, so releasing a touch or making the window
     * visible restarts the timer.
     */
    private boolean autoLoopEnabled;
    private long autoLoopDelay;
    /**
     * Scroller duration in milliseconds, also used as the minimum gap between scrollToNextPage
     * advances; it stays at 500 if the reflection in setTransAnimationDuration fails.
     */
    private int transDuration = 500;

    private OnLoopPageChangeListener loopPageListener;


    private long lastLoopTime;
    /**
     * Real index of the selected page, used to restore the selection after a data change.
     */
    private int fixedPosition;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Replaces the ViewPager scroller before any scrolling happens, so each page settle takes
        // 250 ms.
        this.setTransAnimationDuration(250);
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is SCROLL_STATE_IDLE. Shifting by two whole cycles keeps the same real
                // page: with 5 real pages (80 positions), position 3 becomes 13 and position 76
                // becomes 66, while 75 stays where it is.
                if (state == 0 && loopAdapter != null) {

                    int realCount = loopAdapter.getRealCount();
                    int pos = getCurrentItem();
                    if (pos < realCount) {
                        setCurrentItem(pos + (realCount << 1), false);
                    } else if (pos > loopAdapter.getCount() - realCount) {
                        setCurrentItem(pos - (realCount << 1), false);
                    }
                }

                if (loopPageListener != null && loopAdapter != null) {
                    loopPageListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (loopPageListener != null && loopAdapter != null) {
                    loopPageListener.onLoopPageScrolled(loopAdapter.getRealPosition(position), position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (loopAdapter != null) {
                    int realPosition = loopAdapter.getRealPosition(position);
                    if (loopPageListener != null) loopPageListener.onLoopPageSelected(realPosition, position);
                    // fixedPosition is updated here whenever a loop adapter is set.
                    fixedPosition = realPosition;
                }
            }

        });
        if (attrs != null) {
            try {
                // A positive autoLoopDuration attribute starts auto-advance with that value as the
                // delay.
                TypedArray ta = this.getContext().obtainStyledAttributes(attrs, Styleable.app, 0, 0);
                int v = ta.getInt(Styleable.app_autoLoopDuration, 0);
                if (v > 0) {
                    this.startAutoLoop((long)v);
                }
                ta.recycle();
            } catch (Exception ex) {}
        }
    }

    private void stopAutoLoop() {
        if (this.autoLoopTask != null) {
            this.autoLoopTask.cancel();
        }
    }

    private void resumeAutoLoop() {
        if (this.autoLoopEnabled) {
            this.startAutoLoop(this.autoLoopDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses auto-advance so it cannot move the page during a drag; release or
        // cancel schedules a fresh task, which waits a full delay. The event is always forwarded.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoLoop();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                resumeAutoLoop();
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    public View getCachedView(int position) {
        return this.views.get(position);
    }

    public int getCurrentItemFixed() {
        // Real index of the page on screen, or 0 when there is no loop adapter.
        return this.loopAdapter != null ? this.loopAdapter.getRealPosition(this.getCurrentItemReal()) : 0;
    }

    public int getCurrentItemReal() {
        return super.getCurrentItem();
    }

    public View getCurrentPageView() {
        // Null when the current position has no cached view.
        return this.getCachedView(this.getCurrentItem());
    }

    public void scrollToNextPage(boolean smoothScroll) {
        long now = System.currentTimeMillis();
        // Calls within transDuration of the last advance are dropped so ticks cannot stack up
        // scrolls; the move uses the raw adapter position, and the idle handler recenters it
        // later.
        if (now - lastLoopTime > transDuration) {
            super.setCurrentItem(super.getCurrentItem() + 1, smoothScroll);
            lastLoopTime = now;
        }
    }

    public void setLoopCurrentItem(int fixedPosition, boolean smoothScroll) {
        this.fixedPosition = fixedPosition;

        // With a loop adapter the argument is a real index, mapped to the nearest adapter
        // position; without one it is used as an adapter position.
        if (loopAdapter != null) super.setCurrentItem(
                loopAdapter.getNearestPosition(fixedPosition, this.getCurrentItemReal()),
                smoothScroll);
        else super.setCurrentItem(fixedPosition, smoothScroll);
    }

    public void setCurrentItemFixed(int position) {
        this.fixedPosition = position;

        this.setLoopCurrentItem(position, false);
    }

    public void setLoopAdapter(LoopPagerAdapter adapter) {
        this.loopAdapter = adapter;

        this.views.clear();
        if (loopAdapter == null) {
            super.setAdapter(null);
        } else {
            super.setAdapter(new LoopPagerAdapterWrapper(this, adapter));
            // Starting four cycles in leaves room to scroll backward: 5 real pages start at
            // position 20, which is real page 0.
            this.setCurrentItem(adapter.getRealCount() << 2, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Routes loop adapters through setLoopAdapter so they are always wrapped.
        if (adapter instanceof LoopPagerAdapter) {
            this.setLoopAdapter((LoopPagerAdapter)adapter);
        } else {
            super.setAdapter(adapter);
        }
    }



    public void setLoopOnPageChangeListener(OnLoopPageChangeListener pageChangeListener) {
        this.loopPageListener = pageChangeListener;
    }

    public void startAutoLoop(long delay) {
        this.autoLoopEnabled = true;
        this.autoLoopDelay = delay;
        // Cancelling the earlier task first means this method leaves only one timer driving the
        // pager; delay is passed to TaskTimer.schedule as both arguments.
        if (this.autoLoopTask != null) {
            this.autoLoopTask.cancel();
        }
        this.autoLoopTask = new AutoLoopTask(this);
        TaskTimer.schedule(this.autoLoopTask, delay, delay);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Auto-advance runs only while the window is visible.
        if (visibility == View.VISIBLE) {
            resumeAutoLoop();
        } else {
            stopAutoLoop();
        }
    }

    public void setTransAnimationDuration(int duration) {
        try {
            // Each call swaps ViewPager's private mScroller by reflection for a new linear
            // FixedSpeedScroller; transDuration changes only if the swap succeeds.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(this.getContext(), new LinearInterpolator());
            mScroller.set(this, scroller);
            scroller.setDuration(duration);
            transDuration = duration;
        } catch (Exception ex) {}
    }


}
