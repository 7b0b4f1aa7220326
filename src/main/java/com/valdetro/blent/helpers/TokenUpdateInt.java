/*
 * Callback pair reporting whether a token update succeeded or failed.
 */
package com.valdetro.blent.helpers;

public interface TokenUpdateInt {
    void onSuccesTokenUpdate();
    void onFailureTokenUpdate();
}
