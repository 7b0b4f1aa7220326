/*
 * Callback pair that reports whether an upload succeeded or failed with a message.
 */
package com.valdetro.blent.helpers;

public interface UploadInterface {

    void onSucces();

    void onFailure(String error);
}
