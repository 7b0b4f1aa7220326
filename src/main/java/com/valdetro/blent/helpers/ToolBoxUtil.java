/*
 * Static helpers with no shared state. They build Firebase update maps from parallel lists,
 * compute day ranges in epoch seconds, and load thumbnails with Picasso. They also cover haversine
 * distance, emoji strings, power sets and string permutations, accent-stripping normalizers, and
 * index lookup by event key. Each method works only on its arguments, the clock or the image
 * view's context.
 */
package com.valdetro.blent.helpers;

import android.widget.ImageView;

import com.valdetro.blent.R;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.services.imageUpload.ImageType;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class ToolBoxUtil {

    /**
     * Pairs key.get(i) with values.get(i), following values: extra keys are ignored, too few keys
     * throw IndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    public static Map getMyMap(ArrayList<?> key, ArrayList<?> values){
        Map map = new HashMap();
        int index = 0;
        for (Object j : values
                ) {
            map.put(key.get(index), j);
            index++;
        }
        return map;
    }

    /**
     * Returns the range as negated epoch seconds, end first: {-end, -start}, so the first element
     * is the smaller. On day 15: TODAY spans 00:00 to 23:59 on the 15th, WEEK spans the 17th to
     * the 23rd, and TRENDINGWEEK spans the 15th to the 23rd.
     */
    public static double[] getDate(Constants.timeInterval interval){
        // Create a Calendar Object
        Calendar calendar = Calendar.getInstance();

        //data
        int date_of_month  = calendar.get(Calendar.DATE);
        int month  = calendar.get(Calendar.MONTH);
        int year  = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while the "MM" being parsed is one-based.
        month = month + 1;

        //start and end days
        int date_start_of_week = 2 + date_of_month;
        // Day numbers may pass the end of the month; SimpleDateFormat is lenient by default, so
        // day 38 of March parses as 7 April, and YEAR's day 15+365 rolls about a year ahead.
        int date_end_of_month = 8 + date_of_month;
        int date_end_of_year = date_of_month + 365;

        switch (interval) {
            case TODAY:
                date_end_of_month = date_of_month;
                break;
            case WEEK:
                date_of_month = date_start_of_week;
                break;
            case YEAR:
                date_end_of_month = date_end_of_year;
                break;
            case TRENDINGWEEK:
                break;
            default:
                date_end_of_month = date_of_month + 1;
                break;
        }

        String startDate = "00:00 AM " +
                date_of_month + "-" + month + "-" + year;

        String endDate = "11:59 PM " +
                date_end_of_month + "-" + month + "-" + year;

        // Locale.US makes "AM"/"PM" parse whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US);
        Date tempDateStart = new Date();
        Date tempDateEnd = new Date();
        try
        {
            tempDateStart = sdf.parse(startDate);
            tempDateEnd = sdf.parse(endDate);
        }
        catch (Exception e)
        {
            // On a parse failure, the date that failed keeps the current time from new Date().
            System.out.println("Error parsing date" + e.getMessage());
        }

        //convert from miliseconds to seconds only
        double millisStart = tempDateStart.getTime()/1000.0;
        double millisEnd = tempDateEnd.getTime()/1000.0;

        // For example, a start of 1,700,000,000 s and an end 86,340 s later (23:59) give
        // {-1700086340, -1700000000}.
        return new double[]{-millisEnd, -millisStart};
    }

    public static int currentTimeMillis(){
        // Narrows the long millisecond count to int, keeping only its low 32 bits, so the result
        // wraps and can be negative.
        return (int) System.currentTimeMillis();
    }

    /**
     * Midnight at the start of today in the device time zone, as epoch seconds with a fractional
     * part of zero.
     */
    public static double getCurrentDate(){

        // Create a Calendar Object
        Calendar calendar = Calendar.getInstance();

        //data
        int date_of_month  = calendar.get(Calendar.DATE);
        int month  = calendar.get(Calendar.MONTH);
        month = month + 1;
        int year  = calendar.get(Calendar.YEAR);

        String startDate = "00:00 AM " +
                date_of_month + "-" + month + "-" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US);
        Date tempDateStart = new Date();
        try
        {
            tempDateStart = sdf.parse(startDate);
        }
        catch (Exception e)
        {
            System.out.println("Error parsing date" + e.getMessage());
        }

        return tempDateStart.getTime()/1000.0;
    }

    public static void setThumbImage (@Nullable String url, ImageView imageView, ImageType imageType){

        int imageError = R.drawable.flyer_dummie_a;
        String finalSetImage;

        switch (imageType){
            case PROFILE_PIC :
                imageError = R.drawable.usergeneric;
                finalSetImage = "android.resource://" + imageView.getContext().getPackageName() + "/" + R.drawable.usergeneric;
                break;
            case EVENT_FLAYER:
                finalSetImage = "android.resource://" + imageView.getContext().getPackageName() + "/" + R.drawable.flyer_dummie_a;
                break;
            default:
                finalSetImage = "android.resource://" + imageView.getContext().getPackageName() + "/" + R.drawable.flyer_dummie_a;
                break;
        }


        // A non-empty url replaces the fallback; null or "" keeps the bundled default, so Picasso
        // always receives a source string.
        if ((url != null) && (url.length() > 0)) {
            finalSetImage = url;
        }

        // fit() waits until the view is measured and resizes to it, centerCrop fills the bounds,
        // and the RoundedCorners transform is applied to the result.
        Picasso.get().load(finalSetImage)
                .placeholder(imageError)
                .transform(new RoundedCorners(10, 1))
                .fit().centerCrop().into(imageView);
    }

    /**
     * Great-circle distance in kilometres (Earth radius 6371 km) by the haversine formula; two
     * points on one meridian one degree of latitude apart give about 111.2 km.
     */
    public static double distBetweenCoordinates(double aktLat, double aktLon, double lastLat, double lastLon) {
        // Convert degrees to radians
        double lat1 = Math.toRadians(aktLat); // Current lat point converted to
        // radians
        double lon1 = Math.toRadians(aktLon); // Current long point converted to
        // radians
        double lat2 = Math.toRadians(lastLat); // Last lat point converted to
        // radians
        double lon2 = Math.toRadians(lastLon); // Last long point converted to
        // radians

        // Using the Haversine formula
        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;

        //Earth radius
        int R = 6371;

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1)
                * Math.cos(lat2);
        // Using atan2 on sqrt(a) and sqrt(1 - a) keeps c accurate for both very short and nearly
        // antipodal distances.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    public static String getEmojiByUnicode(int unicode){
        // Character.toChars turns a code point above U+FFFF into a surrogate pair of two chars; an
        // invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<Set<T>> powerSet(Set<T> originalSet) {
        Set<Set<T>> sets = new HashSet<Set<T>>();
        if (originalSet.isEmpty()) {
            sets.add(new HashSet<T>());
            return sets;
        }
        List<T> list = new ArrayList<>(originalSet);
        T head = list.get(0);
        Set<T> rest = new HashSet<T>(list.subList(1, list.size()));
        for (Set<T> set : powerSet(rest)) {
            Set<T> newSet = new HashSet<T>();
            newSet.add(head);
            newSet.addAll(set);
            sets.add(newSet);
            sets.add(set);
        }
        return sets;
    }

    //for permute
    public static void permute(String[] arr, Map<String, Boolean> list){
        permuteHelper(arr, 0, list);
    }

    private static void permuteHelper(String[] arr, int index, Map<String, Boolean> list){
        List<String> miLista = new ArrayList<>();
        // The two copies below together take all elements in order. The "[a, b]" text then loses
        // its brackets and ", " separators, which also strips any ", " inside an element. An empty
        // array yields "" and nothing is added.
        if(index >= arr.length - 1){
            //If we are at the last element - nothing left to permute
            //Print the array
            for(int i = 0; i < arr.length - 1; i++){
                miLista.add(arr[i]);
            }
            if(arr.length > 0) {
                miLista.add(arr[arr.length - 1]);
            }

            String x = miLista.toString();
            String y = x.substring(1,x.length()-1).replace(", ", "");

            if (!y.isEmpty()){
                list.put(y, true);
            }
            return;
        }

        for(int i = index; i < arr.length; i++){
            //For each index in the sub array arr[index...end]

            //Swap the elements at indices index and i
            String t = arr[index];
            arr[index] = arr[i];
            arr[i] = t;

            //Recurse on the sub array arr[index+1...end]
            permuteHelper(arr, index+1, list);

            //Swap the elements back
            t = arr[index];
            arr[index] = arr[i];
            arr[i] = t;
        }
    }

    /**
     * NFD splits accented letters into base letter plus combining mark, which the filter drops,
     * e.g. "José_M." becomes "jose_m."; spaces and other symbols are removed.
     */
    public static String usernameNormailize(String input){
        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("[^a-zA-Z0-9_.]", "")
                .toLowerCase();
    }

    /**
     * Like usernameNormailize but keeps spaces and drops '_' and '.', e.g. "Año Nuevo" becomes
     * "ano nuevo".
     */
    public static String wordWithoutAccents(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFD)
                .replaceAll("[^a-zA-Z0-9 ]", "")
                .toLowerCase();
    }

    /**
     * Keeps ASCII letters only and uppercases them, e.g. "Sábado 12" becomes "SABADO".
     */
    public static String dayStringWithoutCharacters(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFD)
                .replaceAll("[^a-zA-Z]", "")
                .toUpperCase();
    }

    /**
     * Linear scan returning the first index whose event key equals key; an absent key throws
     * IllegalArgumentException instead of returning -1.
     */
    public static int getIndexForKeyInArray(String key, List<Event> originalArray) {
        int index = 0;
        int arrayLength = originalArray.size();
        while( index < arrayLength ) {
            Event currentEvent = originalArray.get(index);
            if(currentEvent.getKey().equals(key))
                return index;
            index++;
        }

        throw new IllegalArgumentException("Key not found");
    }


}
