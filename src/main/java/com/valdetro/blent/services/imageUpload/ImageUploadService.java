/*
 * Work runs in two phases: doInBackground decodes the Uri, derives the thumbnail and blocks on
 * each Firebase Storage upload in turn, then onPostExecute chooses the callback on the main
 * thread. A failure anywhere becomes a null result plus the message kept in error, the only state
 * carried between the two phases.
 */
package com.valdetro.blent.services.imageUpload;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Executed with the image Uri: uploads the image as JPEG and a thumbnail whose larger side is
 * thumbSize px, at thumbQuality, under <folder of the type>/<ownerId>/. The urls ("full_url",
 * "thumb_url") or the error reach the callback on the main thread. An AsyncTask runs once, so a
 * new service is needed for every upload.
 */
public class ImageUploadService extends AsyncTask<Uri, Void, HashMap<String, String>> {

    public interface ImageUploadServiceResultCallback {
        void onImageUploaded(Map<String, String> urls);

        void onErrorUpload(String error);
    }

    private final ContentResolver contentResolver;
    private final ImageUploadServiceResultCallback callback;
    private final ImageType imageType;
    private final String ownerId;
    private final int thumbSize;
    private final int thumbQuality;
    /**
     * Set only on the background thread before doInBackground returns null; onPostExecute reads it
     * after AsyncTask has handed the result over.
     */
    private String error;

    public ImageUploadService(Context context, ImageUploadServiceResultCallback callback, ImageType imageType, String ownerId, int thumbSize, int thumbQuality) {
        this.contentResolver = context.getContentResolver();
        this.callback = callback;
        this.imageType = imageType;
        this.ownerId = ownerId;
        this.thumbSize = thumbSize;
        this.thumbQuality = thumbQuality;
    }

    @Override
    protected HashMap<String, String> doInBackground(Uri... uris) {
        try {
            Bitmap image;
            try (InputStream in = contentResolver.openInputStream(uris[0])) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                throw new IOException("Cannot read the image " + uris[0]);
            }
            // Scales the larger side to thumbSize: 4000x3000 with 400 gives 0.1 and a 400x300
            // thumb, and smaller images are scaled up. Math.max keeps each side at least 1, so
            // 4000x4 becomes 400x1 instead of a zero height, which createScaledBitmap would
            // reject.
            float scale = (float) thumbSize / Math.max(image.getWidth(), image.getHeight());
            Bitmap thumb = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);

            String folder = (imageType == ImageType.PROFILE_PIC ? "profile_pics/" : "event_flyers/") + ownerId + "/";
            HashMap<String, String> urls = new HashMap<>();
            // The full image is uploaded first, at quality 100; if the thumb upload then fails,
            // the full file stays in storage while the callback gets only the error.
            urls.put("full_url", upload(folder + "full.jpg", image, 100));
            urls.put("thumb_url", upload(folder + "thumb.jpg", thumb, thumbQuality));
            return urls;
        } catch (Exception e) {
            // Catches every failure, decode and storage errors alike; a null getMessage() appears
            // in the text as null.
            error = "Error uploading the image => " + e.getMessage();
            return null;
        }
    }

    private String upload(String path, Bitmap bitmap, int quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        StorageReference reference = FirebaseStorage.getInstance().getReference(path);
        // Tasks.await blocks and throws when called on the main thread, so upload may only run
        // from doInBackground; a failed task surfaces as an ExecutionException.
        Tasks.await(reference.putBytes(out.toByteArray()));
        return Tasks.await(reference.getDownloadUrl()).toString();
    }

    @Override
    protected void onPostExecute(HashMap<String, String> urls) {
        if (urls != null) {
            callback.onImageUploaded(urls);
        } else {
            callback.onErrorUpload(error);
        }
    }
}
