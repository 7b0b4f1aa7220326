/*
 * Fills a conversation row with the other user's picture and name, the last message, a relative
 * time, and bold styling for unread incoming messages. bindToConversation loads the picture with
 * Picasso and sets the texts. It then calls setIsReadMessage for the typeface and parses the
 * stored date string into a relative span.
 */
package com.valdetro.blent.main.views;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.RoundedCorners;
import com.valdetro.blent.models.Conversation;
import com.valdetro.blent.util.FirebaseUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* This class is to manage the "ConversationItem" views.
      */
public class ConversationViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageViewUserPic;
    public TextView textViewUserName;
    public TextView textViewMessage;
    public TextView textViewTime;

    public ConversationViewHolder(View itemView) {
        super(itemView);

        imageViewUserPic = (ImageView) itemView.findViewById(R.id.image_view_user_pic_item);
        textViewMessage = (TextView) itemView.findViewById(R.id.textView_last_message);
        textViewTime = (TextView) itemView.findViewById(R.id.textView_time_message);
        textViewUserName = (TextView) itemView.findViewById(R.id.textView_fullname_item);
    }

    /**
     * conversation.lastMessage must be non-null, as its fields are read without a check.
     */
    public void bindToConversation(Conversation conversation, Typeface customTypeface) {
        //Setting the image source
        if (conversation.getReceiverUserPic() != null && !conversation.getReceiverUserPic().equals("")) {

            // NO_CACHE makes Picasso neither read nor store this image in its memory cache, so a
            // changed picture at the same URL is loaded again rather than taken from memory.
            Picasso.get()
                    .load(conversation.getReceiverUserPic())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new RoundedCorners(10, 1))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.usergeneric)
                    .into(imageViewUserPic);
        } else {
            // Without a picture a recycled row shows the generic one, not the previous user's photo.
            imageViewUserPic.setImageResource(R.drawable.usergeneric);
        }

        textViewUserName.setText(conversation.getReceiverUserName());
        textViewMessage.setText(conversation.lastMessage.messageContent);

        setIsReadMessage(conversation, customTypeface);

        String dateObtainedAsString = conversation.lastMessage.dateString;
        Date dateObtained = new Date();

        // The pattern uses 12-hour hours with an AM/PM marker, which Locale.US keeps in English
        // whatever the device language.
        DateFormat sdf = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US); //la manera en q esta guardada la fecha del mensaje
        try {
            // Convierto a Date
            dateObtained = sdf.parse(dateObtainedAsString);
        } catch (Exception e) {
            // On any parse failure, including a null string, dateObtained keeps the current time
            // set above, so the row shows a span of about zero from now.
            System.out.println("Execpcion tomada " + e.getLocalizedMessage());
        }

        // DATE MANAGE

        long when = dateObtained.getTime();

        // A minimum resolution of 0 lets spans go down to seconds; spans of a week or more come
        // back as an absolute date, numeric because of FORMAT_NUMERIC_DATE.
        CharSequence date = DateUtils.getRelativeTimeSpanString(when, System.currentTimeMillis(), 0L, DateUtils.FORMAT_NUMERIC_DATE);

        textViewTime.setText(date);
    }

    public void setIsReadMessage(Conversation conversation, Typeface customTypeface) {
        // Every call first resets all three views to normal, so a recycled row does not keep bold
        // text from an earlier unread conversation.
        textViewTime.setTypeface(customTypeface, Typeface.NORMAL);
        textViewMessage.setTypeface(customTypeface, Typeface.NORMAL);
        textViewUserName.setTypeface(customTypeface, Typeface.NORMAL);

        // Without a sender id the row stays in normal weight.
        if (conversation.lastMessage.fromID == null)
            return;

        if (!conversation.lastMessage.fromID.equals(FirebaseUtil.getCurrentUserId()) && !conversation.lastMessage.isRead) {
            // Si soy el receptor y no lo he leido, lo muestro en negrita
            textViewTime.setTypeface(customTypeface, Typeface.BOLD);
            textViewMessage.setTypeface(customTypeface, Typeface.BOLD);
            textViewUserName.setTypeface(customTypeface, Typeface.BOLD);
        }
    }
}
