/*
 * Fills a photo row with the photo URL through a Fresco view, the post date and the author's
 * handle.
 */
package com.valdetro.blent.main.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.R;
import com.valdetro.blent.models.Post;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPostViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewDate;
    public TextView textViewUsernamePost;
    public SimpleDraweeView imageViewPhoto;

    public PhotoPostViewHolder(View itemView) {
        super(itemView);

        imageViewPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_view_photo_pic);
        textViewDate = (TextView) itemView.findViewById(R.id.textView_fecha_pic);
        textViewUsernamePost = (TextView) itemView.findViewById(R.id.textView_author_pic);
    }

    public void bindToPost(Post post){
        imageViewPhoto.setImageURI(post.getPhoto_pic_url());

        // The timestamp is taken as epoch milliseconds; the cast drops any fractional part.
        long postDateInMillis = (long) post.getTimestamp();

        Date postDate = new Date(postDateInMillis);

        // Only the day, month and year are shown, separated by dashes, in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        String fechaAString = sdf.format(postDate);

        textViewDate.setText(fechaAString);

        // The username gets an @ prefix, so "user1" shows as "@user1".
        String userNamePost = "@" + post.getUser_username();
        textViewUsernamePost.setText(userNamePost);
    }
}
