/*
 * Lets the user search the cities stored under "cities" in Firebase Realtime Database and pick one
 * as their current city, saved as the "user_city" preference. Every change to the search field
 * stops the current FirebaseRecyclerAdapter and builds a new one from the edited text, after
 * accent stripping. The new adapter's query is a prefix match on name_query, capped at 30 results.
 * Tapping a row asks for confirmation, and "Yes" stores the row's key and closes the activity.
 * Back and toolbar navigation are blocked with a dialog while the repository reports no city.
 */
package com.valdetro.blent.main.location;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.CityViewHolder;
import com.valdetro.blent.models.City;
import com.valdetro.blent.util.LogUtil;
import com.valdetro.blent.util.StringUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class LocationActivity extends BaseActivity implements TextWatcher {

    /**
     * Root reference, set in onCreate before searchAdapter first reads it.
     */
    private DatabaseReference databaseReference;

    private RecyclerView recyclerView;
    private EditText editTextSearch;
    private Toolbar toolbar;

    /**
     * Only the adapter from the latest search is kept here; searchAdapter overwrites it each time.
     */
    private FirebaseRecyclerAdapter<City, CityViewHolder> adapter;
    private LinearLayoutManager manager;

    /**
     * Raw text from the last edit, before accents are stripped; only onTextChanged sets it.
     */
    private String mySearch;
    public static final String TAG = "City search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Runs before any handler below that reads or writes preferencesRepository.
        configPreferencesRepository();

        // Must be assigned before searchAdapter, which builds its query from this reference.
        databaseReference = FirebaseDatabase.getInstance().getReference();

        configureView();

        searchAdapter("");
    }

    private void configureView() {
        this.recyclerView = findViewById(R.id.search_city_list);
        recyclerView.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        // With reverse layout the query's first result is drawn at the bottom and later results
        // stack above it.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        this.recyclerView.setLayoutManager(manager);

        editTextSearch = findViewById(R.id.edit_text_search_city);
        // The activity is its own TextWatcher, so each edit reaches onTextChanged.
        editTextSearch.addTextChangedListener(this);

        configureToolbar();
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation applies the same no-city check as the back button.
                verifyCurrentCity();
            }
        });
        getSupportActionBar().setTitle(R.string.navBarTitleLocationActivity);
    }

    private void searchAdapter(String word){
        Query query = databaseReference.child("cities")
                .orderByChild("name_query")
                .startAt(word)
                .endAt(word + "\uf8ff")
                .limitToFirst(30);
        FirebaseRecyclerOptions<City> options = new FirebaseRecyclerOptions.Builder<City>()
                .setQuery(query, City.class).build();

        adapter = new FirebaseRecyclerAdapter<City, CityViewHolder>(options) {
            @Override
            public void onDataChanged() {
                // Called each time there is a new data snapshot.
                super.onDataChanged();
                if(getItemCount()>0){

                };
                if(getItemCount()<=0){

                };
            }

            @NonNull
            @Override
            public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the row itself.
                return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
            }


            @Override
            protected void onBindViewHolder(@NonNull CityViewHolder holder, final int position, @NonNull City model) {
                LogUtil.LogToConsole(TAG, "El modelo encontrado => " + model.getName());
                // The snapshot key under "cities" is the id that gets saved, not the display name.
                final String cityId = getRef(position).getKey();
                final String cityName = model.getName();

                holder.bindToCity(model);

                // The listener is set on every bind because holders are recycled, so the captured
                // id and name always belong to the row at this position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertChooseCity(cityId, cityName);
                    }
                });
            }
        };

        // The adapter gets no data until it listens. onTextChanged stops it before the next search
        // replaces it, and onDestroy stops the last one.
        adapter.startListening();
        // Setting the new adapter replaces the previous one on the list.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Confirms a choice before storing it; "Nope" only closes the dialog and leaves the search
     * open.
     */
    private void showAlertChooseCity(final String cityId, final String cityName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder
                .setTitle(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeWorld))
                .setMessage("Is " + cityName + " your current city?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        LogUtil.LogToConsole(TAG, "Ciudad seleccionada => " + cityId);
                        // Stores the chosen city's database key under "user_city".
                        preferencesRepository.writePreference("user_city", cityId);
                        dialog.cancel();
                        // Closes the picker straight after saving, returning to the screen that
                        // opened it.
                        finish();

                    }
                })
                .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last search's adapter has nothing after it to stop it.
        adapter.stopListening();
    }

    @Override
    public void onBackPressed() {
        // While no city is stored, back only shows a dialog and the activity stays open;
        // super.onBackPressed is reached only once a city is set.
        if (preferencesRepository.getUserCity() == null){
            showAlertDialog(getResources().getString(R.string.errorHello),
                    getResources().getString(R.string.textPleaseSelectACity));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        mySearch = String.valueOf(charSequence);
        // The prefix sent to the query is the result of StringUtil.wordWithoutAccents, not the raw
        // text.
        String city_query_fixed = StringUtil.wordWithoutAccents(mySearch);
        LogUtil.LogToConsole(TAG, "Ciudad buscada " + city_query_fixed);
        // Clearing the field also lands here and restarts with the empty prefix, bringing back the
        // full first 30.
        adapter.stopListening();
        adapter = null;
        searchAdapter(city_query_fixed);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Same rule as onBackPressed, but leaves with finish once a city is stored.
     */
    private void verifyCurrentCity(){
        if (preferencesRepository.getUserCity() == null){
            showAlertDialog(getResources().getString(R.string.errorHello),
                    getResources().getString(R.string.textPleaseSelectACity));
        } else {
            finish();
        }
    }

}
