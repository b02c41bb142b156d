/*
 * Shows the details of one Conversion passed in through the launching Intent: its number becomes
 * the centred toolbar title, its status picks a label and colours for the status view, its
 * commission and dates fill text views, and its products and information feed a ProductsAdapter in
 * a vertical list. onCreate reads the Intent extras before anything else because the title,
 * status, fields and list all read the conversion field. The onBackLoadAppManager extra decides
 * whether leaving the screen first starts AppManager.
 */
package com.alvemex.Activites.Conversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alvemex.Adapters.ProductsAdapter;
import com.alvemex.AppManager;
import com.alvemex.Models.Conversion;
import com.alvemex.Models.Product;
import com.alvemex.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class ConversionActivity extends AppCompatActivity {
    List<Product> items;
    RecyclerView recyclerView;
    private Conversion conversion;
    /**
     * Read from the Intent in onCreate with a default of false, so it holds a value once onCreate
     * has run.
     */
    Boolean onBackLoadAppManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        this.conversion = (Conversion) getIntent().getSerializableExtra("Conversion");
        this.onBackLoadAppManager = getIntent().getBooleanExtra("onBackLoadAppManager", false);
        setContentView(R.layout.activity_conversion);
        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The two-argument form changes only the custom-view bit under the mask, so the home-as-up
        // option enabled on the line above stays on, whereas the single-argument call earlier
        // replaced every option.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        setActionBarTitle(conversion.getNumber());

        TextView commission = findViewById(R.id.commission);
        TextView clickDate = findViewById(R.id.clickDate);
        TextView orderDateTime = findViewById(R.id.orderDateTime);
        TextView status = findViewById(R.id.pdStatus);


        // Only these three values change the view; any other status leaves the layout's own text
        // and colours. A null status would make the switch on a String throw a
        // NullPointerException.
        switch (conversion.getStatus()) {
            case "approved":
                status.setText(R.string.order_approved);
                status.setBackgroundColor(getResources().getColor(R.color.approvedColor));
                break;
            case "canceled":
                status.setText(R.string.order_canceled);
                status.setBackgroundColor(getResources().getColor(R.color.canceledColor));
                break;
            case "pending":
                status.setText(R.string.order_pending);
                // Only the pending case also sets a text colour; approved and canceled keep the
                // layout's text colour.
                status.setTextColor(getResources().getColor(R.color.greyBlack));
                status.setBackgroundColor(getResources().getColor(R.color.pendingColor));
                break;
        }

        commission.setText(conversion.getCommissions());
        clickDate.setText(conversion.getClickDate());
        orderDateTime.setText(conversion.getOrderDate());
        attachRecyclerView();
    }

    /**
     * Looks up the title view inside the custom view installed in onCreate, so it must run after
     * setCustomView. The new layout params wrap the text and set every margin to zero, and the
     * gravity centres the text within the view.
     */
    private void setActionBarTitle(String title) {
        TextView textView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
    }

    /**
     * Handles only the toolbar home button and passes every other item to the superclass. With the
     * flag set it opens AppManager and closes this screen; otherwise it goes through
     * onBackPressed, which checks the same flag again.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (this.onBackLoadAppManager.booleanValue()) {
            startActivity(new Intent(this, AppManager.class));
            finish();
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * With the flag set, AppManager is started and this activity is finished, and the default back
     * handling then still runs.
     */
    public void onBackPressed() {
        if (this.onBackLoadAppManager.booleanValue()) {
            startActivity(new Intent(this, AppManager.class));
            finish();
        }
        super.onBackPressed();
    }

    /**
     * A LinearLayoutManager stacks the products vertically. The adapter is built from the
     * conversion's product list and also receives the conversion's information.
     */
    private void attachRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.productsList);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.items = new ArrayList<>();
        ProductsAdapter adapter = new ProductsAdapter(this, this.conversion.getProducts());
        adapter.setInformation(this.conversion.getInformation());
        this.recyclerView.setAdapter(adapter);
    }
}
