/*
 * Maps string attribute values onto the focus behaviour of a Weex component's host view. The
 * on/off setters accept "1", "true", "yes" or the property's own name through isTrue and
 * matchesAny. The next-focus setters turn an id resource name into a view id through findViewId.
 * The setters use the host view without checking it, so it must exist when they run. getActivity
 * and hasFocusInHierarchy walk outward from a context or a view.
 */
package com.talrizo.weex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.flat.WidgetContainer;

public class FocusHelper {
	
	/**
	 * Unwraps ContextWrapper layers until an Activity turns up; returns null when the innermost
	 * base context is not an Activity.
	 */
	public static final Activity getActivity(Context context) {
		if ( context instanceof Activity ) {
			return (Activity) context;
		}
		while ( context instanceof ContextWrapper ) {
			context = ((ContextWrapper)context).getBaseContext();
			if ( context instanceof Activity ) {
				return (Activity) context;
			}
		}
		
		return null;
	}
	

	// Resolves an "id" resource name to its id, or 0 if it cannot be found.
	public static final int findViewId( Context context, String idName ) {
		int id = 0;
		if ( idName != null ) {
			try {

				id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
			} catch (Throwable t) {
			}
		}
		return id;
	}	
	
	/**
	 * True if the host view or any View ancestor is itself focused; the walk stops at the first
	 * parent that is not a View.
	 */
	public static final boolean hasFocusInHierarchy(WXComponent c) {
		if ( c != null ) {
			if ( c.getHostView() != null ) {
				View v = c.getHostView();
				if ( v.isFocused() ) {
					return true;
				}
				while ( v != null ) {
					if ( v.getParent() instanceof View ) {
						v = (View) v.getParent();
						if ( v.isFocused() ) {
							return true;
						}
					} else {
						break;
					}
				}
			}
		}
		
		return false;
	}
	
	public static boolean matchesAny( String value, String ... opts ) {
		if ( (value != null) && (opts != null) && (opts.length > 0) ) {
			for( String opt : opts ) {
				if ( value.equalsIgnoreCase(opt) ) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isTrue( String value ) {
		// "1" must match exactly, while "true" and "yes" ignore case; null gives false.
		return ((value != null) && (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")));
	}
	
	public static final void setDuplicateParentState( final WXComponent c, final String value ) {
		// Example: "duplicateParentState" or "TRUE" turns it on; "false", "0" or null turns it
		// off.
		final boolean result = isTrue(value) || matchesAny( value, "duplicateParentState" );
		
		c.getHostView().setDuplicateParentStateEnabled(result);
	}

	public static final void applyAutoFocus( final WXComponent c, final String value ) {
		boolean result = isTrue(value) || matchesAny( value, "focus", "autoFocus" );
		if ( result ) {
			
			c.getHostView().requestFocus();
			// For WidgetContainer hosts, the view's focus listener is called with its current
			// focus state twice, 150 ms and 300 ms after focus is requested; any exception there
			// is printed and ignored.
			if ( c instanceof WidgetContainer ) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							View v = c.getHostView();
							v.getOnFocusChangeListener().onFocusChange(v, v.isFocused());
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				};
				c.getHostView().postDelayed(r, 150);
				c.getHostView().postDelayed(r, 300);
			}
			
		}
	}
	
	public static final void setFocusable(final WXComponent c, String value) {
		final boolean result = isTrue(value) || matchesAny(value, "focusable");
		
		// Setting both flags keeps touch-mode focusability the same as key focusability.
		c.getHostView().setFocusable(result);
		c.getHostView().setFocusableInTouchMode(result);
	}

	public static final void setNextFocusDownId(final WXComponent c, String nextDownId) {
		final View v = c.getHostView();
		final int focusId = findViewId(v.getContext(), nextDownId);
		// A result of 0 means the name was null or unknown, so any existing next-focus id is left
		// unchanged.
		if ( focusId != 0 ) {
			v.setNextFocusDownId(focusId);
		}
	}

	public static final void setNextFocusLeftId(final WXComponent c, String nextLeftId) {
		final View v = c.getHostView();
		final int focusId = findViewId(v.getContext(), nextLeftId);
		if ( focusId != 0 ) {
			v.setNextFocusLeftId(focusId);
		}
	}

	public static final void setNextFocusRightId(final WXComponent c, String nextRightId) {
		final View v = c.getHostView();
		final int focusId = findViewId(v.getContext(), nextRightId);
		if ( focusId != 0 ) {
			v.setNextFocusRightId(focusId);
		}
	}

	public static final void setNextFocusUpId(final WXComponent c, String nextUpId) {
		final View v = c.getHostView();
		final int focusId = findViewId(v.getContext(), nextUpId);
		if ( focusId != 0 ) {
			v.setNextFocusUpId(focusId);
		}
	}
	
}
