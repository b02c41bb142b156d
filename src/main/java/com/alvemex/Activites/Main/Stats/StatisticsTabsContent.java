/*
 * Shows the click count, commission count and commission value for one period as one page of the
 * statistics pager. The host sets the page index with setCurrentTab before the page is shown.
 * onCreateView inflates the page once and keeps the view. changeLayoutData then binds the views,
 * shows the loading state and requests the dashboard for the period mapped from that index. The
 * reply fills the totals and switches to the content or empty state, and tapping any total, icon
 * or label opens the conversions screen.
 */
package com.alvemex.Activites.Main.Stats;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.alvemex.Activites.Main.Conversion.ConversionsFragment;
import com.alvemex.AppManager;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Models.Money;
import com.alvemex.Models.User;
import com.alvemex.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsTabsContent extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "StatisticsTabsContent";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Index 0 to 3 into statisticsPeriods; if it is still null when the view is first built,
     * onCreateView sets it to 1.
     */
    private Integer current_tab;
    /**
     * Cached inflated view: after the first build, onCreateView returns it without a new request.
     */
    private View rootView;

    /**
     * The page's three alternative states; updateProgressBars makes one of them visible and hides
     * the other two.
     */
    ConstraintLayout statisticsLoading, statisticsContent, statisticsEmpty;

    public void setCurrentTab(Integer current_tab) {
        this.current_tab = current_tab;
    }


    TextView total_clicks;
    TextView total_conversions;
    TextView total_commissions;

    /**
     * Maps the page index to the value sent as the "period" request parameter; any index outside 0
     * to 3 gives null.
     */
    Map<Integer,String> statisticsPeriods  = new HashMap<Integer,String>(){{
        put(0, "today");
        put(1, "yesterday");
        put(2, "last7Days");
        put(3, "last30Days");
    }};


    @Override
    public void onRefresh() {
        // A pull to refresh looks the views up again and repeats the request; the reply handler
        // stops the spinner.
        changeLayoutData(rootView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated and the request made only on the first call; later calls return
        // the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_statistics_tabs_content, container, false);
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            // Defaults to index 1, which maps to "yesterday".
            if(current_tab == null)
                setCurrentTab(1);
            changeLayoutData(rootView);
            setRetainInstance(true);



        }
        return rootView;
    }

    /**
     * The state code: 1 shows loading, 2 shows empty, 3 shows content,
     * and other values change nothing.
     */
    public void updateProgressBars(int state){
        switch (state){
            case 1:
                statisticsLoading.setVisibility(View.VISIBLE);
                statisticsEmpty.setVisibility(View.GONE);
                statisticsContent.setVisibility(View.GONE);
                break;
            case 2:
                statisticsLoading.setVisibility(View.GONE);
                statisticsEmpty.setVisibility(View.VISIBLE);
                statisticsContent.setVisibility(View.GONE);
                break;
            case 3:
                statisticsLoading.setVisibility(View.GONE);
                statisticsEmpty.setVisibility(View.GONE);
                statisticsContent.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void changeLayoutData(View view) {

        // The views are looked up again on every call, since onRefresh passes the same cached
        // root.
        statisticsLoading = view.findViewById(R.id.commissionsTabLoading);
        statisticsContent = view.findViewById(R.id.comissionsTabsContent);
        statisticsEmpty = view.findViewById(R.id.commissionsTabEmpty);

        total_clicks = (TextView) view.findViewById(R.id.total_clicks);
        total_conversions = (TextView) view.findViewById(R.id.total_conversions);
        total_commissions = (TextView) view.findViewById(R.id.total_commissions);

        ImageView commissions_icon = view.findViewById(R.id.commissionsIcon);
        ImageView earnings_icon = view.findViewById(R.id.earningsIcon);
        ImageView clicks_icon = view.findViewById(R.id.clicksIcon);
        TextView currencyText = view.findViewById(R.id.currencyText);
        TextView clicks_text = view.findViewById(R.id.clicks_text);
        TextView conversions_text = view.findViewById(R.id.commissions_text);

        // Every total, icon and label leads to onClick, which opens the conversions screen.
        total_clicks.setOnClickListener(this);
        total_conversions.setOnClickListener(this);
        total_commissions.setOnClickListener(this);
        commissions_icon.setOnClickListener(this);
        earnings_icon.setOnClickListener(this);
        clicks_icon.setOnClickListener(this);
        currencyText.setOnClickListener(this);
        clicks_text.setOnClickListener(this);
        conversions_text.setOnClickListener(this);

        // Loading shows before the request; if current_tab is null, the method returns below and
        // the page stays in loading.
        updateProgressBars(1);

        if (current_tab == null) {
            return;
        }
        Alvemex api = Alvemex.getInstance(this.getActivity());
        // For example, current_tab 2 sends period=last7Days.
        HashMap<String, String> data = new HashMap<String, String>() {{
            put("period", statisticsPeriods.get(current_tab));
        }};

        api.call("dashboard",  this.getString(R.string.affiliate_route), response -> {
            JSONObject message = new JSONObject();
            try {
                message = new JSONObject(response);
                HashMap<String, String> responseContent = new HashMap<>();
                Iterator<String> itr = message.keys();
                // hasKeys turns true once the response has any key. A response with no keys
                // restarts the host activity.
                Boolean conversionsZero = true;
                Boolean hasKeys = false;
                while (itr.hasNext()) {
                    String key = itr.next();
                    hasKeys = true;
                    responseContent.put(key, message.getString(key));
                }

                if(!hasKeys){
                    if (getActivity() != null) {
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                    return;
                }

                // "stats" holds a JSON object encoded as a string; if the key is missing,
                // getString throws JSONException and the catch shows the empty state.
                JSONObject jsonObject = new JSONObject(message.getString("stats"));
                HashMap<String, String> stats = new HashMap<>();
                Iterator<String> jsonObjectItr = jsonObject.keys();
                while (jsonObjectItr.hasNext()) {
                    String key = jsonObjectItr.next();
                    String value = jsonObject.getString(key);
                    // Any stat other than "0" or "lei" marks the period as having data; clickCount
                    // "0", commissionCount "0" and commissionValue "0" give the empty state, while
                    // clickCount "3" gives content.
                    if (!value.equals("0") && !value.equals("lei"))
                        conversionsZero = false;
                    stats.put(key, value);
                }

                // The commission value is formatted through Money before it is measured and shown.
                String commissionValue = new Money(stats.get("commissionValue")).toString();
                // A formatted value longer than five characters shrinks total_conversions, which
                // shows it, to 24 sp.
                if (commissionValue.length() > 5)
                    total_conversions.setTextSize(24);

                total_clicks.setText(stats.get("clickCount"));
                total_commissions.setText(stats.get("commissionCount"));

                total_conversions.setText(commissionValue);
                // The currency label comes from the User singleton, not from this reply.
                currencyText.setText(User.getInstance().getCurrency());



                // The empty state shows when every stat was zero-like, and also when stats has no
                // keys at all.
                if (conversionsZero) {
                    updateProgressBars(2);
                } else {
                    updateProgressBars(3);
                }

                // Reached only after a successful parse. On a JSONException, such as a reply
                // without stats, the tab shows its empty state and the spinner stops.
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                // Any parse failure is logged, shows the empty state and stops the refresh
                // spinner.
                Crashlytics.logException(e);
                e.printStackTrace();
                updateProgressBars(2);
                swipeLayout.setRefreshing(false);
            }
        }, data, null, Request.Method.GET);
    }




    @Override
    public void onClick(View v) {
        // Sends a broadcast on the local menu-change channel first, then replaces the activity's
        // main container with the conversions fragment.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(AppManager.BROADCAST_CHANNEL_MENU_CHANGE));
        ConversionsFragment fragment = ConversionsFragment.getInstance();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is tagged and put on the back stack under the class's simple name, so
        // Back returns to the statistics screen.
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

}
