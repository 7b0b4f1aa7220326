/*
 * Fills a user row with a rounded thumbnail, status, full name, a promoter badge and an optional
 * like button. The constructor tints the badge once. bindToUser sets the rest, hides the like
 * button unless fromLiked is true, and attaches whatever listener it receives.
 */
package com.valdetro.blent.main.views;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.RoundedCorners;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.LogUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import javax.annotation.Nullable;

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewUserPic;
        public TextView textViewUserFullname;
        private static final String TAG = "User view holder";
        public TextView textViewUserStatus;
        public ImageView promoterBagdeUser;
        public ImageButton imageButtonLike;

        public UserViewHolder(View itemView) {
            super(itemView);

            imageViewUserPic = (ImageView) itemView.findViewById(R.id.image_view_user_pic_item);
            textViewUserStatus = (TextView) itemView.findViewById(R.id.textView_status_user_item);
            textViewUserFullname = (TextView) itemView.findViewById(R.id.textView_fullname_item);
            promoterBagdeUser = (ImageView) itemView.findViewById(R.id.imageView_promoter_userNameItem);
            imageButtonLike = (ImageButton) itemView.findViewById(R.id.button_like_person_user_item);

            //Cambio el color de la insignia del promotor
            int color = Color.parseColor("#FF4646"); //The color u want
            // The tint is applied once per holder in the constructor, so it carries over to every
            // user bound to it.
            promoterBagdeUser.setColorFilter(color);
        }

        public void bindToUser(User user, Boolean fromLiked, @Nullable View.OnClickListener likeClickListener) {
            //El pic Url Thumb
            LogUtil.LogToConsole(TAG, "El pic url tumb => " + user.getUrl_thumb());

            // With a null thumbnail URL no load is started; otherwise the string is parsed into a
            // Uri and loaded through Picasso without the memory cache, rounded and center-cropped.
            if (user.getUrl_thumb() != null) {

                Uri myImageUri = Uri.parse(user.getUrl_thumb());
                Picasso.get()
                        .load(myImageUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCorners(10, 1))
                        .fit()
                        .placeholder(R.drawable.usergeneric)
                        .centerCrop()
                        .into(imageViewUserPic);
            }

            //Insignia del promotor
            if (user.getRol() != null)
                if (!user.getRol().equals("promotor")) //Si el rol no es promotor
                    promoterBagdeUser.setVisibility(View.GONE);
                else // a recycled holder may have hidden it for an earlier user
                    promoterBagdeUser.setVisibility(View.VISIBLE);

            // Above, only the role "promotor" shows the badge; a null role leaves it as it was.
            textViewUserStatus.setText(user.getStatus());
            textViewUserFullname.setText(user.getFullname());

            // False hides the like button; true leaves its visibility unchanged rather than
            // forcing it visible.
            if (!fromLiked)
                imageButtonLike.setVisibility(View.GONE);

            // The listener is set even when null, which clears any listener left on a recycled
            // holder.
            imageButtonLike.setOnClickListener(likeClickListener);
        }
    }
