package com.valdetro.blent.events;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.create.CreateEventActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CreateEventTest extends AppTest {

    @Test
    public void createTabPublishesEvent() throws Exception {
        String uid = signUp("ana@example.com", "secret1");
        Activity main = Events.main(uid, 2);
        main.findViewById(R.id.button_create_event).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), intent.getComponent().getClassName());
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        settle();

        // flyer
        create.findViewById(R.id.button_select_image_create).performClick();
        settle();
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        System.out.println("PERMREQ " + shadowOf(create).getLastRequestedPermission());
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        settle();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Events.png()));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ((EditText) create.findViewById(R.id.edit_text_title_event_create)).setText("Fiesta");
        ((EditText) create.findViewById(R.id.edit_text_content_event_create)).setText("Gran fiesta");
        ((EditText) create.findViewById(R.id.edit_text_contact_event_create)).setText("555");
        ((EditText) create.findViewById(R.id.edit_text_hashtags_event_create)).setText("#Music #Live");

        create.findViewById(R.id.button_donde_create).performClick();
        Intent place = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(place, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Foro Sol").putExtra(PlacePicker.EXTRA_LATITUDE, 19.4)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, -99.1));

        create.findViewById(R.id.button_cuando_create).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 3, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        create.findViewById(R.id.button_precio_create).performClick();
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fee.findViewById(R.id.editTextDialogUserInput)).setText("150");
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        shadowOf(create).clickMenuItem(R.id.action_create);
        settle();
        Map<?, ?> root = Events.dump();
        System.out.println("ROOT " + root);
        assertTrue(create.isFinishing());
    }
}
