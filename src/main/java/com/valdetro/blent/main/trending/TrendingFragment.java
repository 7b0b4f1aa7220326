/*
 * Shows the events that have likes, ordered by like count. configureView runs from onCreateView:
 * it finds the RecyclerView, the spinner and the empty-state label, and reads the stored user from
 * MainActivity. configureAdapter then builds MyTrendingAdapter, which copies every event with a
 * positive like count out of the shared GlobalEvents.eventsArray and sorts the copy. A row's like
 * button goes through FirebaseUtil.onStarClicked, and a successful update replaces the event both
 * in the adapter's list and in the global array. configureAdapter needs the fields that
 * configureView sets, so it must follow onCreateView, and it only sees events already in the
 * global array.
 */
package com.valdetro.blent.main.trending;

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

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.views.EventViewHolder;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TrendingFragment extends Fragment {

    private static final String TAG = "TrendingFragment";

    private RecyclerView recyclerView;

    private LinearLayoutManager mManager;

    private MyTrendingAdapter adapter;

    private MainActivity mainActivity;

    private User myUser;

    public ProgressBar spinner;

    public TextView textViewNoHayEv;

    private List<Event> eventList = new ArrayList<>(); //Para setear los eventos

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending, container, false);
        configureView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private void configureView(View view) {
        recyclerView = view
                .findViewById(R.id.trending_event_list);

        mManager = new LinearLayoutManager(getActivity().getBaseContext());
        // Reverse layout draws the last adapter position first, so after the ascending sort in
        // sortTrending the most-liked event appears at the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(mManager);

        spinner = view.findViewById(R.id.progress_bar_indicator_trending);
        spinner.setVisibility(View.GONE);

        //No ha cargado nada aun
        mainActivity = (MainActivity) getActivity();

        textViewNoHayEv = view.findViewById(R.id.textView_no_hay_eventos_trending);
        textViewNoHayEv.setVisibility(View.VISIBLE);

        // The cast above means the host activity must be a MainActivity, or a ClassCastException
        // is thrown; its preferencesRepository supplies the stored user.
        myUser = mainActivity.preferencesRepository.getMyUserFromSharedPref();
    }



    /**
     * Each call creates a new adapter whose constructor copies from GlobalEvents.eventsArray at
     * that moment, so events added to the global array later are not shown until this runs again.
     */
    public void configureAdapter() {
        adapter = new MyTrendingAdapter(mainActivity, textViewNoHayEv);

        recyclerView.setAdapter(adapter);
    }
    // Adapter del recyclerView de trending
    public static class MyTrendingAdapter extends RecyclerView.Adapter<EventViewHolder> {

        private MainActivity activity;
        /**
         * Filtered, sorted copy; adapter positions index this list, not the global array.
         */
        private List<Event> eventList = new ArrayList<>(); //Para setear los eventos
        private TextView textView;


        public MyTrendingAdapter(MainActivity activity, TextView textView) {
            this.activity = activity;
            this.textView = textView;

            loadEvents();
        }

        public void loadEvents() {
            //Con la lista Global de eventos (GlobalEvents.eventsArray)
            // la recorro, y me quedo con lo que me sirva para esta Trending

            if (GlobalEvents.eventsArray.isEmpty()) {
                // With no global events nothing is added and getItemCount returns 0.
                Log.i(TAG, "EL ARRAY ESTA VACIO!");
                return;
            } else {
                Log.i(TAG, "Haciendo sorting de eventos en el adapter");
                for (Event e : GlobalEvents.eventsArray) { //Por cada evento en la lista de todos los eventos

                    // Events with zero likes are left out; for like counts 5, 0, 2, 7 this keeps
                    // 5, 2, 7, which sortTrending orders as 2, 5, 7.
                    if (e.getTotal_like_count() > 0) {
                        eventList.add(e);
                    }
                }

                sortTrending();
            }
        }

        private void sortTrending() {
            if (eventList.isEmpty())
                return;

            // Sorts ascending by total like count; Collections.sort is stable, so events with
            // equal counts keep their order from the global array.
            Collections.sort(eventList, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    if (o1.getTotal_like_count() > o2.getTotal_like_count()) {
                        return 1;
                    }
                    if (o1.getTotal_like_count() < o2.getTotal_like_count()) {
                        return -1;
                    }
                    return 0;
                }
            });
            notifyDataSetChanged();
        }
        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_event, parent, false);
            return new EventViewHolder(view);
        }


        @Override
        public void onBindViewHolder(EventViewHolder viewHolder, final int position) {

            final Event model = eventList.get(position);
            final String eventKey = model.getKey();

            final DatabaseReference eventRef = FirebaseUtil.getEventsRef().child(eventKey); // para manejar el like.

            final View.OnClickListener likeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The failure callback is empty, so a failed like leaves the row as it was; on
                    // success the new event replaces the row at the position captured when this
                    // row was bound.
                    FirebaseUtil.onStarClicked(eventRef, eventKey, activity, new EventUpdate() {
                        @Override
                        public void onSuccesEventUpdate(Event event) {
                            getChangedEvent(position, event);
                        }

                        @Override
                        public void onFailureEventUpdate(String message) {
                        }
                    });
                }

            };
            EventUtil.setInfoOfEvent(viewHolder, activity, model, eventRef, eventKey, likeClickListener, textView);
        }

        @Override
        public int getItemCount() {
            return eventList.size();
        }



        /**
         * Removing and then adding at the same index keeps the list's size and order, and the list
         * is not re-sorted, so a row stays in place even if its new count passes a neighbour. The
         * loop counts the elements before the first one with the same key, which gives that
         * event's index in the global array, where it is swapped the same way. notifyItemChanged
         * rebinds only this row.
         */
        private void getChangedEvent(int position, Event event) {
            eventList.remove(position);
            eventList.add(position, event);

            //Para settearlo en el array global
            Iterator<Event> iterator = GlobalEvents.eventsArray.iterator();
            int indexEvent = 0;
            while ( iterator.hasNext() ) {
                Event evList = iterator.next();
                if (evList.getKey().equals(event.getKey()))
                    break;
                indexEvent ++;
            }
            GlobalEvents.eventsArray.remove(indexEvent);
            GlobalEvents.eventsArray.add(indexEvent, event);

            notifyItemChanged(position);
        }

        /**
         * Empties only the adapter's copy; GlobalEvents.eventsArray is untouched.
         */
        public void cleanup() {
            eventList.clear();
            notifyDataSetChanged();
        }
    }
}
