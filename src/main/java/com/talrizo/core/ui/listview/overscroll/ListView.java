/*
 * Extends a pull-to-refresh list with a ready-made refresh header and plain styling: the
 * constructors remove the selector, divider and cache color hint, and try to blank the edge glow.
 * Whichever comes first, setAdapter or attachment to a window, builds a RefreshHeaderView and
 * registers a PullListener that drives it. Pull-state callbacks are posted to the view's message
 * queue, where they switch the header, spinner and hint text by comparing the pull distance with a
 * 50dp trigger. Refresh events are forwarded to an optional SimpleRefreshListener.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ListView extends PullToRefreshImpl {
    
    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);

    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    public static interface SimpleRefreshListener {
        public void onRefresh();
    }

	/**
	 * Set through setPullToRefreshSimpleListener and read only in PullListener.onRefresh; while it
	 * is null a refresh does nothing.
	 */
	private SimpleRefreshListener simpleListener;
	
    /**
     * Runs after the superclass constructor. Order matters here: setPullToRefreshEnable(false)
     * sets the touch scale to 4f, and the later setOverscrollHeaderTouchScale(2) call leaves it at
     * 2.
     */
    private void initView(Context context, AttributeSet attrs) {
        setPullToRefreshEnable(false);
        this.disableEdgeGlow();
        setOverscrollHeaderTouchScale(2);
		this.setCacheColorHint(0x00000000); 
		this.setDrawSelectorOnTop(false);
		this.setSelector(new ColorDrawable(0));
		this.setDivider(new ColorDrawable(0x00000000));
		this.setDividerHeight(0);
		
    }
    
    private PullToRefreshListener pullListener;
    /**
     * Called from both onAttachedToWindow and setAdapter. The null check on pullListener makes
     * sure only one header and listener are ever built, whichever call comes first.
     */
    private void ensureHeader(){
        // Skipped in the layout editor preview.
        if(this.isInEditMode()) return;
        if(this.pullListener==null){
            RefreshHeaderView container = new RefreshHeaderView(getContext());
            // The header gets two sets of layout params: a full-width, wrap-content frame pinned
            // to the bottom, and a full-width linear one that is 50dp tall. That height matches
            // PullListener's trigger distance.
            LayoutHelper.setHeaderLayoutParams(container,  new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, 
                    Gravity.BOTTOM), new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
            // Assigning pullListener inside the call is what makes later ensureHeader calls skip
            // this block.
            this.setPullToRefreshListener(this.pullListener = new PullListener(container));
        }
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, dp(50) = 75.5 → 75 and dp(16) = 24.5 → 24.
     */
    private int dp(int dp){
        return (int)(getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    
    /**
     * Uses reflection on AbsListView's private edge-effect fields and replaces their mGlow and
     * mEdge drawables with transparent ones. Any exception, such as a missing field, is swallowed,
     * and the default glow then stays in place.
     */
    public void disableEdgeGlow(){
        if(this.isInEditMode()) return;
        try{
            Class<?> clazzListView = Class.forName(AbsListView.class.getName());
            
            Field fieldTop = clazzListView.getDeclaredField("mEdgeGlowTop");
            Field fieldBottom = clazzListView.getDeclaredField("mEdgeGlowBottom");
            fieldTop.setAccessible(true);
            fieldBottom.setAccessible(true);
        
            Object edgeTop =  fieldTop.get(this);
            Object edgeBottom = fieldBottom.get(this);
            

            // Looks up mGlow and mEdge on the runtime class of the edge object, not on a fixed
            // class name.
            Class<?> clazzEdgeEffect = Class.forName(edgeTop.getClass().getName());

            Field fieldGlow = clazzEdgeEffect.getDeclaredField("mGlow");
            fieldGlow.setAccessible(true);
            fieldGlow.set(edgeTop, new ColorDrawable(0));
            fieldGlow.set(edgeBottom, new ColorDrawable(0));
            
            Field fieldEdge = clazzEdgeEffect.getDeclaredField("mEdge");
            fieldEdge.setAccessible(true);
            fieldEdge.set(edgeTop, new ColorDrawable(0));
            fieldEdge.set(edgeBottom, new ColorDrawable(0));
        }catch(Exception e){
            
        }
        
    }
    
    
    TouchState touchState;
    class TouchState implements Runnable{
        boolean touching;

        @Override
        public void run() {
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchState touchState = this.touchState;
        if(touchState!=null) touchState.touching = true;
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.ensureHeader();
    }
    
    @Override
    public void setPullToRefreshEnable(boolean pullToRefreshEnable) {
        super.setPullToRefreshEnable(pullToRefreshEnable);
        // Pulling is made less sensitive when refresh is off: a scale of 4f instead of 2f.
        setOverscrollHeaderTouchScale(pullToRefreshEnable?2f:4f);
    }
    
    public void setPullToRefreshSimpleListener(SimpleRefreshListener simpleListener){
        this.simpleListener = simpleListener;
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Builds the header before the adapter is set, in case the view is not attached yet.
        this.ensureHeader();
        super.setAdapter(adapter);
    }
    
    class RefreshHeaderView extends LinearLayout {
        ProgressBar progressBar;
        TextView hintText;
        public RefreshHeaderView(Context context) {
            super(context);
            
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setGravity(Gravity.CENTER);
            

            int size = dp(16);
            // One eighth of the spinner size. At 24px this gives 3px, used as the spinner's right
            // margin and as the hint text padding.
            int padding = size >> 3;
            
            this.progressBar = new ProgressBar(context);
            this.progressBar.setMinimumWidth(size);
            this.progressBar.setMinimumHeight(size);
            // Stays hidden until onPullStateChanged reports loading.
            progressBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams progressParms = new LinearLayout.LayoutParams(size, size);
            progressParms.rightMargin = padding;
            addView(progressBar, progressParms);
            
            
            this.hintText = new TextView(context);
            this.hintText.setTextColor(Color.argb(0x99, 0x3a, 0x3c, 0x48));
            this.hintText.setTextSize(14);
            this.hintText.setGravity(Gravity.CENTER);
            hintText.setPadding(padding, padding, padding, padding);
            addView(hintText, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    
    class PullListener implements PullToRefreshListener {

        /**
         * The pull distance in pixels (50dp) at or beyond which the hint switches to the release
         * text.
         */
        private int threshold;
        
        private RefreshHeaderView header;
        
        PullListener(RefreshHeaderView header){
            this.header = header;
            this.threshold = dp(50);
        }
        
        @Override
        public int getTriggerDistance() {
            return this.threshold;
        }

        @Override
        public void onPullStateChanged(final PullToRefreshView header, final int deltaY,
                final boolean loading, final boolean finished) {
            // All view changes go through post, so they run on the view's message queue whatever
            // thread reports the state. The header parameter shadows the field, so the field is
            // reached through PullListener.this.
            post(new Runnable(){
                @Override
                public void run() {
                    // A finished pull that is not loading hides the header. It uses INVISIBLE
                    // rather than GONE, so the header keeps its space.
                    if(finished && loading==false) {
                        PullListener.this.header.setVisibility(View.INVISIBLE);
                    }else{
                        PullListener.this.header.setVisibility(View.VISIBLE);
                        if(loading){
                            PullListener.this.header.progressBar.setVisibility(View.VISIBLE);
                            PullListener.this.header.hintText.setText("正在加载...");
                            PullListener.this.header.hintText.requestLayout();
                        }else{
                            PullListener.this.header.progressBar.setVisibility(View.GONE);
                            // With threshold 100px, a deltaY of 120 shows the release hint and a
                            // deltaY of 60 shows the pull hint.
                            if(deltaY>=PullListener.this.getTriggerDistance()){
                                PullListener.this.header.hintText.setText("松手刷新");
                            }else{
                                PullListener.this.header.hintText.setText("下拉刷新");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRefresh() {
            // Forwards to the simple listener if one is set; otherwise the refresh is ignored.
            if(simpleListener!=null) 
                simpleListener.onRefresh();
        }
        
        
    }
    
}
