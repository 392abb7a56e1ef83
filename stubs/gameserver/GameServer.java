// Stand-in for the game's server (not rebuilt here): a small in-memory HTTP server on 127.0.0.1 that
// answers the app's POSTs by path, as an HTTP proxy, so the app's URLs stay as written once the JVM's
// http.proxyHost / http.proxyPort point at it. Its HTTPS endpoints (the withdrawal forms) answer
// through a CONNECT tunnel, the JVM's https.proxyHost / https.proxyPort, with a certificate made by
// the JDK's keytool that the app's JVM trusts (javax.net.ssl.trustStore).
// Start: java stubs/gameserver/GameServer.java [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    static final String[] DETAILS = {"id", "gameid", "username", "profilepic", "rewardcount", "weekscore",
            "serieslevel", "play_count", "win_count", "playercoins", "bonuscoins", "winningcoins"};
    static final String[][] ACHIEVEMENTS = {{"1", "Win 1 match", "1", "10"}, {"2", "Win 5 matches", "5", "50"},
            {"3", "Win 10 matches", "10", "100"}};
    /** updatemydetails.php's field names and the player fields they store. */
    static final String[][] UPDATES = {{"rewardcount", "rewardcount"}, {"weekscore", "weekscore"},
            {"playcount", "play_count"}, {"wincount", "win_count"}, {"balance", "playercoins"},
            {"bonus", "bonuscoins"}, {"winning", "winningcoins"}, {"achclaimed", "achclaimed"},
            {"achunclaimed", "achunclaimed"}};

    /** The key and certificate of the HTTPS endpoints (game.example, free.cardgame.example); the app trusts it. */
    public static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"), "gameserver-https.p12");
    public static final String KEYSTORE_PASSWORD = "gameserver";

    private final HttpServer server;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final Map<String, Map<String, String>> players = new LinkedHashMap<>();
    /** Stored withdrawal forms: "personal", "proof" and "withdraw", each by game id. */
    private final Map<String, Map<String, Map<String, String>>> forms = new HashMap<>();
    /** Open daily matches by id: each seat's set scores and the last set dealt. */
    private final Map<String, Map<String, String>> matches = new HashMap<>();
    private int matchCount;
    /** The paths called so far, in order; those called over HTTPS in secureCalls too. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> secureCalls = Collections.synchronizedList(new ArrayList<String>());

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the CONNECT tunnel to the HTTPS endpoints, for the app's https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // closed already
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in on 127.0.0.1:" + s.port()
                + " (use it as the app's http.proxyHost / http.proxyPort), HTTPS tunnel on 127.0.0.1:" + s.tunnelPort()
                + " (https.proxyHost / https.proxyPort; trust " + KEYSTORE + ", password " + KEYSTORE_PASSWORD + ")");
    }

    /** The HTTPS endpoints' TLS: the key made once with keytool, its certificate naming both hosts. */
    private static SSLContext sslContext() throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "gameserver", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=game.example",
                        "-ext", "SAN=dns:game.example,dns:free.cardgame.example", "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.getPath(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT as an HTTPS proxy does, joining the app's connection to the HTTPS endpoints. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket app = tunnel.accept();
                daemon(() -> {
                    try {
                        InputStream in = app.getInputStream();
                        // Reads the CONNECT request only up to its blank line and ignores its
                        // target: every tunnel goes to this server's own HTTPS endpoint, where a
                        // proxy would connect to the host and port named.
                        for (int last = 0, b = 0; last != 0x0d0a0d0a && b >= 0; last = last << 8 | b) b = in.read();
                        byte[] established = "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
                        app.getOutputStream().write(established);
                        Socket endpoint = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                        daemon(() -> pipe(endpoint, app));
                        pipe(app, endpoint);
                    } catch (IOException e) {
                        // the app closed the connection
                    }
                });
            } catch (IOException e) {
                // stopped
            }
        }
    }

    /** Copies what one socket receives to the other until it ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket in = from; Socket out = to) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.getInputStream().read(buf)) > 0; ) out.getOutputStream().write(buf, 0, n);
        } catch (IOException e) {
            // the other direction closed them
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the last path segment picks the answer; the host in a proxied URL and any folders
        // are ignored, where a real proxy would forward the request to that host.
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(exchange.getRequestBody());
        calls.add(name);
        if (exchange instanceof HttpsExchange) secureCalls.add(name);
        String answer = answer(name, form);
        byte[] body = name.equals("photo.png") ? photo() : answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The account photo that the host's account picker names (photo.png): a plain 96 x 96 PNG of one colour. */
    private static byte[] photo() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) image.setRGB(i % 96, i / 96, 0x3F7FBF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The answer to one call of the given path with its form fields. */
    public synchronized String answer(String name, Map<String, String> form) {
        String gameid = form.getOrDefault("gameid", "");
        Map<String, String> player = players.get(gameid);
        switch (name) {
            case "signin.php":
                return signIn(form);
            case "getmydetails.php":
                return json("MyDetails", player == null ? Collections.<Map<String, String>>emptyList()
                        : Collections.singletonList(pick(player, DETAILS)));
            case "getachievement.php":
                return json("Achievement", player == null ? Collections.<Map<String, String>>emptyList()
                        : achievements(player));
            case "updatemydetails.php":
                if (player == null) return "";
                for (String[] u : UPDATES) {
                    if (form.containsKey(u[0])) player.put(u[1], form.get(u[0]));
                }
                return "Success";
            case "reward.php":
                if (player == null) return "";
                add(player, "bonuscoins", Integer.parseInt(form.get("reward")));
                return "Success";
            case "personal.php":
            case "proof.php":
            case "withdraw.php":
                Map<String, String> stored = forms(name.replace(".php", "")).get(gameid);
                return json("data_response", stored == null ? Collections.<Map<String, String>>emptyList()
                        : Collections.singletonList(stored));
            case "insertpersonal.php":
            case "insertproof.php":
            case "insertwithdraw.php":
                Map<String, Map<String, String>> kind = forms(name.replace("insert", "").replace(".php", ""));
                if (kind.containsKey(gameid)) return "0";
                Map<String, String> fields = new LinkedHashMap<>(form);
                if (fields.containsKey("branch")) fields.put("bankbranch", fields.remove("branch"));
                kind.put(gameid, fields);
                return "1";
            case "instantmatch.php":
                return instantMatch(player, Integer.parseInt(form.get("bet")));
            case "dailymatch.php":
                return dailyMatch(player, form.getOrDefault("matchid", ""), form.get("set"));
            case "dailyresult.php":
                return dailyResult(player, form.get("matchid"));
            case "checkmatch.php":
                Map<String, String> match = matches.get(form.get("matchid"));
                return match == null ? "" : form.get("matchid") + "|" + match.get("set") + "|2";
            default:
                return null;
        }
    }

    private String signIn(Map<String, String> form) {
        for (Map<String, String> p : players.values()) {
            if (p.get("email").equals(form.get("email"))) return p.get("gameid");
        }
        Map<String, String> p = new LinkedHashMap<>();
        for (String field : DETAILS) p.put(field, "0");
        String id = Integer.toString(players.size() + 1);
        p.put("id", id);
        p.put("gameid", "G" + (1000 + players.size() + 1));
        p.put("email", form.get("email"));
        p.put("username", form.get("username"));
        p.put("profilepic", form.getOrDefault("profilepic", ""));
        p.put("serieslevel", "1");
        p.put("playercoins", "1000");
        p.put("achclaimed", "");
        players.put(p.get("gameid"), p);
        return p.get("gameid");
    }

    private List<Map<String, String>> achievements(Map<String, String> player) {
        List<String> claimed = Arrays.asList(player.get("achclaimed").split("\\|"));
        int wins = Integer.parseInt(player.get("win_count"));
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] a : ACHIEVEMENTS) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("achid", a[0]);
            row.put("Description", a[1]);
            row.put("AchConstraint", a[2]);
            row.put("Reward", a[3]);
            row.put("Status", claimed.contains(a[0]) ? "Claimed"
                    : wins >= Integer.parseInt(a[2]) ? "Unclaimed" : "Locked");
            list.add(row);
        }
        return list;
    }

    private String instantMatch(Map<String, String> player, int bet) {
        List<Map<String, String>> seats = deal(player);
        for (Map<String, String> seat : seats) {
            boolean won = seat == seats.get(0) && seat.get("winner").equals("Winner");
            seat.put("winamount", Integer.toString(won ? 2 * bet : 0));
        }
        return json("Result", seats);
    }

    private String dailyMatch(Map<String, String> player, String matchid, String set) {
        if (matchid.isEmpty()) {
            matchid = "M" + (1000 + ++matchCount);
            matches.put(matchid, new HashMap<String, String>());
        }
        Map<String, String> match = matches.get(matchid);
        List<Map<String, String>> seats = deal(player);
        for (Map<String, String> seat : seats) {
            String score = seat.get("winner").equals("Burst") ? "0" : seat.get("cardcount");
            match.put(seat.get("playid") + "|name", seat.get("playername"));
            match.put(seat.get("playid") + "|set" + set, score);
        }
        match.put("set", set);
        return "{\"matchid\":\"" + escape(matchid) + "\"," + json("Result", seats).substring(1);
    }

    private String dailyResult(Map<String, String> player, String matchid) {
        Map<String, String> match = matches.remove(matchid);
        if (match == null) return json("Result", Collections.<Map<String, String>>emptyList());
        List<Map<String, String>> rows = new ArrayList<>();
        for (String seat : new String[]{player.get("gameid"), "dealer"}) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("playid", seat);
            row.put("playername", match.get(seat + "|name"));
            int sum = 0;
            for (int set = 1; set <= 7; set++) {
                String score = match.getOrDefault(seat + "|set" + set, "0");
                row.put("set" + set, score);
                sum += Integer.parseInt(score);
            }
            row.put("sum", Integer.toString(sum));
            rows.add(row);
        }
        boolean playerWins = Integer.parseInt(rows.get(0).remove("sum")) > Integer.parseInt(rows.get(1).remove("sum"));
        for (Map<String, String> row : rows) {
            boolean won = playerWins == (row == rows.get(0));
            row.put("winner", won ? "Winner" : "Lost");
            row.put("winamount", won ? "100" : "0");
        }
        return json("Result", rows);
    }

    /** Deals the player's hand, then the dealer's, from one freshly shuffled deck. */
    private List<Map<String, String>> deal(Map<String, String> player) {
        List<String> deck = new ArrayList<>();
        for (String suit : new String[]{"s", "h", "d", "c"}) {
            for (String rank : new String[]{"a", "2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k"}) {
                deck.add(suit + rank);
            }
        }
        Collections.shuffle(deck);
        List<Map<String, String>> seats = new ArrayList<>();
        seats.add(hand(deck, player.get("gameid"), player.get("username")));
        seats.add(hand(deck, "dealer", "Dealer"));
        int p = Integer.parseInt(seats.get(0).get("cardcount"));
        int d = Integer.parseInt(seats.get(1).get("cardcount"));
        seats.get(0).put("winner", p > 21 ? "Burst" : d > 21 || p > d ? "Winner" : "Lost");
        seats.get(1).put("winner", d > 21 ? "Burst" : p > 21 || d >= p ? "Winner" : "Lost");
        return seats;
    }

    private static Map<String, String> hand(List<String> deck, String playid, String playername) {
        List<String> cards = new ArrayList<>();
        int count = 0;
        while (count < 17) {
            cards.add(deck.remove(deck.size() - 1));
            count = count(cards);
        }
        Map<String, String> seat = new LinkedHashMap<>();
        seat.put("playid", playid);
        seat.put("playername", playername);
        seat.put("cardhand", String.join("|", cards));
        seat.put("cardcount", Integer.toString(count));
        return seat;
    }

    /** A hand's count: an ace is 11, or 1 while 11 would take the count over 21. */
    private static int count(List<String> cards) {
        int count = 0, aces = 0;
        for (String card : cards) {
            String rank = card.substring(1);
            if (rank.equals("a")) {
                aces++;
                count += 11;
            } else {
                count += "jqk".contains(rank) ? 10 : Integer.parseInt(rank);
            }
        }
        for (; count > 21 && aces > 0; aces--) count -= 10;
        return count;
    }

    private Map<String, Map<String, String>> forms(String kind) {
        return forms.computeIfAbsent(kind, k -> new HashMap<>());
    }

    private static void add(Map<String, String> player, String field, int amount) {
        player.put(field, Integer.toString(Integer.parseInt(player.get(field)) + amount));
    }

    private static Map<String, String> pick(Map<String, String> from, String[] fields) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, from.get(f));
        return out;
    }

    private static String json(String key, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("{\"").append(key).append("\":[");
        for (Map<String, String> row : rows) {
            if (b.charAt(b.length() - 1) == '}') b.append(',');
            b.append('{');
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                b.append('"').append(escape(e.getKey())).append("\":\"").append(escape(e.getValue())).append('"');
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
