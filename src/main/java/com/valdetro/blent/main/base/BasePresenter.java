package com.valdetro.blent.main.base;

/**
 * Interface base para los presentadores
 *
 */
public interface BasePresenter {

    void start();
}
