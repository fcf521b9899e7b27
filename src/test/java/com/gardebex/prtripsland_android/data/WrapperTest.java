/*
 * Runs the SQLite wrapper classes under Robolectric against the application context. One test
 * covers insert, update, no-op and delete for journeys; the others cover column mapping for flags,
 * day and month queries for activities, storing and cleaning the user, and the seed data with the
 * nation check toggle. Fresh wrapper instances read what earlier ones wrote, so rows live in the
 * shared database rather than in any one object. The text helper reads stored values raw, so their
 * stored format can be asserted without going through entity mapping.
 */
package com.gardebex.prtripsland_android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DCategory;
import com.gardebex.prtripsland_android.data.base.DFlag;
import com.gardebex.prtripsland_android.data.base.DGardeBexUser;
import com.gardebex.prtripsland_android.data.base.DJourney;
import com.gardebex.prtripsland_android.data.base.DNation;
import com.gardebex.prtripsland_android.data.base.DTools;
import com.gardebex.prtripsland_android.entity.Action;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    /**
     * Every wrapper in these tests is built from this one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only minutes are parsed, so seconds are zero; the stored text then gains ":00", as the first
     * test's raw read shows.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text);
    }

    /**
     * Both id and idJourney get the same value, because the assertions read one or the other.
     */
    private static Journey journey(long id, String lastUpdate) throws Exception {
        Journey journey = new Journey();
        journey.setId(id);
        journey.setIdJourney(id);
        journey.setName("Trip " + id);
        journey.setLastUpdate(date(lastUpdate));
        journey.setIsRemoved(false);
        return journey;
    }

    /**
     * stringForQuery returns the first column of the first row, so each SQL string passed here
     * selects one value.
     */
    private String text(String sql) {
        return DatabaseUtils.stringForQuery(new DJourney(context).getConnection(), sql, null);
    }

    @Test
    public void saveActionsGetListAndClean() throws Exception {
        DJourney dJourney = new DJourney(context);
        // An unknown id yields an empty entity whose id is 0, not null, so callers must check the
        // id.
        Journey missing = dJourney.get(99L);
        assertNotNull(missing);
        assertEquals(0L, (long) missing.getId());
        assertTrue(dJourney.list().isEmpty());

        List<Journey> journeys = new ArrayList<>();
        journeys.add(journey(1, "2024-03-01 09:00"));
        journeys.add(journey(2, "2024-03-05 14:30"));
        // The bulk insert stores the date as seconds-precision text and the boolean false as "0",
        // as the two raw reads confirm.
        assertTrue(dJourney.update(journeys, Action.Insert));
        assertEquals("2024-03-05 14:30:00", text("select lastUpdate from base_journey where id = 2"));
        assertEquals("0", text("select isRemoved from base_journey where id = 2"));
        // ORDER BY Date(lastUpdate) desc: the newest comes first
        assertEquals(2L, (long) dJourney.list().get(0).getIdJourney());

        // A new wrapper reads the row the first one inserted.
        Journey read = new DJourney(context).get(1L);
        assertEquals("Trip 1", read.getName());
        assertEquals(1L, (long) read.getId());

        read.setName("Renamed");
        assertTrue(dJourney.update(read, Action.Update));
        assertEquals("Renamed", dJourney.get(1L).getName());
        // Action.None reports success but writes nothing, which the unchanged count of 2 proves.
        assertTrue(dJourney.update(journey(3, "2024-01-01 00:00"), Action.None));
        assertEquals(2, dJourney.list().size());
        assertTrue(dJourney.update(read, Action.Delete));
        // A second delete of the same row returns false because no row matches any more.
        assertFalse(dJourney.update(read, Action.Delete));
        assertEquals(1, dJourney.list().size());

        // DELETE sent through get takes effect
        dJourney.delete(2L);
        assertTrue(dJourney.list().isEmpty());
        // The return value is ignored here; clean with a blank entity must then empty the table.
        dJourney.update(journeys, Action.Insert);
        dJourney.clean(new Journey());
        assertTrue(dJourney.list().isEmpty());
    }

    @Test
    public void mappingKeepsTransientAndSkipsIgnoredFields() throws Exception {
        Cursor cursor = new DFlag(context).getConnection().rawQuery("select * from base_flag", null);
        // This pins the table's column order; there is no tag column, which is why getTag reads
        // null after the round trip.
        assertEquals("[id, idFlag, title, photo, descriptionFlag, url, idFlagship, city, lastUpdate, isRemoved]",
                Arrays.toString(cursor.getColumnNames()));
        cursor.close();

        Flag flag = new Flag();
        flag.setId(4L);
        flag.setIdFlag(4L);
        flag.setIdFlagship(8L);
        flag.setLastUpdate(date("2024-02-02 10:15"));
        assertTrue(new DFlag(context).update(flag, Action.Insert));
        Flag read = new DFlag(context).listFlagFromFlagship(8L).get(0);
        // The minute-precision date survives being stored as text and read back.
        assertEquals(date("2024-02-02 10:15"), read.getLastUpdate());
        assertNull(read.getTitle());
        assertNull(read.getTag());
    }

    @Test
    public void activityDateQueries() throws Exception {
        Activity activity = new Activity();
        activity.setId(3L);
        activity.setIdActivity(3L);
        activity.setIdTripTown(7L);
        activity.setIdTag(0L);
        // The activity runs from the evening of one day to noon two days later, in trip town 7.
        activity.setStartHour(date("2024-03-05 22:00"));
        activity.setEndHour(date("2024-03-07 12:00"));
        activity.setIsTriptix(1);
        assertTrue(new DActivity(context).update(activity, Action.Insert));

        DActivity dActivity = new DActivity(context);
        assertEquals(3L, (long) dActivity.list(7L, date("2024-03-06 08:00")).get(0).getIdActivity());
        // The start day still matches at an hour before the start, which shows the query compares
        // whole days, not times.
        assertEquals(1, dActivity.list(7L, date("2024-03-05 01:00")).size());
        // The day after the end hour returns nothing.
        assertTrue(dActivity.list(7L, date("2024-03-08 00:00")).isEmpty());
        // listOfMonth matches any day in the activity's month; the first day of the next month
        // gives an empty list.
        assertEquals(1, dActivity.listOfMonth(7L, date("2024-03-20 00:00")).size());
        assertTrue(dActivity.listOfMonth(7L, date("2024-04-01 00:00")).isEmpty());
        Locale locale = Locale.getDefault();
        // This locale's default number formatting uses non-ASCII digits, which the day query must
        // not pick up.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // the day text SQLite's DATE() reads keeps ASCII digits in any locale
            assertEquals(1, dActivity.list(7L, date("2024-03-06 08:00")).size());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, dActivity.listTriptix(7L).get(0).getIsTriptix());
    }

    @Test
    public void userIsSavedAndReadBack() {
        // The JSON carries no action field, and the next assertion requires getAction to report
        // Action.None for it.
        GardeBexUser user = new Gson().fromJson(
                "{\"id\":5,\"idUser\":5,\"apiKey\":\"key-5\",\"name\":\"Ann\",\"email\":\"ann@example.org\",\"photo\":\"http://127.0.0.1/p.png\"}",
                GardeBexUser.class);
        assertEquals(Action.None, user.getAction());
        assertTrue(new DGardeBexUser(context).update(user, Action.Insert));

        // get takes no id and returns the one stored user.
        GardeBexUser read = new DGardeBexUser(context).get();
        assertEquals(5L, (long) read.getIdUser());
        assertEquals("key-5", read.getApiKey());
        assertEquals("ann@example.org", read.getEmail());

        new DGardeBexUser(context).clean(new GardeBexUser());
        // After clean, get falls back to an empty user whose id is 0.
        assertEquals(0L, (long) new DGardeBexUser(context).get().getId());
    }

    @Test
    public void seedRowsOnceAndNationToggle() {
        DNation dNation = new DNation(context);
        SQLiteDatabase db = dNation.getConnection();
        // Running onCreate a second time on the open database must not duplicate seed rows: the
        // counts stay at 12 nations, 36 categories and 16 tools.
        dNation.onCreate(db);
        List<Nation> nations = dNation.list();
        assertEquals(12, nations.size());
        assertEquals(36, new DCategory(context).list().size());
        assertEquals(16L, DatabaseUtils.queryNumEntries(db, "base_tools"));

        Category category = new DCategory(context).get(34L);
        assertEquals(34L, (long) category.getIdCategory());
        assertEquals(34L, (long) category.getId());
        for (Category c : new DCategory(context).list()) {
            // Every seeded category has an order between 1 and 9.
            assertTrue(c.getOrder() >= 1 && c.getOrder() <= 9);
        }
        // Category 8 has exactly two seeded tools.
        assertEquals(2, new DTools(context).list(8L).size());

        Nation nation = nations.get(3);
        assertEquals((long) nation.getId(), (long) nation.getIdNation());
        assertTrue(nation.getSearch().contains(", "));
        nation.setIsChecked(1);
        // Saving one nation as checked makes it the first entry of listChecked.
        assertTrue(dNation.update(nation, Action.Update));
        assertEquals(nation.getIdNation(), dNation.listChecked().get(0).getIdNation());
        // UPDATE sent through get takes effect
        dNation.changeChecked();
        // changeChecked clears every check, so the list is empty again.
        assertTrue(dNation.listChecked().isEmpty());
    }
}
