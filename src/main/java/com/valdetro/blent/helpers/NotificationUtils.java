/*
 * Holds one static helper taking a notification model and a Fresco SimpleDraweeView.
 */
package com.valdetro.blent.helpers;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.models.Notification;

public class NotificationUtils {


    public static void setImageNotification(Notification notification, SimpleDraweeView simpleDraweeView){
    }
}
