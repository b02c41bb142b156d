/*
 * A two-position slider whose knob moves between two pivot views taken from its layout, with a
 * Boolean flag for its state. setIsOn jumps the knob to a position without animation.
 * activateSwitch animates the knob to the other pivot and flips the flag.
 */
package com.alvemex.ui.custom_views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvemex.R;

public class SwitchSlider extends RelativeLayout {
	private final int animDuration = 200;
	Boolean isOn = false;
	View button,pivotOn,pivotOff;
	public SwitchSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_switch_slider, this, true);
		this.button =  this.findViewById(R.id.custom_switch_buton);
		this.pivotOn =  this.findViewById(R.id.custom_switch_on);
		this.pivotOff =  this.findViewById(R.id.custom_switch_off);
	}
	
	/**
	 * Reads the pivot x positions, which are only meaningful once layout has run; a call before
	 * layout places the knob at whatever x the pivots have then.
	 */
	public void setIsOn(Boolean on){
		this.isOn = on;
		if(on){
			button.setX(pivotOn.getX());
		}
		else{
			button.setX(pivotOff.getX());
		}
	}
	
	/**
	 * The flag flips at once, while the knob is still moving, so isOn() reports the new state
	 * right after this call.
	 */
	public Boolean activateSwitch(){
		ObjectAnimator mover;
		if(isOn){
			mover = ObjectAnimator.ofFloat(button,"X",pivotOff.getX());
		} else{
			mover = ObjectAnimator.ofFloat(button,"X",pivotOn.getX());
		}
		mover.setDuration(animDuration);
		mover.start();
		this.isOn = this.isOn ? false : true;  
		return this.isOn;
	}
	
	public Boolean isOn(){
		return this.isOn;
	}
}
