package com.valdetro.blent.models;

/**
 * A city under cities/, keyed by its id. name_query is the accent-free lowercased name the city
 * search orders by.
 */
public class City {
    public String name;
    public String country;
    public String name_query;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}
