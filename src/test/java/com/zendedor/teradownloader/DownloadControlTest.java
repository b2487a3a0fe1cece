/*
 * Drives downloads through the DOWNLOADING list's long-press menu, where option 0 pauses or
 * resumes and option 1 cancels. Each test checks the file on disk, the row's icon or progress
 * drawable, the toasts and the order of the queue. Bodies come from the local server in 1 KB
 * chunks with pauses between them, so a download is still running when the menu acts. Download
 * threads write while the test idles the main looper.
 */
package com.zendedor.teradownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendedor.teradownloader.Utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Pause, resume and cancel from the DOWNLOADING row's long-press options, and a failed download.
 */
public class DownloadControlTest extends JobTestBase {

    /**
     * 48 KB at 30 ms per chunk takes well over a second, so the pause lands mid-transfer once more
     * than 4 KB is on disk.
     */
    @Test
    public void pausedDownloadStopsGrowingAndCompletesAfterResume() throws Exception {
        byte[] data = body(48 * 1024);
        launch(linkIntent(serve("/paused.bin", data, 200, 30)), true);
        download(latestDialog());
        File landed = new File(Constants.DEFAULT_PATH, "paused.bin");
        waitFor(() -> landed.length() > 4096);
        ListView downloading = list(0);
        longPress(downloading, 0);
        clickItem(latestDialog(), 0);
        // Real sleeps, not looper idling, give the download thread time to stop. The length taken
        // after 300 ms must then stay the same over the next 600 ms.
        Thread.sleep(300);
        long paused = landed.length();
        Thread.sleep(600);
        idle(100);
        assertEquals(paused, landed.length());
        assertEquals(R.drawable.ic_paused, stateIcon(downloading, 0));

        longPress(downloading, 0);
        // Once the row is paused, its first option reads as resume. The final file must equal the
        // whole body byte for byte.
        assertEquals("RESUME DOWNLOAD", latestDialog().getListView().getAdapter().getItem(0));
        clickItem(latestDialog(), 0);
        waitFor(() -> "Download Complete".equals(latestToast()));
        assertArrayEquals(data, Files.readAllBytes(landed.toPath()));
    }

    /**
     * Three queued downloads: 256 KB and 128 KB bodies at 40 ms per chunk, then a small one with
     * no pause, which runs only after both before it are cancelled.
     */
    @Test
    public void cancellingARunningThenAPausedDownloadEndsEachPromptlyAndStartsTheNext() throws Exception {
        byte[] last = body(3000);
        launch(linkIntent(serve("/running.bin", body(256 * 1024), 200, 40)), true);
        download(latestDialog());
        addLink(serve("/paused.bin", body(128 * 1024), 200, 40));
        addLink(serve("/last.bin", last, 200, 0));
        ListView downloading = list(0);
        File running = new File(Constants.DEFAULT_PATH, "running.bin");
        waitFor(() -> running.length() > 2048 && downloading.getChildCount() == 3);

        longPress(downloading, 0);
        clickItem(latestDialog(), 1);
        long start = System.nanoTime();
        waitFor(() -> downloading.getChildCount() == 2);
        // Measured in real time, the cancel must end the transfer within 3 s, well under the
        // roughly 10 s that 256 chunks at 40 ms would take.
        assertTrue(System.nanoTime() - start < 3_000_000_000L);
        assertEquals("Download Canceled", latestToast());
        assertFalse(running.exists());

        File paused = new File(Constants.DEFAULT_PATH, "paused.bin");
        waitFor(() -> paused.length() > 2048);
        longPress(downloading, 0);
        clickItem(latestDialog(), 0);
        // Clearing the toasts keeps the first cancel's toast from satisfying the next wait, which
        // must see a new toast from cancelling the paused row.
        ShadowToast.reset();
        longPress(downloading, 0);
        clickItem(latestDialog(), 1);
        waitFor(() -> ShadowToast.showedCustomToast("Download Canceled", R.id.textErrorToast));
        assertFalse(paused.exists());

        waitFor(() -> downloading.getChildCount() == 0);
        assertArrayEquals(last, Files.readAllBytes(new File(Constants.DEFAULT_PATH, "last.bin").toPath()));
    }

    /**
     * HEAD answers a 2048-byte length, so the link check passes, but GET answers 500, so the
     * download fails as it starts.
     */
    @Test
    public void failedDownloadIsFlaggedAndHoldsTheQueueUntilItIsCancelled() throws Exception {
        byte[] good = body(3000);
        launch(linkIntent(serve("/broken.bin", body(2048), 500, 0)), true);
        download(latestDialog());
        waitFor(() -> latestToast().startsWith("Exception: "));
        assertTrue(latestToast().contains("500"));
        ListView downloading = list(0);
        waitFor(() -> downloading.getChildCount() == 1);
        ProgressBar bar = downloading.getChildAt(0).findViewById(R.id.progressBar);
        assertEquals(R.drawable.progress_error, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());

        addLink(serve("/good.bin", good, 200, 300));
        waitFor(() -> downloading.getChildCount() == 2);
        File landed = new File(Constants.DEFAULT_PATH, "good.bin");
        // A second of looper time with good.bin still absent shows that the failed row holds the
        // queue.
        idle(1000);
        assertFalse(landed.exists());

        longPress(downloading, 0);
        clickItem(latestDialog(), 1);
        // Read without waiting, because the cancel's toast appears during the click itself.
        assertEquals("Download Canceled", latestToast());
        waitFor(() -> downloading.getChildCount() == 1);
        // the flagged row's view now shows the next download, without the error bar
        ProgressBar reused = downloading.getChildAt(0).findViewById(R.id.progressBar);
        assertNotEquals(R.drawable.progress_error, shadowOf(reused.getProgressDrawable()).getCreatedFromResId());
        waitFor(() -> "Download Complete".equals(latestToast()));
        assertArrayEquals(good, Files.readAllBytes(landed.toPath()));
        waitFor(() -> downloading.getChildCount() == 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is left once the failed download and the next one are gone.
        assertEquals(0, shadowOf(notifications).size());
    }
}
