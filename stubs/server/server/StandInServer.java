/*
 * Stand-in for the app's outside servers, used by the tests and the start runner: the config and
 * content server (config.xml and the data files it names), the results API (/ul/api: search,
 * standings, event info, favourites, leaders, my results, home feed, video streams), the
 * registration (OnReg) API, the push service, the diploma download, the news, social and photo
 * feeds, web pages and images. One JDK HttpServer on 127.0.0.1; its port comes from the system
 * property standin.port or the environment variable STANDIN_PORT (default 8737), the folder it
 * works from from standin.root (default the current folder, the project's root).
 * The data set lies beside this class in stubs/server/data (participants.csv, events.xml, feeds);
 * data files the online config names are served from data/files, else from the app's bundled
 * copies (src/main/res/raw, src/main/assets).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One HttpHandler answers every path. handle() picks a reply by the request path, and most replies
 * are text built in StringBuilders from two data sets the constructor loads once: the participants
 * and events.xml. Results, ranks and statuses are computed on each request from those runners in
 * memory, so a change to the data files shows only after a restart. The push subscription set is
 * the only state changed while serving.
 */
public final class StandInServer implements HttpHandler {

    /** The port when no setting names one; the app's bundled settings point at it. */
    public static final int DEFAULT_PORT = 8737;

    /**
     * The server that start() returns. It is read and written only inside the static synchronized
     * start() and stop(), so both serialise on the class lock. When its http is null, it stands
     * for a server in another class loader that answered the ping.
     */
    private static StandInServer running;

    /**
     * Null when the port was taken by a server that answered /standin/ping. Such an instance
     * serves nothing itself and keeps only its port and data.
     */
    private final HttpServer http;
    /**
     * A cached pool, so each exchange runs on its own thread and handlers may run at the same
     * time. stop() interrupts its threads.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final int port;
    /**
     * Prefix of the absolute links written into replies (video, image and profile links), so they
     * point back at this port.
     */
    private final String base;
    private final File root;
    private final File data;
    /** Participants from data/participants.csv. */
    private final List<Runner> runners = new ArrayList<>();
    /** data/events.xml as text (records are cut out of it) and parsed (for titles and splits). */
    private final String eventsText;
    /**
     * Parsed once; after the constructor it is only read.
     */
    private final Document events;
    /** Push subscriptions: "deviceid:eventid:onregid". */
    private final Set<String> subscriptions = new HashSet<>();

    /** One participant of one event; times in seconds, 0 = not reached. */
    static final class Runner {
        /**
         * start is the clock start offset, which is added to the net finish to give the gross
         * time; finish is the net race time.
         */
        int event, entry, onreg, birth, start, finish;
        String bib, first, last, sex, club, city, nation, code, distance, category, identity;
        /**
         * Always two entries, filled by parseRunner from columns 16 and 17 of the CSV row. Split N
         * of a query is index N-1.
         */
        int[] splits;
    }

    /** The port setting: system property standin.port, then STANDIN_PORT, then 8737. */
    public static int port() {
        // The property wins over the environment variable, which serves only as the property's
        // default. A blank value falls back to 8737, and a value that is not a number throws
        // NumberFormatException. Example: standin.port=" 9000 " gives 9000.
        String value = System.getProperty("standin.port", System.getenv("STANDIN_PORT"));
        return value != null && value.trim().length() > 0 ? Integer.parseInt(value.trim()) : DEFAULT_PORT;
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running. When a copy of this
     * class in another class loader (another test sandbox) serves the port already, the result
     * only stands for that one (getPort) and stop() leaves it to its owner.
     */
    public static synchronized StandInServer start(int port) {
        // A new server is made only when none is remembered, or when the remembered one stood for
        // a foreign server (http null) that no longer answers. A server this class started itself
        // is returned as it is, even when a different port is asked for.
        if (running == null || (running.http == null && !answers(port))) {
            try {
                running = new StandInServer(port);
            } catch (Exception e) {
                // Missing or unreadable data files, a parse error in events.xml or
                // participants.csv, and a bind failure with no server answering all end here as
                // one unchecked exception.
                throw new IllegalStateException("stand-in server failed to start on port " + port, e);
            }
        }
        return running;
    }

    /** Stops the server this class started, if any. */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            // Stops at once, without waiting for exchanges still in progress.
            running.http.stop(0);
            running.pool.shutdownNow();
        }
        // Cleared even when only a foreign server was stood for, so the next start() probes the
        // port again.
        running = null;
    }

    /** Whether a stand-in server answers on the port. */
    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/standin/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the server alone: java server.StandInServer [port]. */
    public static void main(String[] args) {
        // A port argument must be a whole number; without one, the port() setting applies.
        int p = args.length > 0 ? Integer.parseInt(args[0]) : port();
        start(p);
        System.out.println("Stand-in server on http://127.0.0.1:" + p + "/");
    }

    private StandInServer(int port) throws Exception {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        this.root = new File(System.getProperty("standin.root", "."));
        this.data = new File(root, "stubs/server/data");
        // events.xml is read twice. The raw text is where eventinfo and eventlist cut whole Record
        // blocks verbatim. The DOM serves titles, distances and timing points. Both views come
        // from the same file as it stood at start.
        this.eventsText = read(new File(data, "events.xml"));
        this.events = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(data, "events.xml"));
        for (String line : Files.readAllLines(new File(data, "participants.csv").toPath(), StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with # are skipped. The -1 limit keeps trailing empty
            // fields, so a row ending in ";;" still yields 19 fields, and seconds() turns its
            // empty times into 0.
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                runners.add(parseRunner(line.split(";", -1)));
            }
        }
        HttpServer created = null;
        try {
            // The data is loaded before binding, so bad data makes start() fail before the port is
            // touched. A backlog of 0 leaves the queue length to the system default.
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // The context "/" sends every path to handle().
            created.createContext("/", this);
            created.setExecutor(pool);
            created.start();
        } catch (BindException e) {
            if (!answers(port)) throw e;
        }
        http = created;
    }

    public int getPort() {
        return port;
    }

    private static Runner parseRunner(String[] f) {
        Runner r = new Runner();
        // Columns are read by position. The event, entry and onreg ids and the birth year must be
        // integers, or the constructor throws. Columns 15 to 18 are times in the format seconds()
        // reads.
        r.event = Integer.parseInt(f[0]);
        r.entry = Integer.parseInt(f[1]);
        r.onreg = Integer.parseInt(f[2]);
        r.bib = f[3];
        r.first = f[4];
        r.last = f[5];
        r.sex = f[6];
        r.birth = Integer.parseInt(f[7]);
        r.club = f[8];
        r.city = f[9];
        r.nation = f[10];
        r.code = f[11];
        r.distance = f[12];
        r.category = f[13];
        r.identity = f[14];
        r.start = seconds(f[15]);
        r.splits = new int[] {seconds(f[16]), seconds(f[17])};
        r.finish = seconds(f[18]);
        return r;
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // query() URL-decodes the parameter values; getPath() already gives the path decoded.
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/standin/ping")) {
                send(ex, 200, "text/plain", bytes("stand-in"));
            } else if (path.equals("/cfg/config.xml") || path.equals("/cfg/backup/config.xml")) {
                // The main and the backup config address get the same file.
                sendFile(ex, new File(data, "config.xml"));
            } else if (path.startsWith("/data/")) {
                String name = path.substring(6).replace("..", "");
                // The three folders are tried in this order, and the first existing file wins. A
                // PNG found in none of them is generated by png(), so a missing image still
                // answers 200.
                File file = firstFile(new File(data, "files/" + name), new File(root, "src/main/res/raw/" + name),
                        new File(root, "src/main/assets/" + name));
                if (file != null) {
                    sendFile(ex, file);
                } else if (name.endsWith(".png")) {
                    send(ex, 200, "image/png", png(name));
                } else {
                    send(ex, 404, "text/plain", bytes("not found"));
                }
            } else if (path.equals("/ul/api")) {
                // api() reports bad queries inside the XML, so the HTTP status here is 200 even
                // for them.
                send(ex, 200, "text/xml; charset=utf-8", bytes(api(q)));
            } else if (path.equals("/ul/workouts.json")) {
                sendFile(ex, new File(data, "workouts.json"));
            } else if (path.equals("/onreg/events")) {
                sendFile(ex, new File(data, "onreg_events.xml"));
            } else if (path.equals("/onreg/discounts")) {
                send(ex, 200, "text/xml; charset=utf-8", bytes(discounts(q.get("identityid"))));
            } else if (path.equals("/onreg/myregistrations")) {
                send(ex, 200, "text/xml; charset=utf-8", bytes(registrations(q.get("identityid"))));
            } else if (path.equals("/onreg/setteam")) {
                // Only the presence of the three values is checked. Nothing is stored, so a later
                // request sees no change.
                boolean ok = !empty(q.get("recordid")) && !empty(q.get("recordkey")) && !empty(q.get("value"));
                send(ex, ok ? 200 : 400, "text/plain", bytes(ok ? "OK" : "missing recordid, recordkey or value"));
            } else if (path.equals("/api/push/") || path.equals("/api/push")) {
                push(ex, q);
            } else if (path.equals("/desktop/front/certificate.php")) {
                // pid is taken as the entry id. Only a runner with a finish time gets the diploma,
                // whose one line gives the net finish, e.g. 3723 s as "1:02:03".
                Runner r = findEntry(toInt(q.get("eventid")), toInt(q.get("pid")));
                if (r != null && r.finish > 0) {
                    send(ex, 200, "application/pdf", pdf(r.first + " " + r.last + " finished in " + hms(r.finish)));
                } else {
                    send(ex, 404, "text/plain", bytes("no diploma"));
                }
            } else if (path.equals("/video/config.txt")) {
                Runner r = findBib(toInt(q.get("eventid")), q.get("bib"));
                // The body is the stream URL, or empty for an unknown event or bib; send() answers
                // an empty body with no body at all.
                send(ex, 200, "text/plain", bytes(r != null ? base + "/video/" + r.event + "_" + r.bib + ".mp4" : ""));
            } else if (path.startsWith("/video/")) {
                // Every /video/ path, including the names that videoStreams() and
                // /video/config.txt hand out, gets the same eight bytes.
                send(ex, 200, "video/mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
            } else if (path.startsWith("/rss/") || path.startsWith("/social/")) {
                feed(ex, path, q);
            } else if (path.startsWith("/web/")) {
                // Example: /web/runner.html?eventid=5&entryid=7 gives the title "runner", and the
                // body holds the query map as printed, such as {eventid=5, entryid=7} in HashMap
                // order.
                String title = path.substring(5).replace(".html", "");
                send(ex, 200, "text/html; charset=utf-8", bytes("<html><head><title>" + esc(title) + "</title></head><body><h1>"
                        + esc(title) + "</h1><p>" + esc(q.toString()) + "</p></body></html>"));
            } else if (path.matches("/img/.*\\.(png|jpg|jpeg|gif)")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (IOException e) {
            // An IOException from reading a file also lands here, such as a missing workouts.json
            // or onreg_events.xml in sendFile(). Such a request gets a closed connection and no
            // status.
            ex.close(); // the client went away
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure becomes a 500, with the exception's text as the body.
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    /** The results API: one reply per method, an Error reply for a bad query. */
    private String api(Map<String, String> q) throws IOException {
        // A missing method counts as "". eventlist, registrationlist and myresults need no
        // eventid. Every other method is checked against a known event first, so a request with
        // both a bad method and a bad event reports the event.
        String method = q.getOrDefault("method", "");
        if (method.equals("eventlist") || method.equals("registrationlist")) {
            return eventList(method.equals("registrationlist"), toInt(q.get("records")));
        }
        if (method.equals("myresults")) {
            return myResults(q.get("identityid"));
        }
        int eventId = toInt(q.get("eventid"));
        String record = eventRecord(eventId);
        if (method.equals("homefeed")) {
            // homefeed needs no record. With no eventid, or a zero one, it takes the first
            // MainEventId in events.xml. If that is absent too, event 0 is used, and its texts
            // come out empty.
            return homeFeed(eventId > 0 ? eventId : toInt(firstMatch(eventsText, "MainEventId")), toInt(q.get("onregid")));
        }
        if (record == null) {
            // An eventid that is present but not a number, or unknown, such as eventid=abc, gives
            // "Unknown event: abc". No eventid at all gives "Missing eventid".
            return error(q.containsKey("eventid") ? "Unknown event: " + q.get("eventid") : "Missing eventid");
        }
        switch (method) {
            case "eventinfo":
                // settingsText() already holds the opening <Data>, so the reply is the settings,
                // the one raw event record and the closing tag.
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + settingsText() + record + "</Data>\n";
            case "videostreams":
                return videoStreams(eventId);
            case "search":
            case "resultsinfo":
                // The two search methods share select() and the two standings methods share
                // standings(); results() writes the reply for all four.
                return results(eventId, select(eventId, q));
            case "lateststandings":
            case "timingpointstandings":
                return results(eventId, standings(eventId, q));
            default:
                return error("Unknown method: " + method);
        }
    }

    /** One camera stream per timing point of the event's distances, and one at each finish. */
    private String videoStreams(int eventId) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed>\n");
        NodeList distances = eventElement(eventId).getElementsByTagName("Distance");
        for (int i = 0; i < distances.getLength(); i++) {
            Element d = (Element) distances.item(i);
            NodeList times = d.getElementsByTagName("Time");
            // The loop runs one step past the last timing point. A distance with two Time elements
            // yields three streams: the two points, then the finish.
            for (int t = 0; t <= times.getLength(); t++) {
                Element point = (Element) times.item(t); // null past the last: the finish
                sb.append("<item>");
                tag(sb, "first", text(d, "DistanceTitle") + " " + (point != null ? text(point, "Title") : "finish"));
                // These names are never looked up; the /video/ branch of handle() answers any of
                // them.
                tag(sb, "second", base + "/video/" + eventId + "_" + text(d, "DistanceID") + "_" + (point != null ? text(point, "Id") : "finish") + ".mp4");
                sb.append("</item>\n");
            }
        }
        return sb.append("</feed>\n").toString();
    }

    // ---- results ----

    /** Participants picked by the search_* parameters and the distance/sex/category filters. */
    private List<Runner> select(int eventId, Map<String, String> q) {
        // The filters of filtered() apply first. Then leaders mode replaces the search; otherwise
        // every search parameter given must hold, and an absent one does not filter.
        List<Runner> list = filtered(eventId, q);
        String bib = q.get("search_bib");
        String text = q.get("search_bibnameclub");
        String onreg = q.get("search_onregid");
        String entry = q.get("search_entryid");
        List<Runner> out = new ArrayList<>();
        if ("leaders".equals(entry)) {
            out = leaders(list, q.getOrDefault("leaders", ""));
        } else {
            // search_onregid is a comma list compared as text with the onreg number. "12,15" keeps
            // onreg 12 and 15; " 15", with a space, keeps none.
            Set<String> ids = onreg != null ? new HashSet<>(Arrays.asList(onreg.split(","))) : null;
            Pattern bibPattern = bib != null ? like(bib) : null;
            Pattern textPattern = text != null ? like(text) : null;
            for (Runner r : list) {
                if (bibPattern != null && !bibPattern.matcher(r.bib).matches()) continue;
                // Each field must match the pattern as a whole, so without % this is an exact
                // match that ignores case. "ann%" finds the first name Anna; "%son" finds a last
                // name ending in son, or a full "first last" name that does.
                if (textPattern != null && !(textPattern.matcher(r.bib).matches() || textPattern.matcher(r.first).matches()
                        || textPattern.matcher(r.last).matches() || textPattern.matcher(r.first + " " + r.last).matches()
                        || textPattern.matcher(r.club).matches())) continue;
                if (ids != null && !ids.contains(String.valueOf(r.onreg))) continue;
                // A search_entryid that is not a number becomes 0 and keeps only entry 0.
                if (entry != null && toInt(entry) != r.entry) continue;
                out.add(r);
            }
        }
        if (q.containsKey("sortby")) {
            // The value of sortby is ignored. Bibs sort as numbers, with a non-numeric bib
            // counting as 0, and List.sort is stable, so equal bibs keep their file order.
            out.sort(Comparator.comparingInt(r -> toInt(r.bib)));
        }
        // The records limit cuts the list after sorting.
        return limit(out, q);
    }

    /** Standings: finishers by time, or the runners past split N (time=TimeN) by their time there. */
    private List<Runner> standings(int eventId, Map<String, String> q) {
        String time = q.getOrDefault("time", "Finish");
        // "Time2" reads the second split, index 1. "Finish", a missing time or any other text
        // gives 0 and so the finish time; "TimeX" also parses to 0 and means the finish.
        final int split = time.startsWith("Time") ? toInt(time.substring(4)) : 0;
        List<Runner> out = new ArrayList<>();
        for (Runner r : filtered(eventId, q)) {
            // A split past the two stored, such as Time3, keeps nobody. The bound check comes
            // first, so the array read stays in range.
            if (split > 0 ? split <= r.splits.length && r.splits[split - 1] > 0 : r.finish > 0) {
                out.add(r);
            }
        }
        // Ascending, fastest first. The comparator reads splits only when split > 0, the case
        // already bound-checked above.
        out.sort(Comparator.comparingInt(r -> split > 0 ? r.splits[split - 1] : r.finish));
        return limit(out, q);
    }

    /** The event's runners past the distance, sex and category filters; the national page's ncall=1 keeps the host nation's. */
    private List<Runner> filtered(int eventId, Map<String, String> q) {
        List<Runner> out = new ArrayList<>();
        for (Runner r : runners) {
            // A missing or blank filter is skipped. Sex is compared ignoring case, distance and
            // category exactly, and category and nccategory both test the same field. With ncall=1
            // and an event without a NationCode, text() gives "", so only runners with an empty
            // code pass.
            if (r.event == eventId && (empty(q.get("distance")) || q.get("distance").equals(r.distance))
                    && (empty(q.get("sex")) || q.get("sex").equalsIgnoreCase(r.sex))
                    && (empty(q.get("category")) || q.get("category").equals(r.category))
                    && (empty(q.get("nccategory")) || q.get("nccategory").equals(r.category))
                    && (!"1".equals(q.get("ncall")) || r.code.equals(text(eventElement(eventId), "NationCode")))) {
                out.add(r);
            }
        }
        return out;
    }

    /** leaders=1:1|S_M*1|S_W: the first N finishers of each sex named. */
    private List<Runner> leaders(List<Runner> list, String spec) {
        List<Runner> out = new ArrayList<>();
        // Example "1:1|S_M*1|S_W": the text after the colon splits at * into "1|S_M" and "1|S_W",
        // giving the fastest finisher of sex M, then the fastest of W. A part with no S_ field
        // takes all finishers. A count below 0, or not a number, takes none. Two overlapping parts
        // can list one runner twice.
        String parts = spec.contains(":") ? spec.substring(spec.indexOf(':') + 1) : spec;
        for (String part : parts.split("\\*")) {
            String[] f = part.split("\\|");
            String sex = f.length > 1 && f[1].startsWith("S_") ? f[1].substring(2) : "";
            List<Runner> group = new ArrayList<>();
            for (Runner r : list) {
                if (r.finish > 0 && (sex.isEmpty() || sex.equalsIgnoreCase(r.sex))) group.add(r);
            }
            group.sort(Comparator.comparingInt(r -> r.finish));
            out.addAll(group.subList(0, Math.min(Math.max(toInt(f[0]), 0), group.size())));
        }
        return out;
    }

    private static List<Runner> limit(List<Runner> list, Map<String, String> q) {
        int records = toInt(q.get("records"));
        // A missing, zero or negative records keeps the whole list; a cut list is copied out of
        // its subList.
        return records > 0 && list.size() > records ? new ArrayList<>(list.subList(0, records)) : list;
    }

    /** The RXML reply for the given participants. */
    private String results(int eventId, List<Runner> list) {
        // An unknown event or distance leaves event or dist null, and text() then gives "" for
        // every field read from them.
        Element event = eventElement(eventId);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n<Data>\n<Info><Event>")
                .append(esc(text(event, "Title"))).append("</Event></Info>\n");
        Date now = new Date();
        for (Runner r : list) {
            Element dist = distanceElement(event, r.distance);
            int length = toInt(text(dist, "DistanceLength"));
            NodeList times = dist != null ? dist.getElementsByTagName("Time") : null;
            int reached = 0;
            // reached is the 1-based index of the last split that has a time, not a count: splits
            // {0, 2400} give 2.
            for (int i = 0; i < r.splits.length; i++) {
                if (r.splits[i] > 0) reached = i + 1;
            }
            // A runner on the course of a distance that runs now is in progress; after its end, one without a finish is out
            boolean started = r.start > 0 || reached > 0;
            // A distance is running from its start date to its end date inclusive, both read as
            // UTC by parseDate().
            boolean running = !now.before(parseDate(text(dist, "DistanceStartDate"))) && !now.after(parseDate(text(dist, "DistanceEndDate")));
            // Example: a runner with no finish but a first split gives DNF once the distance
            // window is over, and an empty status inside the window. A runner with no split and no
            // start gives Registered.
            String status = r.finish > 0 || running && started ? "" : started ? "DNF" : "Registered";
            // The title of the last reached Time element, used only when that many Time elements
            // exist; a finisher shows Finish.
            String timingPoint = r.finish > 0 ? "Finish" : reached > 0 && times != null && reached <= times.getLength()
                    ? text((Element) times.item(reached - 1), "Title") : "";
            // The reached point's Length, or the full DistanceLength for a finisher.
            int completed = r.finish > 0 ? length : reached > 0 && times != null && reached <= times.getLength()
                    ? toInt(text((Element) times.item(reached - 1), "Length")) : 0;
            sb.append("<Record>");
            tag(sb, "EntryID", r.entry);
            tag(sb, "OnRegId", r.onreg);
            tag(sb, "AllowPublic", "Yes");
            tag(sb, "AllowPictures", "Yes");
            tag(sb, "AllowVideo", "Yes");
            tag(sb, "FirstName", r.first);
            tag(sb, "LastName", r.last);
            tag(sb, "Bib", r.bib);
            tag(sb, "Gender", r.sex);
            tag(sb, "BirthYear", r.birth);
            tag(sb, "Club", r.club);
            tag(sb, "City", r.city);
            tag(sb, "Nation", r.nation);
            tag(sb, "NationCode", r.code);
            tag(sb, "Distance", r.distance);
            tag(sb, "Category", r.category);
            tag(sb, "DistanceTitle", text(dist, "DistanceTitle"));
            tag(sb, "CategoryTitle", categoryTitle(dist, r.category));
            tag(sb, "TimingPoint", timingPoint);
            tag(sb, "ProfileUrl", base + "/web/runner.html?eventid=" + r.event + "&entryid=" + r.entry);
            if (r.finish > 0) tag(sb, "PhotoUrl", base + "/img/runner_" + r.entry + ".png");
            tag(sb, "Status", status);
            // Ranks and starter counts run over all runners of the event and distance, not over
            // the searched list, so a search for one runner still shows the overall place. A
            // runner without a finish gets rank 0.
            int rankAll = rank(r, r.finish, null, null);
            tag(sb, "Rank", rankAll);
            tag(sb, "RankAll", rankAll);
            tag(sb, "RankSex", rank(r, r.finish, r.sex, null));
            tag(sb, "RankCat", rank(r, r.finish, null, r.category));
            // Starters counts every runner of the distance, including those who never started.
            tag(sb, "StartersAll", starters(r, null, null));
            tag(sb, "StartersSex", starters(r, r.sex, null));
            tag(sb, "StartersCat", starters(r, null, r.category));
            // The finish time, else the race time at the last reached split, else empty.
            tag(sb, "Time", r.finish > 0 ? hms(r.finish) : reached > 0 ? hms(r.splits[reached - 1]) : "");
            tag(sb, "DistanceCompleted", completed);
            if (r.finish > 0) {
                tag(sb, "TimeFinish", hms(r.finish));
                tag(sb, "TimeFinishNet", hms(r.finish));
                // Gross adds the clock start offset to the net time: finish 3600 and start 120
                // give 1:02:00.
                tag(sb, "TimeFinishGross", hms(r.finish + r.start));
            }
            tag(sb, "DistanceStartDate", text(dist, "DistanceStartDate"));
            tag(sb, "DistanceEndDate", text(dist, "DistanceEndDate"));
            if (r.start > 0) tag(sb, "ClockStart", hms(r.start));
            sb.append("<Times>");
            int previous = 0;
            // Splits without a time are skipped, but previous stays at the last reached split, so
            // each TimeSplit spans from that point. Example: splits {1800, 0} with finish 3000
            // give a finish split of 0:20:00.
            for (int i = 0; times != null && i < times.getLength() && i < r.splits.length; i++) {
                if (r.splits[i] == 0) continue;
                Element t = (Element) times.item(i);
                int splitLength = toInt(text(t, "Length"));
                sb.append("<Time>");
                tag(sb, "Id", text(t, "Id"));
                tag(sb, "DistanceLength", splitLength);
                tag(sb, "DistanceTitle", text(t, "Title"));
                tag(sb, "TimeRace", hms(r.splits[i]));
                tag(sb, "TimeSplit", hms(r.splits[i] - previous));
                tag(sb, "TimeRaceRankDistance", splitRank(r, i, null, null));
                tag(sb, "TimeRaceRankDistanceSex", splitRank(r, i, r.sex, null));
                tag(sb, "TimeRaceRankDistanceCategory", splitRank(r, i, null, r.category));
                // Race seconds per 1000 length units, cut to whole seconds: 1800 s over 5000 gives
                // 360, written 6:00.
                tag(sb, "AvgSplit", splitLength > 0 ? ms(r.splits[i] * 1000 / splitLength) : "");
                sb.append("</Time>");
                previous = r.splits[i];
            }
            if (r.finish > 0) {
                // The finish is a finisher's last timing point, at the full length.
                sb.append("<Time>");
                tag(sb, "Id", "Finish");
                tag(sb, "DistanceLength", length);
                tag(sb, "DistanceTitle", "Finish");
                tag(sb, "TimeRace", hms(r.finish));
                // For a runner with no split this is the whole finish time, as previous is still
                // 0.
                tag(sb, "TimeSplit", hms(r.finish - previous));
                tag(sb, "TimeRaceRankDistance", rank(r, r.finish, null, null));
                tag(sb, "TimeRaceRankDistanceSex", rank(r, r.finish, r.sex, null));
                tag(sb, "TimeRaceRankDistanceCategory", rank(r, r.finish, null, r.category));
                tag(sb, "AvgSplit", length > 0 ? ms(r.finish * 1000 / length) : "");
                sb.append("</Time>");
            }
            sb.append("</Times>");
            if (r.finish > 0) {
                sb.append("<Pictures><PictureUrl>").append(base).append("/img/finish_").append(r.entry).append(".png</PictureUrl></Pictures>");
            }
            sb.append("</Record>\n");
        }
        return sb.append("</Data>\n</Response>\n").toString();
    }

    /** 1 + the runners of the same event and distance (and sex/category when given) who were faster. */
    private int rank(Runner r, int time, String sex, String category) {
        // Equal times share a place: finishes 3500, 3600 and 3600 give places 1, 2 and 2, and a
        // runner at 3700 is 4.
        if (time <= 0) return 0;
        int rank = 1;
        for (Runner o : runners) {
            if (same(o, r, sex, category) && o.finish > 0 && o.finish < time) rank++;
        }
        return rank;
    }

    /**
     * Counts the runners of the same event and distance (and sex or category, when given) who are
     * faster at this split. split is the 0-based index, which the caller has already bound to the
     * stored splits, and the caller only asks when r has a time there.
     */
    private int splitRank(Runner r, int split, String sex, String category) {
        int rank = 1;
        for (Runner o : runners) {
            if (same(o, r, sex, category) && o.splits[split] > 0 && o.splits[split] < r.splits[split]) rank++;
        }
        return rank;
    }

    private int starters(Runner r, String sex, String category) {
        int count = 0;
        for (Runner o : runners) {
            if (same(o, r, sex, category)) count++;
        }
        return count;
    }

    /**
     * Sex and category are compared exactly here, unlike the sex filter of filtered(), which
     * ignores case.
     */
    private static boolean same(Runner o, Runner r, String sex, String category) {
        return o.event == r.event && o.distance.equals(r.distance) && (sex == null || sex.equals(o.sex))
                && (category == null || category.equals(o.category));
    }

    // ---- events ----

    /** The data-set settings of events.xml: the text from its start up to the first Record. */
    private String settingsText() {
        // The text starts at <Data>, so the file's XML declaration is dropped and each caller
        // writes its own.
        String text = eventsText.substring(eventsText.indexOf("<Data>"));
        return text.substring(0, text.indexOf("<Record>"));
    }

    private List<String> eventRecords() {
        List<String> out = new ArrayList<>();
        // Non-greedy and DOTALL, so each match runs across lines from one <Record> to the next
        // </Record>. The trailing whitespace is taken along, so the cut records keep their line
        // breaks. The text is scanned anew on every call.
        Matcher m = Pattern.compile("<Record>.*?</Record>\\s*", Pattern.DOTALL).matcher(eventsText);
        while (m.find()) out.add(m.group());
        return out;
    }

    private String eventRecord(int eventId) {
        for (String record : eventRecords()) {
            // The first EventId inside the record text decides; a record without one counts as
            // event 0.
            if (toInt(firstMatch(record, "EventId")) == eventId) return record;
        }
        return null;
    }

    /** Every event (newest first as in the file), or for entries only those still to come. */
    private String eventList(boolean upcomingOnly, int records) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n").append(settingsText());
        int count = 0;
        for (String record : eventRecords()) {
            Date date = parseDate(firstMatch(record, "Date"));
            // For registrationlist, a record is left out when its Date is missing, is not in
            // yyyy-MM-dd HH:mm:ss form, or is already past.
            if (upcomingOnly && (date == null || date.before(new Date()))) continue;
            // Only records that pass the filter count: records=2 appends two and stops at the
            // third.
            if (records > 0 && count++ >= records) break;
            sb.append(record);
        }
        return sb.append("</Data>\n").toString();
    }

    private Element eventElement(int eventId) {
        // getElementsByTagName searches all descendants, so every Record in the document is tried,
        // in order.
        NodeList list = events.getElementsByTagName("Record");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (toInt(text(e, "EventId")) == eventId) return e;
        }
        return null;
    }

    private static Element distanceElement(Element event, String id) {
        NodeList list = event != null ? event.getElementsByTagName("Distance") : null;
        for (int i = 0; list != null && i < list.getLength(); i++) {
            Element d = (Element) list.item(i);
            if (id.equals(text(d, "DistanceID"))) return d;
        }
        return null;
    }

    private static String categoryTitle(Element distance, String id) {
        NodeList list = distance != null ? distance.getElementsByTagName("Category") : null;
        for (int i = 0; list != null && i < list.getLength(); i++) {
            Element c = (Element) list.item(i);
            if (id.equals(text(c, "Id"))) return text(c, "WebTitle");
        }
        return "";
    }

    // ---- home feed, my results, registrations ----

    /** The home header: the runner's own result when onregid names one, else the event. */
    private String homeFeed(int eventId, int onregId) throws IOException {
        Element event = eventElement(eventId);
        String title = text(event, "Title");
        String subtitle = text(event, "Location");
        String caption = text(event, "EventText");
        for (Runner r : runners) {
            // When several runners match, the last one in the file decides. An onregid of 0 or
            // below keeps the event's own texts.
            if (r.event == eventId && r.onreg == onregId && onregId > 0) {
                title = (r.finish > 0 ? "Well done, " : "Good luck, ") + r.first + "!";
                subtitle = r.finish > 0 ? text(event, "Title") + ": " + hms(r.finish) : text(event, "Title") + ", bib " + r.bib;
                // A finisher's caption reads e.g. "Place 3 of 40"; a runner still to race sees the
                // event date instead.
                caption = r.finish > 0 ? "Place " + rank(r, r.finish, null, null) + " of " + starters(r, null, null) : text(event, "Date");
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed>\n<item>");
        tag(sb, "type", "ENTRY");
        tag(sb, "image", base + "/img/home_" + eventId + ".png");
        tag(sb, "title", title);
        tag(sb, "titleSize", 26);
        tag(sb, "subtitle", subtitle);
        tag(sb, "subtitleSize", 18);
        tag(sb, "caption", caption);
        tag(sb, "captionSize", 14);
        // The second item is the newest article of the news feed
        String news = firstMatch(read(new File(data, "rss/news.xml")), "item");
        sb.append("</item>\n<item>");
        tag(sb, "type", "NEWS");
        String image = firstMatch(news, "image");
        tag(sb, "image", image.isEmpty() ? firstMatch(news, "image_medium") : image);
        tag(sb, "title", firstMatch(news, "title"));
        sb.append("</item>\n</feed>\n");
        return sb.toString();
    }

    /** The finished races of one profile (identity). */
    private String myResults(String identity) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Records>\n");
        for (Runner r : runners) {
            // A missing or blank identity matches nothing and gives an empty Records list.
            if (!empty(identity) && identity.equals(r.identity) && r.finish > 0) {
                Element event = eventElement(r.event);
                Element dist = distanceElement(event, r.distance);
                sb.append("<Record>");
                tag(sb, "EventId", r.event);
                tag(sb, "EntryId", r.entry);
                tag(sb, "OnRegId", r.onreg);
                tag(sb, "Distance", text(dist, "DistanceTitle"));
                tag(sb, "Category", categoryTitle(dist, r.category));
                tag(sb, "EventName", text(event, "Title"));
                tag(sb, "EventDate", text(event, "Date"));
                tag(sb, "TimeRace", hms(r.finish));
                tag(sb, "PosAll", rank(r, r.finish, null, null));
                tag(sb, "PosSex", rank(r, r.finish, r.sex, null));
                tag(sb, "PosCat", rank(r, r.finish, null, r.category));
                sb.append("</Record>\n");
            }
        }
        return sb.append("</Records>\n").toString();
    }

    /** The events one profile has entered and not yet run. */
    private String registrations(String identity) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Records>\n");
        for (Runner r : registered(identity)) {
            Element event = eventElement(r.event);
            sb.append("<Record>");
            tag(sb, "EventId", r.event);
            tag(sb, "EntryId", r.entry);
            tag(sb, "OnRegId", r.onreg);
            tag(sb, "EventName", text(event, "Title"));
            tag(sb, "EventDate", text(event, "Date"));
            tag(sb, "EventEndDate", text(event, "EndDate"));
            tag(sb, "Distance", text(distanceElement(event, r.distance), "DistanceTitle"));
            tag(sb, "SignupStatus", "SUBSCRIBED");
            tag(sb, "SignupUrl", text(event, "EventEntryUrl"));
            sb.append("</Record>\n");
        }
        return sb.append("</Records>\n").toString();
    }

    /** The offers; the events the profile has entered already come back marked SUBSCRIBED. */
    private String discounts(String identity) throws IOException {
        String text = read(new File(data, "onreg_discounts.xml"));
        for (Runner r : registered(identity)) {
            // The regex has no DOTALL, so .*? does not cross a line break: the record's EventId
            // and its SignupStatus must stand on one line. Within that span, the nearest
            // NOT-SUBSCRIBED after the EventId is the one that changes.
            text = text.replaceAll("(<Record><EventId>" + r.event + "</EventId>.*?<SignupStatus>)NOT-SUBSCRIBED", "$1SUBSCRIBED");
        }
        return text;
    }

    private List<Runner> registered(String identity) {
        List<Runner> out = new ArrayList<>();
        for (Runner r : runners) {
            // Entered but not raced: the runner has neither a clock start nor a finish time.
            if (!empty(identity) && identity.equals(r.identity) && r.start == 0 && r.finish == 0) out.add(r);
        }
        return out;
    }

    // ---- push, feeds ----

    /**
     * Push subscribe/unsubscribe of one device for one participant (the entry by its onregid). The
     * checksum is the MD5 of "RaceApp@AppPushRequest@serviceid@deviceid@eventid@entryid@method";
     * a subscription names the device's push token.
     */
    private void push(HttpExchange ex, Map<String, String> q) throws Exception {
        String method = q.getOrDefault("method", "");
        String key = q.get("deviceid") + ":" + q.get("eventid") + ":" + q.get("onregid");
        // A missing parameter enters the text as "null". The digest is written as 32 lowercase hex
        // digits, zero-padded. The checksum signs entryid while the subscription key uses onregid,
        // so a request must carry both.
        String signed = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes(
                "RaceApp@AppPushRequest@" + q.get("serviceid") + "@" + q.get("deviceid") + "@" + q.get("eventid") + "@" + q.get("entryid") + "@" + method))));
        // Rejected with 400: no deviceid, an eventid or onregid not above 0, a checksum that
        // differs, a subscribe without a token, or any method other than subscribe or unsubscribe.
        if (empty(q.get("deviceid")) || toInt(q.get("eventid")) <= 0 || toInt(q.get("onregid")) <= 0 || !signed.equals(q.get("checksum"))
                || !(method.equals("subscribe") && !empty(q.get("token")) || method.equals("unsubscribe"))) {
            send(ex, 400, "application/json", bytes("{\"status\":\"error\"}"));
            return;
        }
        // Handlers run on several pool threads, and this HashSet is the one state they change, so
        // every change holds its lock.
        synchronized (subscriptions) {
            // Subscribing twice keeps one key. Unsubscribing a key that is not held still answers
            // 200.
            if (method.equals("subscribe")) subscriptions.add(key);
            else subscriptions.remove(key);
        }
        // The reply is the method plus "d": "subscribed" or "unsubscribed".
        send(ex, 200, "application/json", bytes("{\"status\":\"" + method + "d\"}"));
    }

    /** RSS and social feeds from data/rss and data/social (a photo set's from its folder); the social APIs want their key. */
    private void feed(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        // The path, without its leading slash, is taken under data: /rss/news.xml reads
        // data/rss/news.xml.
        File file = new File(data, path.substring(1));
        if (q.containsKey("photoset_id")) {
            // a photo set's info and photos lie in the set's own folder
            file = new File(file.getParentFile(), q.get("photoset_id").replaceAll("\\W", "") + "/" + file.getName());
        }
        // RSS needs no key. A social path needs one of the three key parameters, with any
        // non-blank value.
        boolean keyed = path.startsWith("/rss/") || !empty(q.get("access_token")) || !empty(q.get("key")) || !empty(q.get("api_key"));
        // The file test comes first, so an absent social file gives 404 even without a key.
        if (!file.isFile() || path.contains("..")) {
            send(ex, 404, "text/plain", bytes("not found"));
        } else if (!keyed) {
            send(ex, 400, "application/json", bytes("{\"error\":\"missing key\"}"));
        } else {
            sendFile(ex, file);
        }
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response><Error>" + esc(message) + "</Error></Response>\n";
    }

    // ---- lookups ----

    private Runner findEntry(int eventId, int entryId) {
        for (Runner r : runners) {
            if (r.event == eventId && r.entry == entryId) return r;
        }
        return null;
    }

    private Runner findBib(int eventId, String bib) {
        for (Runner r : runners) {
            if (r.event == eventId && r.bib.equals(bib)) return r;
        }
        return null;
    }

    // ---- helpers ----

    /** A SQL-like pattern: % matches any text, the rest literally, ignoring case. */
    private static Pattern like(String pattern) {
        // Each piece between % signs is quoted literally and the pieces are joined by .*. The -1
        // limit keeps empty pieces, so "ann%" gives \Qann\E.*\Q\E, and a lone % matches anything.
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        // Only values are decoded; keys are taken raw. A later duplicate key overwrites an earlier
        // one, and a pair without = maps to "".
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                // URLDecoder also turns + into a space.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // a bare % is kept as it is
            }
            q.put(key, value);
        }
        return q;
    }

    private static String firstMatch(String xml, String tag) {
        // Only a plain opening tag matches; one with attributes does not. No match gives "". The
        // pattern is compiled on each call.
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String text(Element parent, String tag) {
        if (parent == null) return "";
        NodeList list = parent.getElementsByTagName(tag);
        // Takes the first element of that name among all descendants in document order, not only
        // among the children, and returns its whole text content, nested text included.
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }

    private static Date parseDate(String text) {
        try {
            // A new formatter is made on each call, as SimpleDateFormat is not thread-safe and
            // handlers run at the same time. Empty or malformed text gives null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static void tag(StringBuilder sb, String tag, Object value) {
        // String.valueOf writes numbers in decimal. The value is escaped; the tag name is not.
        sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
    }

    private static String esc(String s) {
        // & is replaced first, so the entities made after it are not escaped again. Quotes stay as
        // they are, which suffices for element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        try {
            // null, blank or "12a" give 0; " 7 " gives 7.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "h:mm:ss" (or "m:ss") to seconds; empty gives 0. */
    private static int seconds(String text) {
        int total = 0;
        // Each colon-separated part multiplies the total so far by 60 before it is added.
        // "1:02:03" gives (1·60+2)·60+3 = 3723, "5:30" gives 330 and "90" gives 90. A part that is
        // not a number throws.
        for (String part : text.trim().isEmpty() ? new String[0] : text.trim().split(":")) {
            total = total * 60 + Integer.parseInt(part);
        }
        return total;
    }

    private static String hms(int s) {
        // Hours are not wrapped: 3723 gives 1:02:03, and 90000 gives 25:00:00.
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String ms(int s) {
        // 360 gives 6:00. Minutes grow past 59: 3723 gives 62:03.
        return String.format("%d:%02d", s / 60, s % 60);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static File firstFile(File... files) {
        for (File f : files) {
            if (f.isFile()) return f;
        }
        return null;
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        String name = file.getName();
        // The type depends only on the end of the file name. Any other ending, .txt or .jpg
        // included, goes out as UTF-8 XML.
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".csv") ? "text/csv; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer there is no body. Closing the body stream ends the exchange.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small square image, its colour taken from the name; an overlay is a frame with a transparent middle. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // The colour is the low 24 bits of the name's hash, brightened and fully opaque, so a
        // given name always draws the same colour.
        int rgb = new Color(name.hashCode() & 0xffffff).brighter().getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean middle = name.contains("overlay") && x >= 8 && y >= 8 && x < 56 && y < 56;
                // Squares of 16 pixels alternate between the colour and white. The 48-pixel middle
                // of an overlay is 0, which is fully transparent.
                image.setRGB(x, y, middle ? 0 : (x / 16 + y / 16) % 2 == 0 ? rgb : 0xffffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF holding one line of text. */
    private static byte[] pdf(String line) {
        // Parentheses are dropped because they delimit the PDF string. The line starts at 50,750
        // on a 595 by 842 point page, in 18-point Helvetica.
        String content = "BT /F1 18 Tf 50 750 Td (" + line.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // The offsets are string positions. They equal byte positions only because the
            // ISO-8859-1 encoding below writes one byte per character, and the stream Length
            // counts the same way.
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        // Entry 0 is the free head of the list. Then comes one 20-byte in-use line per object,
        // numbered from 1 in the order written.
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) sb.append(String.format("%010d 00000 n \n", offset));
        // Size counts object 0 as well, six here. startxref gives the offset of the xref keyword.
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // Characters outside Latin-1, such as in a runner's name, are written as '?'.
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
