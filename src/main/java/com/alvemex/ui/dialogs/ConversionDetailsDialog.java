/*
 * Shows a conversion's details as a list of labelled values in a custom AlertDialog with an OK
 * label. Data comes as a sticky ResponseGetConversionDetails, delivered after onStart registers.
 * Each key/value pair becomes two styled TextViews appended to mContainer, either when the data
 * arrives or, if it was stored earlier, while the dialog is built; the inflated flag picks the
 * path. A non-zero error code goes to Utils.handleError, and the sticky event is removed either
 * way.
 */
package com.alvemex.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetConversionDetails;
import com.alvemex.struct.StringStringPair;
import com.alvemex.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConversionDetailsDialog extends DialogFragment {

    RelativeLayout mRootView;

    /** the dismiss button **/
    TextView okButton;

    /** the title TextView **/
    TextView titleTV;

    /** the container in which all the pairs will be added
     * by calling populateWithData
     */
    LinearLayout mContainer;

    /**
     * Set once mContainer has been found, so the handler can append rows straight away.
     */
    Boolean inflated = false;

    ArrayList<StringStringPair> mData = null;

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
        mRootView = (RelativeLayout) inflater.inflate(R.layout.dialog_conversion_details, null);

        mContainer = (LinearLayout) mRootView.findViewById(R.id.conversion_details_container);

        // Set before the title lookups; what matters is that mContainer is already assigned.
        inflated = true;

        titleTV = (TextView) mRootView.findViewById(R.id.conversion_details_title);
        okButton =  (TextView) mRootView.findViewById(R.id.conversion_details_ok);

        titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
        okButton.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());

        okButton.setOnClickListener(okClickListener);

        // Add the view to the dialog
        builder.setView(mRootView);

        // Adds rows for details stored before this dialog view was built; otherwise the event
        // handler adds them later.
        if (mData != null) {
            populateWithData();
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() has shown the dialog, when mRootView finally has parents to
        // walk.
        clearBackgrounds((View) mRootView.getParent());

        //subscribe to events
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Clears the background (resource id 0) of each View ancestor of the given view, up to the top
     * of the hierarchy, so only the dialog layout's own background remains.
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
     * Appends two rows per pair after any existing children, key above value. For example, three
     * pairs add six views in the order key1, val1, key2, val2, key3, val3. An empty list adds
     * nothing.
     */
    private void populateWithData() {

        for (int i = 0; i < mData.size(); i++) {
            TextView keyTV = new TextView(getActivity());

            keyTV.setText(mData.get(i).key);
            // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            keyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));
            keyTV.setTextColor(Color.parseColor("#0e5ba8"));
            keyTV.setBackgroundColor(Color.parseColor("#eef3f9"));
            keyTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
            // Left padding size_24, top and bottom size_6, right 0; the value row below uses the
            // same padding so both line up.
            keyTV.setPadding(getResources().getDimensionPixelSize(R.dimen.size_24), getResources().getDimensionPixelSize(R.dimen.size_6),
                    0, getResources().getDimensionPixelSize(R.dimen.size_6));

            TextView valTV = new TextView(getActivity());

            valTV.setText(mData.get(i).value);
            // The value row uses a smaller text size and different colors than the key row, so
            // each key reads as a heading over its value.
            valTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12));
            valTV.setTextColor(Color.parseColor("#787878"));
            valTV.setBackgroundColor(Color.parseColor("#ffffff"));
            valTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
            valTV.setPadding(getResources().getDimensionPixelSize(R.dimen.size_24), getResources().getDimensionPixelSize(R.dimen.size_6),
                    0, getResources().getDimensionPixelSize(R.dimen.size_6));

            mContainer.addView(keyTV);
            mContainer.addView(valTV);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ResponseGetConversionDetails response) {

        if (response.errorCode == 0) {
            mData = response.info;

            if (inflated)
                populateWithData();

        } else {
            Utils.handleError(mContext, response.errorCode);
        }

        // Drops the response so a later registerSticky does not deliver it again and add the same
        // rows twice.
        EventBus.getDefault().removeStickyEvent(response);
    }
}
