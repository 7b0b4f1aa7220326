/*
 * NFD decomposition splits accented letters into a base letter and a mark, which each regex then
 * strips.
 */
package com.valdetro.blent.util;

import java.text.Normalizer;

public class StringUtil {

    /**
     * "Café Niño" becomes "cafe nino".
     */
    public static String wordWithoutAccents(String word) {
        word = Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("[^a-zA-Z0-9 ]", "").toLowerCase();
        return word;
    }

    /**
     * Keeps underscores and dots but drops spaces: "José L_1" becomes "josel_1".
     */
    public static String usernameNormailize(String username) {
        username = Normalizer.normalize(username, Normalizer.Form.NFD).replaceAll("[^a-zA-Z0-9_.]", "").toLowerCase();
        return username;
    }

    /**
     * Keeps letters only, uppercased: "Sáb." becomes "SAB".
     */
    public static String dayStringWithoutCharacters(String day) {
        day = Normalizer.normalize(day, Normalizer.Form.NFD).replaceAll("[^a-zA-Z]", "").toUpperCase();
        return day;
    }
}
