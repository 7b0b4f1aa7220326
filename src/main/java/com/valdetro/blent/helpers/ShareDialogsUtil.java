/*
 * Builds option dialogs for events and posts and carries out the chosen action. Item labels go
 * into a list in a fixed order, and the click handler switches on the clicked position. For that
 * reason the author-only entries are appended last, and only when the signed-in user id equals the
 * author uid. Actions launch other apps through intents with analytics logging, write a report
 * flag under the current user's id, or hand deletion and editing to FunctionsUtil and
 * StartActivityUtil, reporting outcomes as toasts through BaseActivity.
 */
package com.valdetro.blent.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogsUtil {

    /**
     * Post menu: position 0 reports the post for everyone; position 1 deletes it and exists only
     * for the post's author.
     */
    public static void showListDialogPost(final String postKey, final String authorUid, Activity activity){

        //init the private params
        final Activity anotherActivity = activity;
        List<CharSequence> list = new ArrayList<>();
        String reportString = anotherActivity.getResources().getString(R.string.textReportPost);
        list.add(reportString);

        // String.equals(null) is false, so with no signed-in user only the report item is shown.
        if (authorUid.equals(FirebaseUtil.getCurrentUserId())){
            String deleteEvent = anotherActivity.getResources().getString(R.string.textDeletePost);
            list.add(deleteEvent);
        }

        // The order of this array is the position order delivered to onClick below.
        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        dialog.setTitle(activity.getResources().getString(R.string.textOptionsPost));
        dialog.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: //report
                        reportPost(postKey, anotherActivity);
                        break;
                    // Position 1 can only be clicked when the delete label was added above.
                    case 1:
                        deletePost(postKey, anotherActivity);
                        break;
                }
            }
        });
        // The OK button only closes the dialog; tapping a list item also closes it by the standard
        // AlertDialog behaviour.
        dialog.setPositiveButton(activity.getResources().getString(R.string.textOk),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Event menu: positions 0–3 (WhatsApp, SMS, system chooser, report) exist for everyone; 4 and
     * 5 (edit, delete) exist only for the event's author.
     */
    public static void showListDialog(final Event event, final String eventKey, final Activity activity){

        //init the private params
        List<CharSequence> list = new ArrayList<>();
        // The share text is built once here and captured by the click handler, so all three share
        // options send the same message.
        final String message = messageForShare(activity, event);
        String shareWapp = activity.getResources().getString(R.string.textShareViaWapp);
        list.add(shareWapp);
        String shareSMS = activity.getResources().getString(R.string.textShareViaTxtMsg);
        list.add(shareSMS);
        String shareMore = activity.getResources().getString(R.string.textShareViaOthers);
        list.add(shareMore);

        String reportString = activity.getResources().getString(R.string.textReportEvent);
        list.add(reportString);


        // getAuthor_uid() must be non-null, or this comparison throws before the dialog is shown.
        if (event.getAuthor_uid().equals(FirebaseUtil.getCurrentUserId())){
            String editEvent = activity.getResources().getString(R.string.textEditEvent);
            list.add(editEvent);
            String deleteEvent = activity.getResources().getString(R.string.textDeleteEvent);
            list.add(deleteEvent);
        }

        //emoji for the title
        String titleEmoji = ToolBoxUtil.getEmojiByUnicode(Constants.unicodeBillar);

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        dialog.setTitle(activity.getResources().getString(R.string.textShareEvent) + " " + titleEmoji);
        dialog.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // A non-author sees 4 items, so positions 4 and 5 never reach this switch for
                // them.
                switch (item) {
                    case 0: //share via WAPP
                        shareViaWhatsApp(message, activity);
                        break;
                    case 1: //share via SMS
                        shareViaSms(message, activity);
                        break;
                    case 2: //share via more
                        shareVia(message, activity);
                        break;
                    case 3: //report
                        reportEvent(eventKey, activity);
                        break;
                    case 4: //edit
                        editEvent(eventKey, activity);
                        break;
                    case 5: //delete
                        deleteEvent(eventKey, activity);
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.setPositiveButton(activity.getResources().getString(R.string.textOk),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Joins the localized pieces with spaces and a blank line before the last one, e.g. "<emoji>
     * <comp1> Party <comp2> Club\n\n<comp3>".
     */
    public static String messageForShare(Activity activity, Event event){
        //emojies
        String shareEmoji = ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraConGafas);
        String shareCompOne = activity.getResources().getString(R.string.textShareComp);
        String shareCompTwo = activity.getResources().getString(R.string.textShareComp2);
        String shareCompThree = activity.getResources().getString(R.string.textShareComp3);

        return shareEmoji + " " +
                shareCompOne + " " +
                event.getName() + " " +
                shareCompTwo + " " +
                event.getLocation() +
                "\n\n" +
                shareCompThree;
    }

    public static void shareViaWhatsApp(String message, Activity activity){
        //log
        FirebaseAnalytics.getInstance(activity).logEvent("share_wapp", null);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // setPackage limits the intent to WhatsApp; if it is not installed, startActivity throws
        // ActivityNotFoundException, which is shown as a toast.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getResources().getString(R.string.textYouDontHaveWhatsApp), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareViaSms(String message, Activity activity){
        //log
        FirebaseAnalytics.getInstance(activity).logEvent("share_sms", null);

        // ACTION_VIEW with the SMS MIME type opens a messaging app, and the sms_body extra
        // pre-fills the message text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", message);
        sendIntent.setType("vnd.android-dir/mms-sms");
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getResources().getString(R.string.textWeDontFindYourSmsApp), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareVia(String message, Activity activity){
        //log
        FirebaseAnalytics.getInstance(activity).logEvent("share_via", null);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.textLiveBlent));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The system chooser lists every app that accepts a text/plain send, with the subject
        // extra offered to apps that use it.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.textShareTheEventVia)));
    }

    public static void deleteEvent(String eventKey, Activity activity){
        // Deletion is requested first; the toast needs a BaseActivity, and a failing cast is
        // ignored without affecting the delete already requested.
        FunctionsUtil.deleteEvent(eventKey);
        try{
            ((BaseActivity)activity).showToast(activity.getResources().getString(R.string.textYourEventWillBeDeleted));
        }catch (Exception e){}
    }

    public static void reportEvent(String eventKey, Activity activity){

        try{
            // The cast runs before the write, so if the activity is not a BaseActivity the
            // exception is swallowed and no report is stored.
            final BaseActivity myActivity = ((BaseActivity)activity);
            // Stores true at eventKey/uid under the reported-events node; there is one node per
            // user per event, so repeated reports by the same user overwrite rather than add.
            FirebaseUtil.getEventReportedEventsRef().child(eventKey).
                    child(FirebaseUtil.getCurrentUserId()).
                    setValue(true).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            myActivity.showToast(activity.getResources().getString(R.string.textEventReported));
                        }
                    }).
                    addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            myActivity.showToast(activity.getResources().getString(R.string.errorHoustonWeHaveAProblem));
                        }
                    });
        }catch (Exception e){}
    }

    public static void reportPost(String postKey, Activity activity){

        try{
            final BaseActivity myActivity = ((BaseActivity)activity);
            // Same scheme as reportEvent, under reported_posts/postKey/uid.
            FirebaseUtil.getBaseRef().
                    child("reported_posts").
                    child(postKey).
                    child(FirebaseUtil.getCurrentUserId()).
                    setValue(true).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            myActivity.showToast(activity.getResources().getString(R.string.textPostReported));
                        }
                    }).
                    addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            myActivity.showToast(activity.getResources().getString(R.string.errorHoustonWeHaveAProblem));
                        }
                    });
        }catch (Exception e){}
    }

    public static void deletePost(String postKey, Activity activity) {
        try {
            final BaseActivity myActivity = ((BaseActivity) activity);
            // Deletion goes through FunctionsUtil with the current user id; the callback only
            // decides which toast to show.
            FunctionsUtil.deletePost(postKey, FirebaseUtil.getCurrentUserId(), new UploadInterface() {
                @Override
                public void onSucces() {
                    myActivity.showToast(activity.getResources().getString(R.string.textPostDeleted));
                }

                @Override
                public void onFailure(String message) {
                    myActivity.showToast(activity.getResources().getString(R.string.errorHoustonWeHaveAProblem));
                }
            });
        } catch (Exception e) {
        }
    }

    public static void editEvent(String eventKey, Activity activity){
        // Opens the create-event screen carrying the key of the event to edit.
        StartActivityUtil.startEventEditActivity(eventKey, activity);
    }


}
