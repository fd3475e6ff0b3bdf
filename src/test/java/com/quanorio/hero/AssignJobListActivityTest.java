/*
 * Opens the driver-assignment list for trip T804 as the operator and waits until rows load before
 * each test. One test searches by name and then by a term containing an ampersand, and checks that
 * no admin key was sent. The other expires the stored session so the search fails.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The operator (D006) picks a driver for trip T804. */
@RunWith(RobolectricTestRunner.class)
public class AssignJobListActivityTest {
    private AssignJobListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Robo.signIn("0123456706", "farid1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssignJobListActivity.class).putExtra("ID", "T804");
        activity = Robolectric.buildActivity(AssignJobListActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        Robo.await(() -> list.getAdapter().getCount() > 0);
    }

    /**
     * Resetting toasts first means any toast seen afterwards came from this search; setQuery with
     * submit set to true fires the search itself.
     */
    private void search(String words) throws Exception {
        ShadowToast.reset();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(words, true);
        Robo.settle();
    }

    @Test
    public void searchTextIsSentWholeWithTheOperatorSessionAlone() throws Exception {
        // The number of key-carrying requests is taken before searching; equality at the end shows
        // the searches added none.
        long keyed = Robo.requestsTo("key=");
        search("Kamarul");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kamarul Azman", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.despName)).getText().toString());
        // The ampersand must not split the query: the whole term matches no driver, so the list
        // empties without any toast.
        search("Kamarul & Co");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(keyed, Robo.requestsTo("key="));
    }

    @Test
    public void failedSearchIsReported() throws Exception {
        // Replacing the stored session id with a value the server does not know makes the next
        // search fail.
        Robo.prefs().edit().putString("despSessionID", "expired").commit();
        search("Kamarul");
        assertEquals("Invalid access.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
