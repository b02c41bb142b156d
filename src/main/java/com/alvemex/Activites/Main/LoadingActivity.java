/*
 * Decides where the app goes after launch and loads the signed-in user's data before the main
 * screen opens. Without a valid token it sends the user to login; with a notification payload it
 * may open a conversion, a conversation or a URL directly. Otherwise it fetches provisioning data
 * and checks the minimum version, then fires three account and earnings requests. Their callbacks
 * share the totalRequests counter, and the last one to finish opens the main screen or the role
 * error. Error states come from relaunching this activity with the loadErrorMessage and
 * versionError extras, which appError turns into the matching screen.
 */
package com.alvemex.Activites.Main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvemex.Activites.Conversation.ConversationActivity;
import com.alvemex.Activites.Conversion.ConversionActivity;
import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.Activites.Main.Links.GenerateLinkFragment;
import com.alvemex.AppManager;
import com.alvemex.Helpers.Meta;
import com.alvemex.Helpers.StringUtils;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Advertiser;
import com.alvemex.Models.Conversation;
import com.alvemex.Models.Conversion;
import com.alvemex.Models.Message;
import com.alvemex.Models.Money;
import com.alvemex.Models.Product;
import com.alvemex.Models.User;
import com.alvemex.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Token read from the app preferences under "token"; set by loadApplicationData, or by
     * updateUserOptions when it is still null.
     */
    private  String access_token ;
    /**
     * Number of outstanding requests started by getUserDetails: account, pending earnings and
     * approved earnings. Each success callback decrements it, and verifyTotalRequests acts only at
     * 0. For example, after two responses it is 1, and the third brings it to 0 and triggers
     * navigation. A relaunch through startActivity(getIntent()) creates a new instance, which
     * starts again at 3.
     */
    private Integer totalRequests = 3;
    /**
     * Taken from the "versionError" extra; null on a normal launch, so appError checks for null
     * before testing it.
     */
    private  Boolean versionError;
    /**
     * Set by the account callback when the returned role is not AppManager.ROLE_AFFILIATE. Once
     * all requests finish, verifyTotalRequests then calls appError(false) instead of opening the
     * main screen.
     */
    private  Boolean roleError = false;
    /**
     * Routes on launch: to login when the token is invalid, to a notification target when a
     * payload is present, to the error screen when relaunched with loadErrorMessage, or to the
     * normal data load otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before anything else runs, because later failures are reported
        // through Crashlytics.logException.
        Fabric.with(this, new Crashlytics());
        this.setContentView(R.layout.application_loading);
        // Both extras are read as Boolean objects, so they are null when absent. A null value
        // marks a normal launch rather than a relaunch from updateUserOptions.
        final Boolean loadErrorMessage = (Boolean)getIntent().getSerializableExtra("loadErrorMessage");
        this.versionError = (Boolean)getIntent().getSerializableExtra("versionError");
        // Finishing after starting login keeps this screen off the back stack; nothing is loaded
        // in this branch.
        if(!AppManager.isTokenValid(this)){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
        else {
            // Carries a JSON string whose "action" field picks the screen to open.
            String action = getIntent().getStringExtra("notificationDetails");
            if(action != null){
                notificationDetails(action);
            }else {

                // The retry listener is set before the error decision, so it exists on every
                // non-notification launch. It switches the views back to the loading state and
                // reissues the provisioning request. appError replaces it when a version error is
                // shown.
                Button loadAgain = findViewById(R.id.appLoadAgainButton);
                loadAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressBar loadingAPP = findViewById(R.id.appLoading);
                        TextView loadingERROR = findViewById(R.id.appLoadingError);
                        TextView loadingERROR2 = findViewById(R.id.appLoadingError2);
                        Button loadAgain = findViewById(R.id.appLoadAgainButton);
                        ImageView errorIMG = findViewById(R.id.appLoadingErrorImage);
                        ImageView tryAgainIMG = findViewById(R.id.appLoadingTryAgain);
                        loadAgain.setVisibility(View.GONE);
                        loadingERROR.setVisibility(View.GONE);
                        loadingAPP.setVisibility(View.VISIBLE);
                        tryAgainIMG.setVisibility(View.VISIBLE);
                        errorIMG.setVisibility(View.GONE);
                        loadingERROR2.setVisibility(View.GONE);
                        updateUserOptions();

                    }
                });
                // A non-null value means this activity was relaunched on purpose: true reloads the
                // data, and false shows the error screen.
                if (loadErrorMessage != null) {
                    appError(loadErrorMessage);
                } else {
                    loadApplicationData();
                }
            }



        }
    }


    /**
     * Sends a notification to its target. commission_approved and commission_new need orderNumber
     * and go to loadConversion; message_new needs both advertiserId and messageId and goes to
     * loadMessage; custom_message needs openUrl and opens it. Each matched case returns early so
     * the normal load does not also start. A missing field or an unknown action falls through to
     * loadApplicationData.
     */
    private void notificationDetails(String action) {
        // getAsJsonObject throws if the payload is not a JSON object, so the extra must hold an
        // object.
        JsonElement actionData = (new JsonParser()).parse(action);
        if ( actionData.getAsJsonObject().get("action") == null) {
            loadApplicationData();
        } else {
            JsonElement type = actionData.getAsJsonObject().get("action");
            String actionName = "";
            // A JSON null action leaves actionName empty, which reaches the default case and the
            // normal load.
            if (type.isJsonNull()) {

            } else {
                actionName = type.getAsString();
            }
            switch (actionName) {
                case "commission_approved":
                case "commission_new":
                    //load conversion
                    JsonElement orderNumber  = actionData.getAsJsonObject().get("orderNumber");
                    if(orderNumber != null){
                        loadConversion(orderNumber.getAsString());
                        return ;
                    }
                    break;
                case "message_new":
                    JsonElement advertiserID  = actionData.getAsJsonObject().get("advertiserId");
                    JsonElement messageID  = actionData.getAsJsonObject().get("messageId");
                    if(advertiserID != null && messageID != null){
                        loadMessage(advertiserID.getAsString(), messageID.getAsString());
                        return ;
                    }
                    break;
                case "custom_message":
                    JsonElement openUrl  = actionData.getAsJsonObject().get("openUrl");
                    if(openUrl != null){
                        // Opens the URL in whatever app handles ACTION_VIEW, then finishes so the
                        // loading screen is not left underneath.
                        startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(openUrl.getAsString())));
                        finish();
                        return ;
                    }
                    break;
                default:

                    break;
            }

        }
        // Reached when the action is unknown or its required fields are missing.
        loadApplicationData();

    }

    /**
     * Refreshes the token from the preferences and starts the provisioning request that drives the
     * rest of the load.
     */
    private void loadApplicationData(){
        SharedPreferences prefs = this.getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
        access_token = prefs.getString("token", null);
        updateUserOptions();
    }

    /**
     * Resets the views to the loading state first. With true it simply reloads. With false it
     * shows the error views, using the version message and a store button when versionError is
     * true. A role error replaces the text and hides the retry button.
     */
    public void appError(Boolean loadErrorMessage) {
        ProgressBar loadingAPP = findViewById(R.id.appLoading);
        TextView loadingERROR = findViewById(R.id.appLoadingError);
        TextView loadingERROR2 = findViewById(R.id.appLoadingError2);
        Button loadAgain = findViewById(R.id.appLoadAgainButton);
        ImageView errorIMG = findViewById(R.id.appLoadingErrorImage);
        ImageView tryAgainIMG = findViewById(R.id.appLoadingTryAgain);
        loadAgain.setVisibility(View.GONE);
        loadingERROR.setVisibility(View.GONE);
        loadingAPP.setVisibility(View.VISIBLE);
        tryAgainIMG.setVisibility(View.VISIBLE);
        errorIMG.setVisibility(View.GONE);
        loadingERROR2.setVisibility(View.GONE);
        if (loadErrorMessage) {

            //load options and user details
            loadApplicationData();
        } else {
            // The button is relabelled and its listener replaced to open this package's store
            // page. It tries the market: scheme first and falls back to the web URL when no app
            // can handle that scheme.
            if (this.versionError != null && versionError){
                loadingERROR.setText(R.string.version_error);
                loadAgain.setText(R.string.download_new_version);
                LoadingActivity activity = this;
                loadAgain.setOnClickListener(v -> {
                    String appPackageName = activity.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        Crashlytics.logException(anfe);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                });

            }
            loadingERROR.setVisibility(View.VISIBLE);
            loadAgain.setVisibility(View.VISIBLE);
            loadingAPP.setVisibility(View.GONE);
            tryAgainIMG.setVisibility(View.GONE);
            errorIMG.setVisibility(View.VISIBLE);
            loadingERROR2.setVisibility(View.VISIBLE);
            // Runs after the version branch, so the role message overrides any version text that
            // was set above.
            if(roleError){
                loadingERROR.setText(R.string.role_error);
                loadAgain.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The empty override swallows the back press, so the user cannot leave while loading or on the
     * error screen.
     */
    @Override
    public void onBackPressed() {

    }



    /**
     * Requests the provisioning data. A JSON null response restarts this activity with the same
     * intent. An app version below Android.versionMin relaunches it with loadErrorMessage=false
     * and versionError=true, so appError shows the version screen. Otherwise it starts
     * getUserDetails, saves usefulLinks and copies the notificationStatus entries into the User
     * singleton.
     */
    private void updateUserOptions() {
        if (access_token == null) {
            SharedPreferences prefs = this.getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
            access_token = prefs.getString("token", null);
        }
        final Alvemex api = Alvemex.getInstance(this);
        // The installed version string, compared below against the server's minimum.
        String appV = Meta.getData(this, "appVersion");
        final LoadingActivity activity = this;
        api.call("provision", getString(R.string.affiliate_route), response -> {
            JsonElement data = (new JsonParser()).parse(response);
            if(data.isJsonNull()){
                // Finishing and then starting the same intent relaunches the activity with its
                // original extras as a retry.
                activity.finish();
                activity.startActivity(activity.getIntent());
            }
            else {
                JsonObject android = data.getAsJsonObject().get("Android").getAsJsonObject();
                JsonObject notificationStatus = data.getAsJsonObject().get("notificationStatus").getAsJsonObject();
                // A negative result from compareVersions is treated as the installed version being
                // older than versionMin.
                if (StringUtils.compareVersions(appV, android.get("versionMin").getAsString()) < 0) {
                    // Pending queued requests are cleared before the relaunch that shows the
                    // version error.
                    api.clearQueue();
                    Intent i = new Intent(activity, LoadingActivity.class);
                    i.putExtra("loadErrorMessage", false);
                    i.putExtra("versionError", true);
                    activity.startActivity(i);
                    finish();
                } else {

                    // Started before the preferences are written below; its three responses arrive
                    // asynchronously and are counted through totalRequests.
                    getUserDetails();


                    // usefulLinks is stored as its raw JSON text; commit writes it synchronously
                    // before the notification loop.
                    String usefulLinks = data.getAsJsonObject().get("usefulLinks").toString();
                    SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editSettings = prefs.edit();
                    editSettings.putString("usefulLinks", usefulLinks);
                    editSettings.commit();
                    User user = User.getInstance();
                    // Each key of notificationStatus becomes one user notification setting; its
                    // value must be readable as an int.
                    for (String entry_string : notificationStatus.keySet()) {
                        user.setNotification(entry_string, notificationStatus.get(entry_string).getAsInt());
                    }
                }
            }


        },
        null,
        null,
        Request.Method.GET);
    }
    /**
     Get User Informations
     */
    private void getUserDetails() {
        // Issues three independent GET requests that all follow the same pattern. Each one
        // decrements totalRequests, flattens the JSON response into string values and updates the
        // User singleton. It then restarts the activity if nothing was read, or calls
        // verifyTotalRequests.
        final Alvemex api = Alvemex.getInstance(this);
        final VolleyCallback accountCallback = new VolleyCallback(){
            public void onSuccessResponse(String result) {
                // The decrement happens before parsing, so a response counts as finished even when
                // parsing fails.
                totalRequests--;
                JSONObject jsonObject = new JSONObject();
                Boolean updated = false;
                try {
                    jsonObject = new JSONObject(result);
                    // Every value is converted to a String via getString, so nested objects or
                    // numbers arrive as text.
                    HashMap<String, String> values =  new HashMap < String, String > ();
                    Iterator<?> keys = jsonObject.keys();
                    while( keys.hasNext() ) {
                        String key = (String)keys.next();
                        values.put(key, jsonObject.getString(key));

                        // Stays false for an empty object, or when parsing fails before the first
                        // key.
                        updated = true;
                    }
                    // The comparison runs on the response's "role" value, and a mismatch only sets
                    // the flag; the user fields below are still filled in.
                    if(!values.get("role").equals(AppManager.ROLE_AFFILIATE)){

                        roleError = true;
                    }
                    User.getInstance().setName(values.get("name"));
                    User.getInstance().setEmail(values.get("email"));
                    // The currency is set to the fixed value "Lei" rather than taken from the
                    // response.
                    User.getInstance().setCurrency("Lei");
                    User.getInstance().setCreatedAt(values.get("registerDate"));
                    User.getInstance().setAvatar(values.get("avatar"));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                // With no data read, the activity restarts itself with its original intent; the
                // new instance starts its counter again at 3.
                if(!updated){

                    finish();
                    startActivity(getIntent());
                }else {
                    verifyTotalRequests();
                }
            }
        };
        // The account route is called with an empty second argument, unlike the two earnings
        // calls, which use the affiliate route.
        api.call("account","", accountCallback, null, null, Request.Method.GET);

        final VolleyCallback pendingEarningsCallback = new VolleyCallback(){
            public void onSuccessResponse(String result) {
                totalRequests--;
                JSONObject jsonObject = new JSONObject();
                Boolean updated = false;
                try {
                    jsonObject = new JSONObject(result);
                    HashMap<String, String> values =  new HashMap < String, String > ();
                    Iterator<?> keys = jsonObject.keys();
                    while( keys.hasNext() ) {
                        String key = (String)keys.next();
                        values.put(key, jsonObject.getString(key));
                        updated = true;
                    }
                    // The "earnings" string is passed straight into Money as the pending amount.
                    User.getInstance().setPendingAmount(new Money(values.get("earnings")));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                if(!updated){
                    finish();
                    startActivity(getIntent());
                }else {
                    verifyTotalRequests();
                }
            }
        };
        // The pending earnings request, sent on the affiliate route.
        api.call("earnings/pending", getString(R.string.affiliate_route), pendingEarningsCallback, null, null, Request.Method.GET);

        final VolleyCallback approvedEarningsCallback = new VolleyCallback(){
            public void onSuccessResponse(String result) {
                totalRequests--;
                JSONObject jsonObject = new JSONObject();
                Boolean updated = false;
                try {
                    jsonObject = new JSONObject(result);
                    HashMap<String, String> values =  new HashMap < String, String > ();
                    Iterator<?> keys = jsonObject.keys();
                    while( keys.hasNext() ) {
                        String key = (String)keys.next();
                        values.put(key, jsonObject.getString(key));
                        updated = true;
                    }
                    // Same handling as the pending callback, but the amount is stored as the
                    // active amount.
                    User.getInstance().setActiveAmount(new Money(values.get("earnings")));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                if(!updated){
                    finish();
                    startActivity(getIntent());
                }else {
                    verifyTotalRequests();
                }
            }
        };
        // The approved earnings request; whichever of the three responses arrives last triggers
        // navigation.
        api.call("earnings", getString(R.string.affiliate_route), approvedEarningsCallback, null, null, Request.Method.GET);

    }



    /**
     * Fetches all advertisers and appends each to GenerateLinkFragment's advertisers list without
     * clearing it first. An entry missing name, logo or url is logged and skipped, and the
     * remaining entries are still added.
     */
    public void updateAdvertisers(){
        Alvemex api = Alvemex.getInstance(this);
        VolleyCallback advertisersCallback = new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JsonElement data = (new JsonParser()).parse(result);
                JsonArray advertisersData = data.getAsJsonObject().get("advertisers").getAsJsonArray();
                for (int i = 0; i < advertisersData.size(); i++) {
                    JsonObject offerData =  advertisersData.get(i).getAsJsonObject();
                    try{
                        String name = offerData.get("name").getAsString();
                        String imageSrc = offerData.get("logo").getAsString();
                        String shareUrl = offerData.get("url").getAsString();
                        GenerateLinkFragment.getInstance().advertisers.add(new Advertiser(name, shareUrl, imageSrc));
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }


                }

            }
        };
        api.call("advertisers/all", getString(R.string.affiliate_route), advertisersCallback, null, null, Request.Method.GET);
    }

    /**
     * Opens MainActivity and finishes. Any "shareUrl" extra this activity received is passed on as
     * "generateURL".
     */
    protected void loadStatistics(){
        String url = getIntent().getStringExtra("shareUrl");
        if (url != null){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("generateURL",  url);
            startActivity(intent);
            finish();
        }else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Called after every successful account or earnings update; only the call that finds the
     * counter at 0 navigates.
     */
    private void verifyTotalRequests(){
        if(totalRequests == 0){
            if(roleError){
                this.appError(false);
            }else {
                this.loadStatistics();
            }

        }
    }

    /**
     * Fetches messages/{messageID}/{advertiserID} and opens ConversationActivity with the result.
     * An empty message list falls back to the normal load. Messages whose body is JSON null are
     * skipped. The date and title come from the first message that has a body, and the advertiser
     * name from the first such message not sent by the current user.
     */
    public void loadMessage(String advertiserID, String messageID){
        Alvemex api = Alvemex.getInstance(this);
        VolleyCallback conversationDetails = new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JsonElement data = (new JsonParser()).parse(result);
                JsonArray messagesData = data.getAsJsonObject().get("messages").getAsJsonArray();

                List<Message> messages = new ArrayList<>();
                String conversationDate   = new String();
                String title = new String();
                String advertiserName = new String();
                if(messagesData.size() == 0){
                    loadApplicationData();
                }else {
                    for (int i = 0; i < messagesData.size(); i++) {
                        JsonObject messageData = messagesData.get(i).getAsJsonObject();
                        if (!messageData.get("body").isJsonNull()) {

                            String body = messageData.get("body").getAsString();
                            String date = messageData.get("date").getAsString();
                            if (conversationDate.length() == 0) {
                                conversationDate = date;
                            }

                            if(title.length() == 0){
                                title = messageData.get("title").getAsString();
                            }
                            String recipientName = messageData.get("recipientName").getAsString();
                            String recipientAvatar = messageData.get("recipientAvatar").getAsString();
                            Boolean currentUser = messageData.get("currentUser").getAsBoolean();
                            if(!currentUser && advertiserName.length() == 0){
                                advertiserName = recipientName;
                            }
                            messages.add(new Message(body, date, recipientName, currentUser, recipientAvatar));
                        }
                    }

                    // Both IDs must be numeric strings for Integer.parseInt; the other
                    // conversation fields are filled with 0 and null.
                    Conversation conversation = new Conversation(Integer.parseInt(messageID), conversationDate, title, 0,
                            0, null,
                            Integer.parseInt(advertiserID), advertiserName);
                    conversation.setMessages(messages);
                    Intent i = new Intent(LoadingActivity.this, ConversationActivity.class);
                    i.putExtra("Conversation", conversation);
                    // The "onBackLoadAppManager" flag is set on the intent because this screen
                    // finishes right after starting the conversation.
                    i.putExtra("onBackLoadAppManager", true);
                    startActivity(i);
                    finish();
                }


            }
        };
        api.call("messages/"+messageID+"/"+advertiserID, getString(R.string.affiliate_route), conversationDetails, null, null, Request.Method.GET);

    }




    /**
     * Fetches conversions/{orderNumber} and opens ConversionActivity with the conversion and its
     * products. A missing or empty products array falls back to the normal load.
     */
    public void loadConversion(String orderNumber){
        Alvemex api = Alvemex.getInstance(this);
        VolleyCallback conversionDetails = new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                JsonElement data = (new JsonParser()).parse(result);
                JsonElement products = data.getAsJsonObject().get("products");
                if(products == null){
                    loadApplicationData();
                }else {
                    JsonArray productsData = products.getAsJsonArray();
                    if(productsData.size() == 0){
                        loadApplicationData();
                    }else{
                        JsonObject details = data.getAsJsonObject().get("details").getAsJsonObject();
                        String orderNumber = details.get("orderNumber").getAsString();
                        String status = details.get("orderStatus").getAsString();
                        Integer advertiserID = Integer.parseInt(details.get("advertiserId").getAsString());
                        String advertiserName = details.get("advertiserName").getAsString();
                        String conversionDate = details.get("orderDate").getAsString();
                        String clickDate      = details.get("clickDate").getAsString();
                        // hash and psLink become null when JSON null, while refererPage becomes an
                        // empty string instead.
                        String hash = ( details.get("hash").isJsonNull()) ? null : details.get("hash").getAsString();
                        String psLink = (details.get("psLink").isJsonNull())? null: details.get("psLink").getAsString();
                        String refererPage = (!details.get("refererPage").isJsonNull())?details.get("refererPage").getAsString() : "";

                        Money totalCommission  = new Money(details.get("totalCommission").getAsString());
                        Integer recurringTime = details.get("recurringTime").getAsInt();
                        Conversion conversion = new Conversion(status, orderNumber, conversionDate, advertiserName,
                                advertiserID, totalCommission , clickDate, refererPage, psLink, hash, recurringTime);


                        for (int i = 0; i < productsData.size(); i++) {
                            JsonObject proData =  productsData.get(i).getAsJsonObject();
                            // Products whose image URL is JSON null, or the literal text "null",
                            // are left out, so the conversion can hold fewer products than the
                            // response lists.
                            if (!proData.get("productImageUrl").isJsonNull() && !"null".equals(proData.get("productImageUrl").getAsString()) ) {
                                Integer productID = Integer.parseInt(proData.get("id").getAsString());
                                Money commission  = new Money(proData.get("commission").getAsString());
                                Money amount  = new Money(proData.get("amount").getAsString());
                                Float commissionPercentage = Float.parseFloat(proData.get("commissionPercentage").getAsString());
                                Product product = new Product(productID, conversion.getAdvertiserId(), proData.get("name").getAsString(), commission,
                                        amount, proData.get("status").getAsString(),
                                        proData.get("productImageUrl").getAsString(),
                                        proData.get("quantity").getAsInt(), commissionPercentage);
                                conversion.addProduct(product);
                            }
                        }
                        Intent i = new Intent(LoadingActivity.this, ConversionActivity.class);
                        i.putExtra("Conversion", conversion);
                        // The same back-navigation flag as for conversations, since this screen
                        // finishes right after.
                        i.putExtra("onBackLoadAppManager", true);
                        startActivity(i);
                        finish();
                    }
                }

            }
        };
        api.call("conversions/"+orderNumber, getString(R.string.affiliate_route), conversionDetails, null, null, Request.Method.GET);

    }
}
