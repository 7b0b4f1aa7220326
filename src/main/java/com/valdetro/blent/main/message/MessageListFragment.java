/*
 * Fragment that shows the user's conversations, newest first, in the same way as the message list
 * activity. Views are bound in onCreateView. Loading starts in onActivityCreated, after the host
 * activity exists, because both the adapter and the font lookup need it. The loader's callback
 * sorts the list ascending by last-message timestamp and installs a new adapter, and the reversed
 * layout turns that into newest-on-top. Its nested adapter is also the class the activity builds.
 */
package com.valdetro.blent.main.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.views.ConversationViewHolder;
import com.valdetro.blent.models.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListFragment extends Fragment {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayoutManager mManager;
    private Conversation conversationDataLoader;
    private MyConversationsAdapter adapter;
    private List<Conversation> items;
    private TextView textViewNoHayMensajes;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        // Lets this fragment add its own items to the host's options menu.
        setHasOptionsMenu(true);
        configureViewOutlets(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and released in onDestroy, so it lives for the fragment's whole lifetime.
        conversationDataLoader = new Conversation();
        loadConversations();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Like the activity, this asks for a chat search. Unlike it, this does not return true,
        // so super also receives the item.
        if (item.getItemId() == R.id.item_new_message) {
            Intent intent = new Intent(getActivity(), UserListActivity.class);
            intent.putExtra(UserListActivity.EXTRA_SEARCH_TYPE, "chat");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loader's listeners so no callback runs against a destroyed fragment.
        conversationDataLoader.clearAllObservers();
    }

    public void configureViewOutlets(View view) {

        textViewNoHayMensajes = view.findViewById(R.id.textView_no_hay_mensajes);
        // Unlike the activity, the empty-state prefix is a literal here, not a string resource.
        String noMessagesText = "No tienes mensajes " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeMonkeyNoEvilhear);
        textViewNoHayMensajes.setText(noMessagesText);

        recyclerView = view.findViewById(R.id.message_list);
        recyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end puts the last item, the newest after the ascending
        // sort, at the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mManager);

    }

    public void loadConversations(){
        System.out.println("LLamo load conv");

        conversationDataLoader.showConversations(new DonwloadAllConversations() {
            @Override
            public void onComplete(List<Conversation> conversationList) {

                items = new ArrayList<>();
                // items now refers to the loader's own list, which the sort below reorders in
                // place.
                items = conversationList;

                Collections.sort(items, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation o1, Conversation o2) {
                        // Ascending order by last message timestamp, for example 10, 30, 20
                        // becomes 10, 20, 30; a null lastMessage throws here.
                        if (o1.lastMessage.timestamp < o2.lastMessage.timestamp) {
                            return -1;
                        } else if (o1.lastMessage.timestamp > o2.lastMessage.timestamp) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                });

                // The font is fetched from the host activity on every load, so getActivity() must
                // be non-null when the callback runs.
                adapter = new MyConversationsAdapter(items, getActivity(), textViewNoHayMensajes, ResourcesCompat.getFont(getActivity(), R.font.poppins));
                adapter.notifyDataSetChanged();
                // Attaching the new adapter rebuilds every row from the sorted list.
                recyclerView.setAdapter(adapter);

            }
        });
    }

    /**
     * Adapter that draws one conversation per row and opens its chat on tap. It is shared by this
     * fragment and the message list activity, and it uses the caller's list directly instead of a
     * copy.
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
            // Resets the time text on a recycled row so an old value is not shown before the next
            // bind.
            holder.textViewTime.setText(" ");
        }

        @Override
        public void onBindViewHolder(ConversationViewHolder holder, int position) {

            // Binding any row hides the empty-state text; an empty list binds nothing, so the text
            // stays.
            textViewNoHayChats.setVisibility(View.GONE);
            final Conversation conversation = conversationList.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the chat with this conversation's receiver id, user name and picture.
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
         * Empties the shared list and redraws only when it held items.
         */
        public void cleanup() {
            if (!conversationList.isEmpty()) {
                conversationList.clear();
                notifyDataSetChanged();
            }
        }
    }
}
