/*
 * Shows notification settings as switches and keeps them in step with the server. On view creation
 * it registers this fragment as the menu's item listener and requests "provision"; each entry of
 * the response's notificationStatus object is stored on the User singleton, and each key that
 * matches a view id sets that switch. The switch listeners are attached only after that loop, so
 * the programmatic setChecked calls do not post changes back. Each later toggle posts the switch's
 * resource entry name with 1 or 0 to the notification settings route.
 */
package com.alvemex.Activites.Main.Settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.User;
import com.alvemex.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener, CompoundButton.OnCheckedChangeListener {
  /**
   * Held in a static field by getInstance, so the same fragment object is reused each time it is
   * requested.
   */
  private static SettingsFragment mInstance;

  private NavigationView mNavigationView;

  private Spinner language;

  public static synchronized SettingsFragment getInstance() {
    if (mInstance == null) {
      mInstance = new SettingsFragment();
    }

    return mInstance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity)this.getActivity()).setActivityBarType("title_logo");
    ((MainActivity)this.getActivity()).setActionBarTitle(this.getResources().getString(R.string.bottom_menu_settings));

    View view = inflater.inflate(R.layout.fragment_settings, null);

    return view;
  }

  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Set navigation view
    mNavigationView = (NavigationView) this.getView().findViewById(R.id.appMenu);

    if (mNavigationView != null) {
      // findViewById returns null when no view with that id is in the layout; the listener is set
      // only when the menu is found.
      mNavigationView.setNavigationItemSelectedListener(this);
    }

    // Update user details
    this.updateUserDetails();

  }

  /**
   * Attach switch listener
   */
  private void attachSwitchListener() {
    // Notification switch views
    Switch newCommissions = (Switch) this.getView().findViewById(R.id.newCommissions);
    Switch confirmCommissions = (Switch) this.getView().findViewById(R.id.confirmCommissions);
    Switch payments = (Switch) this.getView().findViewById(R.id.payments);
    Switch messages = (Switch) this.getView().findViewById(R.id.messages);
    Switch offers = (Switch) this.getView().findViewById(R.id.offers);

    // Set switch click listener
    newCommissions.setOnCheckedChangeListener(this);
    confirmCommissions.setOnCheckedChangeListener(this);
    payments.setOnCheckedChangeListener(this);
    messages.setOnCheckedChangeListener(this);
    offers.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton compountButton, boolean checked) {
    // Get alvemex instance
    Alvemex alvemex = Alvemex.getInstance(this.getContext());

    String route = "notifications/settings/add/";

    // The view's resource entry name serves as the setting key, so switch ids must match the
    // server's notification keys; for example, the switch with id payments sends the key
    // "payments".
    String name = this.getResources().getResourceEntryName(compountButton.getId());

    Map<String, String> params = new HashMap<String, String>() {{
      put("device", "Android");
      put("key", name);
      // Example: turning a switch on sends value "1", turning it off sends "0".
      put("value", String.valueOf(checked ? 1 : 0));
    }};

    // The response body is ignored, and the switch keeps its new state whatever the server
    // answers.
    alvemex.call(route, this.getString(R.string.affiliate_route), new VolleyCallback() {
      @Override
      public void onSuccessResponse(String response) {}
    }, null, params, Request.Method.POST);
  }

  /**
   * Update user details
   */
  private void updateUserDetails() {
    // Get alvemex instance
    Alvemex alvemex = Alvemex.getInstance(this.getContext());

    String route = "provision";

    alvemex.call(route, this.getString(R.string.affiliate_route), new VolleyCallback() {
      @Override
      public void onSuccessResponse(String response) {
        JsonParser parser = new JsonParser();

        JsonElement data = parser.parse(response);

        // A JSON null body makes the fragment finish its activity and relaunch it with the
        // activity's own intent.
        if (data.isJsonNull()) {
          // Close activity
          getActivity().finish();

          // Start activity
          startActivity(getActivity().getIntent());

          return;
        }

        JsonObject notificationsStatus = data.getAsJsonObject().get("notificationStatus").getAsJsonObject();

        // Get user details
        User user = User.getInstance();

        Set<String> keys = notificationsStatus.keySet();

        // Get notifications
        for (String key : keys) {
          // Get notification value
          Integer value = notificationsStatus.get(key).getAsInt();

          // The value is stored on the user before the context check, so the current key is saved
          // even when the loop then stops.
          user.setNotification(key, value);

          // Update value
          if (getContext() == null) {
            return;
          }

          // getIdentifier looks up a view id with the same name as the key; an unknown key gives
          // 0, findViewById finds no view, and the loop skips that key.
          Switch switchView = (Switch) getView().findViewById(getResources().getIdentifier(key, "id", getContext().getPackageName()));

          if (switchView == null) {
            continue;
          }

          // Any value other than 1, such as 0 or 2, leaves the switch off.
          switchView.setChecked(false);

          if (value == 1) {
            switchView.setChecked(true);
          }
        }

        // Attach switch
        attachSwitchListener();
      }

    }, null, null, Request.Method.GET);
  }

  /**
   * Returning true marks each selected menu item as selected, with no other action.
   */
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    return true;
  }

}
