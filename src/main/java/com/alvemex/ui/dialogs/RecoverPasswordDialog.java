package com.alvemex.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvemex.R;

/**
 * Dialog that collects an email for password recovery. The host hears about the send click only
 * through OnRecoverPwListener.
 */
public class RecoverPasswordDialog extends DialogFragment {

	LinearLayout mRootView;
	EditText emailTV;
	Button okButton, cancelButton;
	
	// CALLBACK
	public interface OnRecoverPwListener {
        public void onSendClicked(String email);
	}
	
	// Use this instance of the interface to deliver action events
    OnRecoverPwListener mCallback = null;
 
    // Registers the listener notified when the send button is clicked
    public void setOnRecoverPwListener(OnRecoverPwListener callback) {
    	mCallback = callback;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated without a parent because setView on the builder places it inside the dialog.
		mRootView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_recover_pw, null);
		
		emailTV = (EditText) mRootView.findViewById(R.id.recover_pw_email);
		okButton = (Button) mRootView.findViewById(R.id.recover_pw_send);
		cancelButton = (Button) mRootView.findViewById(R.id.recover_pw_cancel);

    	// The listeners are field initialisers, so they already exist when onCreateDialog runs.
    	okButton.setOnClickListener(okClickListener);
    	cancelButton.setOnClickListener(cancelClickListener);
	 		    
	    builder.setView(mRootView);
	    
	    // Create the AlertDialog object and return it
	    return builder.create();	    
	}
	
	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener registered, send neither reports the email nor dismisses the
			// dialog. The text is passed as typed and may be empty.
			if (mCallback != null) {
				mCallback.onSendClicked(emailTV.getText().toString());
				dismiss();
			}
		}
	};
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
