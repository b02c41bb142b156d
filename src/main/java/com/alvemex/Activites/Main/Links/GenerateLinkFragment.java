/*
 * Lets the user submit a URL, posts it with a fixed name to the "links" endpoint under the
 * affiliate route, and shows the returned link in an overlay made of three layouts and a read-only
 * field. onViewCreated wires the controls: generate reads the input and calls generateLink, copy
 * puts the result on the clipboard, share opens a chooser, and a tap on the background closes the
 * overlay. Both copy and the background tap go through restoreDefaultView, which hides the overlay
 * and clears both fields. When the fragment's arguments carry "generateURL", that URL is filled in
 * and generation starts at once by simulating the button click. The progress bar is shown when the
 * request starts and hidden once the response is handled.
 */
package com.alvemex.Activites.Main.Links;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Adapters.AdvertisersAdapter;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Advertiser;
import com.alvemex.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerateLinkFragment extends Fragment {
  /**
   * Held in a static field by getInstance, so the same fragment object, with its arguments and
   * advertisers list, is reused each time it is requested.
   */
  private static GenerateLinkFragment mInstance;

  private ProgressBar appLoading;

  Spinner advertisersList;

  /**
   * Starts with one placeholder Advertiser named "Close" whose other fields are null, added by the
   * constructor.
   */
  public List<Advertiser> advertisers = new ArrayList<Advertiser>();

  public GenerateLinkFragment() {
    this.advertisers.add(new Advertiser("Close", null, null));
  }

  /**
   * Synchronized so that concurrent first calls create only one fragment; every later call returns
   * that same object.
   */
  public static synchronized GenerateLinkFragment getInstance() {
    if (mInstance == null) {
      mInstance = new GenerateLinkFragment();
    }

    return mInstance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity)this.getActivity()).setActivityBarType("title");
    ((MainActivity)this.getActivity()).setActionBarTitle(this.getResources().getString(R.string.menu_links));

    // Inflated with a null parent, so layout parameters from the container are not applied to the
    // root view.
    View view = inflater.inflate(R.layout.fragment_generate_link, null);

    return view;
  }

  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Get app loading view
    appLoading = (ProgressBar) this.getView().findViewById(R.id.appLoading);

    // Get generate link button
    final Button generateLinkButton = (Button) this.getView().findViewById(R.id.generateLinkButton);

    generateLinkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Get url from input
        EditText generateLinkInput = getView().findViewById(R.id.generateLink);
        String url = generateLinkInput.getText().toString();
        // The id is null here, so the request name stays "Android Link".
        generateLink(url, null);
      }
    });

    // Copy generated link and close its view
    Button closeLinkGeneratedButton = (Button) this.getView().findViewById(R.id.closeLinkGenerated);

    closeLinkGeneratedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Get generated link input
        EditText linkGeneratedInput = getView().findViewById(R.id.linkGenerated);

        // Copy to clipboard
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Alvemex", linkGeneratedInput.getText());
        clipboard.setPrimaryClip(clip);

        // Show success copy message
        Toasty.success(getContext(), getResources().getText(R.string.generate_link_success_copy_message), Toast.LENGTH_SHORT, true).show();

        // After copying, the overlay closes and both inputs are emptied, so the copied link
        // remains only on the clipboard.
        restoreDefaultView();
      }
    });

    // Share link button
    Button shareLinkButton = (Button) this.getView().findViewById(R.id.shareLinkButton);

    shareLinkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Get generated link input
        EditText linkGeneratedInput = getView().findViewById(R.id.linkGenerated);

        // Share link
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String text = linkGeneratedInput.getText().toString();
        share.putExtra(Intent.EXTRA_SUBJECT, "Alvemex");
        share.putExtra(Intent.EXTRA_TEXT, text);

        // createChooser makes the system show the app picker each time instead of using a
        // remembered default app.
        startActivity(Intent.createChooser(share, "Share via"));
      }
    });

    // Set generate link close
    ConstraintLayout linkGeneratedBackground = (ConstraintLayout) this.getView().findViewById(R.id.linkGeneratedBackground);

    linkGeneratedBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the background dismisses the result without copying it.
        restoreDefaultView();
      }
    });

    // Generate link from params
    Bundle bundle = this.getArguments();

    String url = null;

    if (bundle != null) {
      // The "generateURL" argument lets another screen open this fragment with a URL to process
      // immediately.
      url = this.getArguments().getString("generateURL", null);
    }

    if (url != null) {
      EditText urlInput = getView().findViewById(R.id.generateLink);
      urlInput.setText(url);

      // performClick runs the same listener as a user tap, so the prefilled URL is read back from
      // the input rather than passed directly.
      generateLinkButton.performClick();
    }
  }

  /**
   * Restore default
   */
  private void restoreDefaultView() {
    // Get generate link view layout
    ConstraintLayout linkGeneratedLayout = (ConstraintLayout) this.getView().findViewById(R.id.linkGeneratedLayout);
    ConstraintLayout linkGeneratedBackground = (ConstraintLayout) this.getView().findViewById(R.id.linkGeneratedBackground);
    ConstraintLayout linkGeneratedHeader = (ConstraintLayout) this.getView().findViewById(R.id.linkGeneratedHeader);
    EditText linkGeneratedInput = (EditText) this.getView().findViewById(R.id.linkGenerated);
    EditText generateLinkInput = (EditText) this.getView().findViewById(R.id.generateLink);

    // All three overlay layouts go GONE so they stop taking space and touches; clearing the
    // generateLink input too means the next generation starts from an empty field.
    linkGeneratedLayout.setVisibility(View.GONE);
    linkGeneratedBackground.setVisibility(View.GONE);
    linkGeneratedHeader.setVisibility(View.GONE);
    linkGeneratedInput.setText("");
    generateLinkInput.setText("");
  }

  /**
   * Updates advertisers view
   */
  private void updateAdvertisersView() {
    // Initialize a new array adapter object
    AdvertisersAdapter arrayAdapter = new AdvertisersAdapter(this.getContext(), android.R.layout.simple_spinner_item, this.advertisers);

    // Specify the layout to use when the list of choices appears
    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  }

  /**
   * Generate a link
   */
  private void generateLink(String url, String id) {
    // Get alvemex instance
    Alvemex alvemex = Alvemex.getInstance(this.getContext());

    // Get params
    String name = "Android Link";

    // Example: an id of "42" gives the name "Android Link - 42"; with a null id the name is just
    // "Android Link".
    if (id != null) {
      name += " - " + id;
    }

    final String finalName = name;
    final String finalLink = url;

    // Anonymous HashMap subclass filled in an instance initializer; it is handed to alvemex.call
    // as the string parameters of the POST.
    Map<String, String> stringParams = new HashMap<String, String>() {
      {
        put("link", finalLink);
        put("name", finalName);
      }
    };

    // Show loading
    this.appLoading.setVisibility(View.VISIBLE);

    // The response passes three error checks before it is displayed; each error path hides the
    // loading bar, shows a toast and resets the view.
    alvemex.call("links", this.getString(R.string.affiliate_route), new VolleyCallback() {
      @Override
      public void onSuccessResponse(String response) {
        JsonParser parser = new JsonParser();

        JsonElement data = parser.parse(response);

        // Stops before any view work when the response arrives after the fragment's view has been
        // destroyed.
        if (getView() == null) {
          return;
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard so it does not cover the result overlay.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Only the presence of a top-level "error" key is checked, so even an "error" whose value
        // is JSON null counts as failure.
        if (data.getAsJsonObject().get("error") != null) {
          // Hide loading
          appLoading.setVisibility(View.GONE);
          // Show error message
          Toasty.error(getContext(), getString(R.string.generate_link_unexpected_error), Toast.LENGTH_SHORT, true).show();
          // Restore view to default mode
          restoreDefaultView();
          return;
        }

        JsonObject link = data.getAsJsonObject().get("link").getAsJsonObject();

        // Unlike the top-level check, a JSON null "error_terms" is treated as absent; any non-null
        // value shows the terms error message.
        if (link.get("error_terms") != null && !link.get("error_terms").isJsonNull()) {
          // Hide loading
          appLoading.setVisibility(View.GONE);

          // Show error message
          Toasty.error(getContext(), getString(R.string.generate_link_error_terms), Toast.LENGTH_SHORT, true).show();

          // Restore view to default mode
          restoreDefaultView();
          return;
        }

        // A missing or null inner "link" gets the generic error message.
        if (link.get("link") == null || link.get("link").isJsonNull()) {
          // Hide loading
          appLoading.setVisibility(View.GONE);

          // Show error message
          Toasty.error(getContext(), getString(R.string.generate_link_unexpected_error), Toast.LENGTH_SHORT, true).show();

          // Restore view to default mode
          restoreDefaultView();
          return;
        }

        // For a response shaped like {"link":{"link":"<text>"}}, this reads the inner string.
        String linkGenerated = link.get("link").getAsString();

        // Display result
        ConstraintLayout linkGeneratedLayout = (ConstraintLayout) getView().findViewById(R.id.linkGeneratedLayout);
        ConstraintLayout linkGeneratedBackground = (ConstraintLayout) getView().findViewById(R.id.linkGeneratedBackground);
        ConstraintLayout linkGeneratedHeader = (ConstraintLayout) getView().findViewById(R.id.linkGeneratedHeader);

        linkGeneratedLayout.setVisibility(View.VISIBLE);
        linkGeneratedBackground.setVisibility(View.VISIBLE);
        linkGeneratedHeader.setVisibility(View.VISIBLE);

        // Link generated
        EditText linkGeneratedInput = (EditText) getView().findViewById(R.id.linkGenerated);

        // Disabled so the link can be copied or shared through the buttons but not edited.
        linkGeneratedInput.setEnabled(false);
        linkGeneratedInput.setText(linkGenerated);

        // Hide loading
        appLoading.setVisibility(View.GONE);
      }

    }, null, stringParams, Request.Method.POST);
  }

}
