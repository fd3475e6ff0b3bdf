/*
 * Checks model parsing. Despatch and Transaction read fields from JSON records, and Trip turns a
 * day string that carries its own offset into local date and time text.
 */
package com.quanorio.hero.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** What the models read from the server's records and date strings. */
@RunWith(RobolectricTestRunner.class)
public class ConvertObjectTest {

    @Test
    public void aDriversReferralCodeAndATransactionsIdAreRead() throws Exception {
        Despatch driver = Despatch.convertObject(new JSONObject().put("_id", "D002").put("despReferralCode", "HAFIZ02"));
        assertEquals("HAFIZ02", driver.getDespReferralCode());
        Transaction transaction = Transaction.convertObject(new JSONObject().put("_id", "X0001").put("transactionAmount", "10.00"));
        // The record's _id is what getId returns.
        assertEquals("X0001", transaction.getId());
    }

    @Test
    public void aDayStringWithItsOwnOffsetIsShownAtThatInstantInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for the test and restored in finally, so other tests keep
        // their own zone.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
            // 02:00 at GMT+0000 is 10:00 in Kuala Lumpur, eight hours ahead. It is shown as
            // day/month/year, a bar, then 12-hour time.
            assertEquals("18/12/2026 | 10:00 AM", Trip.convertDateDayStringToDateTimeFormat("Fri Dec 18 2026 02:00:00 GMT+0000 (UTC)"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
