/*
 * Supplies the event feed query to the DataFragment base and runs a toolbar menu whose item at
 * index 1 shows an inbox icon. The icon switches to the new-message drawable when a NEW_MESSAGE
 * broadcast arrives, and back to the plain drawable when the inbox item is tapped. The receiver is
 * registered in onResume and unregistered in onPause, so the icon only reacts to broadcasts while
 * the fragment is resumed. When a location arrives, onCoordinatesSet builds the base adapter again
 * so it queries with fresh data.
 */
package com.valdetro.blent.main.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.DataFragment;
import com.valdetro.blent.main.base.GpsListener;
import com.valdetro.blent.main.message.MessageListActivity;
import com.valdetro.blent.main.search.FeedSearchActivity;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class BaseFeedFragment extends DataFragment implements GpsListener {

    /**
     * Action string of the intent filter; a broadcast is only received if its action is exactly
     * this text.
     */
    public static final String NEW_MESSAGE = "New message";
    /**
     * Read only in onActivityCreated to choose the starting inbox icon, so changing it later has
     * no effect until that method runs again.
     */
    public boolean newMessageFromActivity = false;
    private Drawable itemIcon;
    private Menu menu;
    private BroadcastReceiver broadcastReceiverNewMessage;

    public BaseFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The chosen drawable is only stored here; onCreateOptionsMenu applies it to menu item 1.
        if (newMessageFromActivity) {
            itemIcon = ContextCompat.getDrawable(getActivity(), R.drawable.navbar_new_message);
        } else{
            itemIcon = ContextCompat.getDrawable(getActivity(), R.drawable.navbar_add_message);
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        System.out.println("HOLA");
        // A new receiver object is created and registered on every resume, matching the single
        // unregister in onPause.
        registerRecieverShowNewMessageOnNavBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("On pause");
        // Unregisters the receiver created by the last onResume, so it is not left attached to the
        // activity while paused.
        getActivity().unregisterReceiver(broadcastReceiverNewMessage);
    }

    @Override
    public Query getQuery(DatabaseReference databaseReference) {

        // Events come from events_by_city/<saved city>, ordered by date_in_secs_neg, kept between
        // timeInterval[0] and timeInterval[1], and capped at the first 170 values in that order.
        double[] timeInterval = ToolBoxUtil.getDate(Constants.timeInterval.YEAR);
        SharedPreferencesRepository repository=
                new SharedPreferencesRepository(getActivity());
        String city= repository.getUserCity();
        return databaseReference
                .child("events_by_city/" + city)
                .orderByChild("date_in_secs_neg")
                .startAt(timeInterval[0])
                .endAt(timeInterval[1])
                .limitToFirst(170);
    }



        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            this.menu=menu;
            inflater.inflate(R.menu.menu_feed, menu);
            super.onCreateOptionsMenu(menu,inflater);
            // Index 1 is the same position the receiver and onOptionsItemSelected update, so the
            // item order in menu_feed must keep the inbox there.
            menu.getItem(1).setIcon(itemIcon);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_search:
                    startActivity(new Intent(getActivity(), FeedSearchActivity.class));
                    break;
                case R.id.item_inbox:
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                    // Opening the inbox resets the icon to the drawable without the new-message
                    // mark.
                    itemIcon = ContextCompat.getDrawable(getActivity(), R.drawable.navbar_add_message);
                    menu.getItem(1).setIcon(itemIcon);
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Cuando se obtiene la localizacion se reinicializa el adaptador con los datos de firebase
         */
        @Override
        public void onCoordinatesSet() {
            Log.i("Base feed fragment", "Obtenida localizacion");
            // An existing adapter is cleaned before setAdapter runs again, so the old one is not
            // left running alongside the new one.
            if (myAdapter != null) {
                cleanAdapter();
                setAdapter();
            } else {
                setAdapter();
            }

        }

        @Override
        public boolean isTrendingSort() {
            return false;
        }

    @Override
    public double getMinDistance() {
        return 30.0;
    }

    private void registerRecieverShowNewMessageOnNavBar() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NEW_MESSAGE);
        broadcastReceiverNewMessage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Before the menu is created, or with fewer than two menu items (another tab's menu),
                // there is no inbox icon to change.
                if (menu == null || menu.size()<2){
                    return;
                }
                menu.getItem(1).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.navbar_new_message));
            }
        };
        getActivity().registerReceiver(broadcastReceiverNewMessage, intentFilter);

    }
}
