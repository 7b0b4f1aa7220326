/*
 * Only shows the activity_forgot_pass layout; it wires no listeners and loads no data.
 */
package com.valdetro.blent.main.logIn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valdetro.blent.R;

public class ForgotPassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
    }
}
