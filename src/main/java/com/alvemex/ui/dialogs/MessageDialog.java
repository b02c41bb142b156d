/*
 * Shows one conversation as a list of MessageView rows and lets the user send a reply. The caller
 * fills convId and advertiserId; the messages and title arrive as a sticky
 * ResponseGetConversation, delivered after onStart registers, and are applied either then or, if
 * already stored, while the dialog is built, chosen by the inflated flag. Send posts the reply
 * through AlvemexServiceHelper, and a successful ResponseMessageReply shows a toast, notifies
 * MessageSentListener and dismisses; errors go to Utils.handleError. Each handler removes its
 * sticky event, and onStop unsubscribes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetConversation;
import com.alvemex.events.ResponseMessageReply;
import com.alvemex.struct.Message;
import com.alvemex.ui.custom_views.MessageView;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessageDialog extends DialogFragment {

    RelativeLayout mRootView;

    /**
     * The containter in which the convresation will be populated
     */
    LinearLayout conversationContainer;

    /**
     * The conversation title
     */
    TextView conversationTitle;

    /**
     * The reply text entered by the user
     */
    EditText replyET;
    LinearLayout sendButton;

    /**
     * The cancel button
     */
    TextView cancelTV;

    /**
     * The 'Send' label
     */
    TextView sendTV;

    /*****************************
     *          DATA
     *****************************/

    /**
     * A list of messages - will be populated into the conversation container
     */
    ArrayList<Message> mData = null;

    /**
     * Title from the conversation response, applied in populateWithData.
     */
    String titleText;

    /**
     * Set by the caller; sent with each reply together with convId.
     */
    public String advertiserId;

    public String convId;

    /**
     * True once the views are found, so the conversation handler may fill them directly.
     */
    Boolean inflated = false;

    private Context mContext;

    public interface MessageSentListener {
        public void messageSent();
    }

    /**
     * Optional; when it is null a successful reply only shows the toast and dismisses.
     */
    private MessageSentListener mMessageSentListener = null;

    public void setOnMessageSentListener(MessageSentListener l) {
        mMessageSentListener = l;
    }


    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener sendConvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A reply is sent only after the conversation has loaded; the text goes as typed, even
            // when empty.
            if (mData != null) {
                AlvemexServiceHelper
                        .getInstance()
                        .ReplyMessageToAdvertiser(convId, advertiserId, replyET.getText().toString());
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Inflate the custom layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mContext = getActivity();
        mRootView = (RelativeLayout) inflater.inflate(R.layout.dialog_conversation, null);

        // Set before the lookups below, which all run before any data is applied.
        inflated = true;
        conversationContainer = (LinearLayout) mRootView.findViewById(R.id.conversation_container);
        conversationTitle = (TextView) mRootView.findViewById(R.id.conversation_title);
        replyET = (EditText) mRootView.findViewById(R.id.conversation_et);
        sendButton = (LinearLayout) mRootView.findViewById(R.id.conversation_send_button);
        sendButton.setOnClickListener(sendConvClickListener);
        sendTV = (TextView) mRootView.findViewById(R.id.conversation_send_tv);
        cancelTV = (TextView) mRootView.findViewById(R.id.conversation_cancel_button);

        conversationTitle.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        sendTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        cancelTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());

        cancelTV.setOnClickListener(cancelClickListener);

        // Add the view to the dialog
        builder.setView(mRootView);

        //we have data already
        if (mData != null) {
            // Applies a conversation stored before this dialog view was built.
            populateWithData();
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the window shrink for the soft keyboard, so the reply field stays visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Called after super.onStart() has shown the dialog, once mRootView sits inside the
        // window's view tree.
        clearBackgrounds((View) mRootView.getParent());

        //subscribe to events
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Clears the background (resource id 0) of every View ancestor of the given view, up to the
     * top of the tree, leaving only the layout's own background visible.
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

    private void populateWithData() {

        conversationTitle.setText(titleText);

        for (int i = 0; i < mData.size(); i++) {

            // Only the final message gets true; with three messages, only i = 2 does.
            Boolean isLast = i == mData.size() - 1 ? true : false;

            MessageView mMsgView = new MessageView(mContext, mData.get(i).body, mData.get(i).name,
                    mData.get(i).msgDate, mData.get(i).msgHour, mData.get(i).logo,
                    mData.get(i).isAdvertiser, isLast);

            // Inserts each message just before the container's last child, so the layout's final
            // child stays at the bottom and messages keep their order. For example, with one child
            // present the first message goes at index 0 and the next at index 1. In an empty
            // container the index is -1, which addView treats as append.
            conversationContainer.addView(mMsgView, conversationContainer.getChildCount() - 1);
        }
    }

    public void onEventMainThread(ResponseGetConversation response) {

        if (response.errorCode == 0) {
            titleText = response.title;

            mData = response.messages;

            if (inflated)
                populateWithData();

        } else {
            Utils.handleError(mContext, response.errorCode);
        }

        // Removing the response keeps a later registerSticky from adding the same messages again.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ResponseMessageReply response) {

        if (response.errorCode == 0) {

            Toast.makeText(mContext, R.string.messages_reply_sent, Toast.LENGTH_LONG).show();
            if (mMessageSentListener != null)
                mMessageSentListener.messageSent();

            // Dismissed only after success; on an error the dialog stays open with the reply text
            // kept.
            dismiss();
        } else {
            Utils.handleError(mContext, response.errorCode);
        }

        EventBus.getDefault().removeStickyEvent(response);
    }
}
