package com.alvemex.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.utils.Session;

public class RateAppDialog extends DialogFragment {

    LinearLayout mRootView;
    Button laterButton;
    Button nowButton;
    Button neverButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Inflate the custom layout
        mRootView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_app, null);

        nowButton = (Button) mRootView.findViewById(R.id.button1);
        laterButton = (Button) mRootView.findViewById(R.id.button2);
        neverButton = (Button) mRootView.findViewById(R.id.button3);

        nowButton.setOnClickListener(nowClickListener);
        laterButton.setOnClickListener(laterClickListener);
        neverButton.setOnClickListener(neverClickListener);

        // Add the view to the dialog
        builder.setView(mRootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    View.OnClickListener nowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Built from the running package name, so the link always points at this app's own
            // listing.
            Uri uri = Uri.parse("market://details?id="
                    + AlvemexApplication.getInstance().getApplicationContext().getPackageName());

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                getActivity().startActivity(goToMarket);
                // Writes the same -1 as the never button, so rating now and declining leave the
                // same stored value.
                Session.getSession().writeAppCounter(getActivity(), -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached whether or not the store opened, so the dialog always closes.
            dismiss();
        }
    };

    View.OnClickListener laterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores 0, unlike the -1 written by now and never.
            Session.getSession().writeAppCounter(getActivity(), 0);
            dismiss();
        }
    };

    View.OnClickListener neverClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Session.getSession().writeAppCounter(getActivity(), -1);
            dismiss();
        }
    };


}
