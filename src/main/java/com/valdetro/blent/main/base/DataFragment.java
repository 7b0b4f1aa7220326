/*
 * Abstract fragment that lists events in a RecyclerView through a FirebaseUI indexed query. The
 * subclass's getQuery supplies the event keys, and the event data is read from FirebaseUtil's
 * events reference. onCreateView finds the views and reads the cached user, which requires the
 * host to be MainActivity. onActivityCreated builds the adapter, and onStart rebuilds it only
 * after cleanAdapter or removeAdapter has set it to null. Every bound event gets its key and is
 * mirrored into the static GlobalEvents.eventsArray, which the cleanup methods empty when they
 * drop the adapter.
 */
package com.valdetro.blent.main.base;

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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.main.views.EventViewHolder;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;

public abstract class  DataFragment extends Fragment {


    private ProgressBar spinner;
    /**
     * A null adapter means no listening adapter exists; restoreAdapter relies on this to decide
     * whether to rebuild.
     */
    public FirebaseRecyclerAdapter<Event, EventViewHolder> myAdapter;

    private static final String TAG = "PostListFragment";
    private Button mDoneButton;



    // [START define_database_reference]
    private DatabaseReference mDatabase;
    private DatabaseReference myLikesRef;
    private DatabaseReference profileRef;
    // [END define_database_reference]

    private MainActivity mainActivity;
    private User myUser;
    private LinearLayoutManager mManager;


    private DatabaseReference eventLikesRef;
    private RecyclerView mRecycler;
    private double latitud,longitud;
    private TextView textViewNoHayEv;
    private int index;

    //eventos ya descargados
    private ArrayList<Event> eventArrayList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_feed_data, container, false);






        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = (RecyclerView) rootView.findViewById(R.id.feed_event_list);
        mRecycler.setHasFixedSize(true);


        // The cast throws ClassCastException when the fragment is hosted by any other activity.
        mainActivity=(MainActivity)getActivity();
        myUser=mainActivity.preferencesRepository.getMyUserFromSharedPref();



        spinner=(ProgressBar) rootView.findViewById(R.id.progress_bar_indicator_feed);
        spinner.setVisibility(View.VISIBLE);

        textViewNoHayEv=(TextView) rootView.findViewById(R.id.textView_no_hay_eventos);




        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventArrayList=new ArrayList<>();

        // Set up Layout Manager, recycler view
        mManager = new LinearLayoutManager(getActivity());
        // Together these lay items out in reverse query order, so the last query result appears at
        // the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);


        // Set up FirebaseRecyclerAdapter with the Query
        Log.d(TAG, "On activity created base frag");



        // The adapter is built here, so the restoreAdapter call in the first onStart finds it
        // non-null and does nothing.
        setAdapter();

    }


    @Override
    public void onStart() {
        super.onStart();


        //renew the adapter onstart

        restoreAdapter();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();
    }





    public void setAdapter(){

        // The subclass query yields only keys; setIndexedQuery looks each key up under eventRef
        // and parses the data as an Event.
        Query eventsQuery=getQuery(mDatabase);

         DatabaseReference eventRef= FirebaseUtil.getEventsRef();



        FirebaseRecyclerOptions<Event> options =
                new FirebaseRecyclerOptions.Builder<Event>()
                        .setIndexedQuery(eventsQuery, eventRef, Event.class)
                        .build();


        // A view built again replaces the adapter of the previous one, which stops listening first.
        if (myAdapter != null) myAdapter.stopListening();
        myAdapter = new FirebaseRecyclerAdapter<Event, EventViewHolder>(options) {

            @NonNull
            @Override
            public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new EventViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_event, parent, false));
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();

                // The spinner hides on the first data whether or not there are events; the
                // empty-list label is made visible only when the count is zero.
                if (getItemCount() !=0 ){
                    spinner.setVisibility(View.GONE);
                }

                if (getItemCount()==0) {
                    spinner.setVisibility(View.GONE);
                    textViewNoHayEv.setVisibility(getItemCount()==0 ? View.VISIBLE : View.GONE);
                }

            }



                @Override
                protected void onBindViewHolder(@NonNull EventViewHolder viewHolder,
                                                int position,
                                                @NonNull Event event) {



                    final DatabaseReference eventRef = getRef(position);
                    final String eventKey = eventRef.getKey();



                    // Mirrors each bound event into the shared list, so rebinding the same key
                    // updates the entry instead of adding a duplicate.
                    addEventToArray(event,eventKey);

                    final View.OnClickListener likeClikListener= new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The star toggle goes through FirebaseUtil.onStarClicked; both
                            // callbacks are empty, so this list does not react to the result.
                            FirebaseUtil.onStarClicked(eventRef, eventKey, mainActivity, new EventUpdate() {
                                @Override
                                public void onSuccesEventUpdate(Event event) {

                                }

                                @Override
                                public void onFailureEventUpdate(String error) {

                                }


                            });
                        }
                    };

                    // EventUtil fills the row. It also receives the empty-list label and the like
                    // listener built above.
                    EventUtil.setInfoOfEvent(viewHolder,
                            mainActivity,
                            event,
                            eventRef,
                            eventKey,
                            likeClikListener,
                            textViewNoHayEv);


                }


            };

        mRecycler.setAdapter(myAdapter);
        myAdapter.startListening();
    }// end of set Adapter


    /**
     * Stamps the key on the event, then searches the shared list by key. A match is replaced at
     * the same position; anything else is appended. For example, with [A, B], rebinding B replaces
     * index 1, and a new C is added at index 2.
     */
    private void addEventToArray(Event event,String eventKey){

        Event eventOnArray=new Event();

        event.setKey(eventKey);
        boolean find=false;
        int index = 0;

        for (Event ev:GlobalEvents.eventsArray ){

            if (ev.getKey().equals(event.getKey())){
                find=true;
                break;
            }

            index++;
        }

        // replace the event already stored, or append it
        if (find){
            GlobalEvents.eventsArray.remove(index);
            GlobalEvents.eventsArray.add(index,event);
        }else{
            GlobalEvents.eventsArray.add(event);
        }


    }


    /**
     * Stops listening, drops the adapter so restoreAdapter will rebuild it, and empties the shared
     * list. The list is cleared only when an adapter existed.
     */
    public  void cleanAdapter(){
        if (myAdapter != null){
            myAdapter.stopListening();
            myAdapter=null;
            if (!GlobalEvents.eventsArray.isEmpty()){
                GlobalEvents.eventsArray.clear();
            }
        }




    }



    /**
     * Does the same as cleanAdapter: stops listening, drops the adapter and clears the shared list
     * only when an adapter existed.
     */
    public void removeAdapter(){
        if (myAdapter !=null){
            myAdapter.stopListening();
            myAdapter=null;

            //clean the array of events


            if (!GlobalEvents.eventsArray.isEmpty()){
                GlobalEvents.eventsArray.clear();
            }

        }

    }



    public void restoreAdapter(){
        if (myAdapter==null){
            // The spinner shows again until the rebuilt adapter delivers its first data.
            spinner.setVisibility(View.VISIBLE);
            setAdapter();
        }
    }







    /**
     * Returns the query whose children are event keys, which is the index for the adapter's
     * indexed lookup.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    public abstract double getMinDistance();

    public abstract boolean isTrendingSort();


    @Override
    public void onDestroy() {
        super.onDestroy();


        // Stops the listener and empties the shared event list when the fragment is destroyed.
        cleanAdapter();


    }



    public String getUid() {
        // getCurrentUser returns null when nobody is signed in, so this throws in that case.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
