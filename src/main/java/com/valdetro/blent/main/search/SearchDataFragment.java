/*
 * Filters the in-memory event list GlobalEvents.eventsArray by typed text and shows the matches in
 * a RecyclerView; subclasses choose the field to match through a type string (EVENTS, PLACES or
 * TAGS) and supply the placeholder message. searchAdapter strips accents, splits the text on
 * spaces and passes the words to searchEngine, which narrows the list one word per recursive call.
 * Each new search first empties the previous adapter's list through cleanup, which is why the
 * adapter's update callback checks that the row still exists.
 */
package com.valdetro.blent.main.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.EventViewHolder;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.LogUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public abstract class SearchDataFragment extends Fragment{
    private static final String TAG = "SearchDataFragment";
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Public so it can be handed to each adapter; it shows the placeholder or searching message
     * and is hidden once a search has matches.
     */
    public TextView textViewNoHayEv;
    private BaseActivity mainActivity;
    private Boolean eventsSet= false;
    private SearchEventsAdapter searchEventsAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_search_data, container, false);

        mRecycler = (RecyclerView) rootView.findViewById(R.id.feed_event_list);
        mRecycler.setHasFixedSize(true);

        textViewNoHayEv = (TextView) rootView.findViewById(R.id.textView_no_hay_eventos);
        textViewNoHayEv.setText(getSearchMessage());
        textViewNoHayEv.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //El layout manager se ocupa de acomodar los items dentro del recycler view
        mManager = new LinearLayoutManager(getActivity());
        // Reverse layout fills from the bottom, so the last event of a result list appears at the
        // top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        mainActivity = (BaseActivity) getActivity();

        // A single space has length 1 and fails the length check in searchAdapter, so this only
        // shows the placeholder message.
        searchAdapter(" ", "TAGS");
    }

    public void searchAdapter(CharSequence key, final String type){
        // Keys of one character are not searched: "ro" becomes the single word "ro", while "a"
        // falls to the placeholder branch.
        if (GlobalEvents.eventsArray != null && !GlobalEvents.eventsArray.isEmpty() && key!= null && key.length()>1) {
            String searchRequest = ToolBoxUtil.wordWithoutAccents(key.toString());
            searchEngine(searchRequest.split(" "), type, 0, GlobalEvents.eventsArray);
        }else{
            if(textViewNoHayEv!=null){
                textViewNoHayEv.setText(getSearchMessage());
                textViewNoHayEv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the events whose chosen field contains searchKeys[pos], then recurses with the next
     * word over that result. Example with "rock bar": pos 0 keeps events containing "rock", pos 1
     * keeps those that also contain "bar" and builds the adapter; the outer call then clears its
     * own list, so it sets the inner call's adapter again instead of building another.
     */
    public void searchEngine(String[] searchKeys, String type, int pos, ArrayList<Event> searchEvent_ARRAY){
        String name;
        ArrayList<Event> filterArray= new ArrayList<>();
        filterArray.clear();

        // Empties the previous adapter's list before matching, so old rows disappear even when
        // nothing matches.
        cleanAdapter();
        if(textViewNoHayEv!=null){
            textViewNoHayEv.setText(this.getActivity().getResources().getString(R.string.textSearching));
        }

        for(Event ev : searchEvent_ARRAY) {
            switch (type) {
                case "PLACES":
                    name = ToolBoxUtil.wordWithoutAccents(ev.getLocation());
                    break;
                case "EVENTS":
                    name = ToolBoxUtil.wordWithoutAccents(ev.getName_lowercase());
                    break;
                case "TAGS":
                    // Sin hashtags se busca por el nombre del evento
                    if(ev.getHashtag_string()!=null)
                        name = ToolBoxUtil.wordWithoutAccents(ev.getHashtag_string());
                    else
                        name = ToolBoxUtil.wordWithoutAccents(ev.getName_lowercase());
                    break;
                default:
                    name = ToolBoxUtil.wordWithoutAccents(ev.getHashtag_string());
                    break;
            }

            // Plain substring test: "roc" matches "rock". Two spaces in the input give an empty
            // word, which every name contains, so that step keeps everything.
            if(name.contains(searchKeys[pos]) ){
                filterArray.add(ev);
            }
        }

        // Cada palabra siguiente filtra el resultado anterior
        if(searchKeys.length>1){
            if (pos<searchKeys.length-1){
                pos++;
                searchEngine(searchKeys, type, pos, filterArray);
                // Emptying this list makes the size check below fail, so only the deepest call
                // creates an adapter.
                filterArray.clear();
            }
        }
        if(filterArray.size()>0){
            textViewNoHayEv.setVisibility(View.INVISIBLE);
            // The adapter keeps this list itself, so a later cleanup clears exactly these rows and
            // never the global list.
            searchEventsAdapter = new SearchEventsAdapter(filterArray,mainActivity, textViewNoHayEv);
        }
        // With no match, the old adapter, already emptied by cleanAdapter, is set again, or null
        // if no search has matched yet.
        mRecycler.setAdapter(searchEventsAdapter);

    }

    /**
     * Called from onCreateView and searchAdapter; the shown subclasses read resources, so the
     * fragment must be attached.
     */
    public abstract String getSearchMessage();

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void cleanAdapter(){
        if(searchEventsAdapter!=null){
            searchEventsAdapter.cleanup();
        }
    }


    /**
     * Shows the given event list; each row's click handler toggles the star through FirebaseUtil
     * and swaps in the updated event.
     */
    public static class SearchEventsAdapter extends RecyclerView.Adapter<EventViewHolder> {
        private ArrayList<Event> eventList;
        private BaseActivity activity;
        private TextView textView;

        public SearchEventsAdapter(ArrayList<Event> eventList, BaseActivity activity, TextView textView){
            this.eventList = eventList;
            this.activity = activity;
            this.textView = textView;
        }



        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);

            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder viewHolder, final int position) {
            final String eventKey = eventList.get(position).getKey();

            final DatabaseReference eventRef = FirebaseDatabase.getInstance().getReference().child("events").child(eventKey);

            final Event event = eventList.get(position);
            LogUtil.LogToConsole("SearchDataFragment", "Evento => "+event.name+" Tags => "+event.getHashtag_string()+" Place => "+event.getPlace_name_lowercase());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //hacer clic en el corazon
                    FirebaseUtil.onStarClicked(eventRef,eventKey,activity, new EventUpdate() {
                        @Override
                        public void onSuccesEventUpdate(Event event) {
                            // position is the one captured at bind time; getChangedEvent checks
                            // that it is still inside the list.
                            getChangedEvent(position,event);
                        }

                        @Override
                        public void onFailureEventUpdate(String message) {

                        }
                    });
                }
            };

            EventUtil.setInfoOfEvent(viewHolder,activity,event, eventRef, eventKey, listener, textView);
        }

        @Override
        public int getItemCount() {
            return eventList.size();
        }

        private void getChangedEvent(int position, Event event){
            // A search typed before the update returned has emptied this list with cleanup, so
            // the row is gone and there is nothing to redraw.
            if (position >= this.eventList.size()) return;
            this.eventList.remove(position);
            this.eventList.add(position, event);
            this.notifyItemChanged(position);
        }

        //Limpia el adaptador
        public void cleanup() {
            // Clears the list handed in at construction, so later update callbacks see an empty
            // list and the view drops every row.
            this.eventList.clear();
            this.notifyDataSetChanged();
        }


    }

}
