/*
 * Shows the affiliate's current and pending commission amounts above a four-page pager of period
 * statistics. onViewCreated binds the views and links the pager and tab strip in both directions.
 * It then fills the amounts from the shared User singleton and schedules one swap between the
 * active and pending panels after 15 seconds. After that, a pull to refresh or a short tap drives
 * the screen: refresh requests both earnings endpoints, and each reply stores its amount on User
 * and redraws the text. A tap on either panel flips which one is visible, with slide animations.
 */
package com.alvemex.Activites.Main.Stats;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Money;
import com.alvemex.Models.User;
import com.alvemex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {
    private static final String TAG = "StatisticsFragment";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Single shared instance handed out by getInstance and created lazily on the first request.
     */
    private static StatisticsFragment mInstance = null;
    /**
     * Time of the last down or move event; onTouch reads it on the up event to measure how long
     * the touch lasted.
     */
    private long startClickTime;
    /**
     * Both panels sit in the same slot; changeCommissionsLayout reads the active panel's
     * visibility as the state to flip.
     */
    private ConstraintLayout activeCommissionsLayout, pendingCommissionsLayout;
    /**
     * Bar beside the panels that slides with them and takes the pending or primary color to match
     * the panel shown.
     */
    private View commissionsVerticalBar;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The method is synchronized, so two threads making the first call at the same time cannot
     * create two instances.
     */
    public static synchronized StatisticsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new StatisticsFragment();
        }
        return mInstance;
    }

    public StatisticsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityBarType("logo");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_statistics, container, false);

        return v;
    }

    @Override
    public void onRefresh() {
        // updateEarnings only starts the requests, so the spinner stops at once, and the amounts
        // change later in the reply callbacks.
        updateEarnings();
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining keeps this fragment object and its fields across a configuration change of the
        // activity instead of creating a new one.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getView() already returns the view from onCreateView here, and every lookup below
        // depends on that layout.
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.main_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Create the adapter that will return a fragment for each statistics period tab.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.statistics_container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        activeCommissionsLayout = (ConstraintLayout) getView().findViewById(R.id.appCurrentCommissions);
        commissionsVerticalBar = getView().findViewById(R.id.verticalBar);
        pendingCommissionsLayout = (ConstraintLayout)  getView().findViewById(R.id.appPendingCommissions);
        // Touches on either panel go to onTouch, which turns a short tap into a panel swap.
        activeCommissionsLayout.setOnTouchListener(this);
        pendingCommissionsLayout.setOnTouchListener(this);
        //EarningsMenu initialization

        updatePageInfo();


        // Page swipes select the matching tab, and the listener added next makes tab taps move the
        // pager, so the two stay in sync.
        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        //SwapEarnsLayout changer

        Handler handler = new Handler();
        // Fires once, 15 seconds after setup; changeCommissionsLayout returns early if the
        // fragment has lost its context by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeCommissionsLayout();
            }
        }, 15000);
    }

    /**
     * Pager adapter for the four period pages that keeps created pages in tabs, so a position
     * asked for again returns the same fragment.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<StatisticsTabsContent> tabs = new ArrayList<>();


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 4, so any position above 3 restarts the host activity with its own
            // intent and returns null.
            if(position > getCount()-1){
                getActivity().finish();
                startActivity(getActivity().getIntent());
                return null;
            }else if(position < tabs.size() && tabs.get(position) != null){
                return tabs.get(position);
            }

            StatisticsTabsContent tab3;
            // ArrayList.add(3, x) on a list of size 2 throws IndexOutOfBoundsException, so page 2
            // is inserted first; with [t0, t1] this gives [t0, t1, t2], and the new page then
            // lands at index 3.
            if(position == 3 && tabs.size() == 2){
                tab3 = new StatisticsTabsContent();
                tab3.setCurrentTab(2);
                tabs.add(2, tab3);
            }

            // The page gets its period index before it is shown; StatisticsTabsContent maps 0 to 3
            // onto a period name.
            StatisticsTabsContent tabFragment = null;
            try{
                tabFragment = new StatisticsTabsContent();
                tabFragment.setCurrentTab(position);
            }catch(NullPointerException e){
                getActivity().finish();
                startActivity(getActivity().getIntent());
                return null;
            }
            // getItem is called to instantiate the fragment for the given page.
            tabs.add(position, tabFragment);
            return tabFragment;
        }

        @Override
        public int getCount() {
            // Four pages, one for each period in StatisticsTabsContent's map: today, yesterday,
            // last7Days and last30Days.
            return 4;
        }
    }

    /**
     * If the active amount, pending amount or avatar is missing, this goes back to LoadingActivity
     * and finishes instead of showing the amounts. Without a view there is nothing to update.
     */
    private void updatePageInfo(){
        if (getView() == null)
            return;
        TextView pendingCommissionsText = (TextView) getView().findViewById(R.id.pendingCommissionsValue);
        TextView currentCommissionsText = (TextView) getView().findViewById(R.id.currentCommissionsValue);
        if(User.getInstance().getActiveAmount() == null || User.getInstance().getPendingAmount() == null || User.getInstance().getAvatar() == null){
            startActivity(new Intent(getContext(), LoadingActivity.class));
            getActivity().finish();
            return;
        }
        // String.valueOf renders whatever the stored amount's toString returns.
        currentCommissionsText.setText(String.valueOf(User.getInstance().getActiveAmount()));
        pendingCommissionsText.setText(String.valueOf(User.getInstance().getPendingAmount()));

    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both down and move reset the start time, so the duration measured on up counts from the
        // last movement, not from the first touch.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            startClickTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long clickDuration = System.currentTimeMillis() - startClickTime;
            // A touch counts as a tap if it is shorter than the system tap timeout plus 100 ms;
            // with a 100 ms timeout, an up 150 ms after the last move swaps the panels and one at
            // 250 ms does not.
            if (clickDuration < (ViewConfiguration.getTapTimeout() + 100)) {
                changeCommissionsLayout();
            }
        }
        // Returning false leaves the event unconsumed, so the panel's own touch handling still
        // runs.
        return false;
    }

    public void changeCommissionsLayout() {
        // Both the delayed call and the tap call end up here, and loading animations needs a
        // context, which a detached fragment lacks.
        if(getContext() == null)
            return;
        Animation slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        Animation slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        Animation slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        Animation slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);

        // Only the slide-out-left animation keeps its end transform once it finishes; the other
        // three reset.
        slide_out_left.setFillAfter(true);
        // If the active panel is showing, the pending panel slides in and the bar turns the
        // pending color; otherwise the active panel returns and the bar goes back to the primary
        // color.
        if (activeCommissionsLayout.getVisibility() == View.VISIBLE) {

            commissionsVerticalBar.startAnimation(slide_out_left);
            commissionsVerticalBar.setBackgroundColor(getResources().getColor(R.color.pendingColor));

            pendingCommissionsLayout.setVisibility(View.VISIBLE);
            pendingCommissionsLayout.startAnimation(slide_in_left);

            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            activeCommissionsLayout.setVisibility(View.INVISIBLE);
            activeCommissionsLayout.startAnimation(slide_out_left);

        } else {
            activeCommissionsLayout.setVisibility(View.VISIBLE);
            activeCommissionsLayout.startAnimation(slide_in_right);

            pendingCommissionsLayout.setVisibility(View.INVISIBLE);
            pendingCommissionsLayout.startAnimation(slide_out_right);

            commissionsVerticalBar.startAnimation(slide_in_right);
            commissionsVerticalBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sends two independent GET requests on the affiliate route; their replies can arrive in
     * either order, and each redraws after storing its own amount.
     */
    public void updateEarnings(){

        Alvemex api = Alvemex.getInstance(getContext());
        api.call("earnings/pending", this.getString(R.string.affiliate_route), new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JSONObject response = new JSONObject();
                try {
                    response = new JSONObject(result);
                    HashMap<String, String> responseContent = new HashMap<>();
                    Iterator<String> itr = response.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        // Every top-level value is copied as a string, but only "earnings" is
                        // read.
                        responseContent.put(key, response.getString(key));
                    }
                    User.getInstance().setPendingAmount(new Money(responseContent.get("earnings")));
                } catch (JSONException e) {
                    // If parsing fails, the pending amount keeps its old value and the page is
                    // still redrawn below.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                updatePageInfo();
            }
        }, null, null, Request.Method.GET);

        // Parses the reply the same way for the active amount; a parse failure here is printed but
        // not sent to Crashlytics.
        api.call("earnings", this.getString(R.string.affiliate_route), new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JSONObject response = new JSONObject();
                try {
                    response = new JSONObject(result);
                    HashMap<String, String> responseContent = new HashMap<>();
                    Iterator<String> itr = response.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        responseContent.put(key, response.getString(key));
                    }

                    User.getInstance().setActiveAmount(new Money(responseContent.get("earnings")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // updatePageInfo switches to LoadingActivity if the avatar or either amount is
                // still null.
                updatePageInfo();
            }
        }, null, null, Request.Method.GET);
    }
}
