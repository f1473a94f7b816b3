// Stand-in for the video sites the resolvers in model/servers read; an HTTP proxy on 127.0.0.1
// that answers like those sites, for the videos in one folder. Used by the phone launcher and the
// Robolectric tests; not a test.
package com.talleza.player.phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/*
 * Folder conventions:
 *   <id>.<ext>           video <id> on vidspot, allmyvideos, streamcloud and nowvideo (first file
 *                        by name whose name without extension is <id>); live channel <id> on
 *                        vaughnlive and 9stream; and a direct link on any other host whose path
 *                        ends in the file name (http://media.example/clip.mp4, http://kyeurl.ml/live.m3u8)
 *   <id>.json            pastebin paste <id> (a Wise list), http://pastebin.com/raw.php?i=<id>
 *   <oid>_<vid>.<q>.mp4  vk video<oid>_<vid> at quality q (720, 480, 360, 240)
 */
public final class Sites {
    private static final long STREAMCLOUD_WAIT_MS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern VK_VIDEO = Pattern.compile("/video(-?\\d+)_(\\d+)");
    private static final Pattern VK_CDN = Pattern.compile("/u(-?\\d+)/videos/([0-9a-f]+)\\.(\\d+)\\.mp4");
    private static boolean handlerTried;

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;
    // Fresh values handed out in pages (fname, keys, hashes, vtags, tokens) -> what they are for.
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    private static final class Ticket {
        final String owner;
        final long at = System.currentTimeMillis();
        Ticket(String owner) { this.owner = owner; }
    }

    private Sites(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);  // the player may stream while a page is fetched
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1 with an ephemeral port, serving from folder; points this JVM at it (proxy properties for http and https + the https handler). */
    public static Sites start(File folder) throws IOException {
        Sites sites = new Sites(folder);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(sites.port()));
        }
        installHttpsHandler();
        return sites;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        for (String scheme : new String[] {"http", "https"}) {
            if (String.valueOf(port()).equals(System.getProperty(scheme + ".proxyPort"))) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    // https URLs are opened as plain http, so they reach the proxy and need no certificate.
    private static synchronized void installHttpsHandler() {
        if (handlerTried) return;
        handlerTried = true;
        try {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new HttpsAsHttp() : null);
        } catch (Error alreadySet) {
            // set before, e.g. by this class in another class loader (Robolectric sandbox)
        }
    }

    private static final class HttpsAsHttp extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection(p);
        }
    }

    // ---- plumbing

    private static final class Req {
        final HttpExchange ex;
        final String method, authority, site, path;
        final Map<String, List<String>> query, form;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();  // absolute when proxied: http://vidspot.net/abc
            String auth = uri.getRawAuthority() == null ? ex.getRequestHeaders().getFirst("Host") : uri.getRawAuthority();
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            authority = auth == null ? "127.0.0.1" : auth.toLowerCase(Locale.ROOT);
            site = authority.replaceFirst(":\\d+$", "").replaceFirst("^www\\.", "");
            path = isEmpty(uri.getPath()) ? "/" : uri.getPath();
            query = parseForm(uri.getRawQuery());
            form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        String q(String name) { return first(query, name); }
        String f(String name) { return first(form, name); }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(new Req(ex));
        } catch (RuntimeException e) {
            reply = text(500, String.valueOf(e));
        }
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    /**
     * Sites are told apart only by the host name of the proxied request, so no real site is ever
     * reached; any host not listed is answered from the folder by the path's last segment, with
     * 404 when no such file is there.
     */
    private Reply route(Req r) throws IOException {
        switch (r.site) {
            case "vidspot.net": case "allmyvideos.net": case "streamcloud.eu": case "nowvideo.sx": case "nowvideo.eu":
                if (r.path.startsWith("/files/")) return keyedFile(r);
                return r.site.startsWith("nowvideo.") ? nowvideo(r) : xfs(r);
            case "vk.com": case "vkontakte.ru": return vk(r);
            case "vaughnlive.tv": return vaughnlive(r);
            case "9stream.com": return nineStream(r);
            case "pastebin.com": return pastebin(r);
            case "ucaster.eu":  // the load balancer names an edge of the host asked
                return r.path.equals("/loadbalancer") ? text(200, "redirect=edge1." + r.site) : text(404, "Not Found");
            default: return r.site.matches("cs\\d+\\.vk\\.me") ? vkCdn(r) : direct(r);
        }
    }

    // ---- sites

    // vidspot, allmyvideos and streamcloud: a download1 form, then the player page.
    private Reply xfs(Req r) throws IOException {
        String rest = r.path.substring(1);
        if (rest.startsWith("v/")) {  // embed page: its thumbnail is named after the id
            String id = rest.substring(2).replaceFirst("^([0-9A-Za-z]*).*$", "$1");
            return media(id) == null ? text(404, "Not Found")
                    : html(id, "<div id=\"player\"><img src=\"" + site(r, "/thumbs/" + id + ".jpg") + "\"></div>");
        }
        String id = rest.split("/")[0];
        File f = media(id);
        if (f == null) return text(404, "Not Found");
        boolean streamcloud = r.site.equals("streamcloud.eu");
        String owner = r.site + " fname " + id;
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            return html(id, "<form method=\"POST\" action=\"\">\n" + hidden("op", "download1") + hidden("usr_login", "")
                    + hidden("id", id) + hidden("fname", issue(owner)) + hidden("referer", "") + hidden("hash", "")
                    + (streamcloud ? "<input type=\"submit\" name=\"imhuman\" value=\"Watch video now\">\n"
                                   : "<input type=\"submit\" name=\"method_free\" value=\"1\">\n") + "</form>");
        }
        boolean ok = r.method.equals("POST") && "download1".equals(r.f("op")) && id.equals(r.f("id"));
        if (r.site.equals("vidspot.net")) {
            ok &= "1".equals(r.f("method_free"));
        } else {
            ok &= r.f("usr_login") != null && r.f("referer") != null && valid(r.f("fname"), owner);
            ok &= streamcloud ? r.f("hash") != null && !isEmpty(r.f("imhuman")) : "1".equals(r.f("method_free"));
        }
        if (!ok) return text(403, "Wrong form for " + id);
        if (streamcloud && System.currentTimeMillis() - tickets.get(r.f("fname")).at < STREAMCLOUD_WAIT_MS) {
            return text(403, "Skipped countdown for " + id);
        }
        String url = mediaUrl(r, f), thumb = site(r, "/thumbs/" + id + ".jpg");
        if (streamcloud) {
            return html(id, script("jwplayer(\"mediaplayer\").setup({\n    flashplayer: \"" + site(r, "/player/player.swf")
                    + "\",\n    file: \"" + url + "\",\n    image: \"" + thumb + "\",\n    title: \"" + js(id) + "\"\n});"));
        }
        String source = json("file", url, "label", ext(f.getName()));
        String config = "{\"playlist\":[{\"image\":\"" + thumb + "\",\"sources\":[" + source + "]}]}";
        return html(id, script("jwplayer(\"vplayer\").setup(jwConfig(" + config + "));"));
    }

    private Reply nowvideo(Req r) {
        if (r.path.startsWith("/video/")) {  // the key sits in a JS variable named by flashvars.filekey
            String id = r.path.substring(7), var = "fk" + fresh().substring(0, 8);
            return media(id) == null ? text(404, "Not Found") : html(id, script("var " + var + "=\""
                    + issue("nowvideo key " + id) + "\";\nflashvars.domain=\"" + site(r, "") + "\";\nflashvars.file=\""
                    + js(id) + "\";\nflashvars.filekey=" + var + ";\nflashvars.advURL=\"0\";"));
        }
        List<String> files = r.query.getOrDefault("file", Collections.<String>emptyList());
        String id = files.isEmpty() ? "" : files.get(0);
        File f = r.path.equals("/api/player.api.php") ? media(id) : null;
        if (f == null) return text(404, "Not Found");
        if (!valid(r.q("key"), "nowvideo key " + id) || Collections.frequency(files, id) != files.size()) {
            return text(403, "error=1&error_msg=The key is wrong");
        }
        return text(200, "url=" + mediaUrl(r, f) + "&title=" + enc(id) + "&site_url=" + site(r, "/video/" + enc(id))
                + "&seekparm=&enablelimit=0");
    }

    private Reply vk(Req r) {
        Matcher m = VK_VIDEO.matcher(r.path);
        boolean videoPage = m.matches(), embed = r.path.equals("/video_ext.php");
        String oid = videoPage ? m.group(1) : r.q("oid"), vid = videoPage ? m.group(2) : r.q("id");
        String base = oid + "_" + vid;
        if (!(videoPage || embed) || Stream.of("720", "480", "360", "240")
                .noneMatch(q -> inFolder(base + "." + q + ".mp4") != null)) return text(404, "Not Found");
        if (videoPage) {  // the embed hash sits JS-escaped in the preloaded params
            String params = json("vid", vid, "oid", oid, "hash2", issue("vk hash " + base), "md_title", base);
            return html(base, script("ajax.preload('al_video.php', " + json("act", "show", "video", base)
                    + ", [\"" + js(params) + "\"]);"));
        }
        if (!valid(r.q("hash"), "vk hash " + base)) return text(403, "This video is not available.");
        String host = "http://cs" + (1000 + Math.floorMod(base.hashCode(), 9000)) + ".vk.me/";
        String vars = json("uid", oid, "vid", vid, "oid", oid, "vtag", issue("vk vtag " + base), "host", host);
        return html(base, script("var vars = " + vars + "\nvar fixed_player_size = false;"));
    }

    // vk's file host: only the qualities present in the folder answer 200.
    private Reply vkCdn(Req r) throws IOException {
        Matcher m = VK_CDN.matcher(r.path);
        Ticket t = m.matches() ? tickets.get(m.group(2)) : null;
        if (t == null || !t.owner.startsWith("vk vtag " + m.group(1) + "_")) return text(403, "Access denied");
        File f = inFolder(t.owner.substring(8) + "." + m.group(3) + ".mp4");
        return f == null ? text(404, "Not Found") : file(f);
    }

    private Reply vaughnlive(Req r) {
        String name = r.path.startsWith("/embed/video/") ? r.path.substring(13) : "";
        if (media(name) == null) return text(404, "Not Found");
        String label = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        String edge = (label.isEmpty() ? "live" : label) + "-%d.edge." + r.site + ":1935";
        return html(name, script("var vsChannel = \"" + js(name) + "\";\nvar vsSession = \"0m0" + fresh() + "\";\n"
                + "var vsToken = \"0m0" + issue("vaughnlive token " + name) + "\";\n"
                + "function getEdgeServers() { return \"" + String.format(edge, 1) + "," + String.format(edge, 2) + "\"; }"));
    }

    private Reply nineStream(Req r) {
        if (isEmpty(r.ex.getRequestHeaders().getFirst("Referer"))) return text(403, "Forbidden");
        if (r.path.equals("/server1.php") && !isEmpty(r.q("id"))) {
            return new Reply(200, "application/json", utf8(json("token", issue("9stream token"))));
        }
        String ch = r.q("channel");
        if (!r.path.equals("/embedplayer.php") || media(ch) == null) return text(404, "Not Found");
        String swf = site(r, "/player/player_" + fresh().substring(0, 8) + ".swf");
        String setup = "{\"streamer\":\"rtmp://edge1." + r.site + "/live\",\"file\":\"" + js(ch) + ".flv\",\"modes\":["
                + json("type", "flash", "src", swf) + "]}";
        return html(ch, "<div id=\"player\"></div>\n" + script("jwplayer(\"player\").setup(" + setup + ");"));
    }

    private Reply pastebin(Req r) throws IOException {
        File f = r.path.equals("/raw.php") && r.q("i") != null ? inFolder(r.q("i") + ".json") : null;
        return f == null ? text(404, "Not Found") : new Reply(200, "text/plain; charset=utf-8", read(f));
    }

    // Media handed out by the xfs sites and nowvideo: /files/<name>?key=<fresh key>.
    private Reply keyedFile(Req r) throws IOException {
        String name = r.path.substring(7);
        File f = inFolder(name);
        if (f == null) return text(404, "Not Found");
        return valid(r.q("key"), "file " + r.site + "/" + name) ? file(f) : text(403, "Wrong key");
    }

    // Any other host: the path's last segment names a file in the folder.
    private Reply direct(Req r) throws IOException {
        File f = inFolder(r.path.substring(r.path.lastIndexOf('/') + 1));
        return f == null ? text(404, "Not Found") : file(f);
    }

    // ---- helpers

    private String mediaUrl(Req r, File f) {
        String key = issue("file " + r.site + "/" + f.getName());
        return site(r, "/files/" + enc(f.getName()).replace("+", "%20") + "?key=" + key);
    }

    private static String site(Req r, String path) { return "http://" + r.authority + path; }

    private String issue(String owner) {
        String token = fresh();
        tickets.put(token, new Ticket(owner));
        return token;
    }

    private boolean valid(String token, String owner) {
        Ticket t = token == null ? null : tickets.get(token);
        return t != null && t.owner.equals(owner);
    }

    private File inFolder(String name) {
        if (isEmpty(name) || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(folder, name);
        return f.isFile() ? f : null;
    }

    // The first file (by name) whose name without extension is id.
    private File media(String id) {
        File[] files = folder.listFiles(File::isFile);
        if (isEmpty(id) || files == null) return null;
        Arrays.sort(files);
        for (File f : files) {
            String n = f.getName();
            if (n.equals(id) || n.lastIndexOf('.') > 0 && n.substring(0, n.lastIndexOf('.')).equals(id)) return f;
        }
        return null;
    }

    private static Reply file(File f) throws IOException {
        String types = "mp4=video/mp4 flv=video/x-flv m3u8=application/x-mpegURL 3gp=video/3gpp json=application/json";
        Matcher m = Pattern.compile("\\b" + Pattern.quote(ext(f.getName())) + "=(\\S+)").matcher(types);
        return new Reply(200, m.find() ? m.group(1) : "application/octet-stream", read(f));
    }

    private static Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", utf8("<!DOCTYPE html>\n<html><head><title>"
                + title.replace("<", "&lt;") + "</title></head>\n<body>\n" + body + "\n</body></html>\n"));
    }

    private static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", utf8(s)); }

    private static String script(String code) { return "<script type=\"text/javascript\">\n" + code + "\n</script>"; }

    // A flat JSON object of string values: json("a", "1", "b", "2") is {"a":"1","b":"2"}.
    private static String json(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(js(pairs[i])).append("\":\"").append(js(pairs[i + 1])).append('"');
        }
        return sb.append('}').toString();
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value.replace("\"", "&quot;") + "\">\n";
    }

    private static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null ? null : values.get(0);
    }

    private static String fresh() { return String.format("%032x", new BigInteger(128, RANDOM)); }

    private static String ext(String name) {
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String js(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static byte[] read(File f) throws IOException { return Files.readAllBytes(f.toPath()); }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
