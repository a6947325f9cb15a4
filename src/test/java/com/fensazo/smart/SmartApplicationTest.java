/*
 * Checks that the Robolectric application is a SmartApplication and that its statics work from
 * start. It checks the domain name against the string resource, a preference write that reads
 * back, and category and city tables that start empty.
 */
package com.fensazo.smart;

import android.database.Cursor;

import com.fensazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmartApplicationTest {

    @Test
    public void startsWithItsDatabasePreferencesAndServer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartApplication);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.domain_name_new_v4), SmartApplication.getDomainName());

        SmartApplication.writeSharedPreferences("userID", "7");
        assertEquals("7", SmartApplication.readSharedPreferences().getString("userID", ""));

        // rawQuery throws if a table or column is missing, so these selects also check the schema.
        Cursor categories = SmartApplication.getDataHelper().getDB().rawQuery("SELECT cat_id, cat_name, cat_main_image, cat_thumb_image, cat_ad_count, children FROM fensazo_categories", null);
        Cursor cities = SmartApplication.getDataHelper().getDB().rawQuery("SELECT city_name, city_state FROM fensazo_cities", null);
        // A sum of 0 means both tables are empty.
        assertEquals(0, categories.getCount() + cities.getCount());
        categories.close();
        cities.close();
    }
}
