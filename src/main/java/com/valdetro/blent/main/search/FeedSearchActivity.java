/*
 * Standalone search screen with the same four search tabs under one text box as
 * BaseSearchFragment, but in a different tab order. The pager's adapter holds the four tab
 * fragments, and once it is set the activity keeps each page as a SearchListener. Every edit of
 * the box is forwarded to the listener of the current page, while changing page only updates the
 * hint and does not re-run the search. The toolbar's navigation button closes the screen.
 */
package com.valdetro.blent.main.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;

public class FeedSearchActivity extends BaseActivity  implements TextWatcher,ViewPager.OnPageChangeListener {

    private static final String TAG = "FeedSearchActivity";
    /**
     * Each field holds the page fragment of its type as the pager instantiated it in onCreate.
     */
    public SearchListener listenerTags,listenerEvents,listenerPeople,listenerPlaces;
    private android.support.v4.app.FragmentPagerAdapter mPagerAdapter;
    private EditText editTextSearch;
    private Toolbar toolbar;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_search);
        configPreferencesRepository();
        editTextSearch = (EditText) findViewById(R.id.edit_text_search_cont);
        // The watcher is attached before the listeners are assigned, so onTextChanged depends on
        // no edit arriving until onCreate has finished.
        editTextSearch.addTextChangedListener(this);
        configureToolBar();

        //set Adapter pager embedding the pages
        mPagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            // The tab order here differs from BaseSearchFragment: 0 tags, 1 places, 2 events, 3
            // people. mFragments and mFragmentNames must stay index-aligned, and getItem returns
            // these same instances when no restored page exists.
            private final Fragment[] mFragments = new Fragment[]{
                    new SearchTagsFragment(),
                    new SearchEventPlaceFragment(),
                    new SearchEventFragment(),
                    new SearchPeopleFragment(),
            };
            // Titles come from string resources, in the same order as mFragments.
            private final String[] mFragmentNames = new String[]{

                    getResources().getString(R.string.textTablTitleTags),
                    getResources().getString(R.string.textTabTitlePlaces),
                    getResources().getString(R.string.textTabTitleEvents),
                    getResources().getString(R.string.textTabTitlePeople),


            };
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        };
        mViewPager = (ViewPager) findViewById(R.id.view_pager_container);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // These casts, the switch in onTextChanged and the hints in onPageSelected all follow the
        // array order above. Changing one requires changing the others. instantiateItem returns the
        // page the pager shows, which after a rotation is the restored fragment, not the array's.
        listenerTags = (SearchTagsFragment) mPagerAdapter.instantiateItem(mViewPager, 0);
        listenerPeople = (SearchPeopleFragment) mPagerAdapter.instantiateItem(mViewPager, 3);
        listenerEvents = (SearchEventFragment) mPagerAdapter.instantiateItem(mViewPager, 2);
        listenerPlaces = (SearchEventPlaceFragment) mPagerAdapter.instantiateItem(mViewPager, 1);
        // Commits the transaction that instantiateItem opened, so the four fragments are added
        // before the tab layout is bound to the pager.
        mPagerAdapter.finishUpdate(mViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_search);
        tabLayout.setupWithViewPager(mViewPager);


    }

    //set the toolbar
    public  void configureToolBar() {
        toolbar = (Toolbar) findViewById(R.id.nav_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // The navigation arrow finishes this activity and returns to the screen that started
            // it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedSearchActivity.this.finish();
                }
            });
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.textTitleNavBarSearch));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Forwarding works as in BaseSearchFragment, with count being the number of characters
        // just inserted. For example, pasting "jazz" into an empty box passes count 4.
        int item = mViewPager.getCurrentItem();
        switch (item){

            case 0: listenerTags.onSearchChange(s,count);
                break;
            case 1:listenerPlaces.onSearchChange(s,count);
                break;
            case 2:listenerEvents.onSearchChange(s,count);
                break;
            case 3:listenerPeople.onSearchChange(s,count);
                break;

            // Any position outside the four tabs falls back to the tags listener.
            default:listenerTags.onSearchChange(s,count);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hints come from string resources. Unlike BaseSearchFragment, switching tabs does not
        // send the current text to the new page, so that page gets no query until the next edit.
        switch (position){
            case 0: editTextSearch.setHint(getResources().getString(R.string.textSearchEventsByTags));break;
            case 1:editTextSearch.setHint(getResources().getString(R.string.textSearchEventsByVenue));  break;
            case 2:editTextSearch.setHint(getResources().getString(R.string.textSearchEventsByName));break;
            case 3:editTextSearch.setHint(getResources().getString(R.string.textSearchPeopleByName));break;
            default:editTextSearch.setHint("Que estas buscando?");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
