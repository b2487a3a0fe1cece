package com.zendedor.teradownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.zendedor.teradownloader.Utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the download jobs' tests share: a local HTTP server on 127.0.0.1, the app's start from
 * MainActivity, and waits that run the paused main looper while the downloads' threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected HttpServer server;
    protected MainActivity activity;

    @Before
    public void startServerAndStorage() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // 4 MB free; Robolectric reports none until a test sets some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // DEFAULT_PATH was fixed by the first test's storage folder: its parent may be gone.
        new File(Constants.DEFAULT_PATH).getParentFile().mkdirs();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Serves body at path: HEAD answers its length (no length when body is null), GET answers
     * getStatus, or 200 with the body in 1 KB chunks, pauseMs apart.
     */
    protected String serve(String path, byte[] body, int getStatus, long pauseMs) {
        server.createContext(path, exchange -> {
            if (exchange.getRequestMethod().equals("HEAD")) {
                if (body != null)
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else if (getStatus != 200) {
                exchange.sendResponseHeaders(getStatus, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int i = 0; i < body.length; i += 1024) {
                        out.write(body, i, Math.min(1024, body.length - i));
                        out.flush();
                        Thread.sleep(pauseMs);
                    }
                } catch (InterruptedException | IOException e) {
                    // the client went away
                }
            }
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected static byte[] body(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + i / 7);
        return bytes;
    }

    protected Intent linkIntent(String url) {
        return new Intent(app, MainActivity.class).putExtra("com.zendedor.teradownloader.url", url);
    }

    protected void launch(Intent intent, boolean permitted) {
        if (permitted)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            idle(50);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }

    /** The newest dialog of the app's own kind (the consent stand-in uses the platform's). */
    protected static AlertDialog latestDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) return (AlertDialog) dialogs.get(i);
        }
        return null;
    }

    /** Types a link into the new-download dialog that the menu opens and downloads it. */
    protected void addLink(String url) {
        shadowOf(activity).clickMenuItem(R.id.add_link);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.linkEditText)).setText(url);
        download(dialog);
    }

    /** Waits for the new-download dialog's check and taps Download. */
    protected void download(AlertDialog dialog) {
        View button = dialog.findViewById(R.id.btnDownload);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
    }

    protected static void clickItem(AlertDialog dialog, int which) {
        dialog.getListView().performItemClick(null, which, which);
        idle(0);
    }

    protected static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle(0);
    }

    /** The list of a page: 0 is DOWNLOADING, 1 is DOWNLOADED. */
    protected ListView list(int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    protected static int stateIcon(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imageState)).getDrawable()).getCreatedFromResId();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }
}
