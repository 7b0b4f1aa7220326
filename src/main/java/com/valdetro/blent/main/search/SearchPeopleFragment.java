/*
 * Searches people by name prefix with a live Firebase query on people_query, lists up to 30 users
 * and opens a guest profile when a row is tapped. onCreateView binds the views and shows the
 * spinner; onActivityCreated sets the layout and builds the first adapter. Each onSearchChange
 * stops and drops the current adapter and builds a new one for the new key. The adapter field is
 * the shared state: onPause and onDestroy stop its listening, and onResume starts it again.
 */
package com.valdetro.blent.main.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.views.UserViewHolder;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.StringUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class SearchPeopleFragment extends Fragment implements SearchListener{

    private final String TAG = "Search People Fragment";
    private DatabaseReference databaseReference;
    private RecyclerView recyclerView;
    private ProgressBar spinner;
    private TextView textViewNoHayEv;
    private LinearLayoutManager manager;
    private String mySearch;
    private FirebaseRecyclerAdapter<User,UserViewHolder> adapter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_people, container, false);

        databaseReference = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_people_list);
        recyclerView.setHasFixedSize(true);

        spinner = (ProgressBar) rootView.findViewById(R.id.progress_bar_indicator_feed);
        // Stays visible until onDataChanged reports the first query result.
        spinner.setVisibility(View.VISIBLE);

        textViewNoHayEv = (TextView) rootView.findViewById(R.id.textView_no_hay_eventos);
        textViewNoHayEv.setText(this.getActivity().getResources().getString(R.string.textSearchPeopleByName));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //El layout manager se ocupa de acomodar los items dentro del recycler view
        manager = new LinearLayoutManager(getActivity());
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        setHasOptionsMenu(true);
        searchAdapter("");
    }

    /**
     * Needs onActivityCreated to have run first, since it stops the current adapter before
     * replacing it.
     */
    @Override
    public void onSearchChange(CharSequence key, int count) {
        mySearch = String.valueOf(key);
        final String myKey = StringUtil.wordWithoutAccents(mySearch);
        Log.d("BUSCA PERSONA","El nombre de usuario es "+myKey);
        // Stopping the old adapter ends its database listener; dropping the reference alone would
        // leave it receiving updates.
        adapter.stopListening();
        adapter = null;
        searchAdapter(myKey);


    }

    private void searchAdapter(String myKey) {

        Query searchQuery = databaseReference.child("people_query").orderByChild("fullname_lowercased")
                .startAt(myKey)
                .endAt(myKey + "\uf8ff").limitToFirst(30);


        FirebaseRecyclerOptions<User> options = new FirebaseRecyclerOptions.Builder<User>()
                .setQuery(searchQuery, User.class)
                .build();

         adapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(options) {
             @Override
             public void onDataChanged() {
                 super.onDataChanged();

                 // Both branches hide the spinner, so it goes away after the first result whether
                 // or not anyone matched.
                 if(getItemCount()!= 0){
                     spinner.setVisibility(View.GONE);
                 }
                 if(getItemCount()== 0){
                     spinner.setVisibility(View.GONE);

                 }
             }

             @Override
             public void onViewRecycled(@NonNull UserViewHolder holder) {
                super.onViewRecycled(holder);
                // Resets the photo to the generic picture so a reused row does not keep the
                // previous user's image.
                holder.imageViewUserPic.setImageDrawable(getResources().getDrawable(R.drawable.usergeneric));
             }

             @Override
             protected void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull final User model) {
                 // The row's database key is the user id passed to the profile screen; a null key
                 // makes the tap do nothing.
                 final String uid = getRef(position).getKey();

                 holder.bindToUser(model,false,null);

                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(uid==null){
                             return;
                         }
                         StartActivityUtil.startGuestProfileActivity(uid,model.getFullname(),getActivity());
                     }
                 });
             }

             @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new UserViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user, parent, false));
            }
        };

        // Listening starts before the adapter is attached. onPause and onDestroy stop it again,
        // and onResume starts it again after a pause.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stops updates but keeps the adapter, so onResume can restart the same query.
     */
    private void cleanAdapter(){
        if(adapter!=null){
            adapter.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the database updates stopped in onPause; it does nothing if already listening.
        if(adapter!=null){
            adapter.startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.cleanAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cleanAdapter();
    }
}
