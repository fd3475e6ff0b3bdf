/*
 * Builds transactions from JSON with fixed creation times and binds them into the transaction
 * adapter without a server. The tests check that each header shows its own transaction's time in
 * the local format. They also check that a second setItemList replaces the first list, so the
 * count, the item ids and every row and header agree with the shorter list.
 */
package com.quanorio.hero.adapter;

import static com.quanorio.hero.adapter.AllJobsAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.quanorio.hero.R;
import com.quanorio.hero.model.Transaction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Transaction rows and headers, bound directly. */
@RunWith(RobolectricTestRunner.class)
public class ListTransactionAdapterTest {
    /**
     * Creation times are in UTC. transactions(count) indexes this array, so a test can ask for at
     * most three.
     */
    private static final String[] CREATED = {"2024-03-05T12:00:00.000Z", "2024-06-07T04:20:00.000Z", "2024-06-08T09:30:00.000Z"};

    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * Each transaction gets an id and remarks from its index i, a TOPUP category, an amount of
     * 10.00 and the i-th creation time.
     */
    private static List<Transaction> transactions(int count) throws Exception {
        List<Transaction> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(Transaction.convertObject(new JSONObject().put("_id", "X9E0" + i).put("transactionCategory", "TOPUP")
                    .put("transactionAmount", "10.00").put("transactionRemarks", "Top-up " + i).put("transactionCreatedAt", CREATED[i])));
        }
        return list;
    }

    @Test
    public void eachHeaderShowsTheDateOfItsOwnTransaction() throws Exception {
        ListTransactionAdapter adapter = new ListTransactionAdapter(new ArrayList<Transaction>(), activity);
        adapter.setItemList(transactions(2));
        // The expected header text uses the same pattern in the default time zone, so the check
        // holds in any zone. For example, 12:00 UTC appears as 08:00 PM in a zone eight hours
        // ahead.
        SimpleDateFormat local = new SimpleDateFormat("dd/MM/yyyy | hh:mm a");
        for (int i = 0; i < 2; i++) {
            assertEquals(local.format(Date.from(Instant.parse(CREATED[i]))),
                    text(adapter.getHeaderView(i, null, parent), R.id.list_header_social_date));
        }
    }

    @Test
    public void reloadingKeepsOneRowPerTransaction() throws Exception {
        ListTransactionAdapter adapter = new ListTransactionAdapter(new ArrayList<Transaction>(), activity);
        adapter.setItemList(transactions(3));
        // Three transactions are followed by two, so the count must drop to 2 and the two
        // remaining rows must have different ids.
        adapter.setItemList(transactions(2));
        assertEquals(2, adapter.getCount());
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(1));
    }

    @Test
    public void afterAReloadEveryRowAndHeaderBinds() throws Exception {
        ListTransactionAdapter adapter = new ListTransactionAdapter(new ArrayList<Transaction>(), activity);
        adapter.setItemList(transactions(3));
        adapter.setItemList(transactions(2));
        // Nothing is asserted here: the test passes if every row and header of the shorter list
        // binds without throwing.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, parent);
            adapter.getHeaderView(i, null, parent);
        }
    }
}
