/*
 * Shows the latest posts from the "posts" node in a list that puts the newest first, using a
 * FirebaseUI adapter. onCreateView finds the views, onActivityCreated sets up the layout manager
 * and builds the adapter, onStart starts listening, and onDestroy stops it. Each row builds a
 * secondary title from the post type, routes clicks to the event detail, the photo detail or the
 * author's profile depending on that type, and loads a post image with Picasso when the post has
 * one.
 */
package com.valdetro.blent.main.feedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.RoundedCorners;
import com.valdetro.blent.helpers.ShareDialogsUtil;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.message.UserListActivity;
import com.valdetro.blent.main.views.PostViewHolder;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

public class PostListFragment extends Fragment {

    private static final String TAG ="POST LIST VIEW";
    private static final int REQUEST_CHANGE_SETTIGNS = 107;

    //ATRIBUTOS DE LA CLASE
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private FirebaseRecyclerAdapter<Post, PostViewHolder> adapter;
    private ProgressBar spinner;
    private TextView textViewNoHayPosts;
    private MainActivity mainActivity;

    public PostListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_post_list, container, false);
        // Required so this fragment's menu_feed_activity menu is inflated and its item clicks
        // arrive here.
        setHasOptionsMenu(true);
        configureViewOutlets(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With reverseLayout and stackFromEnd both on, the last adapter item is shown at the top.
        // The query returns posts in ascending timestamp order, so of 180 loaded posts, item 179,
        // the newest, appears first.
        manager =new LinearLayoutManager(getActivity());
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        mainActivity =(MainActivity)getActivity();
        // Must run after configureViewOutlets and the layout manager setup, since the adapter is
        // attached to recyclerView and its callbacks use the spinner and the empty-state text.
        startListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_feed_activity, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_search_people:
                Intent intent = new Intent(getActivity(), UserListActivity.class);
                // The opened user list gets the extra "search_profile" = "profile"; this is the
                // only case handled, and every item still reaches super.
                intent.putExtra("search_profile", "profile");
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureViewOutlets(View view) {
        spinner = view.findViewById(R.id.progress_bar_indicator_notifi);
        spinner.setVisibility(View.VISIBLE);
        textViewNoHayPosts=view.findViewById(R.id.textView_no_hay_posts);
        // The empty-state text is built once per view, from the string resource followed by a
        // space and an emoji.
        textViewNoHayPosts.setText(getActivity().getResources().getString(R.string.textNoPost) + " " +
                ToolBoxUtil.getEmojiByUnicode(Constants.unicodeUñas));
        recyclerView = view.findViewById(R.id.posts_list);
        recyclerView.setHasFixedSize(true);
    }

    public void configImageAndButton(final Post currentPost, PostViewHolder viewHolder, View.OnClickListener listener){
        String photoUrl;
        // An event picture takes priority over a photo picture. If both are null, the method
        // returns before imageViewPostEvent is made visible or loaded, so the holder's current
        // image state stays as it was.
        if (currentPost.getEvent_pic_url()==null && currentPost.getPhoto_pic_url()==null){
            return;
        } else if (currentPost.getEvent_pic_url()!=null){
            photoUrl=currentPost.getEvent_pic_url();
        } else {
            photoUrl=currentPost.getPhoto_pic_url();
        }
        viewHolder.imageViewPostEvent.setVisibility(View.VISIBLE);
        // Picasso shows the flyer placeholder while loading and the same drawable on error, then
        // fits and center-crops the rounded image into the view.
        Picasso.get().load(photoUrl)
                .placeholder(R.drawable.flyer_dummie_a)
                .error(R.drawable.flyer_dummie_a)
                .transform(new RoundedCorners(10,1)).fit().centerCrop()
                .into(viewHolder.imageViewPostEvent);
    }

    private void startListener() {

        // limitToLast(180) on ascending timestamps keeps the 180 posts with the largest
        // timestamps.
        Query postsQuery = FirebaseUtil.getBaseRef().child("posts").orderByChild("timestamp").limitToLast(180);

        FirebaseRecyclerOptions<Post> options =
                new FirebaseRecyclerOptions.Builder<Post>()
                        .setQuery(postsQuery, Post.class)
                        .build();
        // A view built again replaces the adapter of the previous one, which stops listening first.
        if (adapter != null) adapter.stopListening();
        // The anonymous adapter reads spinner and textViewNoHayPosts on every data change and
        // bind, so those fields must already be set.
        adapter = new FirebaseRecyclerAdapter<Post, PostViewHolder>(options) {

            @Override
            public void onDataChanged() {
                // Both branches hide the spinner once the first data load finishes, empty or not.
                // The empty-state text is only made visible when there are zero items; otherwise
                // onBindViewHolder hides it.
                super.onDataChanged();
                //estas instrucciones las debo utilizar despues depues de cargar la base de datos
                if (getItemCount() != 0) {
                    spinner.setVisibility(View.GONE);
                }
                if (getItemCount() == 0){
                    spinner.setVisibility(View.GONE);
                    textViewNoHayPosts.setVisibility((getItemCount() == 0) ? View.VISIBLE : View.GONE);
                }
            }
            @Override
            protected void onBindViewHolder(@NonNull PostViewHolder viewHolder, int position, @NonNull Post model) {
                //se oculta el texto de que no hay posts
                textViewNoHayPosts.setVisibility(View.GONE);
                //se obtiene la referencia a cada Post y su key
                DatabaseReference postRef = getRef(position);
                //se obtiene el key de un post en pocicion determinada
                final String postKey = postRef.getKey();

                String textLikeEvent=getActivity().getResources().getString(R.string.textPostLikeEvent);
                String textPostEvent =getActivity().getResources().getString(R.string.textPostPostEvent);
                String textPhotoUpd=getActivity().getResources().getString(R.string.textPostPhotoUpd);
                String textNameUpd=getActivity().getResources().getString(R.string.textPostNameUpd);
                String textPromoterUpgr=getActivity().getResources().getString(R.string.textPostPromoterUpgr);
                String textStatus=getActivity().getResources().getString(R.string.textPostStatus);
                //texto secundario del post segun su tipo
                String account_post_secondary_title="";
                //obtenemos la fecha de creacion del post en formato estandar de android
                viewHolder.setTextViewTimestamp(DateUtils.getRelativeTimeSpanString((Long) model.getTimestamp()).toString());
                // Each listed type adds its own emoji and text, and the event types also append
                // the event name. Any other type, such as person_photo_share, leaves the secondary
                // title empty.
                switch (model.getPost_type()) {
                    case "event_liked":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCorazon)+ " " + textLikeEvent + " "+model.getEvent_name();
                        break;
                    case "event_posted":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCalendario) +" "+textPostEvent + " "+model.getEvent_name();
                        break;
                    case "person_photo_upd":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCamera)+" "+textPhotoUpd;
                        break;
                    case "person_username_upd":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeUñas)+" "+textNameUpd;
                        break;
                    case "person_status_upd":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeSpeechBaloon)+" " + textStatus +" "+model.getPost_status();
                        break;
                    case "person_is_promoter":
                        account_post_secondary_title=ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraConGafas)+" "+textPromoterUpgr;
                        break;
                }

                // Set click listener for the whole post view
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    //segun el tipo de post se abre el evento, la foto o el perfil del user
                    @Override
                    public void onClick(View v) {
                        // contains("event") matches both event_liked and event_posted and opens
                        // the event by its id. person_photo_share opens the photo detail by post
                        // key, and every other type opens the author's profile.
                        if (model.getPost_type().contains("event")){
                            StartActivityUtil.startEventDetailActivity(model.getEvent_id(),getActivity());

                        } else if (model.getPost_type().equals("person_photo_share")){
                            StartActivityUtil.startPhotoDetailActivity(postKey,getActivity());
                        } else {
                            StartActivityUtil.startGuestProfileActivity(model.getUser_id(),model.getUser_username(),getActivity());
                        }

                    }
                });
                //configura boton de imagen de perfil del usuario
                viewHolder.imageViewPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartActivityUtil.startGuestProfileActivity(model.getUser_id(),model.getUser_username(),getActivity());
                    }
                });
                //*************se configura es boton de la imagen del post
                viewHolder.imageViewPostEvent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike the whole-row listener, this one has no profile branch, so
                        // tapping the image of a person type other than person_photo_share does
                        // nothing.
                        if (model.getPost_type().contains("event")){
                            StartActivityUtil.startEventDetailActivity(model.getEvent_id(),getActivity());
                        } else if (model.getPost_type().equals("person_photo_share")){
                            StartActivityUtil.startPhotoDetailActivity(postKey,getActivity());
                        }
                    }
                });
                //*******************CONFIG BOTON DE REPORTAR ABUSO
                viewHolder.imageButtonReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The report dialog receives both the post key and the author's user id.
                        ShareDialogsUtil.showListDialogPost(postKey, model.getUser_id(), getActivity());
                    }
                });

                //configurazion de la vista
                model.setPost_text(account_post_secondary_title);
                //configura el viewholder del adapter
                viewHolder.bindToPost(model);
                //configura la imagen del post
                configImageAndButton(model,viewHolder, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.getPost_type().contains("person") && model.getUser_id().equals(FirebaseUtil.getCurrentUserId())){
                            return;
                        }
                    }
                });
            }
             @NonNull
            @Override
            public PostViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new PostViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_post, viewGroup, false));
            }
        };
        //**************SE SETEA EL ADAPTADOR DEL Recycler
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here and continues until onDestroy, not onStop, so the adapter keeps
        // receiving updates while the fragment is stopped but not yet destroyed.
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter field is kept after stopping; if the view is created again, startListener
        // stops this adapter before replacing it.
        if (adapter != null) {
            adapter.stopListening();
        }
    }

};
