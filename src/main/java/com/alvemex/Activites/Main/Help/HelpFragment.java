/*
 * Lists the titles of useful links that are stored as a JSON array in app preferences under
 * "usefulLinks", and opens the tapped link through HelpActivity. onViewCreated parses the stored
 * array into help_list_items for HelpAdapter. On a tap, the click handler reads and parses the
 * preferences again and matches the tapped title against each entry's name to find its url. With
 * no stored data, the fragment starts AppManager instead.
 */
package com.alvemex.Activites.Main.Help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Adapters.HelpAdapter;
import com.alvemex.AppManager;
import com.alvemex.R;

import java.util.ArrayList;

public class HelpFragment extends Fragment {
    /**
     * Shared instance returned by getInstance, created on the first call.
     */
    private static HelpFragment mInstance;
    ArrayList<String> help_list_items = new ArrayList<>();

    public static synchronized HelpFragment getInstance() {

        // To ensure only one instance of the class is created
        if (mInstance == null) {
            mInstance = new HelpFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityBarType("title_logo");
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.menu_help));

        // The list is rebuilt on each view creation so that returning to this screen does not add
        // the titles a second time.
        help_list_items = new ArrayList<String>();

        return inflater.inflate(R.layout.fragment_help, null);
    }

    /**
     * View create handler
     *
     * @param view               - View
     * @param SavedInstanceState - Bundle
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle SavedInstanceState) {
        ListView list_view = (ListView) getView().findViewById(R.id.help_list);

        // The value is null when no links were ever stored; a present value must be a JSON array
        // of objects that have a name.
        String usefulLinksData = getContext().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE).getString("usefulLinks", null);

        // Without stored links, the app is restarted through AppManager and the list is left
        // without an adapter.
        if (usefulLinksData == null) {
            startActivity(new Intent(getContext(), AppManager.class));
            return;
        }

        // Parse Json Array
        JsonElement element = new JsonParser().parse(usefulLinksData);
        JsonArray usefulLinks = element.getAsJsonArray();

        // Entries without a readable name are logged and left out, so list positions can differ
        // from array indexes; that is why taps are matched by title and not by position.
        for (int i = 0; i < usefulLinks.size(); i++) {
            JsonObject item = usefulLinks.get(i).getAsJsonObject();
            try {
                String title = item.get("name").getAsString();
                help_list_items.add(title);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        HelpAdapter adapter = new HelpAdapter(help_list_items, getContext());
        list_view.setAdapter(adapter);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Preferences are read again on each tap; if the value has been removed since, the
                // tap does nothing.
                String usefulLinksData = getContext().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE).getString("usefulLinks", null);

                if (usefulLinksData == null) {
                    return;
                }

                String pos_title = help_list_items.get(position);

                // Parse Json Array
                JsonElement element = new JsonParser().parse(usefulLinksData);
                JsonArray usefulLinks = element.getAsJsonArray();

                for (int i = 0; i < usefulLinks.size(); i++) {
                    JsonObject item = usefulLinks.get(i).getAsJsonObject();
                    try {
                        String title = item.get("name").getAsString();
                        String url = item.get("url").getAsString();

                        // The first entry whose name equals the tapped title wins, so duplicate
                        // titles all open the first entry's url; entries lacking a url are logged
                        // and passed over.
                        if (pos_title.equals(title)) {
                            Intent intent = new Intent(getActivity(), HelpActivity.class);
                            intent.putExtra("name", title);
                            intent.putExtra("url", url);
                            getContext().startActivity(intent);
                            return;
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                // When no entry matches the tapped title, the app is restarted through AppManager.
                startActivity(new Intent(getContext(), AppManager.class));
            }
        });
    }
}
