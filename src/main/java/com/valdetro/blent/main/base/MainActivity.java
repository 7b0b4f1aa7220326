/*
 * Main screen: a five-tab pager (feed, post list, create, notifications, profile) whose toolbar
 * changes with the selected tab, plus one-shot location capture. onCreate resets the location
 * flag, builds the user's database reference and runs user and token work in the background. It
 * then reads the launch extras and builds the tabs; the feed fragment must exist before both steps
 * because each one uses it. Broadcast receivers, registered on the first resume, rebuild the tabs
 * with a badge, close the screen or retitle the toolbar. Location goes from the EasyPermissions
 * grant to fused updates, and the first fix with a non-zero latitude is stored in preferences,
 * after which updates stop.
 */
package com.valdetro.blent.main.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.create.CreateFragment;
import com.valdetro.blent.main.feed.BaseFeedFragment;
import com.valdetro.blent.main.feedActivity.PostListFragment;
import com.valdetro.blent.main.notifications.NotificationsFragment;
import com.valdetro.blent.main.profile.ProfileFragment;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.LogUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, LocationListener {


    private static final int RC_LOCATION_PERM = 107;
    /**
     * Request code for the location-settings dialog; onActivityResult matches it to detect a
     * declined dialog.
     */
    private static final int REQUEST_LOCATION = 2000;
    public GpsListener gpsListenerTrending;
    /**
     * Notifications tab (index 3) icon, switched to the badge drawable by launch extras or the
     * NEW_LOCAL_NOTI broadcast; configureFragments reads it only while building tab icons.
     */
    public int drawableNotificationBadge = R.drawable.tabbar_notification_android;
    private final static String TAG = "Main Activity";
    /**
     * The only permission this screen requests and checks.
     */
    private final static String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    //UI
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    //Firebase Analytics
    private FirebaseAnalytics firebaseAnalytics;

    //Location
    public LocationRequest mLocationRequest;

    //Referencias
    private DatabaseReference userRef;

    //Fragments
    public GpsListener gpsListener;
    public BaseFeedFragment baseFeedFragment;
    public GpsListener gpsListenerSearch;

    /**
     * Single feed fragment instance: pager page 0, and the target of the message flag set in
     * setNotificationIcon.
     */
    BaseFeedFragment base;

    //Toolbar
    public Toolbar toolbar;

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * The three receivers stay null until the first onResume registers them; the null check there
     * relies on this.
     */
    private BroadcastReceiver broadcastReceiverLocalNotification;
    private BroadcastReceiver broadcastReceiverUname;
    private BroadcastReceiver broadcastReceiverCloseAll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the first use of preferencesRepository just below.
        configPreferencesRepository();


        // Cleared on every creation; onLocationChanged sets it back to true only after it stores a
        // fix.
        preferencesRepository.writeBoolPreference("tiene_localizacion", false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Points at people/<stored user id>.
        userRef = FirebaseDatabase.getInstance().getReference()
                .child("people")
                .child(preferencesRepository.getUserId());
        configureToolBar();
        configGoogleApiClient();

        // AsyncTask.execute runs the Runnable on a background executor, keeping these
        // network-bound calls off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getMyUserFromFirebase();
                writeFcmToken();
                Crashlytics.setUserIdentifier(FirebaseUtil.getCurrentUserId());
            }
        });

        // Created before setNotificationIcon and configureFragments, since the first may flag it
        // and the second places it at page 0.
        base = new BaseFeedFragment();

        setNotificationIcon();

        configureFragments();


    }

    /**
     * Only type "liked" or "event_liked" switches the badge icon, and "message" flags the feed
     * fragment; any other type or no extras leaves the defaults. It must run before
     * configureFragments, which copies drawableNotificationBadge into the tab icons.
     */
    private void setNotificationIcon() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String notificationType = extras.getString("type");
            if (notificationType != null) {
                switch (notificationType) {
                    case "liked":
                        drawableNotificationBadge = R.drawable.tabbar_notification_badge_android;
                        break;
                    case "event_liked":
                        drawableNotificationBadge = R.drawable.tabbar_notification_badge_android;
                        break;
                    case "message":
                        base.newMessageFromActivity = true;
                        break;
                }
            }
        } else {
            System.out.println("No hay nada en el bund");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs at every start; it may use gpsListener, which configureFragments assigned during
        // onCreate.
        checkIfUserHasCity();
        LogUtil.LogToConsole(TAG, "On start");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.LogToConsole(TAG, "On resume");
        // Registered on the first resume only: onDestroy unregisters this one set, and while
        // paused under another screen they still receive its broadcasts.
        if (broadcastReceiverLocalNotification == null) {
            intentRecieverNewNotiLocal();
            intentRecieverCloseAll();
            intentRecieverChangeUname();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the single registration made on first resume.
        unregisterReceiver(broadcastReceiverCloseAll);
        unregisterReceiver(broadcastReceiverLocalNotification);
        unregisterReceiver(broadcastReceiverUname);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Shows the logo as navigation icon with an empty title, the same look onTabSelected restores
     * for tab 0.
     */
    public void configureToolBar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.logo_banner_bl);

    }

    /**
     * Icons are applied only while tabs are built, so after switching to the badge drawable the
     * whole pager is rebuilt through configureFragments.
     */
    private void intentRecieverNewNotiLocal() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEW_LOCAL_NOTI");
        broadcastReceiverLocalNotification = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                drawableNotificationBadge = R.drawable.tabbar_notification_badge_android;
                configureFragments();
            }
        };
        registerReceiver(broadcastReceiverLocalNotification, intentFilter);
    }


    /**
     * Finishes only this activity when a CLOSE_ALL broadcast arrives.
     */
    private void intentRecieverCloseAll() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ALL");
        broadcastReceiverCloseAll = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Cerrando todas las actividades");

                finish();

            }
        };
        registerReceiver(broadcastReceiverCloseAll, intentFilter);
    }

    private void intentRecieverChangeUname() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAMBIAR_UNAME");
        broadcastReceiverUname = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Cambiar nombre de usuario");
                toolbar.setTitle("@" + preferencesRepository.getUserName());
            }
        };
        registerReceiver(broadcastReceiverUname, intentFilter);
    }


    /**
     * Each call makes a new adapter and new fragments for pages 1–4, but reuses base at page 0; it
     * runs from onCreate and again from the NEW_LOCAL_NOTI receiver.
     */
    private void configureFragments() {
        ContextCompat.getColor(getBaseContext(), R.color.colorGrisTabInactivo);

        int colorTabActiveSelected = ContextCompat.getColor(getBaseContext(), R.color.colorMorado);


        //Necesitamos estas referencias en memoria para modificar sus propiedades mas tarde desde el TabLayout
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {


            // Order fixes the page indexes that tabIcons and the switch in onTabSelected both use,
            // 0 to 4.
            final Fragment[] mFragments = new Fragment[]{
                    base,
                    new PostListFragment(),
                    new CreateFragment(),
                    new NotificationsFragment(),
                    new ProfileFragment(),
            };

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
        };


        // The cast holds because page 0 is always base; assigning it to gpsListener is what
        // checkIfUserHasCity later calls.
        baseFeedFragment = (BaseFeedFragment) pagerAdapter.getItem(0);
        gpsListener = baseFeedFragment;


        // Same order as mFragments; index 3 takes the current notification drawable.
        int[] tabIcons = {
                R.drawable.a_feed_inactive_bl,
                R.drawable.tabbar_post_and,
                R.drawable.tabbar_message_and,
                drawableNotificationBadge,
                R.drawable.d_prof_inactive_bl
        };

        final int tabIconColor = ContextCompat.getColor(this, R.color.colorMorado);

        viewPager = (ViewPager) findViewById(R.id.container);
        // On a rebuild the listener added below by the previous call would see the new tabs
        // before they get their icons, so it is dropped first.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.clearOnTabSelectedListeners();
        viewPager.setAdapter(pagerAdapter);


        // setupWithViewPager replaces the tabs with one per adapter page, so icons can only be set
        // after it; the loop needs exactly as many tabs as icons, five here.
        tabLayout.setupWithViewPager(viewPager);


        for (int i = 0; i < tabIcons.length; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
        // The selection listener is added further down, so the initially selected first tab is
        // tinted here by hand.
        tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the toolbar for the chosen page, then tints that tab's icon purple with SRC_IN;
        // onTabUnselected clears the tint again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch (tab.getPosition()) {
                    case 0:
                        toolbar.setNavigationIcon(R.drawable.logo_banner_bl);
                        toolbar.setTitle("");
                        break;

                    case 1:
                        toolbar.setNavigationIcon(null);
                        // Title text followed by the emoji built from a code point constant.
                        toolbar.setTitle("The Buzzer " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCorneta));
                        break;

                    case 2:
                        toolbar.setNavigationIcon(null);
                        toolbar.setTitle(getResources().getString(R.string.textTabTitleCreate) + " " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeStar));
                        break;

                    case 3:
                        toolbar.setNavigationIcon(null);
                        toolbar.setTitle(getResources().getString(R.string.textTabTitleNotifications) + " " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeGlobo));


                        // The badge icon is replaced by the plain one before the tint below, so
                        // the tint lands on the new drawable.
                        if (drawableNotificationBadge == R.drawable.tabbar_notification_badge_android) {
                            tab.setIcon(R.drawable.tabbar_notification_android);
                        }


                        break;

                    case 4:
                        toolbar.setNavigationIcon(null);
                        // Plain user name here, while the CAMBIAR_UNAME receiver sets it with an
                        // "@" prefix.
                        toolbar.setTitle(preferencesRepository.getUserName());
                        break;


                }

                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                int grey = ContextCompat.getColor(MainActivity.this, R.color.colorGrisTabInactivo);
                // Clearing the filter returns the icon to its own drawable colors.
                tab.getIcon().clearColorFilter();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Keeps pages up to two positions either side of the current one alive; e.g. on page 0,
        // pages 1 and 2 stay created.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setSelectedTabIndicatorColor(colorTabActiveSelected);


    }

    /**
     * With no stored city the location activity starts. Otherwise, on first use, FIRST_USE is
     * cleared before the callback, so onCoordinatesSet fires only once across starts.
     */
    private void checkIfUserHasCity() {
        if (preferencesRepository.getUserCity() == null) {
            StartActivityUtil.startLocationActivity(this);
        } else {
            boolean userIsNew = preferencesRepository.getFirstUse();
            if (userIsNew) {
                preferencesRepository.writeBoolPreference("FIRST_USE", false);
                gpsListener.onCoordinatesSet();
            }
        }
    }


    /**
     * Copies the stored strings into the inherited latitud and longitud; an empty latitude leaves
     * both fields unchanged.
     */
    public void getCoordinatesFromSharedPrefs() {
        String latitudPrefs = preferencesRepository.getLatitude();
        String longitudPrefs = preferencesRepository.getLongitude();

        if (!latitudPrefs.isEmpty()) {
            latitud = Double.parseDouble(latitudPrefs);
            longitud = Double.parseDouble(longitudPrefs);
        }
    }


    /**
     * Without the permission it only asks; after a grant the annotation reruns it and the else
     * branch asks for high-accuracy fixes every 5000 ms (4500 ms at fastest), which are delivered
     * to onLocationChanged on this activity.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void getLocation() {
        if (!hasLocationPermissions()) {
            EasyPermissions.requestPermissions(this, "Hola! " + preferencesRepository.getFullName() + ", Necesitamos que nos permitas acceder a tu localizacion para darte a conocer los mejores eventos en tu ciudad :)",
                    RC_LOCATION_PERM, LOCATION);
        } else {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(4500);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices
                    .FusedLocationApi
                    .requestLocationUpdates(
                            googleApiClient,
                            mLocationRequest,
                            this
                    );
        }
    }

    /**
     * Checks device settings against a high-accuracy request at 7000 ms; setAlwaysShow(true) shows
     * the dialog without a "never" choice. SUCCESS does nothing, RESOLUTION_REQUIRED opens the
     * dialog, and any other code falls through untouched.
     */
    private void checkIfGpsIsOn() {
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(7000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                Log.d(TAG, "El mensaje de estatus es " + status.getStatusMessage());
                Log.d(TAG, "El codigo de estatus es " + status.getStatusCode());
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but the user can fix them from a dialog.
                        try {
                            // A declined dialog comes back to onActivityResult and prompts for
                            // permission again.
                            status.startResolutionForResult(MainActivity.this, REQUEST_LOCATION);


                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }

            }
        });
    }

    /**
     * True only when ACCESS_FINE_LOCATION is already granted.
     */
    private boolean hasLocationPermissions() {
        return EasyPermissions.hasPermissions(this, LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied and
        // to the annotated getLocation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; the follow-up to a grant is the annotated rerun of getLocation.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // A denial prompts again right away, unless it is permanent: then a new request would be
        // denied at once, and only the settings dialog below appears.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showRequestPermisionAlert();
        }

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs on return from the app settings screen.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(this, "Disfruta blent", Toast.LENGTH_LONG).show();

        }

        // A declined or cancelled settings dialog asks for the permission again.
        if (requestCode == REQUEST_LOCATION && resultCode != RESULT_OK) {
            showRequestPermisionAlert();
        }
    }

    /**
     * Same message and request code as getLocation, so a grant from here also reruns getLocation.
     */
    private void showRequestPermisionAlert() {
        EasyPermissions.requestPermissions(this, "Hola! " + preferencesRepository.getFullName()
                        + ", Necesitamos que nos permitas acceder a tu localizacion para darte a conocer los mejores eventos en tu ciudad :)",
                RC_LOCATION_PERM, LOCATION);
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            double slat = location.getLatitude();
            double slon = location.getLongitude();

            // A fix at exactly latitude 0 is skipped and updates keep running until a non-zero one
            // arrives.
            if (slat != 0) {
                latitud = location.getLatitude();
                longitud = location.getLongitude();


                // Stored as String.valueOf text, e.g. 19.4326 becomes "19.4326", which
                // Double.parseDouble reads back unchanged.
                preferencesRepository.writePreference("LATITUD", String.valueOf(latitud));
                preferencesRepository.writePreference("LONGITUD", String.valueOf(longitud));

                preferencesRepository.writeBoolPreference("tiene_localizacion", true);

                // Stopping after the first accepted fix makes the capture one-shot; getLocation
                // must be called again for a new fix.
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(googleApiClient, this);
            }
        } else {
            // A null location closes any progress dialog and shows the no-connection alert
            // instead.
            Log.i(TAG, "LOCATION NULL");

            hideProgressDialog();
            showAlertDialog("Hola", "Parece que no tienes conexión a internet");

        }
    }


}
