/*
 * Shows a screen inflated from activity_abou_us, with the nav_bar toolbar as the support action
 * bar, titled from the textAboutUs string; tapping the navigation icon finishes the activity,
 * returning to the previous screen.
 */
package com.valdetro.blent.aboutUs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdetro.blent.R;

public class AbouUsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abou_us);
        // Must follow setContentView, because nav_bar is looked up in the inflated layout and
        // getSupportActionBar is only set once setSupportActionBar has run.
        configureToolbar();
    }
    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.textAboutUs));
    }
}
