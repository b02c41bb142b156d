/*
 * Shows advertiser terms as HTML in a custom AlertDialog, closed by its OK label. onStart runs
 * after the dialog is built, strips the ancestor backgrounds and subscribes with registerSticky,
 * so a terms response posted earlier still arrives. The handler loads the joined paragraphs or
 * reports the error code, then drops the sticky event; onStop unsubscribes.
 */
package com.alvemex.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetAdvertiserTerms;
import com.alvemex.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Displays the advertiser terms and conditions.
 */
public class AdvertiserTermsDialog extends DialogFragment {

    RelativeLayout mRootView;

    /** the dismiss button **/
    TextView okButton;

    /** the title TextView **/
    TextView titleTV;

    /** displays the terms as HTML **/
    WebView mWebView;

    private Context mContext;

    View.OnClickListener okClickListener = new View.OnClickListener() {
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
        mRootView = (RelativeLayout) inflater.inflate(R.layout.dialog_advertiser_terms, null);

        mWebView = (WebView) mRootView.findViewById(R.id.adv_terms_webview);
        titleTV = (TextView) mRootView.findViewById(R.id.adv_terms_title);
        okButton =  (TextView) mRootView.findViewById(R.id.adv_terms_ok);

        titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        okButton.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());

        okButton.setOnClickListener(okClickListener);

        // Add the view to the dialog
        builder.setView(mRootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, which places mRootView in the window's view tree, so
        // its parent chain exists only from here on.
        clearBackgrounds((View) mRootView.getParent());

        //subscribe to events
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Walks from the given view up through every View ancestor, removing each background (resource
     * id 0), so only the inflated layout's own background shows. The root layout is left alone
     * because the walk starts at its parent; a null start ends at once.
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

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ResponseGetAdvertiserTerms response) {

        // Code 0 means success; on any other code the WebView keeps whatever it showed before.
        if (response.errorCode == 0) {

            String html = "";

            // Paragraphs are joined with no separator, e.g. "<p>A</p>" and "<p>B</p>" give
            // "<p>A</p><p>B</p>"; an empty list loads an empty page.
            for (int i = 0; i < response.termsParagraphs.size(); i++) {

                    html += response.termsParagraphs.get(i);
            }

            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
        } else {
            Utils.handleError(mContext, response.errorCode);
        }

        // Without this, the same response would be delivered again at the next registerSticky, for
        // example when the dialog is restarted.
        EventBus.getDefault().removeStickyEvent(response);
    }
}
