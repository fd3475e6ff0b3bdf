/*
 * Checks that writing a two-part multipart entity reports progress through the callback given to
 * the constructor. Each reported count must be larger than the one before, the last must equal the
 * bytes written, and that size must match the entity's declared content length.
 */
package com.quanorio.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidMultiPartEntityTest {

    @Test
    public void writingReportsTheGrowingByteCount() throws Exception {
        // Every count the callback receives is kept in call order, which the loop below depends
        // on.
        final List<Long> counts = new ArrayList<>();
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(counts::add);
        entity.addPart("name", new StringBody("Hafiz"));
        entity.addPart("note", new StringBody("parcel at the hub"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // More than one report is required, so a single report made only at the end would not
        // pass.
        assertTrue(counts.size() > 1);
        for (int i = 1; i < counts.size(); i++) {
            assertTrue(counts.get(i) > counts.get(i - 1));
        }
        assertEquals(out.size(), (long) counts.get(counts.size() - 1));
        assertEquals(entity.getContentLength(), out.size());
    }
}
