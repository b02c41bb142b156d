/*
 * Offers a spinner of countries and passes the chosen one to a registered listener when OK is
 * pressed. The countries and Context come only through the two-argument constructor; a copy
 * rebuilt by the system through the empty constructor has none, so onCreate hides and dismisses it
 * and onCreateView builds no view. onCreateDialog asks for a dialog without a title bar.
 */
package com.alvemex.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alvemex.R;
import com.alvemex.adapters.CountrySpinnerAdapter;
import com.alvemex.struct.Country;

import java.util.ArrayList;

/**
 * Silences the lint warning about the non-default constructor below.
 */
@SuppressLint("ValidFragment")
public class LoginServerSelectDialog extends DialogFragment {

    LoginServerSelectListener mCallback;
    LinearLayout mRootView;
    Spinner mCountrySpinner;
    Button okButton;
    private ArrayList<Country> mData;
    private Context mContext;
    CountrySpinnerAdapter mCountrySpinnerAdapter;

    /**
     * Without a listener, pressing OK does nothing, not even closing the dialog.
     */
    public void setLoginServerSelectListener(LoginServerSelectListener callback) {
        mCallback = callback;
    }

    public interface LoginServerSelectListener {
        void onServerSelected(Country selected);
    }


    /**
     * The only way to supply the list and Context that onCreateView uses for the adapter.
     */
    public LoginServerSelectDialog(Context context, ArrayList<Country> data) {
        mContext = context;
        mData = data;
    }

    /**
     * For the system, which re-creates the dialog after a restart without its countries.
     */
    public LoginServerSelectDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created without its countries, there is nothing to choose: it closes unseen.
        if (mData == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Matches onCreate: a dialog that has no countries gets no view.
        if (mData == null)
            return null;
        mRootView = (LinearLayout) inflater.inflate(R.layout.dialog_login_server_select, container, false);

        mCountrySpinner = (Spinner) mRootView.findViewById(R.id.login_country_spinner);

        mCountrySpinnerAdapter = new CountrySpinnerAdapter(mContext, mData);

        mCountrySpinner.setAdapter(mCountrySpinnerAdapter);

        okButton = (Button) mRootView.findViewById(R.id.login_ok_button);

        okButton.setOnClickListener(okClickListener);

        return mRootView;
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismisses first and then reports the country at the spinner's selected position, so
            // the listener runs with the dialog already closing.
            if (mCallback != null) {
                dismiss();
                mCallback.onServerSelected(mCountrySpinnerAdapter.getItem(mCountrySpinner.getSelectedItemPosition()));
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the fragment puts its view into the dialog, because
        // requestWindowFeature must come before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


}
