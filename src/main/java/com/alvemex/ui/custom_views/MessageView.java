/*
 * A card showing one message: a header with name, date, hour and logo, and an HTML body in an
 * HtmlTextView. The body's images are loaded through URLImageParser. The last message starts
 * expanded, while the others collapse themselves after their first layout. Tapping the header
 * animates the body height between zero and the body's desiredMaxHeight. Each tap swaps the
 * header's listener between the expand and collapse handlers, so taps alternate.
 */
package com.alvemex.ui.custom_views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvemex.R;
import com.alvemex.Library.URLImageParser;
import com.squareup.picasso.Picasso;

public class MessageView extends CardView {
	LinearLayout headerBar;
	HtmlTextView bodyTV;
	TextView nameTV,dateTV,hourTV;
	ImageView logoImageView;
	ValueAnimator expandAnimator;
	/**
	 * Length in milliseconds of both the expand and the collapse animations.
	 */
	public static final int expandAnimDuration = 300;	
	
	public MessageView(Context mContext, String body, String name, String date, String hour, String logoUrl, Boolean isAdvertiser, Boolean isLast) {
		super(mContext);
		inflate(getContext(), R.layout.custom_message_view, this);
		setCardElevation(getResources().getDimension(R.dimen.size_2));
		setRadius(getResources().getDimension(R.dimen.size_6));
		setUseCompatPadding(true);
		
		headerBar = (LinearLayout)findViewById(R.id.custom_msg_view_header_bar);
		bodyTV = (HtmlTextView)findViewById(R.id.custom_msg_view_body_tv);
		// Has to be set before the body's first layout, because that is when HtmlTextView decides
		// whether to collapse itself.
		bodyTV.isLast = isLast;
		nameTV = (TextView)findViewById(R.id.custom_msg_view_name_tv);
     	dateTV = (TextView)findViewById(R.id.custom_msg_view_date_tv);
     	hourTV = (TextView)findViewById(R.id.custom_msg_view_hour_tv);
     	logoImageView = (ImageView)findViewById(R.id.custom_msg_view_logo);
		// For an advertiser the name view is left with whatever text the layout gives it.
		if(!isAdvertiser){
			nameTV.setText(name);
		}
		dateTV.setText(date);
		hourTV.setText(hour);
		Picasso.get().load(logoUrl).into(logoImageView);
		bodyTV.setText(Html.fromHtml(body,new URLImageParser(bodyTV, mContext),null));
		
		// The field initializers for both listeners run before this constructor body, so neither
		// listener is null here.
		if(isLast) {
			headerBar.setOnClickListener(collapseClickListener);
		} else {
			headerBar.setOnClickListener(expandClickListener);
		}
	}
	
	View.OnClickListener expandClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bodyTV.setVisibility(VISIBLE);
			headerBar.setOnClickListener(collapseClickListener);
			// The animation starts from the current height rather than from zero, so a tap during
			// a running collapse continues from where the body is.
			expandAnimator = ValueAnimator.ofFloat(bodyTV.getHeight(),bodyTV.desiredMaxHeight);
		    expandAnimator.setDuration(expandAnimDuration);
		    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        public void onAnimationUpdate(ValueAnimator animation) {
		        	bodyTV.setHeight( Math.round((Float) animation.getAnimatedValue()));
		        }
		    });
		    expandAnimator.start();
		}
	};
	
	View.OnClickListener collapseClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			headerBar.setOnClickListener(expandClickListener);
			// Collapsing only animates the height down to 0; the body's visibility is left as it
			// is.
			expandAnimator = ValueAnimator.ofFloat(bodyTV.getHeight(), 0);
		    expandAnimator.setDuration(expandAnimDuration);
		    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        public void onAnimationUpdate(ValueAnimator animation) {
		        	bodyTV.setHeight(Math.round((Float) animation.getAnimatedValue()));
		        }
		    });
		    expandAnimator.start();
		}
	};
	
}
