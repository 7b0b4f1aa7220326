package com.valdetro.blent.main.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.PersonUpdate;
import com.valdetro.blent.helpers.SimpleDividerItemDecoration;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.UserViewHolder;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * PineCOefActivity es la clase que permite presentar la lista de likes de un evento, De manera
 * personalizada similar a un Feed
 */
public class PineCoefActivity extends BaseActivity {

    private static final String TAG = "PineCoefActivity";

    /**
     * Intent extra keys. LIKED_EVENT_KEY is required, and getEventInfo throws without it. The name
     * and picture extras are optional.
     */
    public static final String LIKED_EVENT_KEY = "liked_event_key";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_PIC = "event_pic";

    //ATRIBUTOS DE LA CLASE
    public String eventKey;
    public String eventName;
    public String eventPicUrl;
    public ProgressBar spinner;
    /**
     * True while the signed-in user's own row is in the list, set again on each data change.
     * Greeting another user only works while this is true.
     */
    public Boolean userInList = false;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayoutManager mManager;
    private FirebaseRecyclerAdapter<User, UserViewHolder> adapter;

    //SE CREA LA VISTA
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPicUrl="";
        eventName="";
        setContentView(R.layout.activity_pine_coef);
        //se cargan las preferencias del usuario
        configPreferencesRepository();
        //se configura el Recycler
        recyclerView = findViewById(R.id.user_coef_list);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        mManager = new LinearLayoutManager(this);
        // Reverse layout puts adapter position 0 at the bottom, so the query's fullname order
        // appears upside down, with the last name at the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mManager);
        spinner = findViewById(R.id.progress_bar_indicator_pinecoef);
        spinner.setVisibility(View.VISIBLE);
        configPreferencesRepository();
        configureToolBar();
        // Must run before startListener, because the query path is built from eventKey.
        getEventInfo();
        //se comienza la escucha de los likes del evento en la base de datos
        startListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listening that started in onStart ends only here, so the list keeps receiving updates
        // while the activity is stopped.
        if (adapter != null) {
            adapter.stopListening();
            adapter=null;
            Log.i(TAG,"Quito observador");
        }
    }

    public void configureToolBar(){
        toolbar = findViewById(R.id.nav_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // This runs even when nav_bar is missing, so an action bar must exist in that case too.
        getSupportActionBar().setTitle(getResources().getString(R.string.textNavBarTitle));
    }

    /**
     * getStringExtra returns null for an absent extra. The name and picture therefore replace the
     * "" defaults set in onCreate with null when they are not passed.
     */
    private void getEventInfo(){
        // obtenemos la key del evento y los likes de este
        eventKey = getIntent().getStringExtra(LIKED_EVENT_KEY);
        if (eventKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_event_KEY");
        }
        eventName=getIntent().getStringExtra(EVENT_NAME);
        eventPicUrl=getIntent().getStringExtra(EVENT_PIC);
    }

    /**
     * Each child under the event's likes node is keyed by a user id and is read as a User. This
     * key is the id matched against the signed-in user below.
     */
    private void startListener(){

        //se obtiene el query paraq ejecutar la consulta, que obtiene los likes, en la tabla
        //de likes del evento
        Query eventQuery = FirebaseUtil.getEventLikesRef().child(eventKey).orderByChild("fullname");


        FirebaseRecyclerOptions<User> options =
                new FirebaseRecyclerOptions.Builder<User>()
                        .setQuery(eventQuery, User.class)
                        .build();


        adapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(options) {

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // The spinner is hidden as soon as the first result arrives, whether the list is
                // empty or not.
                if (getItemCount() != 0) {
                    spinner.setVisibility(View.GONE);
                }
                if (getItemCount() == 0) {
                    spinner.setVisibility(View.GONE);
                }
                // Whether the signed-in user is among the event's likes, from every listed row,
                // bound or not.
                userInList = false;
                for (int i = 0; i < getItemCount(); i++) {
                    if (getRef(i).getKey().equals(FirebaseUtil.getCurrentUserId())) userInList = true;
                }
            }

            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder viewHolder, int position, @NonNull User model) {
                //se obtiene la referencia a cada usuario
                DatabaseReference userRef = getRef(position);
                //se obtiene el key del usuario en la posicion determinada
                final String userId = userRef.getKey();
                //****************configuramos lisener del viwHolder
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    //cada que se presiona un usuario enviamos a su perfil
                    @Override
                    public void onClick(View v) {
                        StartActivityUtil.startGuestProfileActivity(userId,model.getFullname(),PineCoefActivity.this);
                    }
                });
                //mostramos los saludos del ususario
                if ((model.getLikes()).containsKey(FirebaseUtil.getCurrentUserId())){
                    //si el usuario en sesion ya lo saludo se muestra la imagen activa
                    viewHolder.imageButtonLike.setImageResource(R.drawable.hello_active_and);
                } else {
                    viewHolder.imageButtonLike.setImageResource(R.drawable.hello_inactive_and);
                }
                //se asocia el usuario al ViewHolder con el listener del boton de saludo
                viewHolder.bindToUser(model, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // A user must appear among the event's likes before greeting anyone.
                        // Tapping your own row shows a dialog instead of greeting.
                        if (userInList){
                            if (userId.equals(FirebaseUtil.getCurrentUserId())) {
                                showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraTensionSex),
                                        getResources().getString(R.string.textSayHelloToAnother) + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCorazon));
                            }
                            else {
                                // Both results are ignored here. The button image only changes
                                // when onBindViewHolder runs again with new data.
                                FirebaseUtil.onLikePersonClicked(userRef, PineCoefActivity.this, eventKey, eventName, eventPicUrl, new PersonUpdate() {
                                    @Override
                                    public void onSuccesEventUpdate(User user) {
                                    }
                                    @Override
                                    public void onFailureEventUpdate(String errorMessage) {
                                    }
                                });
                            }
                        }
                        else {
                            showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCorazon),
                                    getResources().getString(R.string.textFirstLikeTheEvent)+ToolBoxUtil.getEmojiByUnicode(Constants.unicodeUñas));
                        }
                    }
                });
            }
            @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new UserViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_user, viewGroup, false));
            }

        };
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onStart() {
        super.onStart();
        //si el adaptador existe comienza la escucha
        if (adapter != null) {
            // The adapter is built in onCreate, so it is normally set by the time onStart runs.
            adapter.startListening();
        }
    }

};
