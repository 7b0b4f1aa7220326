/*
 * Binds a city row: the constructor finds its one text view and bindToCity writes the city and
 * country into it.
 */
package com.valdetro.blent.main.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.models.City;

public class CityViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewCityName;

    public CityViewHolder(View itemView) {
        super(itemView);
        textViewCityName = (TextView) itemView.findViewById(R.id.textView_city_name_item);
    }

    public void bindToCity(City city){
        //Ponemos el nombre de la ciudad en un textView
        String cityNameText = city.getName() + " ," + city.getCountry();
        // Name and country are joined by a space then a comma, so "Lima" and "Peru" give "Lima
        // ,Peru".
        textViewCityName.setText(cityNameText);

    }
}
