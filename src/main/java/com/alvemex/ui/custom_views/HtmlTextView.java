/*
 * A TextView that records its first laid-out height as desiredMaxHeight. Unless isLast is set, it
 * then collapses itself to zero height, so that a caller can later animate it open to that stored
 * height.
 */
package com.alvemex.ui.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class HtmlTextView extends TextView {

	public int desiredMaxHeight=0;
	public Boolean isLast = false;
	private Boolean firstVisible = true;
	
	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size change is measured with the full text, so its height becomes the target
		// for later expansion. The collapse is posted rather than done directly so that it runs
		// after the current layout pass.
		if( firstVisible ) {
			desiredMaxHeight = h;
			firstVisible = false;
			if(!isLast) {
				post(new Runnable() {
					@Override
					public void run() {
						setHeight(0);		
					}
				});
			}	
		}
	}
	
	/**
	 * The extra height is always added to the target, but it is applied only while the view is
	 * expanded. For example, at a target of 120 and adding 40 the target becomes 160, and a view
	 * of height 0 stays collapsed.
	 */
	public void tryToIncreaseHeight(int addHeight) {
		desiredMaxHeight += addHeight;
		if( getHeight() != 0) {
			setHeight(desiredMaxHeight);
		}
	}

}
