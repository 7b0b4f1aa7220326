/*
 * Hosts four search tabs under a single search box. Each tab page is a child fragment that also
 * acts as a SearchListener. setupViewPager collects those listeners, onTextChanged forwards every
 * edit to the listener of the page on screen, and onPageSelected re-sends the current text to the
 * newly shown page and changes the hint. The fragment instance is retained across configuration
 * changes, while its views, pager and listener fields are rebuilt in each onCreateView.
 */
package com.valdetro.blent.main.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.GpsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseSearchFragment extends Fragment implements TextWatcher ,ViewPager.OnPageChangeListener,GpsListener {


    private EditText editTextSearch;
    private ViewPager mViewPager;

    /**
     * Assigned in setupViewPager each time the view is created; onTextChanged and onPageSelected
     * expect them to be set.
     */
    public SearchListener listenerTags,listenerPlaces,listenerEvents,listenerPeople;
    public GpsListener gpsListenerTags,gpsListenerPlaces,gpsListenerEvents;
    private final String TAG = "Base search Fragment";


    //Adapter embedding the content fragments
    static  class Adapter extends FragmentPagerAdapter {
        /**
         * The two lists are index-aligned: addFragment appends to both, so a page's fragment and
         * its tab title share a position.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment (Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public BaseSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"Inicio search");

        // Keeps this instance, and with it the listener fields, through configuration changes. The
        // views are still recreated, and setupViewPager reassigns the listeners.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_search, container, false);


        editTextSearch = (EditText) v.findViewById(R.id.edit_text_search_cont);
        editTextSearch.addTextChangedListener(this);

        mViewPager = (ViewPager) v.findViewById(R.id.view_pager_container_search);
        mViewPager.addOnPageChangeListener(this);
        setupViewPager(mViewPager);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs_search);
        tabLayout.setupWithViewPager(mViewPager);


        return v;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the tab fragments belong to this fragment, so they are
        // restored along with it.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new SearchTagsFragment(), "Categoría");
        adapter.addFragment(new SearchEventFragment(),"Eventos");
        adapter.addFragment(new SearchPeopleFragment() , "Personas");
        adapter.addFragment(new SearchEventPlaceFragment(),"Lugares");
        viewPager.setAdapter(adapter);
        // These casts depend on the insertion order above: 0 tags, 1 events, 2 people, 3 places.
        // The switches in onPageSelected and onTextChanged use the same positions and must change
        // with it. instantiateItem returns the page the pager shows, which after a configuration
        // change is the tab fragment the child manager restored.
        listenerTags = (SearchTagsFragment) adapter.instantiateItem(viewPager, 0);
        listenerPeople = (SearchPeopleFragment) adapter.instantiateItem(viewPager, 2);
        listenerEvents = (SearchEventFragment) adapter.instantiateItem(viewPager, 1);
        listenerPlaces = (SearchEventPlaceFragment) adapter.instantiateItem(viewPager, 3);
        // instantiateItem only queues the page fragments on a pending transaction; finishUpdate
        // commits it so the four fragments are added.
        adapter.finishUpdate(viewPager);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        String text =  editTextSearch.getText().toString();
        switch (position){
            case 0:
                // A query is re-sent only when the box holds at least two characters, and it
                // passes the full length. For example, "ro" on switching to people calls
                // listenerPeople with 2, while "r" only changes the hint.
                if(text.length() > 1){
                    listenerTags.onSearchChange(text, text.length());
                }
                editTextSearch.setHint("Busca por categoria");
                break;
            case 1: if(text.length() > 1){
                listenerEvents.onSearchChange(text, text.length());
            }
            editTextSearch.setHint("Busca por nombre de evento");
            break;
            case 2:  if(text.length() > 1){
                listenerPeople.onSearchChange(text, text.length());
            }
            editTextSearch.setHint("Busca personas por nombre de usuario");
            break;
            case 3:  if(text.length() > 1){
                listenerPlaces.onSearchChange(text, text.length());
            }
            editTextSearch.setHint("Busca por nombre de lugar de evento");
            break;
            default:editTextSearch.setHint("Que estas buscando?");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // count is the number of characters just inserted, not the text length. Typing "c" after
        // "ro" passes "roc" with count 1, and deleting a character passes count 0. The whole
        // current text always arrives in s.
        int item = mViewPager.getCurrentItem();
        switch (item){

            case 0: listenerTags.onSearchChange(s,count);
                break;
            case 1:listenerEvents.onSearchChange(s,count);
                break;
            case 2:listenerPeople.onSearchChange(s,count);
                break;
            case 3:listenerPlaces.onSearchChange(s,count);
                break;

            // Any position outside the four tabs falls back to the tags listener.
            default:listenerTags.onSearchChange(s,count);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCoordinatesSet() {

    }
}
