/*
 * Lets a user create a new event or edit an existing one through a form, then saves it to Firebase
 * Realtime Database. onCreate wires the views and the date, time and place pickers, then calls
 * initActivity, which either takes a fresh push key or loads the stored event into the form, and
 * finally builds an image upload service for that key. A gallery image goes through a crop step,
 * and the cropped URI is kept for upload. The toolbar action validates the form, fills the shared
 * myEvent object and either uploads the flyer first, continuing in onImageUploaded, or saves at
 * once. createNewEvent writes several database paths in one update, then calls a notification
 * function and closes the screen.
 */
package com.valdetro.blent.main.create;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.FunctionsUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.services.imageUpload.ImageType;
import com.valdetro.blent.services.imageUpload.ImageUploadService;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.MapUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own listener for the upload service, the date and time dialogs, the permission
 * library and the Google API client, so each result comes back as a method of this class.
 */
public class CreateEventActivity extends BaseActivity implements ImageUploadService.ImageUploadServiceResultCallback, DatePickerDialog.OnDateSetListener,
  TimePickerDialog.OnTimeSetListener, Runnable, EasyPermissions.PermissionCallbacks, GoogleApiClient.OnConnectionFailedListener {


  /**
   * Request codes passed to startActivityForResult and the permission library; onActivityResult
   * and the permission callbacks tell results apart by these values, so they must stay distinct.
   */
  private static final int PLACE_PICKER_REQUEST = 101;

  /**
   * Intent extra holding the key of an event to edit; when it is absent, initActivity creates a
   * new event instead.
   */
  public static final String EDIT_EVENT_KEY = "event_key";

  public static final String TAG_TASK_FRAGMENT = "uploadPictureTaskFragment";

  /**
   * Set in initActivity before configureToolbar and sendDataToServer read them, so they depend on
   * the call order in onCreate.
   */
  String tituloToolbar;
  String mensajeCreacion;

  /**
   * The only permission showImagePicker checks before opening the gallery.
   */
  private static final String[] cameraPerms = {Manifest.permission.READ_EXTERNAL_STORAGE};

  private static final int RC_CAMERA_PERMISSIONS = 102;

  private static final int REQUEST_SELECT_PICTURE = 0x01;

  private static final int REQUEST_CHANGE_SETTIGNS = 107;




  private DatePickerDialog datePickerDialog;
  private TimePickerDialog timePickerDialog;

  private SimpleDraweeView imageViewFlayer;
  private EditText editTextEventName;
  private EditText editTextEventDescription;
  private EditText editTextEventContact;
  private EditText editTextEventTags;
  private Button buttonTextFee;
  private Button buttonWhere;
  private Button buttonDate;
  private SwitchCompat switchFree;
  private ImageButton buttonSelectFlayer;
  private Calendar calendar;

  /**
   * eventDate is built by onTimeSet or loaded for editing; validateForm treats null as "no date
   * chosen".
   */
  private String eventName, eventDate, eventContact, eventContent,eventTags;
  /**
   * Stays 0 unless the fee dialog or the loaded event sets it, and it is sent as the fee even for
   * free events.
   */
  private double eventPriceNumber;
  private String urlFlayerFirebase;
  /**
   * Key under which the event is written; a new push key when creating, the intent extra when
   * editing.
   */
  String eventKey;
  /**
   * Shared between the load, send and upload callbacks; replaced by the stored event when editing,
   * so fields not touched by the form keep their stored values on save.
   */
  Event myEvent;
  /**
   * Stored picture URL of an edited event; cleared when a new image is cropped so the uploaded
   * URLs take its place.
   */
  String editedEventURLPIC;
  Boolean editEvent = false;
  Boolean isSugEvent = false;

  /**
   * Non-null only after a crop succeeds; sendDataToServer uses it to decide whether an upload is
   * needed first.
   */
  private String localPhotoUrl;
  private Uri localPhotoUri;

  /**
   * Loaded when editing; a value above zero routes the save to the edit notification instead of
   * the new-event call.
   */
  int totalLikes;

  /**
   * Object rather than double because they hold either the values read from the database or the
   * doubles from the place picker.
   */
  private Object latitude;
  private Object longitude;


  /**
   * Map loaded from the edited event; the saving user's own entry is removed before the rest are
   * passed to the edit notification.
   */
  Map<String,String> tokens = new HashMap<>();

  private Toolbar toolbar;

  private GoogleApiClient mGoogleApiClient;

  private String TAG = "Create activity";

  /**
   * Rebuilt by generateTags on every send so repeated attempts do not pile up duplicates.
   */
  private ArrayList<String> tagsArray = new ArrayList<>();
  private ArrayList<String> tagsForQuery = new ArrayList<>();

  private Map<String,Boolean> mapForQueryTags = new HashMap<>();
  private boolean freeEvent = false;
  private String date;
  private String hour;
  private String eventPlace;
  private ImageUploadService uploadService;
  /**
   * Event time in epoch seconds, set by onTimeSet or loaded when editing; stays 0 if neither
   * happens.
   */
  private long dateInSecs;

  private String errorRequiered;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: the views must exist before initActivity's load callback fills them,
    // initActivity must set the title before configureToolbar, and eventKey must be set before
    // configureImageUploadService uses it.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create);
    configPreferencesRepository();
    configureView();
    configureButtons();
    configureDatePicker();
    configurePlacePicker();
    initActivity();
    configureToolbar();
    configureImageUploadService();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_create, menu);
    Log.d(TAG, "Creo actividad para crear");

    // Clears Fresco's memory and disk caches each time the menu is built.
    ImagePipeline imageIPipeline = Fresco.getImagePipeline();
    imageIPipeline.clearMemoryCaches();
    imageIPipeline.clearDiskCaches();
    imageIPipeline.clearCaches();

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_create) {
      // Validation, upload and save all start from this one menu action.
      sendDataToServer();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void initActivity() {
    // The extra decides the mode; a missing extra gives null and the create branch.
    eventKey = getIntent().getStringExtra(EDIT_EVENT_KEY);
    myEvent = new Event();
    //Checking if we are creating an event or only editing
    if (eventKey == null) {
      //We dont have an eventkey so we are creating an event
      eventKey = FirebaseUtil.getEventsRef().push().getKey();

      mensajeCreacion = getResources().getString(R.string.textCreatingEvent);
      tituloToolbar = getResources().getString(R.string.textTitleCreateActivity);
      getMyUserFromFirebase();
    } else {
      //We are editingh the event so we have to load first all the vales
      loadEventForEditing(eventKey);
      mensajeCreacion = getResources().getString(R.string.textUpdatingEvent);
      tituloToolbar = getResources().getString(R.string.textTitleUpdateActivity);
      editEvent = true;
    }
  }

  private void loadEventForEditing(String eventKey) {

    // Single read of events/<key>; onCancelled does nothing, so a failed read leaves the form
    // empty.
    Query queryRef = FirebaseUtil.getEventsRef().child(eventKey);
    queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        Event eventForEditing = dataSnapshot.getValue(Event.class);
        myEvent = eventForEditing;

        editTextEventName.setText(eventForEditing.getName());
        editTextEventDescription.setText(eventForEditing.getDescription());
        editTextEventTags.setText(eventForEditing.getHashtag_string());
        editTextEventContact.setText(eventForEditing.getContact());

        // The stored seconds come back as a boxed number; going through its text and a Double lets
        // either an integer or a decimal value become the long dateInSecs.
        double datetime = new Double(eventForEditing.getDate_in_secs().toString());
        dateInSecs = (long) datetime;

        eventDate = eventForEditing.getDate();
        buttonDate.setText(eventForEditing.getDate());

        freeEvent = eventForEditing.isFreeEvent();
        tokens = eventForEditing.getTokens();
        totalLikes = eventForEditing.getTotal_like_count();


        if (freeEvent){
          buttonTextFee.setText("FREE");
          // Flipping the switch fires its change listener, which also sets freeEvent, shows FREE
          // and disables the fee button.
          switchFree.toggle();
        } else {
          // Like the date, the fee is read through its text so any stored numeric type parses into
          // eventPriceNumber.
          buttonTextFee.setText("$ " + eventForEditing.getFee().toString());
          eventPriceNumber = new Double(eventForEditing.getFee().toString());
        }

        // The thumbnail is shown either way, but only an existing URL is remembered so
        // sendDataToServer can keep it when no new flyer is picked.
        if (eventForEditing.getPic_url()!=null){
          EventUtil.setEventThumbImage(eventForEditing,imageViewFlayer);
          editedEventURLPIC = eventForEditing.getPic_url();
        } else {
          EventUtil.setEventThumbImage(eventForEditing,imageViewFlayer);
        }

        eventPlace = eventForEditing.getLocation();
        buttonWhere.setText(eventPlace);

        // Copied as stored so a save without a new place writes the same coordinates back.
        latitude = eventForEditing.getLatitud();
        longitude = eventForEditing.getLongitud();
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {

      }
    });
  }


  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    // The date picker only opens the time picker; nothing is saved until onTimeSet combines both,
    // so cancelling the time step leaves eventDate unchanged.
    Log.i(TAG, "the date " + year + " month" + month + " " + dayOfMonth);
    //initialize time picker
    timePickerDialog.show();
    //Parsing the date for the string definitive
    date = dayOfMonth + "-" + (month + 1) + "-" + year;

  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    calendar = Calendar.getInstance();
    int h = calendar.get(Calendar.HOUR_OF_DAY);
    int mi = calendar.get(Calendar.MINUTE);

    //Para poner la hora en un formato mas normal, che groso
    Time time = new Time(hourOfDay, minute, 0);
    SimpleDateFormat stf = new SimpleDateFormat("hh:mm a", Locale
      .US);
    // Example: hourOfDay 18 and minute 5 format as "06:05 PM".
    hour = stf.format(time);

    Log.d(TAG, "LA HORA ES => " + hour);

    // Continuing the example, eventDate becomes "06:05 PM 5-3-" followed by the year, which is
    // what the pattern below parses back.
    eventDate = hour + " " + date;
    Log.d(TAG, "LA FECHA DEL EVENTO ES => " + eventDate);
    buttonDate.setText(eventDate);


    //render date into epoch secs
    SimpleDateFormat f = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale
      .US);

    // Starts as the current time, so if parsing fails dateInSecs falls back to now.
    Date d = new Date();

    try {
      d = f.parse(eventDate);
    } catch (Exception e) {
      System.out.println("Error parsing date"+ e.getMessage());
    }
    // Milliseconds divided by 1000 give whole epoch seconds; the remainder is dropped.
    dateInSecs = d.getTime() / 1000;

  }

  private void configureToolbar() {

    //get the toolbar reference
    toolbar = (Toolbar) findViewById(R.id.nav_bar);
    // Sets the Toolbar to act as the ActionBar for this Activity window.
    setSupportActionBar(toolbar);

    // Close the screen on navigation click
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // tituloToolbar must already be set by initActivity, otherwise the title is null.
    getSupportActionBar().setTitle(tituloToolbar);
  }

  private void configureView() {

    // Loaded once so each required-field error in validateForm shows the same text.
    errorRequiered = getResources().getString(R.string.errorFieldRequired);

    imageViewFlayer = (SimpleDraweeView) findViewById(R.id.image_view_flayer_create);
    buttonSelectFlayer = (ImageButton) findViewById(R.id.button_select_image_create);
    editTextEventName = (EditText) findViewById(R.id.edit_text_title_event_create);
    editTextEventDescription = (EditText) findViewById(R.id.edit_text_content_event_create);
    editTextEventContact = (EditText) findViewById(R.id.edit_text_contact_event_create);
    editTextEventTags = (EditText) findViewById(R.id.edit_text_hashtags_event_create);
    buttonDate = (Button) findViewById(R.id.button_cuando_create);
    buttonWhere = (Button) findViewById(R.id.button_donde_create);
    buttonTextFee = (Button) findViewById(R.id.button_precio_create);
    switchFree = (SwitchCompat) findViewById(R.id.switch_gratis_create);
  }

  private void configureButtons() {

    imageViewFlayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A freshly cropped image wins over the stored one; with neither, only a toast is shown.
        if (localPhotoUrl != null) {
          showLargeImage(localPhotoUrl);
        } else if (editedEventURLPIC != null) {
          showLargeImage(editedEventURLPIC);
        } else {
          showToast("Por favor seleciona una imagen");
        }
      }
    });

    buttonSelectFlayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showImagePicker();
      }
    });


    buttonDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        datePickerDialog.show();

      }
    });

    buttonWhere.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPlacePicker();
      }
    });

    buttonTextFee.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialogFee();
      }
    });

    switchFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch and a loaded free event set freeEvent; turning it off resets the fee
        // label but leaves eventPriceNumber as it was.
        freeEvent = isChecked;
        if (isChecked) {
          buttonTextFee.setText("FREE");
          buttonTextFee.setEnabled(false);
        } else {
          buttonTextFee.setEnabled(true);
          buttonTextFee.setText("FEE?");
        }
      }
    });

  }

  private void configureDatePicker() {
    // The date picker opens on today and the time picker on the current hour and minute.
    calendar = Calendar.getInstance();
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int month = calendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    datePickerDialog = new DatePickerDialog(this, this, year, month, day);
    //set min date
    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);


    //initialize time picker dialog
    timePickerDialog = new TimePickerDialog(CreateEventActivity.this, this, hour, minute, false);
  }

  private void configurePlacePicker() {

    // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
    // sends failures to onConnectionFailed.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
      .addApi(Places.GEO_DATA_API)
      .addApi(Places.PLACE_DETECTION_API)
      .enableAutoManage(this, this)
      .build();
  }

  private void configureImageUploadService() {
    // Bound to eventKey at construction, so it must be built after initActivity and is rebuilt
    // after a failed upload.
    uploadService = new ImageUploadService(
      this,
      this,
      ImageType.EVENT_FLAYER,
      eventKey,
      80,
      50);
  }

  private void showPlacePicker() {

    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

    // If Play services are missing or need repair the trace is printed and no picker opens.
    try {
      startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
    } catch (GooglePlayServicesRepairableException e) {
      e.printStackTrace();
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }

  }

  private void showDialogFee() {

    LayoutInflater layoutInflater = LayoutInflater.from(this);
    // The dialog cannot be dismissed by tapping outside, so OK or Cancel is the only way out.
    View promptView = layoutInflater.inflate(R.layout.fee_dialog, null);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

    alertDialogBuilder.setView(promptView);
    final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);


    // setup a dialog window
    alertDialogBuilder.setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

          // Empty input, or text that is not a number such as a lone dot, leaves the fee
          // unchanged. Any other input is parsed with Double.
          if (userInput.getText().toString().equals("")) {
            dialog.dismiss();
          } else {
            try {
              eventPriceNumber = new Double(userInput.getText().toString());
              buttonTextFee.setText("$ " + userInput.getText().toString());
            } catch (NumberFormatException e) {
              dialog.dismiss();
            }
          }

        }
      })
      .setNegativeButton("Cancel",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create an alert dialog
    AlertDialog alertD = alertDialogBuilder.create();

    alertD.show();

  }

  /**
   * Checks run in order and stop at the first failure, so the user sees one message at a time;
   * contact and fee are not checked.
   */
  private boolean validateForm() {

    //validate image selected

    if (localPhotoUrl == null && !editEvent) {
      showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCamera), getResources().getString(R.string.textAddFlyer));
      return false;
    }

    //Validate _Title
    if (TextUtils.isEmpty(editTextEventName.getText().toString())) {
      editTextEventName.setError(errorRequiered);
      return false;
    } else {
      editTextEventName.setError(null);
    }

    if (TextUtils.isEmpty(editTextEventDescription.getText().toString())) {
      editTextEventDescription.setError(errorRequiered);
      return false;
    } else {
      editTextEventDescription.setError(null);
    }

    if (TextUtils.isEmpty(editTextEventTags.getText().toString())) {
      showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeTag), getResources().getString(R.string.textAddTags));
      return false;
    }


    // Also guarantees eventPlace is non-null before sendDataToServer lowercases it.
    if (eventPlace == null) {
      showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraLenguaAfuera), getResources().getString(R.string.textAddAPlace));

      return false;
    }

    if (eventDate == null) {
      showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCalendario), getResources().getString(R.string.textSetDate));

      return false;
    }

    return true;
  }

  private void generateTags() {

    //El array de tags hay que hacerle un clear, porque si no lo fabricaba todo de nuevo = llenandolo de repetidos cada vez que se prueba un evento.
    if (tagsArray.size() != 0) {
      tagsArray.clear();
    }

    String tags = editTextEventTags.getText().toString().toLowerCase();

    // Example: "#Rock #Live" lowercases and splits into "", "rock " and "live"; removing empty
    // entries leaves "rock " and "live".
    String[] templist = tags.split("#");

    tagsArray = new ArrayList<>(Arrays.asList(templist));

    tagsArray.removeAll(Arrays.asList("", null));

    // Joining that example with " #" and adding the leading "#" gives "#rock  #live"; spaces typed
    // before a "#" stay in the tags.
    eventTags = "#" + TextUtils.join(" #", tagsArray);

  }

  private void sendDataToServer() {

    if (!validateForm()) {
      return;
    }

    generateTags();


    // Both are undone in the failure paths (onErrorUpload and the write's failure listener); on
    // success the activity finishes instead.
    showProgressDialog(mensajeCreacion);
    disableUserInteraction();

    eventName = editTextEventName.getText().toString();
    eventContent = editTextEventDescription.getText().toString();
    eventContact = editTextEventContact.getText().toString();

    // Author fields come from the stored preferences, so an edit records whoever saves it as the
    // author.
    myEvent.setAuthor_uid(preferencesRepository.getUserId());
    myEvent.setAuthor_name(preferencesRepository.getUserName());
    myEvent.setAuthor_rol(preferencesRepository.getRol());
    myEvent.setAuthor_pic_url(preferencesRepository.getThumbPhotoUrl());
    myEvent.setName(eventName);
    myEvent.setName_lowercase(eventName.toLowerCase());
    myEvent.setDescription(eventContent);
    myEvent.setFreeEvent(freeEvent);
    myEvent.setFee(eventPriceNumber);
    myEvent.setContact(eventContact);
    myEvent.setDate(eventDate);
    myEvent.setDate_in_secs(dateInSecs);
    // The same time is stored negated alongside the plain value.
    myEvent.setDate_in_secs_neg(-dateInSecs);
    myEvent.setHashtag_string(eventTags);
    myEvent.setLatitud(latitude);
    myEvent.setLongitud(longitude);
    myEvent.setLocation(eventPlace);
    myEvent.setPlace_name_lowercase(eventPlace.toLowerCase());
    // The device's current language code is recorded with the event.
    myEvent.setLang(Locale.getDefault().getLanguage());


    // Keeps the stored picture when editing without a new flyer; a crop clears this field, and
    // onImageUploaded then sets fresh URLs.
    if(editedEventURLPIC!=null){
      myEvent.setPic_url(editedEventURLPIC);
    }

    if (localPhotoUrl != null) {
      //Upload pic and then send event.
      uploadService.execute(localPhotoUri);

    } else {
      //Send the event directly because the event flayer was not change

      sendEvent();
    }

  }

  public void createNewEvent(ArrayList<String> tagsArray, String eventKey, String myUserId) {

    // keys and values are filled in the same order, so the n-th path receives the n-th value.
    ArrayList keys = new ArrayList<>();
    ArrayList<Object> values = new ArrayList<>();

    ArrayList<Object> keysDate = new ArrayList<>();
    keysDate.add("date_in_secs");
    keysDate.add("date_in_secs_neg");
    ArrayList<Object> valuesDateNegative = new ArrayList<>();
    valuesDateNegative.add(dateInSecs);
    valuesDateNegative.add(dateInSecs * -1);

    // The city path gets only the two time fields, not the whole event.
    Map mapDateNegative = MapUtil.generateMap(keysDate, valuesDateNegative);

    //DatabaseReference
    keys.add("events/" + eventKey);
    // The city is read from preferences at save time, so the event is listed under the saver's
    // current city.
    keys.add("events_by_city/" + preferencesRepository.getUserCity()+"/"+eventKey);
    keys.add("profile_feed/" + myUserId + "/" + eventKey);
    keys.add("my_events/" + myUserId + "/" + eventKey);

    //Values
    values.add(myEvent);
    values.add(mapDateNegative);
    // Profile feed and my_events entries just mark the key with true.
    values.add(true);
    values.add(true);

    //Get the map

    Map myMap = ToolBoxUtil.getMyMap(keys, values);

    DatabaseReference mFirebaseDatabaseRef = FirebaseUtil.getBaseRef();
    // updateChildren writes every path in one call, so either all four entries are stored or none
    // are.
    mFirebaseDatabaseRef.updateChildren(myMap).addOnSuccessListener(new OnSuccessListener() {
      @Override
      public void onSuccess(Object o) {
        // A never-saved event with no likes takes the new-event branch; anything edited or already
        // liked sends the edit notification instead.
        if (editEvent || totalLikes>0) {

          // The saving user is removed so they are not notified of their own change.
          tokens.remove(preferencesRepository.getUserId());

          Log.i(TAG,"Los tokens para notificar "+tokens);
          FunctionsUtil.notifyEditedEvent(tokens, eventName);

        }else{

          FunctionsUtil.postNewEventCreate(eventKey);
        }


        hideProgressDialog();
        // The screen closes only after the write succeeds; on failure the form stays open and
        // editable.
        finish();


      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        showToast(getResources().getString(R.string.errorHoustonWeHaveAProblem));
        hideProgressDialog();
        enableUserInteracion();


      }
    });

  }

  public void sendEvent() {
    createNewEvent(tagsArray, eventKey, preferencesRepository.getUserId());
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);


    // Every branch below reads data, so only results reported as OK are handled here.
    if (resultCode == Activity.RESULT_OK) {

      if (requestCode == REQUEST_SELECT_PICTURE) {

        //init UCrop
        if(data.getData()!=null){
          // imageId is passed to the crop step before being replaced with a new value from 0 to
          // 100 for the next pick.
          startCropActivity(data.getData(), false,imageId);
          imageId = getRandomNumberInRange(0, 100);
        } else Toast.makeText(this,"error",Toast.LENGTH_SHORT).show();
      }

      if (requestCode == UCrop.REQUEST_CROP) {
        //Handle cropped image

        final Uri resultUri = UCrop.getOutput(data);

        //assign default edited url to null
        editedEventURLPIC = null;

        // Setting these marks that a new flyer must be uploaded on the next send.
        localPhotoUrl =resultUri.toString();
        localPhotoUri =resultUri;

        imageViewFlayer.setImageURI(resultUri);

          // The cache file name is built from the current imageId.
          String fileName=imageId+"_no_to_save.jpg";
          File file = new File(getCacheDir(),fileName);

          FileOutputStream outputStream;
          try{

            outputStream = new FileOutputStream(file);

            outputStream.flush();

            outputStream.close();
          }catch (FileNotFoundException e){
            e.printStackTrace();
          }
          catch (IOException i){
            i.printStackTrace();
          }

        // Any exception from measuring or clearing is ignored, so the chosen flyer stays set
        // either way.
        try{

          long dirSize = getDirSize(file);
          cleanDir(file,dirSize);

        }catch (Exception e){

        }




      }

      if (requestCode == PLACE_PICKER_REQUEST) {

        Place place = PlacePicker.getPlace(data, this);
        String locality = "";
        // A place name containing the degree sign is replaced with a generic label from the
        // resources.
        if(place.getName().toString().indexOf("°")>=0){
          locality =  getResources().getString(R.string.textGenericPlaceForEvent);
        } else {
          locality = place.getName().toString();
        }

        Log.d(TAG, "El nombre de lugar es " + locality);

        eventPlace = locality;
        // Stored as boxed doubles in the Object fields, which sendDataToServer passes through to
        // the event unchanged.
        latitude = place.getLatLng().latitude;
        longitude = place.getLatLng().longitude;

        buttonWhere.setText(eventPlace);
        buttonWhere.setEnabled(true);
      }

    }

    // Checked outside the OK branch because a crop error comes back with its own result code.
    if (resultCode == UCrop.RESULT_ERROR) {
      handleCropError(data);
    }

  }

  /**
   * Adds the lengths of the plain files directly inside the given folder; subfolders are not
   * counted.
   */
  private static long getDirSize(File dir) {
    long size = 0;

    File[] files = dir.listFiles();


    // listFiles returns null when the given path is not a readable folder.
    for (File file : files) {

      if (file.isFile()) {

        size += file.length();
      }

    }

    return size;

  }

  /**
   * Deletes entries in listing order until the deleted bytes reach the given amount; passing the
   * folder's total size removes everything counted.
   */
  private static void cleanDir(File dir, long bytes) {


    long bytesDeleted = 0;

    File[] files = dir.listFiles();


    for (File file : files) {

      bytesDeleted+=file.length();

      file.delete();

      if(bytesDeleted >= bytes) break;

    }


  }

  @Override
  public void run() {
    // Only lowers the priority of whatever thread runs this; it does no other work.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
  }

  /**
   * After the user grants the permission, the library calls this method again, so the gallery
   * opens without a second tap.
   */
  @AfterPermissionGranted(RC_CAMERA_PERMISSIONS)
  private void showImagePicker() {

    if (!EasyPermissions.hasPermissions(this, cameraPerms)) {
      // Ask for one permission

      EasyPermissions.requestPermissions(
        this, getResources().getString(R.string.textPermissionCamera),
        RC_CAMERA_PERMISSIONS, cameraPerms);

    } else {

      // The File object is built but not kept.
      String imageName = UUID.randomUUID().toString();
      new File(getExternalCacheDir(), imageName);

      Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore
        .Images.Media.EXTERNAL_CONTENT_URI);
      // The chooser result returns as REQUEST_SELECT_PICTURE and leads to the crop step.
      startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.textChoosePicFromLib)), REQUEST_SELECT_PICTURE);
    }



  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forwards results so the library can call onPermissionsGranted or onPermissionsDenied and
    // trigger the annotated method.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

  }

  /**
   * Used to name the cache file after a crop; onActivityResult replaces it with a random value
   * after each pick.
   */
  int imageId = 0;

  private static int getRandomNumberInRange(int min, int max) {

    if (min >= max) {
      throw new IllegalArgumentException("max must be greater than min");
    }

    Random r = new Random();
    // nextInt is exclusive of its bound, so adding 1 makes max reachable: 0 and 100 give 101
    // possible values, 0 to 100.
    return r.nextInt((max - min) + 1) + min;
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {

  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {

  }

  @Override
  public void onImageUploaded(Map<String, String> imageUrls) {


    // Reads the two URLs by these keys; a missing key sets that picture field to null.
    String fullUrl = imageUrls.get("full_url");
    String thumbUrl = imageUrls.get("thumb_url");

    myEvent.setPic_url(fullUrl);
    myEvent.setPic_url_thumb(thumbUrl);
    // Continues the save that sendDataToServer started once the flyer URLs are in myEvent.
    sendEvent();

  }

  @Override
  public void onErrorUpload(String err) {
    // Undoes what sendDataToServer set before the upload, so the form can be sent again.
    hideProgressDialog();
    enableUserInteracion();
    showAlertDialog(getResources().getString(R.string.errorHello), getResources().getString(R.string.errorHoustonWeHaveAProblem));
    // A new service replaces the failed one so the next send can start a fresh upload.
    configureImageUploadService();
  }
}
