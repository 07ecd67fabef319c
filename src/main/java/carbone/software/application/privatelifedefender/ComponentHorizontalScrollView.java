/*
 * Horizontal scroll view whose scrolling can be switched off at run time through
 * setScrollingEnabled. While the flag is false, onInterceptTouchEvent never takes a gesture away
 * from child views and onTouchEvent declines the initial down event, so the view stays out of the
 * gesture; while it is true, both methods defer to HorizontalScrollView.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

//**********************************************************************
public class ComponentHorizontalScrollView extends HorizontalScrollView {
    //**************************************************************

	//******************************************************************
	private boolean	mScrollable	= true;

	//*******************************************************************************
	public ComponentHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
	}

	//*************************************************************************	
	public ComponentHorizontalScrollView(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}
	
	//******************************************************	
	public ComponentHorizontalScrollView(Context context) {
		super(context);
	}

	//*****************************************************		
	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	//****************************************	
	public boolean isScrollable() {
		return mScrollable;
	}
	
	//*******************************************************
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	if (mScrollable) {
	    		return super.onTouchEvent(ev);
	    	}
		    // Only reached when scrolling is off, so this returns false; under Android's touch
		    // rules a view that rejects ACTION_DOWN receives no further events of that gesture.
		    return mScrollable;
	        
	    default:
	        // Every other action goes to the superclass whatever the flag says.
	        return super.onTouchEvent(ev);
	    }
	}
	
	//************if true, intercept the touch action******************
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (!mScrollable) {
    		return false;
    	}
    	return super.onInterceptTouchEvent(ev);
    }
}
//**********************************************************************
