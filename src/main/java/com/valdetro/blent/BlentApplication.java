package com.valdetro.blent;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.picasso.Picasso;
import com.valdetro.blent.services.localNotifications.NotificationJob;

public class BlentApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // The singleton is static: a process that creates the application more than once
            // (as Robolectric does, once per test) keeps the first one.
        }
        JobManager.create(this).addJobCreator(tag -> NotificationJob.TAG.equals(tag) ? new NotificationJob() : null);
    }
}
