/*
 * Covers the girls and sticker pack screens against a local HTTP server. The pack list is fetched,
 * each pack's zip is cached and unzipped into .data files, and picking a sticker returns its path
 * to the editor. Other tests seed the cache with a ready or truncated zip, or use fakeServer to
 * answer with bad lists and missing zips. Results arrive only after the screens finish their work,
 * so each check polls with TestSupport.idleUntil until the list counts are reached.
 */
package com.lorvadex.girlfriendphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvadex.girlfriendphotoeditor.ui.activity.EditorActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.GirlsActivity;
import com.lorvadex.girlfriendphotoeditor.ui.activity.StickerActivity;
import com.lorvadex.girlfriendphotoeditor.widget.stickerview.StickerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Packs listed, downloaded, unzipped, a sticker picked into the editor; locked, cached, failing packs. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    /**
     * Captured when the class loads, before any test replaces the default, so restore can put
     * direct connections back.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    /**
     * Shared by fakeServer and restore; null while no fake server runs.
     */
    private static HttpServer fake;
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void startServer() throws IOException {
        TestSupport.startServer();
    }

    /**
     * Runs after every test so that a fakeServer in one test cannot redirect the HTTP of the next.
     */
    @After
    public void after() {
        restore();
    }

    /** Ends fakeServer(): the app's HTTP goes direct again. */
    static void restore() {
        ProxySelector.setDefault(DIRECT);
        if (fake != null) fake.stop(0);
        fake = null;
    }

    /** Routes all of the app's HTTP to a local server answering path -> body (200) once, else 404. */
    static Map<String, String> fakeServer() throws IOException {
        Map<String, String> bodies = new ConcurrentHashMap<>();
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress.
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            // remove rather than get, so each path answers 200 only once; a repeat request, or a
            // path never put, gets 404.
            String body = bodies.remove(ex.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes();
            // -1 tells HttpServer that there is no response body, which is the case for the empty
            // 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        fake.start();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, fake.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Callers put path-to-body entries into this map before the screen makes its requests.
        return bodies;
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static int count(Activity activity, int id) {
        return list(activity, id).getAdapter().getItemCount();
    }

    /** The row at pos of a list, laid out. */
    static View row(Activity activity, int id, int pos) {
        // Advances 100 ms of simulated time so the list lays out and the view holder exists.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list(activity, id).findViewHolderForAdapterPosition(pos).itemView;
    }

    static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void firstGirlsPackDownloadedUnzippedListedAndPickedStickerJoinsTheEditor() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        editor.findViewById(R.id.viewGirlsLayout).performClick();
        GirlsActivity girls = TestSupport.next(editor, GirlsActivity.class);
        // The classic pack yields 3 stickers under 2 categories. Its zip stays in
        // cache/girls/classic, and each entry is stored under a .data name that is byte-identical
        // to the stub PNG.
        TestSupport.idleUntil("classic listed", () -> count(girls, R.id.viewStickerListView) == 3);
        assertEquals(2, count(girls, R.id.viewCategoryListView));
        File pack = new File(cache, "girls/classic");
        assertTrue(new File(pack, "classic.zip").isFile());
        assertArrayEquals(bytes(new File("stubs/content/girls/classic/2.png")), bytes(new File(pack, "2.data")));

        row(girls, R.id.viewStickerListView, 0).performClick();
        // The sticker's path travels in the result bundle under "rawImage". Returning it adds
        // exactly one StickerView to the editor's sticker layer.
        String path = shadowOf(girls).getResultIntent().getBundleExtra("data").getString("rawImage");
        assertEquals(pack.getAbsoluteFile(), new File(path).getParentFile());
        assertTrue(path.endsWith(".data"));
        TestSupport.returnResult(editor, girls);
        RelativeLayout layer = editor.findViewById(R.id.viewStickerRelativeLayout);
        assertEquals(1, layer.getChildCount());
        assertTrue(layer.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void stickersComeFromTheStickerEndpointIntoStickersCache() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        editor.findViewById(R.id.viewStickerLayout).performClick();
        StickerActivity stickers = TestSupport.next(editor, StickerActivity.class);
        // Same flow as the girls pack, but stored under cache/stickers/basic.
        TestSupport.idleUntil("basic listed", () -> count(stickers, R.id.viewStickerListView) == 3);
        assertArrayEquals(bytes(new File("stubs/content/stickers/basic/1.png")), bytes(new File(cache, "stickers/basic/1.data")));
        assertTrue(new File(cache, "stickers/basic/basic.zip").isFile());
    }

    @Test
    public void lockedPackShowsTheLockUntilWatchVideoDownloadsIt() throws Exception {
        GirlsActivity girls = Robolectric.buildActivity(GirlsActivity.class).setup().get();
        TestSupport.idleUntil("classic listed", () -> count(girls, R.id.viewStickerListView) == 3);
        // Category 1 is locked: the lock layout replaces the grid and its animation runs to the
        // end. The party zip is not fetched until Watch Video is tapped.
        row(girls, R.id.viewCategoryListView, 1).performClick();
        View lock = girls.findViewById(R.id.viewBuyStickerLayout), grid = list(girls, R.id.viewStickerListView);
        LottieAnimationView animation = girls.findViewById(R.id.viewLottieAnimationView);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        TestSupport.idleUntil("lock animation played", () -> animation.getProgress() == 1f);
        assertFalse(new File(cache, "girls/party/party.zip").exists());

        girls.findViewById(R.id.viewWatchVideoText).performClick();
        TestSupport.idleUntil("party listed", () -> grid.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lock.getVisibility());
        assertArrayEquals(bytes(new File("stubs/content/girls/party/3.png")), bytes(new File(cache, "girls/party/3.data")));
        assertEquals(3, count(girls, R.id.viewStickerListView));
    }

    @Test
    public void cachedPackListedWithoutANewDownload() throws Exception {
        File pack = new File(cache, "girls/classic");
        pack.mkdirs();
        // Seeds the cache as if the pack were already unzipped, with each file holding its own
        // name. Two stickers are listed from the .data files, and the zip still holding its name
        // shows it was not downloaded again.
        for (String name : new String[]{"classic.zip", "1.data", "2.data"}) Files.write(new File(pack, name).toPath(), name.getBytes());
        GirlsActivity girls = Robolectric.buildActivity(GirlsActivity.class).setup().get();
        TestSupport.idleUntil("classic listed", () -> count(girls, R.id.viewStickerListView) > 0);
        assertEquals(2, count(girls, R.id.viewStickerListView));
        assertEquals("classic.zip", new String(bytes(new File(pack, "classic.zip"))));
    }

    @Test
    public void truncatedCachedZipListsNoStickerAndTheScreensGoOn() throws Exception {
        // The fixed seed makes the entry's contents the same on every run. Cutting the archive at
        // half its size leaves a zip whose entry cannot be read in full.
        byte[] data = new byte[8192];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("1.data"));
            out.write(data);
        }
        for (String pack : new String[]{"girls/classic/classic.zip", "stickers/basic/basic.zip"}) {
            File file = new File(cache, pack);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        }
        List<Throwable> errors = TestSupport.rxErrors();
        Activity girls = Robolectric.buildActivity(GirlsActivity.class).setup().get();
        Activity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // Both screens still list their two categories but no stickers, and no error may reach the
        // collected list.
        TestSupport.idleUntil("packs listed", () -> count(girls, R.id.viewCategoryListView) == 2
                && count(stickers, R.id.viewCategoryListView) == 2);
        assertEquals(0, count(girls, R.id.viewStickerListView));
        assertEquals(0, count(stickers, R.id.viewStickerListView));
        assertEquals(List.of(), errors);
    }

    @Test
    public void badListOrFailedDownloadListsNothingAndClosesTheDialogs() throws Exception {
        Map<String, String> server = fakeServer();
        String gone = "{\"api\":[{\"name\":\"gone\",\"image\":\"http://localhost/g.png\",\"path\":\"http://localhost/gone.zip\"}]}";
        // Four cases: no body (404), an empty api array, a non-JSON page, and a list naming a pack
        // whose zip and image are never served. Only the last lists a category, and none lists
        // stickers or leaves a zip. Each pass waits for the latest dialog to close.
        for (String body : new String[]{null, "{\"api\":[]}", "<html>busy</html>", gone}) {
            if (body != null) server.put("/sample_api/img.php", body);
            GirlsActivity girls = Robolectric.buildActivity(GirlsActivity.class).setup().get();
            TestSupport.idleUntil("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
            // == compares references, which here matches only the loop's own gone string.
            assertEquals(body == gone ? 1 : 0, count(girls, R.id.viewCategoryListView));
            assertEquals(0, count(girls, R.id.viewStickerListView));
            assertFalse(new File(cache, "girls/gone/gone.zip").exists());
        }
    }
}
