/*
 * Activity that lists the current user's conversations and opens a chat when a row is tapped.
 * onCreate binds the views and toolbar, then asks the Conversation loader for the list. Each time
 * the loader's callback runs, it sorts the conversations ascending by last-message timestamp and
 * installs a new adapter. The reversed layout then draws the newest conversation at the top. The
 * new-message menu item opens the user list in chat mode, and onDestroy clears the loader's
 * observers.
 */
package com.valdetro.blent.main.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.ConversationViewHolder;
import com.valdetro.blent.models.Conversation;
import com.valdetro.blent.util.LogUtil;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    private static final String TAG = "Messages list";

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayoutManager mManager;
    private Conversation conversationDataLoader;
    private MessageListFragment.MyConversationsAdapter adapter;
    private List<Conversation> items;
    private TextView textViewNoHayMensajes;
    private Typeface typefacePoppins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogToConsole(TAG,"on create");
        setContentView(R.layout.activity_message_list);

        // Sets the database reference field inherited from BaseActivity.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        configureViewOutlets();
        configureToolbar();

        conversationDataLoader = new Conversation();
        // The font is loaded once here and passed to every adapter, so all rows share it.
        typefacePoppins = ResourcesCompat.getFont(MessageListActivity.this, R.font.poppins);

        loadConversations();
    }

    public void configureViewOutlets() {

        textViewNoHayMensajes = findViewById(R.id.textView_no_hay_mensajes);

        // Empty-state text: a string resource followed by an emoji built from a code-point
        // constant.
        String noMessagesText = getResources().getString(R.string.textNoMsg) + " " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeMonkeyNoEvilhear);
        textViewNoHayMensajes.setText(noMessagesText);

        recyclerView = findViewById(R.id.message_list);
        // Row changes never resize the RecyclerView itself, so layout passes stay cheaper.
        recyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end draws the last item at the top. After an ascending
        // sort of timestamps 10, 30, 20 into 10, 20, 30, the row with 30 appears first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(mManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loader's listeners so the callback stops touching this destroyed activity.
        conversationDataLoader.clearAllObservers();
        LogUtil.LogToConsole(TAG,"on destroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_new_message) {
            Intent intent = new Intent(this, UserListActivity.class);
            // Marks the request as "chat", as the fragment's menu does.
            intent.putExtra(UserListActivity.EXTRA_SEARCH_TYPE, "chat");
            startActivity(intent);
            // Returning true marks the item as handled, so super never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void configureToolbar(){

        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The support action bar exists because the toolbar was installed just above.
        getSupportActionBar().setTitle(getResources().getString(R.string.textNavBarMsgList));

    }

    public void loadConversations(){
        System.out.println("LLamo load conv");

        conversationDataLoader.showConversations(new DonwloadAllConversations() {
            @Override
            public void onComplete(List<Conversation> conversationList) {

                // items ends up referring to the loader's own list, so the sort below reorders
                // that list in place.
                items = new ArrayList<>();
                items = conversationList;

                Collections.sort(items, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation o1, Conversation o2) {
                        // Ascending order by last message timestamp; every conversation needs a
                        // non-null lastMessage, or the comparison throws.
                        if (o1.lastMessage.timestamp < o2.lastMessage.timestamp) {
                            return -1;
                        } else if (o1.lastMessage.timestamp > o2.lastMessage.timestamp) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                });

                // Builds the fragment's nested adapter, passing the empty-state view so the
                // adapter can hide it once any row binds.
                adapter = new MessageListFragment.MyConversationsAdapter( items, MessageListActivity.this,textViewNoHayMensajes,typefacePoppins);

                adapter.notifyDataSetChanged();
                // Attaching a new adapter makes the RecyclerView rebuild every row from the new
                // list.
                recyclerView.setAdapter(adapter);

            }
        });
    }

    /**
     * Adapter that draws one conversation per row and opens its chat on tap. It keeps the caller's
     * list reference and does not copy it.
     */
    public static class MyConversationsAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
        private List<Conversation> conversationList = new ArrayList<>();
        private Activity activity;
        private TextView textViewNoHayChats;
        private Typeface typeface;

        public MyConversationsAdapter(List<Conversation> conversationList, Activity activity, TextView textViewNoHayChats, Typeface typeface) {
            this.activity = activity;
            this.conversationList = conversationList;
            this.textViewNoHayChats = textViewNoHayChats;
            this.typeface = typeface;
        }

        @Override
        public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_conversation, parent, false);
            return new ConversationViewHolder(view);
        }

        @Override
        public void onViewRecycled(ConversationViewHolder holder) {
            super.onViewRecycled(holder);
            // Blanks the time on a recycled row so it shows no stale value before the next bind
            // fills it.
            holder.textViewTime.setText(" ");
        }

        @Override
        public void onBindViewHolder(ConversationViewHolder holder, int position) {

            // Any bound row hides the empty-state text. With zero items nothing binds, so that
            // text stays visible.
            textViewNoHayChats.setVisibility(View.GONE);
            final Conversation conversation = conversationList.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat for this row's receiver, passing id, user name and picture.
                    StartActivityUtil.startNewMessageActivity(conversation.receiverId, conversation.receiverUserName, conversation.getReceiverUserPic(), activity);
                }
            });

            holder.bindToConversation(conversation,typeface);
        }

        @Override
        public int getItemCount() {

            return conversationList.size();
        }

        /**
         * Clears the shared list and refreshes only when it had items, which avoids a redundant
         * redraw when empty.
         */
        public void cleanup() {
            if (!conversationList.isEmpty()) {
                conversationList.clear();
                notifyDataSetChanged();
            }
        }
    }

}
