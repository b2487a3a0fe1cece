/*
 * Checks the pieces the download tests depend on, without the UI. It feeds Helper exact byte
 * counts and nanosecond durations, and reads a stored row back column by column. It runs VerifyURL
 * on a sized link, an unsized one, a closed port and an error page, and calls getFileSize on an
 * unusable link.
 */
package com.zendedor.teradownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.zendedor.teradownloader.Utils.Helpers.Helper;
import com.zendedor.teradownloader.Utils.Helpers.Verification.VerifyURL;
import com.zendedor.teradownloader.Utils.SqlDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the jobs rest on: Helper's strings, the downloads table and the link check.
 */
public class RulesTest extends JobTestBase {

    @Test
    public void sizeSpeedAndTimeStringsSwitchUnitsAboveEachThreshold() {
        // The unit changes only above 1024 of the smaller unit: 1024 stays in bytes and 1024 *
        // 1024 stays in KB, while one byte more gives 1.00 MB.
        assertEquals("1024 B", Helper.getSizeString(1024));
        assertEquals("1.50 KB", Helper.getSizeString(1536));
        assertEquals("1024.00 KB", Helper.getSizeString(1024 * 1024));
        assertEquals("1.00 MB", Helper.getSizeString(1024 * 1024 + 1));
        assertEquals("2.00 GB", Helper.getSizeString(2L * 1024 * 1024 * 1024));
        // The speed string uses the same KB format with two decimals.
        assertEquals("1000.00 KB", Helper.getSpeed(0, 512000));
        // Times are in nanoseconds. 59,999,999,999 ns truncates to 59 s, and 3,725 s gives 1h 2min
        // 5s. 172,801 s is 2 days and 1 s, and the hours and minutes between still print as zeros.
        assertEquals("59s ", Helper.getTimeString(59_999_999_999L));
        assertEquals("1h 2min 5s ", Helper.getTimeString(3_725_000_000_000L));
        assertEquals("2d 0h 0min 1s ", Helper.getTimeString(172_801_000_000_000L));
    }

    @Test
    public void downloadsTableKeepsColumnsInOrderAndDeletesAnIdOnce() {
        SqlDatabaseHelper database = new SqlDatabaseHelper(app);
        // The arguments come as name, path and then three strings, while the columns read back put
        // the size string before the path.
        assertTrue(database.addData("a.zip", "/x/a.zip", "2.00 KB", "1.00 KB", "3s "));
        int id;
        try (Cursor cursor = database.getData()) {
            assertTrue(cursor.moveToFirst());
            // The row id is read from column 0, so the deletes below target exactly this row.
            id = cursor.getInt(0);
            assertEquals("a.zip", cursor.getString(1));
            assertEquals("2.00 KB", cursor.getString(2));
            assertEquals("/x/a.zip", cursor.getString(3));
            assertEquals("1.00 KB", cursor.getString(4));
            assertEquals("3s ", cursor.getString(5));
        }
        assertTrue(database.deleteData(id));
        // Deleting the same id again finds no row and returns false.
        assertFalse(database.deleteData(id));
    }

    @Test
    public void linkCheckVerifiesALengthRefusesNoneOrAnErrorPageAndReportsAFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.createContext("/gone", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "9");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String[] verdicts = new String[4];
        // The four cases: HEAD with a length of 5, HEAD with no length, nothing listening on port
        // 1, and a 404 that still sends Content-Length 9.
        String[] links = {serve("/sized", body(5), 200, 0), serve("/unsized", null, 200, 0), "http://127.0.0.1:1/closed",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/gone"};
        for (int i = 0; i < 4; i++) {
            // Each callback needs a final copy of the index, and each link gets its own VerifyURL.
            int n = i;
            VerifyURL verifyURL = new VerifyURL();
            verifyURL.setOnVerificationFinich((verify, status, size) -> verdicts[n] = verify + " " + status + " " + size);
            verifyURL.verify(activity, links[i]);
        }
        waitFor(() -> verdicts[0] != null && verdicts[1] != null && verdicts[2] != null && verdicts[3] != null);
        assertEquals("true Successful 5", verdicts[0]);
        assertEquals("false Invalid url 0", verdicts[1]);
        assertTrue(verdicts[2], verdicts[2].startsWith("false Exep: "));
        // An error status is refused even with a length, and it reports the same size 0 as a
        // missing length.
        assertEquals("false Invalid url 0", verdicts[3]);

        // a failed size lookup answers 0 and throws nothing on its thread
        Throwable[] uncaught = new Throwable[1];
        // The default handler is swapped so that a throw on a background thread is recorded, and
        // it is restored in finally so later tests keep the usual one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            assertEquals(0, Helper.getFileSize("not a link"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(uncaught[0]);
    }
}
