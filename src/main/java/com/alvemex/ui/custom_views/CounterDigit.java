/*
 * A TextView whose background is the drawable named "counter_" plus the given number, found by
 * name at runtime; for example, 7 selects counter_7.
 */
package com.alvemex.ui.custom_views;

import android.content.Context;
import android.widget.TextView;

import com.alvemex.R;

public class CounterDigit extends TextView {

	public CounterDigit(Context context, int number) {
		super(context);
		inflate(context, R.layout.custom_counter_digit, null);		
		setBackgroundResource(getResources().getIdentifier("drawable/counter_"+number, null, context.getPackageName()));

	}

	

	
	
}
