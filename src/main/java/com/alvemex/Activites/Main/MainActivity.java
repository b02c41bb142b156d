/*
 * Hosts the app's screens in one fragment container behind a navigation drawer, after sending
 * users without a valid token to login. onCreate builds the toolbar and drawer and registers a
 * local broadcast receiver for menu changes, which onDestroy unregisters. It then loads the link
 * generator when started with a "generateURL" extra, or the statistics screen otherwise. Drawer
 * choices, the messages toolbar action, the back key and the broadcast all call resetAppMenu to
 * uncheck every drawer item, then check one item by index. Fragments call setActivityBarType and
 * setActionBarTitle to style the action bar for themselves.
 */
package com.alvemex.Activites.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.Activites.Main.Conversation.ConversationsFragment;
import com.alvemex.Activites.Main.Conversion.ConversionsFragment;
import com.alvemex.Activites.Main.Help.HelpFragment;
import com.alvemex.Activites.Main.Links.GenerateLinkFragment;
import com.alvemex.Activites.Main.Settings.SettingsFragment;
import com.alvemex.Activites.Main.Stats.StatisticsFragment;
import com.alvemex.AppManager;
import com.alvemex.Helpers.Date;
import com.alvemex.Models.User;
import com.alvemex.R;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Shared by both buttons of the exit dialog; assigned in onCreate.
     */
    DialogInterface.OnClickListener dialogClickListener;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    private Toolbar toolbar;
    /**
     * On a menu-change broadcast, marks the drawer item at index 1 as current; the fragment on
     * screen is not changed.
     */
    BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            resetAppMenu();
            mNavigationView.getMenu().getItem(1).setChecked(true);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Crash reporting starts before the token check, so it is active even when the user is
        // sent to login.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.app_main_layout);

        /**
         * If user has no valid token, show login
         */
        if (!AppManager.isTokenValid(this)) {

            /**
             * Launch Activity
             */
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);

            // Finishing keeps this screen out of the back stack, so back from login does not
            // return here.
            finish();

            // Returning early skips the drawer, toolbar and receiver setup for this instance.
            return;
        }


        // Must run before any drawer item is checked below, since it is what assigns
        // mNavigationView.
        attachAccountListeners();

        toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Links the drawer to the action bar's home button; syncState makes the icon match the
        // drawer's current state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        // Shows only the custom view, here the logo layout, until a fragment calls
        // setActivityBarType.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_logo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice,
                new IntentFilter(AppManager.BROADCAST_CHANNEL_MENU_CHANGE));

        // Yes ends the whole process; No only closes the dialog.
        dialogClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    finish();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        // A "generateURL" extra opens the link generator with that URL as its argument, and the
        // statistics screen is not loaded.
        String generateLink = getIntent().getStringExtra("generateURL");
        if(generateLink != null){

            GenerateLinkFragment generateLinkFragment = new GenerateLinkFragment();

            resetAppMenu();

            // Index 3 is the same drawer item that onNavigationItemSelected checks for the link
            // generator.
            mNavigationView.getMenu().getItem(3).setChecked(true);

            Bundle bundle = new Bundle();
            bundle.putString("generateURL", generateLink);

            generateLinkFragment.setArguments(bundle);


            loadFragment(generateLinkFragment);

            return;
        }

        loadFragment(new StatisticsFragment());

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a closed screen no longer follows the menu.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        super.onDestroy();
    }

    /**
     * Fills the drawer header from the shared User: the name, "since" plus the creation year or a
     * hidden line when no date is known, and the avatar loaded with Picasso.
     */
    public void updateAppUserDetails(View v) {

        /** User Details **/

        TextView userName = (TextView) v.findViewById(R.id.userName);
        TextView userSince = (TextView) v.findViewById(R.id.userSince);
        ImageView userAvatar = (ImageView) v.findViewById(R.id.userAvatar);

        userName.setText(User.getInstance().getName());

        Date createdDate = User.getInstance().getCreatedAt();

        if (createdDate != null) {
            userSince.setText(getString(R.string.user_since) + " " + createdDate.getYear());
        } else {
            userSince.setVisibility(View.GONE);
        }

        Picasso.get()
                .load(User.getInstance().getAvatar())
                .into(userAvatar);
    }

    /**
     * Finds the drawer menu, sends its selections to this activity, checks the first item and
     * fills the header; if the view is missing, all of this is skipped.
     */
    private void attachAccountListeners() {

        mNavigationView = (NavigationView) findViewById(R.id.appMenu);
        if (mNavigationView != null) {

            mNavigationView.setNavigationItemSelectedListener(this);
            mNavigationView.getMenu().getItem(0).setChecked(true);

            updateAppUserDetails(mNavigationView.getHeaderView(0));

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The messages toolbar action loads the shared ConversationsFragment instance, while the
        // drawer entry creates a new one; the item still goes on to the toggle and to super.
        if (item.getItemId() == R.id.action_messages) {

            resetAppMenu();
            loadFragment(ConversationsFragment.getInstance());
            mNavigationView.getMenu().getItem(2).setChecked(true);

        }

        // Lets the drawer toggle handle the home button.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Unchecks every drawer item; each caller then checks the one that matches the screen it
     * loads.
     */
    private void resetAppMenu() {
        for (int i = 0; i < mNavigationView.getMenu().size(); i++) {

            mNavigationView.getMenu().getItem(i).setChecked(false);

        }
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    /**
     * Maps each drawer id to a new fragment and to the drawer index to mark, then closes the
     * drawer and loads that fragment. An id not listed leaves fragment null, so loadFragment
     * returns false.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        resetAppMenu();

        Fragment fragment = null;

        switch (item.getItemId()) {

            case R.id.bottom_navigation_statistics:
                fragment = new StatisticsFragment();
                mNavigationView.getMenu().getItem(0).setChecked(true);
                break;

            case R.id.bottom_navigation_conversions:
                fragment = new ConversionsFragment();
                mNavigationView.getMenu().getItem(1).setChecked(true);
                break;

            case R.id.bottom_navigation_contact:
                fragment = new ConversationsFragment();
                mNavigationView.getMenu().getItem(2).setChecked(true);
                break;

            case R.id.bottom_navigation_generate_link:
                fragment = new GenerateLinkFragment();
                mNavigationView.getMenu().getItem(3).setChecked(true);
                break;

            case R.id.bottom_navigation_settings:
                fragment = new SettingsFragment();
                mNavigationView.getMenu().getItem(4).setChecked(true);
                break;

            case R.id.bottom_navigation_help:
                fragment = new HelpFragment();
                mNavigationView.getMenu().getItem(5).setChecked(true);
                break;

            // Logout clears the token, starts AppManager as an activity and finishes this screen;
            // returning false leaves the item unselected and skips closing the drawer.
            case R.id.bottom_navigation_logout:

                /**
                 * Clear the saved login token
                 */

                AppManager.clearLoginToken(this);

                /**
                 * Launch Activity
                 */
                Intent intent = new Intent(MainActivity.this, AppManager.class);
                startActivity(intent);

                finish();

                return false;

        }

        mDrawerLayout.closeDrawers();

        return loadFragment(fragment);
    }

    /**
     * With the first drawer item checked, back asks before closing the app; on any other screen it
     * goes back to statistics instead of leaving.
     */
    @Override
    public void onBackPressed() {


        MenuItem homeMenu = this.mNavigationView.getMenu().getItem(0);
        if (homeMenu.isChecked()) {
            new AlertDialog.Builder(this).setMessage("Are you sure to close the application?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } else {
            resetAppMenu();

            homeMenu.setChecked(true);

            loadFragment(new StatisticsFragment());
        }
    }

    /**
     * Returns whether a transaction was committed; null commits nothing. The tag is the fragment's
     * simple class name, for example "StatisticsFragment".
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Customize action bar
     *
     * @param barType title / logo / title_logo
     */
    public void setActivityBarType(String barType) {
        // Every bar type first sets home-as-up, custom-view display and the primary colour
        // background.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.color.colorPrimary));

        switch (barType) {

            case "logo":
                this.getSupportActionBar().setCustomView(R.layout.action_bar_logo);
                break;

            case "title": {
                this.getSupportActionBar().setCustomView(R.layout.action_bar_title);
                break;
            }

            // title_logo uses the same title layout as title; any other value keeps the current
            // custom view.
            case "title_logo": {
                this.getSupportActionBar().setCustomView(R.layout.action_bar_title);
                break;
            }

        }

    }

    /**
     * Needs a custom view that contains actionBarTitle, such as the title layout set by
     * setActivityBarType.
     */
    public void setActionBarTitle(String title) {
        TextView actionBarTitle =
                ((TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle));
        actionBarTitle.setText(title);
    }
}
