/*
 * Callback interface holding a single completion method with no arguments.
 */
package com.valdetro.blent.main.message;

public interface DownloadLastMessageInt {
    void onComplete();
}
