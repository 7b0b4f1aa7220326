package com.valdetro.blent.helpers;

public interface AuthValidationHandler {

    /**
     * Receives an auth check's outcome: a flag on success, or a failure message.
     */
    void onSucces(boolean isNap);
    void onFailure(String message);
}
