/*
 * Extends the platform GridView so that the item-selection and focus listeners callers set are
 * only stored, then called from internal wrappers that the constructors install. The wrappers
 * remember the last selected item view. When the grid loses focus, they deselect that view on a
 * later pass of the message queue and tell the caller's selection listener that nothing is
 * selected. The caller's focus listener still runs right away.
 */
package com.pelvadex.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class GridView extends android.widget.GridView {

    AdapterView.OnItemSelectedListener itemSelectedListener;
    OnFocusChangeListener focusChangeListener;
    /**
     * Set only to non-null views from onItemSelected and never cleared, so it holds the last view
     * that was selected.
     */
    View selectedView;
    
    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners(context, attrs);
    }
    
    private void setupListeners(Context context, AttributeSet attrs) {
        // Goes through super because the overridden setter below only stores its argument in
        // itemSelectedListener and would never install this wrapper.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null view is forwarded as onNothingSelected, and selectedView keeps its
                // previous value.
                if (view == null) {
                    onNothingSelected(parent);
                    return;
                }
                
                GridView.this.selectedView = view;
                
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
                
            }
        });
        
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clear the selected item once the grid loses focus.
                if (!hasFocus && selectedView != null) {
                    // The deselection runs on a later message-queue pass, after this focus
                    // callback returns.
                    selectedView.post(new Runnable() {

                        @Override
                        public void run() {
                            selectedView.setSelected(false);
                            
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onNothingSelected(GridView.this);
                            }
                        }
                    });
                }
                
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }
    
    /**
     * Keeps the caller's listener for the wrapper to call, so the internal wrapper is never
     * replaced.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }
    
    /**
     * Same pattern as above: the caller's listener is stored and called by the wrapper installed
     * in setupListeners.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }
}
