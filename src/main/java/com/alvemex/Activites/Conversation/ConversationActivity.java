/*
 * Shows one conversation passed in through the launching Intent and lets the user reply to it.
 * onCreate sets up a custom action bar title and fills a ListView whose adapter counts rows from
 * messageTexts but draws each row from the Conversation's own Message list, so both lists must
 * grow in step. sendMessage posts the reply to the Alvemex API and, on a successful response,
 * appends it to both lists and scrolls to the end. Back and up navigation either close the screen
 * normally or relaunch AppManager, depending on an Intent flag.
 */
package com.alvemex.Activites.Conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alvemex.AppManager;
import com.alvemex.Helpers.Date;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Conversation;
import com.alvemex.Models.Message;
import com.alvemex.Models.User;
import com.alvemex.R;

import es.dmoral.toasty.Toasty;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List Conversations User details and messages
 */
public class ConversationActivity extends AppCompatActivity {
    final private static String TAG = "ConversationActivity";
    private Toolbar toolbar;
    private ActionBarDrawerToggle mToggle;

    /**
     * Message bodies mirrored from conversation; its size is the row count the adapter reports.
     */
    private List<String> messageTexts;
    ConversationListAdapter listAdapter;
    private ListView messagesList;

    private Conversation conversation;
    /**
     * Read from the "onBackLoadAppManager" extra; when true, leaving this screen starts
     * AppManager.
     */
    Boolean onBackLoadAppManager;
    private ImageButton sendMessageButton;
    private ProgressBar loadingSendMessage;

    /**
     *  Init conversation Activity and load user details
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; later steps dereference conversation without
        // a null check.
        conversation = (Conversation)getIntent().getSerializableExtra("Conversation");
        onBackLoadAppManager = getIntent().getBooleanExtra("onBackLoadAppManager",false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Fabric.with(this, new Crashlytics());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        // The unmasked call replaces all display options, leaving only the custom view enabled.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The masked form changes only the custom-view bit, so the home-as-up flag set on the line
        // above stays on.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView conversationTitle = (TextView) findViewById(R.id.conversationTitle);
        sendMessageButton = (ImageButton) findViewById(R.id.sendMessageButton);
        loadingSendMessage = (ProgressBar) findViewById(R.id.loadingSendMessage);
        updateSendButton(true);
        conversationTitle.setText(conversation.getTitle());
        setActionBarTitle(conversation.getConversationUserName());
        messageTexts = new ArrayList<>();

        // Copies each message body so messageTexts and conversation.getMessages() start with the
        // same length and order.
        for(int i=0;i<conversation.getMessages().size();i++)
            messageTexts.add(conversation.getMessages().get(i).getMessage());

        messagesList = (ListView) findViewById(R.id.listView);
        listAdapter = new ConversationListAdapter(this, R.layout.conversation_list, messageTexts, conversation);
        messagesList.setAdapter(listAdapter);
        // Scrolls to the newest message, which is the last row.
        messagesList.setSelection(listAdapter.getCount() - 1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Enable or Disable Send Button
     * @param enable
     */
    private void updateSendButton(Boolean enable) {
        // Swaps the button for the progress bar while a send is in flight, disabling it so a
        // second tap cannot post the same text again.
        if (enable) {
            sendMessageButton.setEnabled(true);
            sendMessageButton.setClickable(true);
            sendMessageButton.setVisibility(View.VISIBLE);
            loadingSendMessage.setVisibility(View.GONE);
        } else {
            sendMessageButton.setEnabled(false);
            sendMessageButton.setClickable(false);
            sendMessageButton.setVisibility(View.GONE);
            loadingSendMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Send Message to user through Alvemex api
     *
     * @param view
     */
    public void sendMessage(View view) {
        // The loading panel is shown up front, so each early exit below has to hide it again.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        final EditText editText = (EditText)findViewById(R.id.editText);
        final String message = editText.getText().toString();

        // Bodies shorter than three characters are rejected locally; e.g. "ok" (length 2) shows
        // the error toast and sends nothing.
        if (message.length() < 3) {
            Toasty.error(getBaseContext(), getString(R.string.conversation_error_message), Toast.LENGTH_SHORT, true).show();
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            return;
        }

        updateSendButton(false);
        Alvemex api = Alvemex.getInstance(this);
        // Request body: the conversation title plus the typed text.
        Map<String, String> params = new HashMap<String, String>() {{
            put("title", conversation.getTitle());
            put("body", message);
        }};
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {
                updateSendButton(true);
                JsonElement obj = new JsonParser().parse(result);
                // A JSON object carrying an "error" key is reported as an unexpected error, and
                // the message is not added locally.
                if (obj.isJsonObject() && obj.getAsJsonObject().get("error") != null) {
                    Toasty.error(getApplicationContext(), getString(R.string.generate_link_unexpected_error), Toast.LENGTH_SHORT, true).show();
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    return;
                }

                // Appends to messageTexts and to the Conversation together, because the adapter
                // counts one and renders the other; the new Message carries the current date and
                // the signed-in user's name and avatar and is marked as the current user's, so it
                // is drawn right-aligned.
                messageTexts.add(message);
                Message msg =  new Message(message, Date.getCurrentDate(), User.getInstance().getName(), true, User.getInstance().getAvatar());
                conversation.addMessage(msg);
                listAdapter.notifyDataSetChanged();
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.editText)).setText("");
                messagesList.setSelection(listAdapter.getCount() - 1);
                Toasty.success(getBaseContext(), getString(R.string.conversation_success_message), Toast.LENGTH_SHORT, true).show();
            }
        };
        // POSTs to "messages/{conversation id}/{other user id}" under the affiliate route string.
        api.call("messages/" + conversation.getId() + "/" + conversation.getConversationUserId(), getString(R.string.affiliate_route), callback, null, params, Request.Method.POST);
    }

    /**
     * Add Conversation user name to toooolbar and set position
     * @param title
     */
    private void setActionBarTitle(String title){
        // The title view lives inside the custom action-bar layout set in onCreate, so this must
        // run after that layout is attached.
        TextView actionBarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        // Fresh wrap-content params with zero margins replace those from the layout file, and the
        // gravity centres the text.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        actionBarTitle.setLayoutParams(p);
        actionBarTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        actionBarTitle.setText(title);
    }

    /**
     * Automatic go to dashboard when current activity is destroyed and the previous activity is dashboard itself.
     *
     */
    @Override
    public void onBackPressed() {
        // When flagged, AppManager is started so its wizard, login and token checks pick the next
        // screen, and this activity is finished.
        if (onBackLoadAppManager) {
            Intent intent = new Intent(this, AppManager.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Back to main menu while page still open.
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow with the flag set goes straight to AppManager; otherwise it
                // behaves like the back key.
                if (onBackLoadAppManager) {
                    Intent intent = new Intent(this, AppManager.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
