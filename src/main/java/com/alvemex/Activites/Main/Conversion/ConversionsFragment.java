/*
 * Shows the affiliate's conversions as a paged list with pull-to-refresh, and opens a detail
 * screen for a tapped row. attachRecyclerList requests page 1 and wires the adapter. The adapter's
 * load-more hook then moves currentPage forward and calls getConversions, which fetches one page,
 * parses its rows into Conversion objects and adds them to the shared items list. isFirstCall arms
 * one request at a time: callers set it true and getConversions clears it. A tap fetches that
 * conversion's products, attaches them to it and starts ConversionActivity, with canOpenItem
 * blocking further taps until that request succeeds.
 */
package com.alvemex.Activites.Main.Conversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvemex.Activites.Conversion.ConversionActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Adapters.ConversionsAdapter;
import com.alvemex.Interfaces.ListLoadMore;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Conversion;
import com.alvemex.Models.Money;
import com.alvemex.Models.Product;
import com.alvemex.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared instance handed out by getInstance, so the list contents and paging state below stay
     * with the one fragment object.
     */
    private static ConversionsFragment mInstance;
    private static final String TAG = "ConversionsFragment";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;

    private ProgressBar conversionsLoadMoreLoading;

    /**
     * Rows shown by the adapter, which is given this same list; page responses append to it or
     * clear it.
     */
    List<Conversion> items = new ArrayList<>();
    ConversionsAdapter adapter;

    private boolean canOpenItem = true;
    /**
     * Page to request next: starts at 1, is reset to 1 by onRefresh and is incremented by
     * load-more.
     */
    private Integer currentPage = 1;
    /**
     * Becomes false once the page just loaded reaches the reported totalPages; load-more then does
     * nothing until onRefresh sets it back to true.
     */
    private Boolean loadMore = true;
    /**
     * Must be true for getConversions to send a request; it sets this false right away, so a call
     * that was not re-armed only hides the loading panel.
     */
    private Boolean isFirstCall = true;

    /**
     * Creates the fragment on the first call and returns that same object on later calls;
     * synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized ConversionsFragment getInstance() {

        // To ensure only one instance of the class is created
        if (mInstance == null) {
            mInstance = new ConversionsFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityBarType("title_logo");
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.menu_messages_conversions));

        return inflater.inflate(R.layout.fragment_conversions, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        this.conversionsLoadMoreLoading = (ProgressBar) getView().findViewById(R.id.conversionsListLoading);
        // The load-more spinner stays hidden until onLoadMore shows it; the page response hides it
        // again.
        this.conversionsLoadMoreLoading.setVisibility(View.GONE);
        this.swipeLayout.setOnRefreshListener(this);
        attachRecyclerList();
    }

    @Override
    public void onRefresh() {
        // Starts over from page 1; that page's response clears items, so the refreshed rows
        // replace the old ones instead of being appended.
        this.currentPage = 1;
        this.loadMore = true;
        this.isFirstCall = true;
        getConversions();
    }

    /**
     * Initiate conversions list
     */
    protected void attachRecyclerList() {
        // isFirstCall starts true, so this sends the request for page 1.
        this.getConversions();

        recyclerView = (RecyclerView) getView().findViewById(R.id.conversionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ConversionsAdapter(recyclerView, getActivity(), this.items);

        adapter.setLoadMore(new ListLoadMore() {
            @Override
            public void onLoadMore() {
                // Only while pages remain. For example, after page 2 of 3, this requests page 3;
                // its response sees 3 <= 3 and sets loadMore to false.
                if (loadMore) {
                    isFirstCall = true;

                    currentPage++;
                    conversionsLoadMoreLoading.setVisibility(View.VISIBLE);
                    getConversions();
                }
            }
        });

        this.attachClickListener(adapter);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Attach click listener
     */
    public void attachClickListener(final ConversionsAdapter adapter) {
        // Taps are ignored while a detail request is still running.
        adapter.setOnItemClickListener((final int position) -> {
            if (!canOpenItem) {
                return;
            }

            setConversionData(position);
        });
    }

    /**
     * Get Conversions
     */
    private void getConversions() {
        if (isFirstCall) {
            isFirstCall = false;

            Alvemex api = Alvemex.getInstance(getActivity());
            // Requests 20 rows of the current page; the response is read below for its conversions
            // array and its totalPages count.
            HashMap<String, String> query = new HashMap<String, String>() {{
                put("total", "true");
                put("pageSize", "20");
                put("page", currentPage.toString());
            }};

            api.call("conversions", getString(R.string.affiliate_route), new VolleyCallback() {
                @Override
                public void onSuccessResponse(String result) {
                    List<Conversion> mItems = new ArrayList<Conversion>();

                    JsonElement elements = new JsonParser().parse(result);
                    JsonArray conversions = elements.getAsJsonObject().get("conversions").getAsJsonArray();

                    // For example, with totalPages 3 and currentPage 3, no further page is
                    // requested; a reply of 0 pages on page 1 also stops load-more.
                    Integer pages = Integer.valueOf(elements.getAsJsonObject().get("totalPages").getAsInt());

                    if (pages <= currentPage) {
                        loadMore = false;
                    }

                    // Any page with no rows, including a later load-more page, shows the empty
                    // layout and the toast while the view is there.
                    if (conversions.size() == 0) {
                        if (getView() != null) {
                            getView().findViewById(R.id.emptyDataLayout).setVisibility(View.VISIBLE);
                            Toasty.info(getContext(), getString(R.string.empty_data), Toast.LENGTH_SHORT, true).show();
                        }
                    } else {
                        if (getView() != null) {
                            getView().findViewById(R.id.emptyDataLayout).setVisibility(View.GONE);
                        }
                    }

                    // Each row is parsed in its own try block, so a row with a missing or
                    // malformed field is logged to Crashlytics and left out while the other rows
                    // are still added.
                    for (int i = 0; i < conversions.size(); i++) {
                        try {
                            JsonObject item = conversions.get(i).getAsJsonObject();

                            // Fetch params
                            String number = item.get("orderNumber").getAsString();
                            String status = item.get("orderStatus").getAsString();
                            Integer advertiserId = Integer.parseInt(item.get("advertiserId").getAsString());
                            String advertiserName = item.get("advertiserName").getAsString();
                            String date = item.get("orderDate").getAsString();
                            String clickDate = item.get("clickDate").getAsString();
                            Integer recurringTime = item.get("recurringTime").getAsInt();

                            // hash and psLink become null when the JSON value is null, while a
                            // null refererPage becomes an empty string instead.
                            String hash = item.get("hash").isJsonNull() ? null : item.get("hash").getAsString();
                            String psLink = item.get("psLink").isJsonNull() ? null : item.get("psLink").getAsString();

                            String refererPage = "";
                            if (!item.get("refererPage").isJsonNull()) {
                                refererPage = item.get("refererPage").getAsString();
                            }

                            Money totalCommission = new Money(item.get("totalCommission").getAsString());

                            // Add items to list
                            mItems.add(new Conversion(status, number, date, advertiserName, advertiserId, totalCommission, clickDate, refererPage, psLink, hash, recurringTime));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }

                    // The view may be gone by the time the reply arrives, so both spinners are
                    // hidden only when it still exists.
                    if (getView() != null) {
                        getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        conversionsLoadMoreLoading.setVisibility(View.GONE);
                    }

                    // Pages accumulate; page 1, as after onRefresh, replaces the rows shown until now.
                    if (currentPage == 1) {
                        items.clear();
                    }
                    items.addAll(mItems);

                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();

                    // Ends the pull-to-refresh indicator whichever path triggered this page.
                    swipeLayout.setRefreshing(false);
                }
            }, query, null, Request.Method.GET);
        } else {
            if (getView() != null) {
                getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set Conversion Information
     */
    private void setConversionData(final int position) {
        // Blocks further taps until this request succeeds or one of the early returns below
        // re-enables them.
        canOpenItem = false;

        Alvemex api = Alvemex.getInstance(getActivity());

        getView().findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        // A position past the end restarts the hosting activity by finishing it and relaunching
        // its own intent. A position equal to size passes this test, but items.get then throws
        // below and takes the same restart path.
        if (items.size() < position) {
            canOpenItem = true;

            getActivity().finish();
            startActivity(getActivity().getIntent());
            return;
        }

        if (getView() != null) {
            getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        String orderNumber;

        try {
            orderNumber = items.get(position).getNumber();
        } catch (Exception e) {
            canOpenItem = true;

            getActivity().finish();
            startActivity(getActivity().getIntent());
            return;
        }
        // The tapped conversion, kept even if a refresh or a new page changes the list before the answer.
        final Conversion conversion = items.get(position);

        // Fetches the detail for this order number under the affiliate route, with no query
        // parameters.
        api.call("conversions/" + orderNumber, getString(R.string.affiliate_route), new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JsonElement elements = new JsonParser().parse(result);
                JsonArray products = elements.getAsJsonObject().get("products").getAsJsonArray();

                // Drops any products from an earlier opening so that reopening the same row does
                // not duplicate them.
                conversion.clearProducts();

                for (int i = 0; i < products.size(); i++) {
                    JsonObject item = products.get(i).getAsJsonObject();

                    // Skips products whose image URL is JSON null, whose id is JSON null, or whose
                    // image URL is the literal text "null".
                    if (item.get("productImageUrl").isJsonNull() || item.get("id").isJsonNull() || "null".equals(item.get("productImageUrl").getAsString())) {
                        continue;
                    }

                    // Fetch product params
                    Integer id = Integer.parseInt(item.get("id").getAsString());
                    Money commission = new Money(item.get("commission").getAsString());
                    Money amount = new Money(item.get("amount").getAsString());
                    Float commissionPercentage = Float.parseFloat(item.get("commissionPercentage").getAsString());

                    Product product = new Product(id, conversion.getAdvertiserId(), item.get("name").getAsString(), commission,
                            amount, item.get("status").getAsString(), item.get("productImageUrl").getAsString(),
                            item.get("quantity").getAsInt(), commissionPercentage);

                    conversion.addProduct(product);
                }

                // Taps are re-enabled once the products are attached, before the detail screen is
                // started.
                canOpenItem = true;

                if (getView() != null) {
                    getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }
                // A fragment that has left its activity opens nothing.
                if (getActivity() == null) {
                    return;
                }

                // Show conversion
                Intent intent = new Intent(getActivity(), ConversionActivity.class);
                // The whole conversion, with its products, travels as an intent extra, so
                // Conversion must be Serializable or Parcelable for this call to compile.
                intent.putExtra("Conversion", conversion);

                startActivity(intent);
            }
        }, null, null, Request.Method.GET);
    }
}
