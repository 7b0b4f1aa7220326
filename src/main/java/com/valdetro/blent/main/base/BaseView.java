package com.valdetro.blent.main.base;

/**
 * Interface base para los views
 *
 * @param <T>
 */
public interface BaseView<T> {

   void setPresenter(T presenter);
}
