/*
 * Runs the app from MainActivity against the local HTTP server and follows a link from entry to a
 * finished file. Along the way it covers the permission gate, the delayed link check in the
 * new-download dialog, a name passed in the starting intent and a folder picked through the
 * documents tree. It also covers progress rows and notifications, queueing, and the DOWNLOADED
 * list backed by SqlDatabaseHelper. Downloads run on their own threads while each test idles the
 * paused main looper. Results are read from toasts, dialog and row views, the files written, and
 * the database's columns (1 name, 2 size, 3 path).
 */
package com.zendedor.teradownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.externalstorage.ExternalStorageProvider;
import com.zendedor.teradownloader.Utils.Constants;
import com.zendedor.teradownloader.Utils.SqlDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class DownloadJobsTest extends JobTestBase {

    /**
     * Robolectric's resolver hands a query on in the pre-O form, which every DocumentsProvider
     * refuses; a device's resolver asks in the bundle form. This passes each call on as a device's.
     */
    private static class DeviceResolver extends ContentProvider {
        /**
         * Every forwarded call goes to this provider, which serves the files under the picked
         * tree.
         */
        private final DocumentsProvider documents;

        DeviceResolver(DocumentsProvider documents) {
            this.documents = documents;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, its arguments and the sort order are dropped; the documents provider
            // works from the URI and projection alone.
            return documents.query(uri, projection, (Bundle) null, null);
        }

        @Override
        public Bundle call(String authority, String method, String arg, Bundle extras) {
            return documents.call(authority, method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return documents.openFile(uri, mode);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations are not used by the download, so no type is reported and
         * inserts, deletes and updates change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The dialog's info text, where a successful link check writes the file's name and size.
     */
    private static String infos(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.infosText);
    }

    /**
     * Without the storage permission the menu item only vibrates for 300 ms and shows a toast.
     * With it, a typed link is checked only after five seconds with no further typing, and the
     * Download button stays hidden until the check succeeds.
     */
    @Test
    public void addLinkByHandIsCheckedAfterFiveQuietSeconds() {
        String good = serve("/report.pdf", body(2048), 200, 0);
        String bare = serve("/bare", null, 200, 0);
        launch(null, false);
        shadowOf(activity).clickMenuItem(R.id.add_link);
        assertEquals("Permission denied", latestToast());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(latestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.add_link);
        AlertDialog dialog = latestDialog();
        EditText link = dialog.findViewById(R.id.linkEditText);
        View download = dialog.findViewById(R.id.btnDownload);
        link.setText(good);
        // 4.9 s of looper time is just short of the five quiet seconds, so the button must still
        // be hidden.
        idle(4900);
        assertEquals(View.GONE, download.getVisibility());
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("NAME: report.pdf\nSIZE: 2.00 KB", infos(dialog));

        // HEAD for /bare sends no Content-Length, so the check fails with Invalid url and hides
        // the button again.
        link.setText(bare);
        waitFor(() -> "Invalid url".equals(latestToast()));
        assertEquals(View.GONE, download.getVisibility());

        // With zero free and available blocks the check warns of space, yet the button still
        // appears: low space is a warning, not a refusal.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        link.setText(good);
        waitFor(() -> "insufficient space".equals(latestToast()));
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    /**
     * Without the grant no dialog opens. The permission result with request code 10 opens it, with
     * the link field hidden by the hidelink extra.
     */
    @Test
    public void intentOpensTheCheckedDialogAfterTheGrantAndDownloadsUnderTheGivenName() throws Exception {
        byte[] data = body(3000);
        String url = serve("/video.mp4", data, 200, 0);
        launch(linkIntent(url).putExtra("com.zendedor.teradownloader.name", "My Holiday")
                .putExtra("com.zendedor.teradownloader.hidelink", true), false);
        assertNull(latestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = latestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.linkEditText).getVisibility());
        download(dialog);
        // The given name gains the URL's .mp4 extension, and 3000 bytes show as 3000 / 1024 = 2.93
        // KB.
        assertEquals("NAME: My Holiday.mp4\nSIZE: 2.93 KB", infos(dialog));

        File landed = new File(Constants.DEFAULT_PATH, "My Holiday.mp4");
        waitFor(() -> "Download Complete".equals(latestToast()));
        assertArrayEquals(data, Files.readAllBytes(landed.toPath()));
    }

    /**
     * Picking a folder needs a documents provider for the tree URI. DeviceResolver wraps
     * ExternalStorageProvider, which serves files under the external storage directory, and is
     * registered under that provider's authority.
     */
    @Test
    public void browsedFolderShowsItsNameWarnsOfShortSpaceAndReceivesTheDownload() throws Exception {
        // The device's part: its documents provider answers for the picked tree.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        // DocumentsProvider.attachInfo insists on an exported provider that grants URI permissions
        // and is guarded by MANAGE_DOCUMENTS for reading and writing; it throws otherwise.
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        DeviceResolver resolver = new DeviceResolver(Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info).get());
        // The wrapper gets the same authority and permissions as the provider it forwards to.
        resolver.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(info.authority, resolver);
        File folder = new File(Environment.getExternalStorageDirectory(), "Picked");
        folder.mkdirs();
        byte[] data = body(3000);
        launch(linkIntent(serve("/notes.pdf", data, 200, 0)), true);
        AlertDialog dialog = latestDialog();
        // Browsing is tried only after the link check has shown the Download button.
        waitFor(() -> dialog.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.browseBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker is started for a result with request code 9999, and receiveResult answers
        // that same request.
        assertEquals(9999, picker.requestCode);
        // Free space drops to zero before the pick, so taking the folder raises the space warning.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APicked")));
        assertEquals("insufficient space", latestToast());
        // The directory field shows the tree's document id: the URI's last segment with %3A read
        // as a colon.
        assertEquals("primary:Picked", text(dialog.getWindow().getDecorView(), R.id.dirEditText));

        download(dialog);
        waitFor(() -> "Download Complete".equals(latestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "notes.pdf").toPath()));
        // Nothing lands in the default folder, and the record's path column points into the picked
        // folder.
        assertFalse(new File(Constants.DEFAULT_PATH, "notes.pdf").exists());
        try (Cursor cursor = new SqlDatabaseHelper(app).getData()) {
            assertTrue(cursor.moveToFirst());
            assertEquals(new File(folder, "notes.pdf").getPath(), cursor.getString(3));
        }
    }

    /**
     * 40 KB at 40 ms per chunk keeps the row on screen long enough to read a percentage above 0%
     * mid-transfer.
     */
    @Test
    public void downloadShowsItsProgressThenLandsInTheDefaultFolderAndTheDownloadedList() throws Exception {
        byte[] data = body(40 * 1024);
        launch(linkIntent(serve("/movie.bin", data, 200, 40)), true);
        download(latestDialog());

        ListView downloading = list(0);
        waitFor(() -> downloading.getChildCount() == 1 && !text(downloading.getChildAt(0), R.id.percentageText).equals("0%"));
        View row = downloading.getChildAt(0);
        assertEquals("movie.bin", text(row, R.id.fileNameText));
        // The size text ends with the total from HEAD, 40 * 1024 bytes = 40.00 KB.
        assertTrue(text(row, R.id.downloadSizeTV).endsWith("/40.00 KB"));
        assertTrue(text(row, R.id.speedText).endsWith("B"));
        assertEquals(R.drawable.ic_downloading, stateIcon(downloading, 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification stands for the running download, and it is gone once the download
        // finishes.
        assertEquals(1, shadowOf(notifications).size());

        waitFor(() -> "Download Complete".equals(latestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(Constants.DEFAULT_PATH, "movie.bin").toPath()));
        try (Cursor cursor = new SqlDatabaseHelper(app).getData()) {
            assertTrue(cursor.moveToFirst());
            assertEquals("movie.bin", cursor.getString(1));
            assertEquals("40.00 KB", cursor.getString(2));
            assertEquals(new File(Constants.DEFAULT_PATH, "movie.bin").getPath(), cursor.getString(3));
        }
        ListView downloaded = list(1);
        waitFor(() -> downloaded.getChildCount() == 1 && downloading.getChildCount() == 0);
        View done = downloaded.getChildAt(0);
        assertEquals("movie.bin", text(done, R.id.fileNameTV));
        assertEquals("40.00 KB", text(done, R.id.sizeTV));
        assertTrue(text(done, R.id.speedTV).endsWith("B"));
        // The duration uses the same format as the time strings checked in RulesTest, which end
        // with "s ".
        assertTrue(text(done, R.id.durationTV).endsWith("s "));
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * 128 KB at 50 ms per chunk keeps the first download running while the second is added. The
     * second waits with the paused icon and no file until the first ends.
     */
    @Test
    public void aLinkAddedWhileOneDownloadsWaitsAndStartsWhenItEnds() throws Exception {
        byte[] first = body(128 * 1024);
        byte[] second = body(5000);
        launch(linkIntent(serve("/first.bin", first, 200, 50)), true);
        download(latestDialog());

        addLink(serve("/second.bin", second, 200, 0));
        ListView downloading = list(0);
        waitFor(() -> downloading.getChildCount() == 2);
        assertEquals(R.drawable.ic_paused, stateIcon(downloading, 1));
        File landed = new File(Constants.DEFAULT_PATH, "second.bin");
        assertFalse(landed.exists());

        waitFor(() -> downloading.getChildCount() == 0);
        assertArrayEquals(first, Files.readAllBytes(new File(Constants.DEFAULT_PATH, "first.bin").toPath()));
        assertArrayEquals(second, Files.readAllBytes(landed.toPath()));
    }

    @Test
    public void downloadedListShowsPathsDeletesRecordsAndFilesAndSurvivesARestart() throws Exception {
        // Three records and their files are written before launch, so the DOWNLOADED list is
        // filled from the database at start.
        SqlDatabaseHelper database = new SqlDatabaseHelper(app);
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(app.getExternalFilesDir(null), "kept" + i + ".bin");
            Files.write(files[i].toPath(), body(10));
            database.addData(files[i].getName(), files[i].getPath(), "10 B", "20 B", "1s ");
        }
        launch(null, true);
        ListView downloaded = list(1);
        waitFor(() -> downloaded.getChildCount() == 3);
        // A tap on a row toasts the path stored for that record.
        downloaded.performItemClick(downloaded.getChildAt(1), 1, 1);
        assertEquals(files[1].getPath(), latestToast());

        longPress(downloaded, 0);
        // Option 0 deletes only the record; the file stays on disk.
        clickItem(latestDialog(), 0);
        assertEquals("Deleted Successfully", latestToast());
        assertTrue(files[0].exists());
        waitFor(() -> downloaded.getChildCount() == 2);

        // Row 0 is now kept1.bin, and option 1 deletes both its record and its file.
        longPress(downloaded, 0);
        clickItem(latestDialog(), 1);
        assertEquals("Deleted Successfully", latestToast());
        assertFalse(files[1].exists());
        waitFor(() -> downloaded.getChildCount() == 1);

        // Reassigning activity makes list() read from the new instance, which loads the table
        // again; only kept2.bin's record survives both deletions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView restarted = list(1);
        waitFor(() -> restarted.getChildCount() == 1);
        assertEquals("kept2.bin", text(restarted.getChildAt(0), R.id.fileNameTV));
    }
}
