/*
 * Drives the city picker screen under Robolectric: it seeds four cities, opens LocationActivity
 * and checks the list, the dialog that blocks leaving while no city is stored, a prefix search
 * that ignores accents, the confirmation dialog and the stored choice in preferences. Helper
 * methods seed cities, lay the list out so its rows exist, and read dialog messages. The test ends
 * by destroying the activity and checking that a later city write no longer reaches the old
 * adapter.
 */
package com.valdetro.blent.mainsettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.location.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CityPickerTest extends AppTest {

    /**
     * Each city gets a display name, a fixed country and a lowercase unaccented name_query, which
     * is the field the search prefixes are expected to match.
     */
    private static void city(DatabaseReference cities, String key, String name, String query) {
        Map<String, Object> city = new HashMap<>();
        city.put("name", name);
        city.put("country", "México");
        city.put("name_query", query);
        cities.child(key).setValue(city);
    }

    /** The rows the list shows, laid out as on screen. */
    static RecyclerView rows(RecyclerView list) {
        // RecyclerView creates view holders only after measure and layout; a fixed 1080x1920 size
        // gives the rows room so findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void cityPickerNarrowsByPrefixWithoutAccentsAndStoresThePickedCity() {
        DatabaseReference cities = FirebaseDatabase.getInstance().getReference("cities");
        city(cities, "mty", "Monterrey", "monterrey");
        city(cities, "mer", "Mérida", "merida");
        city(cities, "mor", "Morelia", "morelia");
        city(cities, "gdl", "Guadalajara", "guadalajara");
        settle();

        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity picker = controller.get();
        settle();
        RecyclerView list = picker.findViewById(R.id.search_city_list);
        // All four seeded cities are listed before any search text is entered.
        assertEquals(4, list.getAdapter().getItemCount());

        // No city stored: neither back nor the toolbar arrow leave.
        picker.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((Toolbar) picker.findViewById(R.id.nav_bar)).getChildAt(0).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(picker.isFinishing());

        EditText search = picker.findViewById(R.id.edit_text_search_city);
        // "M" matches Monterrey, Mérida and Morelia, giving 3; "Mé" must match "merida" and
        // nothing else, which shows the accent is ignored.
        search.setText("M");
        settle();
        list = rows(picker.findViewById(R.id.search_city_list));
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("Mé");
        settle();
        list = rows(picker.findViewById(R.id.search_city_list));
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        // A row shows the name, then " ," and the country.
        assertEquals("Mérida ,México", row.getText().toString());

        row.performClick();
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Is Mérida your current city?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The city's key "mer" is stored, not its display name, and confirming finishes the
        // screen.
        assertEquals("mer", prefs().getString("user_city", null));
        assertTrue(picker.isFinishing());

        // Closed, the screen's last list no longer follows the cities.
        controller.pause().stop().destroy();
        city(cities, "mex", "México", "mexico");
        settle();
        // The list still refers to the adapter captured before destroy; its count reads 0, neither
        // the one filtered row nor a new match.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
