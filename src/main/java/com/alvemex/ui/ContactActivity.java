/*
 * Screen where the user types a subject and a message, sends them through AlvemexServiceHelper,
 * and then handles the ResponseSendContact event. onStart records an analytics screen view and
 * registers with EventBus as sticky, and onStop unregisters, so responses are handled only between
 * those two calls. While a send is in flight the progress bar is shown and the send button is
 * disabled, which blocks duplicate sends until a response arrives.
 */
package com.alvemex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseSendContact;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

public class ContactActivity extends Activity {

	private Context mContext;
		
	TextView titleTV;
	TextView subjectTV, messageTV;
	
	EditText subjectET, messageET;
	
	Button sendButton;
	
	ProgressBar loadingPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact);
		
		mContext = this;
		
		// The views are looked up only after setContentView, because findViewById returns null
		// until the layout is inflated.
		titleTV = (TextView) findViewById(R.id.contact_title_tv);
		subjectTV = (TextView) findViewById(R.id.contact_subject_label);
		messageTV = (TextView) findViewById(R.id.contact_message_label);
		
		subjectET = (EditText) findViewById(R.id.contact_subject_et);
		messageET = (EditText) findViewById(R.id.contact_message_et);
		sendButton = (Button) findViewById(R.id.contact_send_button);
		
		loadingPanel = (ProgressBar) findViewById(R.id.contact_loadingPanel);

		titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());

		subjectTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		messageTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());		
		
		sendButton.setOnClickListener(sendClickListener);
	}	
	
	@Override
	public void onStart() {
		
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(mContext);
		tracker.activityStart(this);
		
		tracker.set(Fields.SCREEN_NAME, "/" + AlvemexApplication.getInstance().getBaseUrlDomain() + "ContactScreen");
		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
		
		// Sticky registration hands over the latest sticky event of each handled type, so a reply
		// posted while the screen was stopped is still handled on the next start.
		EventBus.getDefault().registerSticky(this);
	}	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// This only warns when offline; the screen still opens and the send button stays usable.
		if(!Utils.isOnline(getApplicationContext())) {
			Utils.handleNoInternet(getApplicationContext());
		}		
	}		
	
	//Listener
	View.OnClickListener sendClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String title = subjectET.getText().toString(); 
			String text = messageET.getText().toString();
			
			// An empty subject or message stops the send with a toast; text made only of spaces
			// counts as filled, since nothing is trimmed.
			if(title.length() == 0 || text.length() == 0) {
				
				Toast.makeText(mContext, mContext.getString(R.string.help_contact_missing_field), Toast.LENGTH_LONG).show();
				return;
			}
			
			loadingPanel.setVisibility(View.VISIBLE);
			sendButton.setEnabled(false);
			
			AlvemexServiceHelper.getInstance().SendContact( title, text);			
		}
	};
	
	//Event bus	
	 public void onEventMainThread(ResponseSendContact event) { 
            
		 // An errorCode of 0 is treated as success; any other value is passed to
		 // Utils.handleError.
		 if (event.errorCode == 0) {
			 
			Toast.makeText(mContext, R.string.help_message_sent, Toast.LENGTH_LONG).show();
			subjectET.setText("");
			messageET.setText("");
		}
		else {
			
			Utils.handleError(mContext, event.errorCode);
		}

		// This reset runs on success and on error alike; only a message that was sent is cleared
		// above, so a failed one can be sent again.
		loadingPanel.setVisibility(View.INVISIBLE);
		sendButton.setEnabled(true);
		
		// Removing the sticky event keeps the next registerSticky from delivering it again, which
		// would repeat the toast and reset.
		EventBus.getDefault().removeStickyEvent(event);		
     } 
	
	@Override
	public void onStop() {
		
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		EventBus.getDefault().unregister(this);
	}	
}
