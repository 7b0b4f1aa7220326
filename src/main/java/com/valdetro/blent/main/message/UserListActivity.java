/*
 * Lets the user find people by name prefix and pick one, either to open their guest profile or to
 * start a new message, depending on the search-type extra. Each text change strips accents from
 * the typed text, stops the current FirebaseUI adapter and builds a new one. The new adapter
 * queries "people_query" ordered by "fullname_lowercased" and keeps the first 20 matches. The
 * adapter only listens while the activity is in the foreground: onPause drops it, and onResume
 * rebuilds it from the last typed text. Tapping a row launches the next screen and finishes this
 * one.
 */
package com.valdetro.blent.main.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.UserViewHolder;
import com.valdetro.blent.models.User;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class UserListActivity extends BaseActivity implements TextWatcher {
    public static final String TAG = "User search";
    /**
     * Intent extra key; the value "profile" makes a tap open a guest profile and sets the
     * people-search title, and any other value starts a new message.
     */
    public static final String EXTRA_SEARCH_TYPE = "search_profile";

    /**
     * Raw text from the last change, kept so onResume can run the same search again; it stays null
     * until the user types.
     */
    private String mySearch;
    private RecyclerView recyclerView;
    private DatabaseReference databaseReference;
    private FirebaseRecyclerAdapter<User, UserViewHolder> adapter;
    private EditText editTextSearch;
    private Toolbar toolbar;
    private LinearLayoutManager manager;
    private String searchForProfile;
    private TextView textViewBusca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Read before configureToolbar and before any row click, since both compare it with
        // "profile".
        searchForProfile = getIntent().getStringExtra(EXTRA_SEARCH_TYPE);

        databaseReference = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) findViewById(R.id.search_people_message_list);
        editTextSearch = (EditText)findViewById(R.id.edit_text_search_cont);
        editTextSearch.addTextChangedListener(this);

        recyclerView.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        // Reverse layout puts position 0, the first match in query order, at the bottom of the
        // list.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        textViewBusca = (TextView)findViewById(R.id.textView_busca_usuario);

        configureToolbar();
        // Shows a first list before anything is typed; onResume reuses the same " " while mySearch
        // is still null.
        searchAdapter(" ");

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hides the hint label once typing begins; nothing in this class shows it again.
        textViewBusca.setVisibility(View.GONE);
            mySearch = String.valueOf(s);
            String prepareStringForQuery = ToolBoxUtil.wordWithoutAccents(mySearch);
            Log.d("BUSCA PERSONA", "El nombre de usuario es " + prepareStringForQuery);
            // The old adapter must stop before searchAdapter overwrites the field, or it would
            // keep listening to the old query with no reference left to stop it.
            if (adapter != null) {
                adapter.stopListening();
            }
            searchAdapter(prepareStringForQuery);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The message-search title is the default, and the next line replaces it only in profile
        // mode.
        getSupportActionBar().setTitle(getResources().getString(R.string.textNavBarMsgSearch));
        if (searchForProfile.equals("profile"))
            getSupportActionBar().setTitle(getResources().getString(R.string.textNavBarPeopleSearch));

    }

    private void searchAdapter(String prepareStringForQuery) {
        // Prefix search: "\uf8ff" is a high code point that ends the matching range
        Query query = databaseReference.child("people_query")
                .orderByChild("fullname_lowercased").startAt(prepareStringForQuery).endAt(prepareStringForQuery + "\uf8ff").limitToFirst(20);
        FirebaseRecyclerOptions<User> options = new FirebaseRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        adapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(options) {

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                if (getItemCount() == 0){
                }
            }

            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder viewHolder, int position, @NonNull final User model) {
                // The snapshot key at this position is the user id passed to the next screen.
                final String uid = getRef(position).getKey();
                viewHolder.bindToUser(model, 	false, null);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (uid == null) return;

                        if (searchForProfile.equals("profile")){
                            StartActivityUtil.startGuestProfileActivity(uid, model.getFullname(), UserListActivity.this);
                        } else {
                            StartActivityUtil.startNewMessageActivity(uid, model.getFullname(), model.getUrl_thumb(), UserListActivity.this);
                        }
                        // Finishing here means going back from the opened screen skips this
                        // search.
                        finish();

                    }
                });
            }

            @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View	view =	LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user,	parent,	false);
                return	new	UserViewHolder(view);
            }

            @Override
            public void onViewRecycled(@NonNull UserViewHolder holder) {
                // Resets the picture to the generic drawable so a reused row does not keep the
                // previous user's image.
                holder.imageViewUserPic.setImageResource(R.drawable.usergeneric);
                super.onViewRecycled(holder);
            }
        };
        // Listening starts as soon as the adapter is built, and cleanAdapter is the only place in
        // this class that stops it.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Nulling the field makes a second call a no-op, as happens with onPause followed by
     * onDestroy, and tells onResume to run the search again.
     */
    private void cleanAdapter() {
        if (adapter != null){
            adapter.stopListening();
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause, the current search (or the first one if nothing was typed) runs again.
        if (adapter == null) {
            searchAdapter(mySearch == null ? " " : ToolBoxUtil.wordWithoutAccents(mySearch));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cleanAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanAdapter();
    }
}
