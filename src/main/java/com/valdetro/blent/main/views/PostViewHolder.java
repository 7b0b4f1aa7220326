/*
 * Fills a post row with the author's thumbnail, name, post text and a promoter badge; the
 * timestamp is not part of bindToPost and is set as ready-made text through setTextViewTimestamp.
 */
package com.valdetro.blent.main.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.services.imageUpload.ImageType;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewTimestamp;
    public TextView textViewUsernamePost;
    public TextView textViewTextPost;
    public ImageView imageViewPost;
    public ImageView imageViewPostEvent;
    public ImageButton imageButtonReport;
    public ImageView promoterBagdeUser;

    public PostViewHolder(View itemView) {
        super(itemView);

        imageViewPost = (ImageView) itemView.findViewById(R.id.image_view_post_item);
        textViewTextPost = (TextView) itemView.findViewById(R.id.textView_text_post_item);
        textViewUsernamePost = (TextView) itemView.findViewById(R.id.textView_username_post_item);
        imageViewPostEvent = (ImageView) itemView.findViewById(R.id.image_view_post_ev_item);
        textViewTimestamp = (TextView) itemView.findViewById(R.id.textView_timestamp_post_item);
        imageButtonReport = (ImageButton) itemView.findViewById(R.id.button_report_post1);
        promoterBagdeUser = (ImageView) itemView.findViewById(R.id.imageView_promoter_userNamePost);

    }

    /**
     * Sets the post text and username directly, and passes the picture to
     * ToolBoxUtil.setThumbImage as a profile picture.
     */
    public void bindToPost(Post post) {
        textViewTextPost.setText(post.getPost_text());

        // A null picture URL skips the thumbnail load entirely.
        if (post.getUser_pic_url() != null) {
            ToolBoxUtil.setThumbImage(post.getUser_pic_url(), imageViewPost, ImageType.PROFILE_PIC);
        }

        textViewUsernamePost.setText(post.getUser_username());

        // The event image is hidden on every bind; nothing in this class shows it.
        imageViewPostEvent.setVisibility(View.GONE);

        // Only the role "normal" hides the badge; any other non-null role shows it, and a null
        // role leaves its visibility unchanged.
        if (post.getUser_rol() != null) {
            if (post.getUser_rol().equals("normal")) {
                promoterBagdeUser.setVisibility(View.GONE);
            } else
                promoterBagdeUser.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Takes text already formatted by the caller.
     */
    public void setTextViewTimestamp(String s) {
        textViewTimestamp.setText(s);
    }
}
