/*
 * Binds finished trips built from JSON into the history adapter and checks the text of rows and
 * headers. Each test starts the test server, builds a fresh activity with a parent frame, and
 * fills an adapter through setItemList with trips from helpers shared with AllJobsAdapterTest. The
 * cases cover a due date in an unexpected format, headers that follow their own trip, and a reload
 * that replaces the earlier list.
 */
package com.quanorio.hero.adapter;

import static com.quanorio.hero.adapter.AllJobsAdapterTest.text;
import static com.quanorio.hero.adapter.AllJobsAdapterTest.trip;
import static com.quanorio.hero.adapter.AllJobsAdapterTest.trips;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.quanorio.hero.R;
import com.quanorio.hero.TestServer;
import com.quanorio.hero.model.Trip;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** History rows and headers, bound directly over finished trips as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * The adapter starts from an empty list with a null third argument and is filled through
     * setItemList, so every test goes through the reload path.
     */
    private HistoryAdapter adapter(JSONObject... json) throws Exception {
        HistoryAdapter adapter = new HistoryAdapter(new ArrayList<Trip>(), activity, null);
        adapter.setItemList(trips(json));
        return adapter;
    }

    @Test
    public void aTripDateInAnotherFormatStillBinds() throws Exception {
        // This due date uses a space where the other test uses the ISO 'T' form. The row must
        // still show its tracking number, while the header date is left empty.
        HistoryAdapter adapter = adapter(trip("MY2400019").put("tripsDueDate", "2024-05-01 10:00"));
        assertEquals("MY2400019", text(adapter.getView(0, null, parent), R.id.tracking));
        assertEquals("", text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date));
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnTrip() throws Exception {
        HistoryAdapter adapter = adapter(trip("MY2400019").put("tripsDueDate", "2024-03-05T12:00:00.000Z"),
                trip("MY2400019").put("tripsDueDate", "2024-06-07T12:00:00.000Z"));
        // Both rows are bound before header 0 is read. A header that reused the most recently
        // bound trip would therefore show the second date, not the first.
        adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);
        String date = text(adapter.getHeaderView(0, null, parent), R.id.list_header_social_date);
        // Only the day part is checked, because the time after the space follows the local time
        // zone.
        assertTrue(date, date.startsWith("05/03/2024 "));
    }

    @Test
    public void reloadingKeepsOneRowPerTrip() throws Exception {
        HistoryAdapter adapter = adapter(trip("MY2400019"), trip("MY2400014"));
        // Two trips are replaced by one, so the count must be 1 and row 0 must show the new trip
        // rather than the old first one.
        adapter.setItemList(trips(trip("MY2400014")));
        assertEquals(1, adapter.getCount());
        assertEquals("MY2400014", text(adapter.getView(0, null, parent), R.id.tracking));
    }
}
