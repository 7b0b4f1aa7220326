/*
 * Fills a notification row. bindToNotification sets the text and a relative time and hides both
 * action buttons, then configButtonsAndImage picks the image and which buttons come back, by
 * notification type. "liked" rows load the sender's picture and may show the like-back and message
 * buttons, and "event_liked" rows load the sender's picture only. Every other type, "reminder"
 * included, loads the event picture with a flyer placeholder.
 */
package com.valdetro.blent.main.views;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.RoundedCorners;
import com.valdetro.blent.models.Notification;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageViewNotification;
    public TextView textViewTextNoti;
    public ImageButton imageButtonLikePersonBack;
    public ImageButton imageButtonSendPersonMessage;
    public TextView textViewTimeElapsed;
    public NotificationViewHolder(View itemView) {
        super(itemView);

        imageViewNotification = (ImageView) itemView.findViewById(R.id.image_view_notification_item);
        textViewTextNoti = (TextView) itemView.findViewById(R.id.textView_text_noti_item);
        imageButtonLikePersonBack = (ImageButton) itemView.findViewById(R.id.button_like_person_item);
        imageButtonSendPersonMessage = (ImageButton) itemView.findViewById(R.id.button_message_person);
        textViewTimeElapsed = (TextView) itemView.findViewById(R.id.textView_text_date_noti);
    }

    public void bindToNotification(Notification notification) {


        //Set Text Noti
        textViewTextNoti.setText(notification.getNotification_text());

        //Las configuro de entrada como invisibles
        imageButtonLikePersonBack.setVisibility(View.GONE);
        // Hiding both buttons on every bind means only configForLiked can make them visible, so a
        // recycled row never keeps buttons from an earlier liked notification.
        imageButtonSendPersonMessage.setVisibility(View.GONE);

        //Le seteo el time elapsed
        CharSequence timeElapsed = DateUtils.getRelativeTimeSpanString((long)notification.getTimestamp(), System.currentTimeMillis(), 0L, DateUtils.FORMAT_NUMERIC_DATE);
        // The timestamp is read as epoch milliseconds and cast to long; spans of a week or more
        // are shown as a numeric absolute date.
        textViewTimeElapsed.setText(timeElapsed);

        //Set image and STATE
        configButtonsAndImage(notification);

    }



    public void configButtonsAndImage(Notification notification) {

        // A null type skips the switch, so no image is loaded and both buttons stay hidden.
        if (notification.getNotification_type() != null) {

            switch (notification.getNotification_type()) {
                case "liked": //este usuario me dio like
                    configForLiked(notification);
                    break;

                case "event_liked": //este usuario le dio a un evento mio like
                    configForEventLiked(notification);
                    break;

                // Handled exactly like any unknown type.
                case "reminder":
                    configForDefault(notification);
                    break;

                default:
                    configForDefault(notification);
                    break;
            }
        }
    }

    /**
     * Loads only the user's picture; the buttons stay hidden from bindToNotification.
     */
    private void configForEventLiked(Notification notification) {
        if (notification.getUser_pic_url() != null) {

            Picasso.get()
                    .load(notification.getUser_pic_url())
                    .placeholder(R.drawable.usergeneric)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new RoundedCorners(10, 1))
                    .fit()
                    .centerCrop()
                    .into(imageViewNotification);
        }
    }

    private void configForLiked(Notification notification) {
            //Pic
        if (notification.getUser_pic_url() != null) {

            Picasso.get()
                    .load(notification.getUser_pic_url())
                    .placeholder(R.drawable.usergeneric)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new RoundedCorners(10, 1))
                    .fit()
                    .centerCrop()
                    .into(imageViewNotification);
        }

        //SI EL LIKE VINO DESDE UN EVENTO
        if (notification.getEvent_name() != null) {
            // A like tied to an event, shown by a non-null event name, brings back both the
            // like-back and message buttons.
            imageButtonLikePersonBack.setVisibility(View.VISIBLE);
            imageButtonSendPersonMessage.setVisibility(View.VISIBLE);
        }

        //SI EL LIKE VINO SOLO DESDE UN USER
        if (notification.getEvent_name() == null) {
            // A like without an event name shows only the message button, so like-back stays
            // hidden.
            imageButtonSendPersonMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the event picture, not the user's, with a flyer placeholder while it loads; a null URL
     * leaves the image view as it was.
     */
    private void configForDefault(Notification notification) {
        //Pic
        if (notification.getEvent_pic_url() != null) {

            Picasso.get()
                        .load(notification.getEvent_pic_url())
                        .placeholder(R.drawable.flyer_dummie_a)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCorners(10, 1))
                        .fit()
                        .centerCrop()
                        .into(imageViewNotification);
        }
    }
}
