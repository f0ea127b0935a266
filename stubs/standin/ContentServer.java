/*
 * Stands in for the app's remote content servers: the sticker and girls pack lists, the pack
 * zips and the background image search (Pixabay-like), all on this machine.
 * Data folder: system property "standin.data" (default stubs/content):
 *   stickers/<pack>/*.png, girls/<pack>/*.png   one folder per pack, listed in name order
 *   backgrounds/index.txt                       one background a line: "<file.png>: <tag>, <tag>"
 * Endpoints:
 *   GET /sample_api/sticker.php, /sample_api/img.php  {"api":[{"name","image","path"}]}
 *   GET /zip/<stickers|girls>/<pack>.zip             the pack's images as 1.data, 2.data, ...
 *   GET /files/<path>                                a file of the data folder
 *   GET /api/?key=&q=&page=&per_page=                backgrounds tagged q, one page
 * Run from the project root: java -cp target/classes standin.ContentServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    private static final Gson GSON = new Gson();

    private final File data = new File(System.getProperty("standin.data", "stubs/content"));
    private final String key = System.getProperty("standin.key", "standin-key");
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sample_api/sticker.php", ex -> list(ex, "stickers"));
        server.createContext("/sample_api/img.php", ex -> list(ex, "girls"));
        server.createContext("/zip/", this::zip);
        server.createContext("/files/", this::file);
        server.createContext("/api/", this::search);
        server.setExecutor(executor);
    }

    /** Serves in the background and returns at once. */
    public static ContentServer start(int port) throws IOException {
        ContentServer s = new ContentServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        ContentServer s = start(port);
        System.out.println("Content stand-in on http://localhost:" + port + "/ serving " + s.data.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void list(HttpExchange ex, String kind) throws IOException {
        String base = base(ex);
        File[] packs = new File(data, kind).listFiles(File::isDirectory);
        Arrays.sort(packs);
        List<Map<String, String>> api = new ArrayList<>();
        for (File pack : packs) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("name", pack.getName());
            entry.put("image", base + "files/" + kind + "/" + pack.getName() + "/" + images(pack)[0].getName());
            entry.put("path", base + "zip/" + kind + "/" + pack.getName() + ".zip");
            api.add(entry);
        }
        send(ex, 200, "application/json", GSON.toJson(Map.of("api", api)).getBytes(StandardCharsets.UTF_8));
    }

    // The zip is built from the pack folder on every request.
    private void zip(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring("/zip/".length());
        File pack = inData(rel.replaceAll("\\.zip$", ""));
        if (pack == null || !pack.isDirectory()) {
            send(ex, 404, "text/plain", "no such pack".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] images = images(pack);
            for (int i = 0; i < images.length; i++) {
                zip.putNextEntry(new ZipEntry((i + 1) + ".data"));
                zip.write(Files.readAllBytes(images[i].toPath()));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void file(HttpExchange ex) throws IOException {
        File f = inData(ex.getRequestURI().getPath().substring("/files/".length()));
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    // Matches q against each background's tags, case-insensitively; pages are 1-based.
    private void search(HttpExchange ex) throws IOException {
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        if (!key.equals(params.get("key"))) {
            send(ex, 400, "text/plain", "[ERROR 400] \"key\" is missing or wrong.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));

        String base = base(ex);
        List<String> lines = Files.readAllLines(new File(data, "backgrounds/index.txt").toPath());
        List<Map<String, Object>> hits = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String[] parts = lines.get(i).split(": ", 2);
            // Only an exact, case-insensitive match of q with one whole tag counts here, so a q of
            // two words or part of a word finds nothing, unlike Pixabay's search, which also
            // matches searches of several words.
            if (Arrays.asList(parts[1].toLowerCase(Locale.ROOT).split(", ")).contains(q)) {
                String url = base + "files/backgrounds/" + parts[0];
                // Each hit carries only id, webformatURL, largeImageURL and tags, while Pixabay's
                // API also returns fields such as previewURL, pageURL and the image sizes.
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("id", i + 1);
                hit.put("webformatURL", url);
                hit.put("largeImageURL", url);
                hit.put("tags", parts[1]);
                hits.add(hit);
            }
        }
        int from = Math.min((page - 1) * perPage, hits.size());
        int to = Math.min(from + perPage, hits.size());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", hits.size());
        // totalHits always equals total here, while Pixabay reports as totalHits only the hits the
        // API lets you page through, which can be fewer than total.
        body.put("totalHits", hits.size());
        body.put("hits", hits.subList(from, to));
        send(ex, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // Addresses are built from the request's own Host header.
    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private static File[] images(File pack) {
        File[] images = pack.listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(images);
        return images;
    }

    // A file or folder under the data folder, or null when the path leads outside it.
    private File inData(String rel) throws IOException {
        File f = new File(data, rel).getCanonicalFile();
        return f.toPath().startsWith(data.getCanonicalFile().toPath()) ? f : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
