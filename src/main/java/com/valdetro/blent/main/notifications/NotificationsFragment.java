/*
 * Shows the signed-in user's 30 newest notifications from "notifications/<uid>", ordered by
 * timestamp, in a list. Its rows open a profile or an event, start a message, or like a person
 * back. onCreateView inflates the view and wires the outlets. onActivityCreated then sets the
 * layout manager, keeps the host as MainActivity and builds the adapter; onStart starts listening
 * and onDestroy stops it. A spinner shows until the first data arrives, and the "no notifications"
 * label appears only for an empty result. The like icon comes from the host's stored preference
 * when a row is bound, and from the user returned by FirebaseUtil after a tap.
 */
package com.valdetro.blent.main.notifications;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.PersonUpdate;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.views.NotificationViewHolder;
import com.valdetro.blent.models.Notification;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.Query;

public class NotificationsFragment extends Fragment	{

    private static final String TAG = "NOTIFICACIONES VIEW";

    private RecyclerView recyclerView;
    private FirebaseRecyclerAdapter<Notification, NotificationViewHolder> adapter;
    private LinearLayoutManager manager;
    /**
     * Set in onActivityCreated before any row is bound; binding reads its preferencesRepository,
     * and like taps pass it to FirebaseUtil.
     */
    private MainActivity	mainActivity ;
    private ProgressBar spinner;
    private TextView textViewNoHayNoti;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications,	container,	false);
        configureViewOutlets(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manager = new LinearLayoutManager(getActivity());
        // The query sorts ascending by timestamp, so reverse layout puts the newest notification
        // at the top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mainActivity = (MainActivity	)	getActivity();
        setHasOptionsMenu(true);
        // The adapter is only built here; onStart, which runs after onActivityCreated, starts it
        // listening.
        startListener();
    }


    private void configureViewOutlets(View view) {
        spinner = view.findViewById(R.id.progress_bar_indicator_notifi);
        // Stays visible until the first onDataChanged hides it.
        spinner.setVisibility(View.VISIBLE);

        textViewNoHayNoti = view.findViewById(R.id.textView_no_hay_notificaciones);
        textViewNoHayNoti.setText(getActivity().getResources().getString(R.string.textNoNotifications) + " " +
                ToolBoxUtil.getEmojiByUnicode(Constants.unicodeMonkeyNoEvilspeak));

        recyclerView = view.findViewById(R.id.notifications_list);
        recyclerView.setHasFixedSize(true);

    }


    private void startListener()	{
        // limitToLast(30) on the timestamp order keeps the 30 latest entries, so older ones never
        // load.
        Query query = FirebaseUtil.getBaseRef().child("notifications").child(FirebaseUtil.getCurrentUserId()).orderByChild("timestamp").limitToLast(30);
        FirebaseRecyclerOptions<Notification> options = new FirebaseRecyclerOptions.Builder<Notification>()
                .setQuery(query, Notification.class)
                .build();

        // A view built again replaces the adapter of the previous one, which stops listening first.
        if (adapter != null) adapter.stopListening();
        adapter = new	FirebaseRecyclerAdapter<Notification, NotificationViewHolder>(options)	{
            @Override
            public void onDataChanged() {
                super.onDataChanged();

                // Both branches hide the spinner, so it disappears on the first result even when
                // it is empty. The label is shown only when the count is zero.
                if (getItemCount() != 0){
                    spinner.setVisibility(View.GONE);
                }

                if (getItemCount() == 0){
                    spinner.setVisibility(View.GONE);
                    textViewNoHayNoti.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @NonNull
            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return  new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification,
                        parent,	false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final NotificationViewHolder viewHolder, int position, @NonNull final Notification model) {

                // Binding any row hides the label, which covers data arriving after an earlier
                // empty result.
                textViewNoHayNoti.setVisibility(View.GONE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (model.getNotification_type() != null) {
                            // "liked" and "event_liked" open the liker's profile and need both the
                            // user id and the username. Any other type, or no type at all, opens
                            // the event by event id.
                            if (model.getNotification_type().equals("liked") || model.getNotification_type().equals("event_liked")) {
                                if (model.getUser_id() == null || model.getUser_username() == null) return;
                                StartActivityUtil.startGuestProfileActivity(model.getUser_id(), model.getUser_username(), getActivity());
                            } else {
                                StartActivityUtil.startEventDetailActivity(model.getEvent_id(), getActivity());
                            }
                        } else {
                            StartActivityUtil.startEventDetailActivity(model.getEvent_id(), getActivity());
                        }

                    }
                });
                viewHolder.imageButtonSendPersonMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message button does nothing without a type or a username; the user
                        // id and picture url are passed as they are.
                        if (model.getNotification_type() == null) return;
                        if (model.getUser_username() == null) return;
                        StartActivityUtil.startNewMessageActivity(model.getUser_id(), model.getUser_username(), model.getUser_pic_url(), getActivity());
                    }
                });

                // Only "liked" rows set the icon here, from the locally stored like status keyed
                // by event id and user id.
                if ("liked".equals(model.getNotification_type())){
                    boolean myLike = mainActivity.preferencesRepository.getLikedPersonStatus(model.getEvent_id(), model.getUser_id());
                    if (myLike){
                        viewHolder.imageButtonLikePersonBack.setImageResource(R.drawable.hello_active_and);
                    } else {
                        viewHolder.imageButtonLikePersonBack.setImageResource(R.drawable.hello_inactive_and);
                    }
                }
                viewHolder.imageButtonLikePersonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The like lives under both ids, so a notification without either does nothing.
                        if (model.getEvent_name() == null || model.getEvent_id() == null || model.getUser_id() == null) return;
                        String	eventName = model.getEvent_name();
                        // Passes the like node at event likes / event id / user id, together with
                        // the event data. The callback gets back the updated user.
                        FirebaseUtil.onLikePersonClicked(FirebaseUtil.getEventLikesRef().child(model.getEvent_id()).child(model.getUser_id()),
                                mainActivity,	model.getEvent_id(),	eventName,  model.getEvent_pic_url(), new PersonUpdate() {
                                    @Override
                                    public void onSuccesEventUpdate(User	user) {
                                        if (user != null) {
                                            // The icon turns active when the returned user's likes
                                            // contain the current user's id, and a null user
                                            // leaves it unchanged.
                                            if (user.getLikes().containsKey(FirebaseUtil.getCurrentUserId())){
                                                viewHolder.imageButtonLikePersonBack.setImageResource(R.drawable.hello_active_and);
                                            } else {
                                                viewHolder.imageButtonLikePersonBack.setImageResource(R.drawable.hello_inactive_and);
                                            }
                                        }
                                    }

                                    // A failure leaves the icon as it was.
                                    @Override
                                    public void onFailureEventUpdate(String	error)	{

                                    }
                                });

                    }
                });

                // Row content is bound after the listeners are set.
                viewHolder.bindToNotification(model);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts; the adapter exists by then because onActivityCreated
        // comes first.
        if (adapter != null)	{
            adapter.startListening();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening stops only when the fragment is destroyed, not when it stops.
        if (adapter != null)	{
            adapter.stopListening();
        }
    }


}
