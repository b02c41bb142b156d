/*
 * Lets the user pick an advertiser, type a subject and body, and send them as a message. The
 * advertiser list arrives as a sticky ResponseGetAdvertisersForMessage, and fills the spinner
 * either when the event arrives or, if it was stored earlier, when the dialog view is built; the
 * inflated flag picks between the two. Sending goes through AlvemexServiceHelper, and the dialog
 * stays open until a ResponseMessageReply arrives: on success it shows a toast and dismisses, on
 * failure it reports the error code. Subscription runs from onStart to onStop.
 */
package com.alvemex.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.adapters.AdvertisersSpinnerAdapter;
import com.alvemex.events.ResponseGetAdvertisersForMessage;
import com.alvemex.events.ResponseMessageReply;
import com.alvemex.struct.StringStringPair;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ComposeMessageDialog extends DialogFragment {

    RelativeLayout mRootView;
    Spinner mSpinner;

    /**
     * Adapter for the advertisers spinner
     */
    AdvertisersSpinnerAdapter mAdapter;

    /**
     * Advertisers the message can be sent to
     */
    ArrayList<StringStringPair> mData = null;

    /**
     * Whether the views have been inflated
     */
    Boolean inflated = false;

    EditText subjectET;
    EditText bodyET;
    TextView titleTV;
    TextView subjectLabel;
    TextView bodyLabel;

    TextView sendTV;
    TextView cancelButton;
    LinearLayout sendButton;

    private Context mContext;

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends only once advertisers are loaded and the spinner has a selection (-1 means
            // none). The key of the pair at the selected index names the recipient; subject and
            // body are sent as typed, with no check for empty text.
            if (mData != null && mSpinner.getSelectedItemPosition() != -1) {
                AlvemexServiceHelper
                        .getInstance()
                        .SendMessageToAdvertiser(mData.get(mSpinner.getSelectedItemPosition()).key,
                                subjectET.getText().toString(),
                                bodyET.getText().toString());
            }
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Inflate the custom layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mContext = getActivity();
        mRootView = (RelativeLayout) inflater.inflate(R.layout.dialog_compose_message, null);

        subjectET = (EditText) mRootView.findViewById(R.id.compose_msg_subject_et);
        bodyET = (EditText) mRootView.findViewById(R.id.compose_msg_body_et);

        titleTV = (TextView) mRootView.findViewById(R.id.compose_msg_title);
        subjectLabel = (TextView) mRootView.findViewById(R.id.compose_msg_subject_label);
        bodyLabel = (TextView) mRootView.findViewById(R.id.compose_msg_body_label);

        sendTV = (TextView) mRootView.findViewById(R.id.compose_msg_send_tv);
        sendButton = (LinearLayout) mRootView.findViewById(R.id.compose_msg_send_button);
        cancelButton = (TextView) mRootView.findViewById(R.id.compose_msg_cancel_button);

        mSpinner =  (Spinner) mRootView.findViewById(R.id.compose_msg_spinner);

        titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        subjectLabel.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        bodyLabel.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        sendTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        cancelButton.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());

        // From here on, the advertisers handler may fill the spinner directly.
        inflated = true;

        sendButton.setOnClickListener(sendClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // Add the view to the dialog
        builder.setView(mRootView);

        // Covers advertisers already stored by the handler before this dialog view was built;
        // otherwise the handler fills the spinner later.
        if (mData != null) {
            populateWithData();
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizes the window when the soft keyboard opens, so the text fields and buttons stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Done after super.onStart() has shown the dialog; before that mRootView has no parent
        // chain to walk.
        clearBackgrounds((View) mRootView.getParent());

        //subscribe to events
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Removes the background (resource id 0) from each View ancestor of the given view, up to the
     * top of the tree, leaving only the layout's own background. A null start ends at once.
     */
    private void clearBackgrounds(View view) {
        View v = view;
        while (v != null) {
            v.setBackgroundResource(0);
            Object obj = v.getParent();
            if (obj instanceof View)
                v = (View) obj;
            else
                v = null;
        }
    }

    /**
     * Builds a new adapter on each call, so a later advertisers response replaces the spinner's
     * list instead of adding to it.
     */
    private void populateWithData() {

        mAdapter = new AdvertisersSpinnerAdapter(mContext, mData);

        mSpinner.setAdapter(mAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ResponseGetAdvertisersForMessage response) {

        if (response.errorCode == 0) {
            // Kept even while views are missing, so onCreateDialog can apply it later.
            mData = response.advertisers;

            if (inflated)
                populateWithData();

        } else {
            Utils.handleError(mContext, response.errorCode);
        }
        // Dropping the sticky event stops the same advertisers list from being delivered again on
        // the next onStart.
        EventBus.getDefault().removeStickyEvent(response);
    }

    public void onEventMainThread(ResponseMessageReply response) {

        if (response.errorCode == 0) {

            // The dialog closes only after the server confirms the send; on an error it stays open
            // with the text still in place.
            Toast.makeText(mContext, R.string.messages_reply_sent, Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            Utils.handleError(mContext, response.errorCode);
        }

        EventBus.getDefault().removeStickyEvent(response);
    }
}
