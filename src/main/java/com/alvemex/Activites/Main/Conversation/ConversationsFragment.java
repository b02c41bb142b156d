/*
 * Shows the user's message conversations as a paged list with pull-to-refresh, and opens one
 * conversation's messages on tap. getConversations fetches one page from the "messages" route and
 * appends it to items, or replaces items when the page is 1. currentPage, loadMore and isFirstCall
 * are shared by the refresh listener, the adapter's load-more callback and the response handler.
 * isFirstCall gates each request: it is cleared when a request is sent and set again only by a
 * refresh or a load-more, so a call in between sends nothing. getConversation fetches the tapped
 * conversation's messages and starts ConversationActivity with the conversation as an extra, and
 * canOpenItem blocks further taps until that response arrives.
 */
package com.alvemex.Activites.Main.Conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.alvemex.Activites.Conversation.ConversationActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Adapters.ConversationsAdapter;
import com.alvemex.Interfaces.ListLoadMore;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.Models.Conversation;
import com.alvemex.Models.Message;
import com.alvemex.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ConversationsFragment";

    /**
     * Shared instance handed out by getInstance, created on first call and never cleared here, so
     * its fields such as items and currentPage carry over each time that instance is reused.
     */
    private static ConversationsFragment mInstance;
    private SwipeRefreshLayout swipeLayout;
    private HashMap<String, List<String>> listHash;
    private List<String> listDataHeader;
    /**
     * Small spinner for later pages; onLoadMore shows it and the response handler hides it.
     */
    private ProgressBar conversationsLoadMoreLoading;
    /**
     * Request gate for getConversations: true means the next call may send a request.
     */
    private Boolean isFirstCall = true;
    /**
     * False while a conversation's messages are being fetched, so taps in that time are ignored;
     * set back to true when the response arrives or the position check fails.
     */
    private boolean canOpenItem = true;

    /**
     * Synchronized, so two threads calling at once still get the same single object.
     */
    public static synchronized ConversationsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new ConversationsFragment();
        }
        return mInstance;
    }

    /**
     * Page number sent in the next request, starting at 1; page 1 replaces the list, and higher
     * pages are appended to it.
     */
    private Integer currentPage = 1;
    /**
     * Whether further pages exist; cleared once a response's totalPages is at or below
     * currentPage, for example totalPages 3 while on page 3.
     */
    private Boolean loadMore = true;



    /**
     * Casts the host to MainActivity to set the title bar layout and the messages title, so this
     * fragment works only inside that activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setActivityBarType("title_logo");
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.menu_messages_title));

        // Inflated without a parent, so layout parameters on the layout's root are not taken from
        // the container.
        return inflater.inflate(R.layout.fragment_messages, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        conversationsLoadMoreLoading = getView().findViewById(R.id.conversationsListLoading);
        // The load-more spinner starts hidden; the first page uses the loading panel instead.
        conversationsLoadMoreLoading.setVisibility(View.GONE);
        // Sends the first page request and builds the list with its adapter.
        attachRecyclerList();

    }

    /**
     * OnRefresh listener
     */
    @Override
    public void onRefresh() {

        // Paging restarts at page 1. The list keeps its rows until page 1 arrives and replaces
        // them, so every row shown is still in the list.
        currentPage = 1;
        loadMore = true;
        // Reopening the gate is what lets the call below send a request; without it only the
        // loading panel would be hidden.
        isFirstCall = true;

        getConversations();
    }

    /**
     * Built in attachRecyclerList; the response handler notifies it after changing items.
     */
    ConversationsAdapter adapter;

    /**
     * Conversations loaded so far, in request order; passed to the adapter when it is built and
     * read by position in getConversation.
     */
    List<Conversation> items = new ArrayList<>();

    /**
     * The request is sent before the adapter is assigned, and the response handler uses adapter,
     * so this relies on the response arriving after this method has returned.
     */
    protected void attachRecyclerList() {

        getConversations();

        RecyclerView conversationList = (RecyclerView) getView().findViewById(R.id.conversationsList);

        conversationList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ConversationsAdapter(conversationList, getActivity(), items);
        // Load-more callback: when more pages exist it moves to the next page, reopens the request
        // gate and shows the small spinner; once loadMore is false it does nothing.
        adapter.setLoadMore(new ListLoadMore() {
            @Override
            public void onLoadMore() {

                Log.d(TAG, "getConversations: LOADD");

                if (loadMore) {
                    // For example, after page 2 has loaded, this asks for page 3.
                    currentPage += 1;
                    isFirstCall = true;

                    conversationsLoadMoreLoading.setVisibility(View.VISIBLE);

                    getConversations();
                }

            }
        });


        // Taps that arrive while a conversation is being fetched are dropped.
        adapter.setOnItemClickListener(position -> {
            if (!canOpenItem) {
                return;
            }
            getConversation(position);
        });

        conversationList.setAdapter(adapter);
    }

    /**
     * Conversations listing
     */
    private void getConversations() {

        if(isFirstCall) {
            // Closed before the request goes out, so a repeated call before the next refresh or
            // load-more sends nothing.
            isFirstCall = false;

            Alvemex api = Alvemex.getInstance(this.getActivity());

            // Query: total=true and the page as text, for example "2" for the second page.
            final HashMap<String, String> query = new HashMap<String, String>() {{
                put("total", "true");
                put("page", currentPage.toString());
            }};

            // GET request to "messages" under the affiliate route string, with the query as
            // parameters; only a success callback is given.
            api.call("messages", getString(R.string.affiliate_route), new VolleyCallback(){

                @Override
                public void onSuccessResponse(String result) {

                    List<Conversation> data = new ArrayList<>();

                    JsonElement jelement = new JsonParser().parse(result);
                    // Reads the "messages" array and "totalPages" from the top-level object; a
                    // response without them throws here, before the list is touched.
                    JsonArray itemsRaw = jelement.getAsJsonObject().get("messages").getAsJsonArray();

                    Integer totalPages = Integer.valueOf(jelement.getAsJsonObject().get("totalPages").getAsInt());
                    // With totalPages 2, page 1 keeps loadMore true and page 2 clears it.
                    if (totalPages <= currentPage) {
                        loadMore = false;
                    }

                    // An empty page shows the empty layout and a toast, even when it is a later
                    // page, as long as the view is still there.
                    if (itemsRaw.size() == 0) {
                        if (getView() != null) {
                            getView().findViewById(R.id.emptyDataLayout).setVisibility(View.VISIBLE);

                            Toasty.info(
                                    ConversationsFragment.this.getContext(),
                                    ConversationsFragment.this.getString(R.string.empty_data), Toast.LENGTH_SHORT, true
                            ).show();
                        }

                    }else{
                        if (getView() != null) {
                            getView().findViewById(R.id.emptyDataLayout).setVisibility(View.GONE);
                        }
                    }


                    // An item with a missing field or a wrong type is logged to Crashlytics and
                    // skipped; the other items are still added.
                    for (int i = 0; i < itemsRaw.size(); i++) {

                        JsonObject item = itemsRaw.get(i).getAsJsonObject();

                        try {
                            Integer id = item.get("id").getAsInt();
                            String updateDate = item.get("updateDate").getAsString();
                            String title = item.get("title").getAsString();
                            Integer unread = item.get("unread").getAsInt();
                            Integer favorite = item.get("favorite").getAsInt();
                            String logo = null;
                            // A JSON null logo is kept as a Java null.
                            if (!item.get("logo").isJsonNull()) {
                                logo = item.get("logo").getAsString();
                            }
                            Integer conversationUserId = item.get("conversationUserId").getAsInt();
                            String conversationUserName = item.get("conversationUserName").getAsString();

                            data.add(new Conversation(
                                    id,
                                    updateDate,
                                    title,
                                    unread,
                                    favorite,
                                    logo,
                                    conversationUserId,
                                    conversationUserName
                            ));

                        }catch (Exception e){
                            Crashlytics.logException(e);
                        }
                    }
                    // Both spinners are hidden only while the fragment still has its view.
                    if (getView() != null) {
                        getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        conversationsLoadMoreLoading.setVisibility(View.GONE);
                    }

                    // New pages are appended, so the list grows in request order; page 1 starts it anew.
                    if (currentPage == 1) {
                        items.clear();
                    }
                    items.addAll(data);
                    // A full-data notify, because page 1 may have replaced every row.
                    adapter.notifyDataSetChanged();

                    adapter.setLoaded();

                    // Ends the pull-to-refresh animation, whether page 1 or a later page was
                    // loaded.
                    swipeLayout.setRefreshing(false);
                }
            }, query, null, Request.Method.GET);

        }else{
            // Gate closed: no request is sent, and only the loading panel is hidden.
            if (getView() != null) {
                getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        }

    }



    /**
     * Blocks further taps, shows the loading panel, checks the position, then requests the
     * messages of the conversation at that position.
     */
    private void getConversation(int position) {

        canOpenItem = false;

        Alvemex api = Alvemex.getInstance(this.getActivity());

        this.getView().findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);


        // A position beyond the list restarts the host activity instead of sending a request.
        if( items.size() <= position ){
            canOpenItem = true;
            getActivity().finish();
            startActivity(getActivity().getIntent());
            return;
        }


        Conversation conversation = items.get(position);

        // The path uses the conversation id and the other user's id, for example messages/12/34
        // for id 12 and user 34.
        api.call("messages/"+conversation.getId()+"/"+conversation.getConversationUserId(), getString(R.string.affiliate_route), new VolleyCallback(){

            @Override
            public void onSuccessResponse(String result) {

                JsonElement jelement = new JsonParser().parse(result);
                JsonArray messagesRaw = jelement.getAsJsonObject().get("messages").getAsJsonArray();

                List<Message> messages = new ArrayList<>();

                // A message that fails to parse is logged and left out; the rest keep the server's
                // order.
                for (int i = 0; i < messagesRaw.size(); i++) {

                    try{
                        JsonObject message = messagesRaw.get(i).getAsJsonObject();

                        // Messages with a null body are skipped.
                        if(message.get("body").isJsonNull()){
                            continue;
                        }

                        String body = message.get("body").getAsString();
                        String date = message.get("date").getAsString();
                        String name = message.get("recipientName").getAsString();
                        String avatar = null;
                        Boolean currentUser = false;

                        // A JSON null avatar is kept as a Java null.
                        if (!message.get("recipientAvatar").isJsonNull()) {
                            avatar = message.get("recipientAvatar").getAsString();
                        }

                        if (message.get("currentUser").getAsBoolean()) {
                            currentUser = true;
                        }

                        messages.add(new Message(
                                body, date, name, currentUser, avatar
                        ));
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }

                // The messages are attached before the conversation is put into the intent. Read
                // state is then set on the tapped item and the list is refreshed. A fragment that
                // has left its activity opens nothing.
                conversation.setMessages(messages);

                // Taps are allowed again before the activity check, so a fragment that has left
                // its activity does not stay blocked.
                canOpenItem = true;

                if (getActivity() == null) {
                    return;
                }

                Intent intent = new Intent(ConversationsFragment.this.getActivity(), ConversationActivity.class);
                intent.putExtra("Conversation", conversation);

                conversation.markAsRead();

                // Redraws the list so the tapped row shows its new read state.
                adapter.notifyDataSetChanged();

                if (getView() != null) {
                    getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }

                startActivity(intent);
            }
        }, null, null, Request.Method.GET);
    }

}
