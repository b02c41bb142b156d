/*
 * Shows a user's earnings and interval statistics on two stacked cards with four interval tabs
 * above them. onCreateView binds the views, builds a color animator and reads a transition
 * background for each tab, then sends the earnings and stats requests through the service helper
 * and shows spinners. Replies arrive as sticky EventBus events, handled on the main thread by the
 * onEventMainThread overloads, which fill the text views and remove each sticky event. While the
 * fragment is started, a Handler calls switchViews every 7000 ms to swap the two cards, and
 * tapping either earnings text swaps them at once. The tab index in oldSelected is shared by tab
 * clicks and locale-change reloads.
 */
package com.alvemex.ui.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.events.ResponseUserEarnings;
import com.alvemex.events.ResponseUserStats;
import com.alvemex.utils.CustomTypefaceSpan;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

public class StatisticsFragment extends Fragment {

    ProgressBar loadingPanel,loadingPanel1,loadingPanel2,loadingPanel3;
    /**
     * All swap-timer posts go through this handler, so removeCallbacksAndMessages(null) on it
     * cancels every pending automatic swap.
     */
    private Handler mHandler = new Handler();
    private static final int selectorCount = 4;
    /**
     * Unit of the swap timeline: the animations in switchViews are offset by 0, 175, 350, 525 and
     * 700 ms, and the roles swap at 3 × 350 = 1050 ms.
     */
    private static final int switchViewsAnimStep = 350;
    /**
     * Delay between automatic swaps; at 7000 ms it is far longer than the 1050 ms a swap takes, so
     * a timed swap never overlaps a running one.
     */
    private static final int animationRepeatStep = 7000;
    private static final int fadeDuration = 300;
    /**
     * Index 0..3 of the highlighted tab; it starts at 0 to match the tab highlighted in
     * onCreateView and the first stats request.
     */
    private int oldSelected = 0;

    TextView intervalLabel;
    TextView currentEarningsTV;
    TextView pendingEarningsTV;
    TextView clicksView;
    TextView conversionsView;
    TextView commissionsView;
    String currency;
    private Context mContext;
    /**
     * currentCard always names the card drawn on top; switchViews exchanges it with otherCard when
     * its animations end.
     */
    CardView currentCard;
    CardView otherCard;

    ValueAnimator liftAnimator;
    ValueAnimator ascAndDescAnimator;
    ValueAnimator descendAnimator;
    RelativeLayout rootView;

    /**
     * The three arrays are parallel: index i in each belongs to the same tab.
     */
    TextView[] selectorButtons = new TextView[selectorCount];
    TransitionDrawable[] mTabDrawables = new TransitionDrawable[selectorCount];
    ValueAnimator[] textColorAnimations = new ValueAnimator[selectorCount];

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_statistics, container, false);
        mContext = getActivity();
        intervalLabel = (TextView) rootView.findViewById(R.id.statistics_interval_label);
        currentEarningsTV = (TextView) rootView.findViewById(R.id.statistics_current_earnings);
        pendingEarningsTV = (TextView) rootView.findViewById(R.id.statistics_pending_earnings);
        clicksView = (TextView) rootView.findViewById(R.id.clicks);
        conversionsView = (TextView) rootView.findViewById(R.id.conversions);
        commissionsView = (TextView) rootView.findViewById(R.id.comisions);
        loadingPanel = (ProgressBar) rootView.findViewById(R.id.statistics_loading_panel);
        loadingPanel1 = (ProgressBar) rootView.findViewById(R.id.statistics_loading_panel1);
        loadingPanel2 = (ProgressBar) rootView.findViewById(R.id.statistics_loading_panel2);
        loadingPanel3 = (ProgressBar) rootView.findViewById(R.id.statistics_loading_panel3);
        selectorButtons[0] = (TextView) rootView.findViewById(R.id.selector1);
        selectorButtons[1] = (TextView) rootView.findViewById(R.id.selector2);
        selectorButtons[2] = (TextView) rootView.findViewById(R.id.selector3);
        selectorButtons[3] = (TextView) rootView.findViewById(R.id.selector4);

        Typeface openSansLight = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/OpenSans-Light.ttf");
        intervalLabel.setTypeface(openSansLight);

        currentCard = (CardView) rootView.findViewById(R.id.statistics_current_earnings_card);
        otherCard = (CardView) rootView.findViewById(R.id.statistics_pending_earnings_card);

        // switchViews assumes currentCard starts on top, so this sets that order before any swap
        // runs.
        currentCard.bringToFront();

        for (int i = 0; i < selectorCount; i++) {

            // Runs from light blue to white: start() highlights a tab's text and reverse() fades
            // it back.
            textColorAnimations[i] = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(R.color.lightBlue),
                    getResources().getColor(R.color.white));
            textColorAnimations[i].setDuration(fadeDuration);
            textColorAnimations[i].addUpdateListener(new MyAnimationUpdateListener(i));
            // The layout must give each tab a TransitionDrawable background, or this cast fails.
            mTabDrawables[i] = (TransitionDrawable) selectorButtons[i].getBackground();
        }

        // The base URL is matched exactly, ignoring case; it picks currency_ro, and any other URL
        // picks currency_bg. The locale handler repeats this choice.
        if (AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://affiliate-network.example/")) {
            currency = mContext.getString(R.string.currency_ro);
        } else {
            currency = mContext.getString(R.string.currency_bg);
        }
        selectorButtons[0].setTextColor(getResources().getColor(R.color.white));
        // Tab 0 starts highlighted; a 1 ms transition makes the change to its second layer
        // immediate.
        mTabDrawables[0].startTransition(1);

        for (int i = 0; i < selectorButtons.length; i++) {
            final int indexSelected = i;
            selectorButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the tab that is already selected does nothing, so no duplicate
                    // request is sent and the same tab's animators are not run forward and
                    // backward at once.
                    if (oldSelected != indexSelected) {
                        textColorAnimations[indexSelected].start();
                        mTabDrawables[indexSelected].startTransition(fadeDuration);

                        // The previous tab fades back. For example, moving from tab 0 to tab 2
                        // brightens tab 2's text and background while tab 0's reverse to light
                        // blue.
                        textColorAnimations[oldSelected].reverse();
                        mTabDrawables[oldSelected].reverseTransition(fadeDuration);

                        oldSelected = indexSelected;

                        // The tab index is passed as the interval; the three stats spinners stay
                        // visible until a ResponseUserStats event hides them.
                        AlvemexServiceHelper.getInstance().GetUserStats(indexSelected);
                        loadingPanel1.setVisibility(View.VISIBLE);
                        loadingPanel2.setVisibility(View.VISIBLE);
                        loadingPanel3.setVisibility(View.VISIBLE);
                        loadingPanel1.bringToFront();
                        loadingPanel2.bringToFront();
                        loadingPanel3.bringToFront();
                    }
                }
            });
        }

        // Tapping either earnings text triggers an immediate card swap.
        currentEarningsTV.setOnClickListener(swapViewsClickListener);
        pendingEarningsTV.setOnClickListener(swapViewsClickListener);

        AlvemexServiceHelper.getInstance().GetUserEarnings();
        loadingPanel.setVisibility(View.VISIBLE);
        loadingPanel.bringToFront();

        // The first stats request uses tab 0, which matches the initial value of oldSelected.
        AlvemexServiceHelper.getInstance().GetUserStats(0);
        loadingPanel1.setVisibility(View.VISIBLE);
        loadingPanel2.setVisibility(View.VISIBLE);
        loadingPanel3.setVisibility(View.VISIBLE);
        loadingPanel1.bringToFront();
        loadingPanel2.bringToFront();
        loadingPanel3.bringToFront();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(mContext);
        // The screen name is built as "/" + domain + "StatisticsScreen".
        easyTracker.set("&cd", "/" + AlvemexApplication.getInstance().getBaseUrlDomain() + "StatisticsScreen");
        easyTracker.send(MapBuilder.createAppView().build());
        // The first automatic swap comes 7000 ms after the fragment starts.
        mHandler.postDelayed(animationRunnable, animationRepeatStep);

        // A sticky registration also delivers any response posted before this point, so replies to
        // the requests sent in onCreateView still reach the handlers.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request calls are not made here, so being offline only triggers the no-internet
        // handling.
        if (!Utils.isOnline(getActivity().getApplicationContext()))
            Utils.handleNoInternet(getActivity().getApplicationContext());
    }

    /**
     * The text is title + " " + subtitle. The bold span covers the title and the light span covers
     * the space plus the subtitle. For example, title "120" and subtitle "Clicks" give 10
     * characters, bold over 0–3 and light over 3–10. Both fonts are loaded from assets on each
     * call.
     */
    public void setDifferentFonts(TextView v, String title, String subtitle)
    {
        Typeface customFont1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
        Typeface customFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");


        Spannable span = new SpannableString(title + " " + subtitle);

        span.setSpan(new CustomTypefaceSpan("", customFont1), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new CustomTypefaceSpan("", customFont2), title.length(), title.length() + subtitle.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        v.setText(span);
    }
    public void tabSelected()
    {
        // Each call posts another delayed swap to mHandler.
        mHandler.postDelayed(animationRunnable, animationRepeatStep);
    }
    public void tabUnselected()
    {
        // Only pending posts on mHandler are cleared; the role swap that switchViews posts on its
        // own Handler still runs.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void switchViews()
    {
        // Clicks are turned off during the swap so a second swap cannot start with stale card
        // roles; the delayed runnable at the end turns them back on.
        currentEarningsTV.setOnClickListener(null);
        pendingEarningsTV.setOnClickListener(null);
        // From 0 to 350 ms the front card rises to its maximum elevation.
        liftAnimator = ValueAnimator.ofFloat(0,currentCard.getMaxCardElevation());
        liftAnimator.setDuration(switchViewsAnimStep);
        liftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentCard.setCardElevation((Float) animation.getAnimatedValue());
            }
        });
        liftAnimator.start();

        // From 175 to 525 ms the front card moves down by size_28 and the other card moves up by
        // the same amount, pulling them apart.
        ObjectAnimator mover = ObjectAnimator.ofFloat(currentCard, "translationY", getResources().getDimensionPixelSize(R.dimen.size_28));
        mover.setDuration(switchViewsAnimStep);
        mover.setStartDelay(switchViewsAnimStep/2);
        mover.start();

        ObjectAnimator mover2 = ObjectAnimator.ofFloat(otherCard, "translationY", -getResources().getDimensionPixelSize(R.dimen.size_28));
        mover2.setDuration(switchViewsAnimStep);
        mover2.setStartDelay(switchViewsAnimStep/2);
        mover2.start();

        // From 350 to 700 ms the elevations cross: otherCard rises from 0 to max while currentCard
        // falls from max to 0.
        ascAndDescAnimator = ValueAnimator.ofFloat(0,  currentCard.getMaxCardElevation());
        ascAndDescAnimator.setDuration(switchViewsAnimStep);
        ascAndDescAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // A new listener is made for each swap, so this flag resets on every call to
            // switchViews.
            Boolean inFront = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                otherCard.setCardElevation((Float) animation.getAnimatedValue());
                currentCard.setCardElevation( currentCard.getMaxCardElevation() - (Float) animation.getAnimatedValue());
                // Once otherCard is higher, around halfway through, it is brought to the front a
                // single time; the flag stops bringToFront and requestLayout from repeating on
                // later frames.
                if(otherCard.getCardElevation() > currentCard.getCardElevation() && !inFront)
                {
                    otherCard.bringToFront();
                    // The parent is asked for a new layout pass so the new child order takes
                    // effect.
                    otherCard.getParent().requestLayout();
                    inFront = true;
                }
            }
        });
        ascAndDescAnimator.setStartDelay(switchViewsAnimStep);
        ascAndDescAnimator.start();
        // From 525 to 875 ms both cards slide back to translationY 0, now in the new stacking
        // order.
        ObjectAnimator mover3 = ObjectAnimator.ofFloat(currentCard, "translationY", 0);
        mover3.setDuration(switchViewsAnimStep);
        mover3.setStartDelay(switchViewsAnimStep+switchViewsAnimStep/2);
        mover3.start();
        ObjectAnimator mover4 = ObjectAnimator.ofFloat(otherCard, "translationY", 0);
        mover4.setDuration(switchViewsAnimStep);
        mover4.setStartDelay(switchViewsAnimStep+switchViewsAnimStep/2);
        mover4.start();
        // From 700 to 1050 ms the card now on top settles from max elevation back to 0.
        descendAnimator = ValueAnimator.ofFloat(otherCard.getMaxCardElevation(),0);
        descendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                otherCard.setCardElevation((Float) animation.getAnimatedValue());
            }
        });
        descendAnimator.setDuration(switchViewsAnimStep);
        descendAnimator.setStartDelay(2*switchViewsAnimStep);
        descendAnimator.start();
        // Once all animations are done, swap the card roles and re-enable clicks
        Handler temp = new Handler();
        temp.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The swap runs at 1050 ms, when the descend animator ends. After it, currentCard
                // names the card now on top, which the next switchViews lifts.
                CardView aux = currentCard;
                currentCard = otherCard;
                otherCard = aux;
                currentEarningsTV.setOnClickListener(swapViewsClickListener);
                pendingEarningsTV.setOnClickListener(swapViewsClickListener);
            }
        },3*switchViewsAnimStep);
    }

    /**
     * The runnable posts itself again after each swap, so the loop goes on until mHandler's
     * callbacks are removed.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            switchViews();
            mHandler.postDelayed(animationRunnable,animationRepeatStep);
        }
    };

    View.OnClickListener swapViewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pending timer is cleared first so the next automatic swap comes a full 7000 ms
            // after the tap, not soon after it.
            mHandler.removeCallbacksAndMessages(null);
            switchViews();
            mHandler.postDelayed(animationRunnable,animationRepeatStep);
        }
    };
    /**
     * Each tab's color animator writes its current ARGB value to the tab at the captured index.
     */
    private class MyAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int index;

        public MyAnimationUpdateListener(int ind) {
            index = ind;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            selectorButtons[index].setTextColor((Integer) animation.getAnimatedValue());
        }
    }
    /**
     * The spinner is hidden on both success and error. On success each card shows the amount and
     * currency in bold followed by its label in light type.
     */
    public void onEventMainThread(ResponseUserEarnings event){

        if (event.errorCode == 0) {

            loadingPanel.setVisibility(View.INVISIBLE);

            setDifferentFonts(currentEarningsTV, event.current + " " + currency, getString(R.string.statistics_current));
            setDifferentFonts(pendingEarningsTV, event.pending + " " + currency, getString(R.string.statistics_pending));

        } else {
            loadingPanel.setVisibility(View.INVISIBLE);
            Utils.handleError(mContext,event.errorCode);
        }

        // Removing the sticky event stops the same reply from being delivered again at the next
        // registerSticky in onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * The three stats spinners are hidden whatever the result; only errorCode 0 fills the three
     * text views.
     */
    public void onEventMainThread(ResponseUserStats event){

        if (event.errorCode == 0) {
            loadingPanel1.setVisibility(View.INVISIBLE);
            loadingPanel2.setVisibility(View.INVISIBLE);
            loadingPanel3.setVisibility(View.INVISIBLE);
            setDifferentFonts(clicksView, event.clicks, getString(R.string.statistics_clicks));
            setDifferentFonts(commissionsView, event.conversion_sum.toUpperCase(), getString(R.string.statistics_commisions));
            setDifferentFonts(conversionsView, event.commisions, getString(R.string.statistics_conversions));
        } else {
            loadingPanel1.setVisibility(View.INVISIBLE);
            loadingPanel2.setVisibility(View.INVISIBLE);
            loadingPanel3.setVisibility(View.INVISIBLE);
            Utils.handleError(mContext,event.errorCode);
        }

        // Removing the sticky event stops a stale reply from being applied again after the
        // fragment restarts.
        EventBus.getDefault().removeStickyEvent(event);
    }
    /**
     * Applies the newly localized tab and label texts, chooses the currency again, and re-requests
     * earnings and the stats for the tab that is still selected, so all values are shown again
     * with the new strings.
     */
    public void onEventMainThread(LocaleChangedEvent event){
        selectorButtons[0].setText(R.string.statistics_today);
        selectorButtons[1].setText(R.string.statistics_yesterday);
        selectorButtons[2].setText(R.string.statistics_7_days);
        selectorButtons[3].setText(R.string.statistics_30_days);
        intervalLabel.setText(R.string.statistics_choose_interval);

        if (AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://affiliate-network.example/")) {
            currency = mContext.getString(R.string.currency_ro);
        } else {
            currency = mContext.getString(R.string.currency_bg);
        }

        AlvemexServiceHelper.getInstance().GetUserEarnings();
        loadingPanel.setVisibility(View.VISIBLE);
        loadingPanel.bringToFront();

        AlvemexServiceHelper.getInstance().GetUserStats(oldSelected);

        loadingPanel1.setVisibility(View.VISIBLE);
        loadingPanel2.setVisibility(View.VISIBLE);
        loadingPanel3.setVisibility(View.VISIBLE);
        loadingPanel1.bringToFront();
        loadingPanel2.bringToFront();
        loadingPanel3.bringToFront();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Matches onStart: events stop arriving and no automatic swap fires while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
