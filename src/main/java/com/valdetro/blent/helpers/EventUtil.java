/*
 * Helpers that fill event list rows and detail views. setDateInDaysCount turns a start time into a
 * relative label, and setEventFee yields fee text while toggling the fee view's visibility. The
 * image helpers load the flyer through Picasso, with the thumbnail falling back to the full
 * picture. setInfoOfEvent binds a whole row: click targets, like icon and counts. For events the
 * current user liked, it calls setReminder, which creates a reminder once per event key.
 */
package com.valdetro.blent.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.views.EventViewHolder;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.services.localNotifications.NotificationFactory;
import com.valdetro.blent.util.DateUtil;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.LogUtil;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class EventUtil {

    /**
     * This method set a start date of events in the list
     * There are 4 options
     * 1. Start date is older to the date of today. Event is over => return empty label
     * 2. Less than a minute to start => return the live label
     * 3. Start is less than a day away => return "In x Minutes" or "In x Hours"
     * 4. Start is in Days ("Tomorrow", "In X Days")
     *
     * @param startDate start date of the event in milliseconds
     * @return label to show for the event start
     */
    public static String setDateInDaysCount(long startDate, Context context) {

        // The prefix gets a trailing space and each unit text a leading one, so joined labels read
        // prefix, number, unit with single spaces. The tomorrow and live texts stand alone.
        String prefixInday = context.getResources().getString(R.string.textPrefixInDays) + " ";
        String textLive = context.getResources().getString(R.string.textLive);
        String textMin = " " + context.getResources().getString(R.string.textMin);
        String textHour = " " + context.getResources().getString(R.string.textHours);
        String text1Hour = " " + context.getResources().getString(R.string.text1Hour);
        String textDays = " " + context.getResources().getString(R.string.textDays);
        String textTomorrow = context.getResources().getString(R.string.textTomorrow);

        Long currentTime = System.currentTimeMillis();

        // Setting current Time to exactly 12:00:00 am
        long StartOfTodayMilliseconds = DateUtil.startOfDayFromLongDate(currentTime);

        // Setting eventStartDate time at 12:00 am
        long startOfEventDay = DateUtil.startOfDayFromLongDate(startDate);

        // Whatever... take the difference in time
        long difference = (startDate - currentTime) / 1000;

        // difference is whole seconds until the start: integer division truncates, and the value
        // is negative once the event has begun. The derived units stay fractional for the tests
        // below. Example: a start 90 minutes away gives 5400, minutes 90.0, hours 1.5, days
        // 0.0625.
        Double minutes = difference / 60.0;
        Double hours = minutes / 60.0;
        Double days = hours / 24;
        Double weeks = days / 7;
        Double months = weeks / 4;
        Double years = months / 12;


        // Displayed counts are rounded while the branch tests use the unrounded values. So 59.6
        // minutes passes minutes < 60 but shows as 60.
        String daysString = prefixInday + String.valueOf(Math.round(days));
        String minutesString = String.valueOf(Math.round(minutes));
        String hoursString = String.valueOf(Math.round(hours));

        long hourLong = Math.round(hours);
        String returnString = "";

        // Compares calendar days, not instants. An event that began earlier today passes this
        // test, has a negative difference, and so takes the live branch.
        if (StartOfTodayMilliseconds > startOfEventDay) {
            LogUtil.LogToConsole("EVENT UTIL", "El tiempo del evento ya paso, colocar label vacio");
            // Over time
            returnString = "";
        } else {
            // At least 60 seconds ahead. Anything less, including today's already-started events,
            // shows the live text.
            if (difference >= 60) {
                // Si difference es menor a 60, hay menos de 1 minuto para que comienze, de lo cotrario ya se hace el calculo
                if (minutes < 60) {
                    returnString = prefixInday + minutesString + textMin;
                } else {
                    // Example: 5400 seconds gives hours 1.5, which rounds to 2, so the label is
                    // prefix + "2" + the hours text. 75 minutes gives 1.25, which rounds to 1 and
                    // picks the singular text.
                    if (hours < 24) {
                        returnString = prefixInday + hoursString + textHour;
                        if (hourLong == 1) returnString = prefixInday + hoursString + text1Hour;
                    } else {
                        // Days are rounded too. 30 hours is 1.25 days, which rounds to 1 and gives
                        // the tomorrow text; 36 hours is 1.5 days, which rounds to 2 and gives
                        // prefix + "2" + the days text. Tomorrow thus means about one day ahead,
                        // not the next calendar date.
                        returnString = daysString + textDays;
                        if (Math.round(days) == 1) returnString = textTomorrow;
                    }
                }
            } else {
                // Live
                returnString = textLive;
            }

        }

        return returnString;

    }

    /**
     * Makes the view visible first and returns the text for the caller to set. It hides the view
     * again with INVISIBLE, which keeps its layout space, when a paid event has no fee to show.
     */
    public static String setEventFee(Event event, TextView textView, Context context) {
        textView.setVisibility(View.VISIBLE);
        if(event.isFreeEvent()){
           return context.getString(R.string.textEventFree) + " " + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraLenguaAfuera);
        }else{
            /////////make decimals appears when are necessary
            if (event.getFee() != null) {
                // Parsing the fee's text accepts any numeric type getFee returns. Text that is not
                // a number throws NumberFormatException.
                Double fee = Double.valueOf(event.getFee().toString());
                // "0.###" keeps at least one integer digit and up to three decimals, dropping
                // trailing zeros: 10.0 gives "$10", 12.5 gives "$12.5", 3.14159 gives "$3.142".
                DecimalFormat decimalFormat = new DecimalFormat("0.###");

                if (!(fee.doubleValue() == 0.0)) {
                    return "$"+decimalFormat.format(fee);

                } else {
                    // A zero fee on a non-free event shows nothing rather than "$0".
                    textView.setVisibility(View.INVISIBLE);
                    return  "";
                }
            }else{
                textView.setVisibility(View.INVISIBLE);
                return "";
            }
        }
    }

    /**
     * With a null pic_url nothing is loaded and the view keeps its current drawable. Otherwise
     * Picasso loads asynchronously, showing the flyer placeholder while loading and on error.
     * fit() waits until the view is measured, and centerCrop then fills it.
     */
    public static void setFullImage(Event event, ImageView imageView){
        if (event.getPic_url() != null) {
           Picasso.get()
                    .load(event.getPic_url())
                    .placeholder(R.drawable.flyer_dummie_a)
                    .error(R.drawable.flyer_dummie_a)
                    .transform(new RoundedCorners(12,1))
                   .fit()
                   .centerCrop()
                    .into(imageView);
        }
    }

    public static void setEventThumbImage(Event event,ImageView imageView){
        if (event.getPic_url_thumb() != null) {
           Picasso.get()
                    .load(event.getPic_url_thumb())
                    .placeholder(R.drawable.flyer_dummie_a)
                    .error(R.drawable.flyer_dummie_a)
                    .transform(new RoundedCorners(12,1))
                    .fit()
                    .centerCrop()
                    .into(imageView);

        } else {
          // Falls back to the full-size picture when the event has no thumbnail URL.
          setFullImage(event,imageView);
        }
    }

    public static void setReminder(BaseActivity baseActivity, String key, Event event){

        // A nonzero stored notification id for this key marks a reminder already created. Repeated
        // calls, such as every rebind of a liked row, therefore create it once.
        if(baseActivity.preferencesRepository.getNotificationId(key) != 0 ){
            return;
        }
        NotificationFactory notificationFactory = new NotificationFactory();
        notificationFactory.createNotification(baseActivity,event,key,baseActivity.preferencesRepository.getUserName());

    }


    /**
     * key, model and baseActivity are final because the anonymous click listeners capture them.
     */
    public static void setInfoOfEvent(EventViewHolder viewHolder, final BaseActivity baseActivity, final Event model, DatabaseReference postRef, final String key, View.OnClickListener starClickListener, TextView textViewPrice){
        // GONE also removes the price view's layout space.
        textViewPrice.setVisibility(View.GONE);
        viewHolder.setImageView(model);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtil.startEventDetailActivity(key,baseActivity);
            }
        });

        viewHolder.textViewAuthorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtil.startGuestProfileActivity(model.getAuthor_uid(),model.getAuthor_name(),baseActivity);
            }
        });

        viewHolder.buttonLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list of likes opens only when there is at least one like; with zero the tap
                // does nothing.
                if (model.getTotal_like_count() > 0) {
                    StartActivityUtil.startPineCoefActivity(key,baseActivity,model.getName(),model.getPic_url_thumb());
                }
            }
        });

        viewHolder.buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogsUtil.showListDialog(model, key, baseActivity);
            }
        });

        // The liked state depends on whether total_likes has the current user's id as a key. A
        // liked event also has its reminder ensured through setReminder on each bind.
        if (model.getTotal_likes().containsKey(FirebaseUtil.getCurrentUserId())) {
            // Set and hold a marker that the user already like this event
            viewHolder.imageButtonLike.setImageResource(R.drawable.icon_ac_like);
            setReminder(baseActivity,key,model);
        } else {
            viewHolder.imageButtonLike.setImageResource(R.drawable.icon_in_like);
        }

        // Passes the total plus the woman, men and other counts to the view holder; bindToEvent
        // runs last with the star listener.
        viewHolder.setNumLikes(model.getTotal_like_count(),model.getWoman(),model.getMen(),model.getOther(),baseActivity);
        viewHolder.bindToEvent(model, starClickListener,baseActivity);

    }

}
