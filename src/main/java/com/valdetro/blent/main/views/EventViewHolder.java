/*
 * Holds the views of one event card and fills them from an Event. bindToEvent sets the text
 * fields, the fee through EventUtil.setEventFee, the like listener, the date fields and the author
 * thumbnail. The full event image and the like summary are set by separate calls, setImageView and
 * setNumLikes, which callers make on their own.
 */
package com.valdetro.blent.main.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.services.imageUpload.ImageType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageViewEvent;
    public ImageView imageViewUserEvent;
    public TextView textViewAuthorName;
    public TextView textViewHashtags;
    public TextView textViewEventName;
    public TextView textViewPlace;
    public TextView textViewFee;
    public TextView textViewCuando; //en cuanto tiempo seria el evento
    public TextView textViewDay;
    public ImageButton imageButtonLike;
    public Button buttonLikeCount;
    public ImageButton buttonShare;

    public EventViewHolder(View itemView) {
        super(itemView);

        imageViewEvent = (ImageView) itemView.findViewById(R.id.image_view_event_pic);
        imageViewUserEvent = (ImageView) itemView.findViewById(R.id.image_view_user_pic_event);
        textViewAuthorName = (TextView) itemView.findViewById(R.id.textView_author);
        textViewHashtags = (TextView) itemView.findViewById(R.id.textView_hashtags);
        textViewEventName = (TextView) itemView.findViewById(R.id.textView_name);
        textViewPlace = (TextView) itemView.findViewById(R.id.textView_place);
        textViewFee = (TextView) itemView.findViewById(R.id.textView_fee);
        textViewCuando = (TextView) itemView.findViewById(R.id.textView_cuando);
        textViewDay = (TextView) itemView.findViewById(R.id.textView_day_ev);
        imageButtonLike = (ImageButton) itemView.findViewById(R.id.button_like_event_item);
        buttonLikeCount = (Button) itemView.findViewById(R.id.button_count_like_event_item);
        buttonShare = (ImageButton) itemView.findViewById(R.id.button_share_event_item);

    }

    /**
     * mContext supplies resources to the EventUtil helpers; the listener passed in is attached to
     * the like button only.
     */
    public void bindToEvent(Event event, View.OnClickListener starClickListener, Context mContext) {

        textViewAuthorName.setText(event.getAuthor_name());
        textViewHashtags.setText(event.getHashtag_string());
        textViewEventName.setText(event.getName());
        textViewPlace.setText(event.getLocation());
        textViewFee.setText(EventUtil.setEventFee(event, textViewFee, mContext));
        // Turns off all-caps on the count button so the mixed-case summary from setNumLikes shows
        // as written.
        buttonLikeCount.setAllCaps(false);

        imageButtonLike.setOnClickListener(starClickListener);

        setEventDate(event, mContext);
        setUserImage(event);
    }

    /**
     * Not called from bindToEvent; the full image is loaded only when a caller asks for it.
     */
    public void setImageView(Event event) {
       EventUtil.setFullImage(event, imageViewEvent);
    }


    public void setUserImage(Event event) {
        //El Thumbnail
        ToolBoxUtil.setThumbImage(event.author_pic_url, imageViewUserEvent, ImageType.PROFILE_PIC);
    }

    /**
     * event.date is expected in the same hh:mm a dd-MM-yyyy form, parsed with Locale.US; if
     * parsing fails the current time is used instead, so both date fields then describe now.
     */
    private void setEventDate(Event event, Context mContext) {
        String dateObtainedAsString = event.date;
        Date dateObtained = new Date();

        DateFormat sdf = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US); //la manera en q esta guardada la fecha del ev
        try {
            // Convierto a Date
            dateObtained = sdf.parse(dateObtainedAsString);
        } catch (Exception e) {
            System.out.println("Execpcion tomada " + e.getLocalizedMessage());
        }

        // DATE MANAGE
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(dateObtained.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 0);

        //Para cuando sea, en cuantos dias
        CharSequence daysCountText = EventUtil.setDateInDaysCount(dateObtained.getTime(), mContext);
        // The day-count text from EventUtil.setDateInDaysCount is shown upper-cased.
        textViewCuando.setText(daysCountText.toString().toUpperCase());

        //Para el dia
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d, MMMM - h:mm a", Locale.getDefault());
        // The display pattern uses the device locale, unlike the US locale used for parsing, so
        // weekday and month names follow the device language; the result is upper-cased.
        String eventDateString = dateFormat.format(calendar.getTime());
        textViewDay.setText(eventDateString.toUpperCase());


    }

    // `boton like`, count like
    public void setNumLikes(int numLikes, int numberPeach, int numBerenjena,
                            int numGhost, Context mContext) {

        String likesToShow = "";
        // With no likes the prompt string is shown and the three emoji counts are dropped.
        // Otherwise the text is the count, then a singular or plural phrase chosen by numLikes ==
        // 1, then each emoji followed by its count. For example, 3 likes with counts 1, 2 and 0
        // gives "3 " plus the plural phrase, two spaces, then the emojis with 1, 2 and 0.
        if (numLikes == 0)
            likesToShow = mContext.getResources().getString(R.string.textAreYouInterested);
        else
            likesToShow =  numLikes + " " +
                    (numLikes == 1 ? mContext.getResources().getString(R.string.textOnePersonLikeTheEvent) :
                            mContext.getResources().getString(R.string.textManyPersonsLikeTheEvent)) + "  " +
                    ToolBoxUtil.getEmojiByUnicode(Constants.unicodePeach) + " " + numberPeach + " " +
                    ToolBoxUtil.getEmojiByUnicode(Constants.unicodeBerenjena) + " " + numBerenjena + " " +
                    ToolBoxUtil.getEmojiByUnicode(Constants.unicodeGhost) + " " + numGhost;

        // BufferType.NORMAL stores the text as a plain, non-spannable buffer.
        buttonLikeCount.setText(likesToShow, TextView.BufferType.NORMAL);
    }
}
