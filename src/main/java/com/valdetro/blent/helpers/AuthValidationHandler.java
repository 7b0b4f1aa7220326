/*
 * Callback for an auth check, reporting success with a university flag, or failure.
 */
package com.valdetro.blent.helpers;

public interface AuthValidationHandler {

    void onSucces(boolean isUniversity);
    void onFailure(String message);
}
