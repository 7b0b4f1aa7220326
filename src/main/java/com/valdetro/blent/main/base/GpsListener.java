/*
 * Callback fired once coordinates have been set, passing no values itself.
 */
package com.valdetro.blent.main.base;

public interface GpsListener {


    void onCoordinatesSet();
}
