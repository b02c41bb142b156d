package com.alvemex.Activites.AppWizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.R;

import io.fabric.sdk.android.Fabric;

/**
 * Onboarding pager. Leaving by skip, or by proceed on the last page, marks the wizard finished.
 */
public class WizardActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;
    private WizardManager wizardManager;
    Button next_button, skip_button;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Init wizard activity.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        wizardManager = new WizardManager(getApplicationContext());

        // finish() inside openLoginScreen does not end onCreate, so the layout below is still
        // built.
        if (wizardManager.isWizardFinished())
            openLoginScreen();

        setContentView(R.layout.activity_wizard);

        viewPager= (ViewPager) findViewById(R.id.view_pager);
        dotsLayout=(LinearLayout) findViewById(R.id.layoutDots);
        skip_button = (Button) findViewById(R.id.btn_skip);
        next_button = (Button) findViewById(R.id.btn_next);

        // Array order is the page order. Its length sets the page count, the number of dots and
        // which page counts as last.
        layouts = new int[]{
                R.layout.activity_wizard_first,
                R.layout.activity_wizard_step1,
                R.layout.activity_wizard_step2,
                R.layout.activity_wizard_step3
        };

        // onPageSelected is not called for the first page, so its dots are drawn here.
        addBottomDots(0);

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(viewListener);


        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginScreen();
            }
        });

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move to the next page, or open the login screen after the last one
                int current = getItem(+1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    openLoginScreen();
                }
            }
        });
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        /**
         * This method will be invoked when a new page becomes selected.
         * @param position position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            // The last page swaps "next" for "proceed" and hides skip and the dots. Other pages
            // restore them.
            if (position == layouts.length-1) {
                next_button.setText(R.string.wizard_proceed);
                next_button.setAllCaps(true);
                skip_button.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.GONE);
            } else {
                next_button.setAllCaps(false);
                dotsLayout.setVisibility(View.VISIBLE);
                next_button.setText(R.string.wizard_next);
                skip_button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    protected void openLoginScreen() {
        // Saved before leaving, so AppManager skips the wizard on the next start.
        wizardManager.setFinished(true);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Rebuilds every dot on each call. currentPage must be between 0 and layouts.length-1.
     */
    private void addBottomDots(int currentPage) {
        dots= new TextView[layouts.length];
        int colorsActive= ContextCompat.getColor(this, R.color.dotActiveColor);
        int colorsInactive= ContextCompat.getColor(this, R.color.dotInactiveColor);
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++)
        {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive);

            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsActive);
        }
    }

    /**
     * Returns the index of the page after the current one; the argument is not used.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + 1;
    }

    public class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ViewPagerAdapter(){}

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from finishUpdate(ViewGroup).
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new  page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated with attachToRoot false and then added by hand. The view itself is
            // returned, which isViewFromObject relies on.
            layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], (ViewGroup)container, false);
            ((ViewGroup)container).addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the page view itself.
            return view == object;
        }
    }
}
