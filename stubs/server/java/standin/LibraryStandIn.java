// Stand-in for the library's web services, which cannot be had here: a small HTTP server on
// loopback that the app reaches through the JVM's proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=port()). It answers by the request's absolute URI: the SOAP operations
// GetPodatoci2 (http://library.example/WebService.asmx) and GetFoodCategories
// (http://market.example/WebService.asmx), the covers and banner images, and the books under
// /upload/. Every answer is computed from catalogue.json and the users registered while it runs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LibraryStandIn {

    static final String LIBRARY = "http://library.example/";

    static class User {
        int id;
        String email, password, name, surname;
        final Set<Integer> books = new LinkedHashSet<Integer>();
    }

    private final HttpServer server;
    private final JSONObject catalogue;
    private final List<JSONObject> books = new ArrayList<JSONObject>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextUserId = 100;

    public static LibraryStandIn start(int port) throws IOException {
        return new LibraryStandIn(port);
    }

    private LibraryStandIn(int port) throws IOException {
        try {
            InputStream in = LibraryStandIn.class.getResourceAsStream("/catalogue.json");
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray niza = catalogue.getJSONArray("books");
            for (int i = 0; i < niza.length(); i++) {
                books.add(niza.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The ids of the books on a user's list, in the order they were added. */
    public synchronized List<Integer> myBooks(String email) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        return u == null ? new ArrayList<Integer>() : new ArrayList<Integer>(u.books);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] answer;
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.equalsIgnoreCase("/WebService.asmx")) {
                answer = soap(host, body);
            } else if (path.startsWith("/covers/") || path.startsWith("/banners/")) {
                type = "image/png";
                answer = png(path.hashCode());
            } else if (uploads.containsKey(path.toLowerCase(Locale.ROOT))) {
                type = "application/octet-stream";
                answer = uploads.get(path.toLowerCase(Locale.ROOT));
            } else {
                status = 404;
                answer = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length);
        OutputStream os = ex.getResponseBody();
        os.write(answer);
        os.close();
    }

    private byte[] soap(String host, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element operation = firstElement(firstElement(env));
        Map<String, String> p = new HashMap<String, String>();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String op = operation.getLocalName();
        String result;
        if ("library.example".equals(host) && "GetPodatoci2".equals(op)) {
            result = podatoci2(p).toString();
        } else if ("market.example".equals(host) && "GetFoodCategories".equals(op)) {
            result = catalogue.getJSONObject("foodCategories").getJSONArray(p.get("languageid")).toString();
        } else {
            throw new IOException("No operation " + op + " at " + host);
        }
        return envelope("<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + escape(result)
                + "</" + op + "Result></" + op + "Response>");
    }

    private JSONObject podatoci2(Map<String, String> p) throws Exception {
        String metod = p.get("metod");
        String p1 = p.get("p1"), p2 = p.get("p2"), p3 = p.get("p3"), p4 = p.get("p4");
        switch (metod) {
            case "GetCountries":
                return ok(catalogue.getJSONArray("countries").toString());
            case "GetCities":
                return ok(catalogue.getJSONArray("cities").toString());
            case "GetCategories":
                return ok(catalogue.getJSONArray("categories").toString());
            case "GetBanners":
                return ok(new JSONObject().put("Table", catalogue.getJSONArray("banners")).toString());
            case "GetKnigi":
                return ok(getKnigi(p1, p2, p3, p4, p.get("p5"), p.get("p6")).toString());
            case "Register":
                return register(p);
            case "Forgot":
                return users.containsKey(p1.toLowerCase(Locale.ROOT))
                        ? ok("Лозинката е испратена на " + p1)
                        : error("", "Не постои корисник со овој е-маил!");
        }
        User u = users.get(p1.toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(p2)) {
            return error("Погрешен е-маил или лозинка!", "");
        }
        switch (metod) {
            case "ValidateLogin":
                return ok(u.id + "|" + u.name + " " + u.surname);
            case "AddMyBook":
                for (String id : p3.split(",")) {
                    if (book(id) != null) {
                        u.books.add(Integer.valueOf(id.trim()));
                    }
                }
                return ok("");
            case "DeleteMyBook":
                for (String id : p3.split(",")) {
                    u.books.remove(Integer.valueOf(id.trim()));
                }
                return ok("");
            case "GetMyBooks":
                JSONArray table = new JSONArray();
                for (int id : u.books) {
                    JSONObject b = book(Integer.toString(id));
                    table.put(new JSONObject().put("IdBooks", id).put("BookImageUrl", "covers/" + id + ".png")
                            .put("FirstNameLastName", author(b)).put("Title", b.getString("Title"))
                            .put("Type", b.getString("Type")));
                }
                return ok(new JSONObject().put("Table", page(table, p3, p4)).toString());
            case "GetBookMobile":
                if (!u.books.contains(Integer.valueOf(p3))) {
                    return error("Книгата не е во Мои книги!", "");
                }
                String path = "/upload/" + u.id + "/e_" + p3 + ".zip";
                String key = md5(u.email.toLowerCase(Locale.ROOT) + p3 + p4.toLowerCase(Locale.ROOT));
                uploads.put(path, encrypt(epub(book(p3)), key));
                JSONObject r = ok("");
                return r.put("data", "D:\\Library" + path.replace('/', '\\'));
            case "DeleteBookMobile":
                uploads.remove("/upload/" + u.id + "/e_" + p3 + ".zip");
                return ok("");
        }
        return error("Непознат метод " + metod, "");
    }

    private JSONArray getKnigi(String page, String count, String title, String author, String categories,
            String order) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : books) {
            boolean term = title.isEmpty()
                    || b.getString("Title").toLowerCase().contains(title.toLowerCase())
                    || author(b).toLowerCase().contains(author.toLowerCase());
            if (term && inCategories(b, categories)) {
                list.add(b);
            }
        }
        list.sort(order(order));
        JSONArray vrati = new JSONArray();
        for (JSONObject b : list) {
            StringBuilder names = new StringBuilder();
            JSONArray ids = b.getJSONArray("Categories");
            for (int i = 0; i < ids.length(); i++) {
                names.append(i > 0 ? ", " : "").append(category(ids.getInt(i)));
            }
            vrati.put(new JSONObject().put("Name", b.getString("Title")).put("IdBooks", b.getInt("IdBooks"))
                    .put("ImageUrl", LIBRARY + "covers/" + b.getInt("IdBooks") + ".png").put("Author", author(b))
                    .put("ShortDescription", b.getString("ShortDescription")).put("Categories", names.toString())
                    .put("Publisher", b.getString("Publisher")).put("ISBN", b.getString("ISBN"))
                    .put("CIP", b.getString("CIP")).put("COBISS", b.getString("COBISS"))
                    .put("Godina", b.getString("Godina")).put("Type", b.getString("Type")));
        }
        return page(vrati, page, count);
    }

    /** Pages count from 1; page 0 is the first page too. */
    private static JSONArray page(JSONArray all, String page, String count) throws JSONException {
        int size = parse(count, 150);
        int from = (Math.max(parse(page, 1), 1) - 1) * size;
        JSONArray vrati = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            vrati.put(all.get(i));
        }
        return vrati;
    }

    private static Comparator<JSONObject> order(String order) {
        Comparator<JSONObject> byTitle = Comparator.comparing(b -> b.optString("Title"));
        switch (order == null ? "" : order) {
            case "DateReleased DESC":
                return Comparator.comparing((JSONObject b) -> b.optString("DateReleased")).reversed();
            case "DateReleased ASC":
                return Comparator.comparing(b -> b.optString("DateReleased"));
            case "views DESC":
                return Comparator.comparingInt((JSONObject b) -> b.optInt("Views")).reversed();
            case "Title ASC":
                return byTitle;
            case "LastName ASC":
                return Comparator.comparing((JSONObject b) -> b.optString("LastName")).thenComparing(byTitle);
            default:
                return Comparator.comparing((JSONObject b) -> b.optString("PublishedMakedonika")).reversed();
        }
    }

    private boolean inCategories(JSONObject b, String categories) throws JSONException {
        if (categories == null || categories.isEmpty()) {
            return true;
        }
        JSONArray ids = b.getJSONArray("Categories");
        for (String c : categories.split(",")) {
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getInt(i) == parse(c, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String email = p.get("p4").toLowerCase(Locale.ROOT);
        if (users.containsKey(email)) {
            return error("", "Корисник со овој е-маил веќе постои!");
        }
        User u = new User();
        u.id = nextUserId++;
        u.name = p.get("p1");
        u.surname = p.get("p2");
        u.email = p.get("p4");
        u.password = p.get("p5");
        users.put(email, u);
        return ok("Успешна регистрација! Најавете се со " + u.email);
    }

    private JSONObject book(String id) throws JSONException {
        for (JSONObject b : books) {
            if (Integer.toString(b.getInt("IdBooks")).equals(id.trim())) {
                return b;
            }
        }
        return null;
    }

    private String category(int id) throws JSONException {
        JSONArray c = catalogue.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) {
            if (c.getJSONObject(i).getInt("IdCategory") == id) {
                return c.getJSONObject(i).getString("Description");
            }
        }
        return "";
    }

    private static String author(JSONObject b) {
        return b.optString("FirstName") + " " + b.optString("LastName");
    }

    /** The book as an EPUB: container, package document and one chapter. */
    private static byte[] epub(JSONObject b) throws Exception {
        String title = escape(b.getString("Title"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        entry(zip, "mimetype", "application/epub+zip");
        entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>" + title + "</dc:title><dc:creator>" + escape(author(b)) + "</dc:creator>"
                + "<dc:identifier id=\"id\">" + b.getString("ISBN") + "</dc:identifier></metadata>"
                + "<manifest><item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        entry(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><h1>" + title + "</h1><p id=\"p1\">"
                + escape(b.getString("ShortDescription")) + "</p></body></html>");
        zip.close();
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** AES/CBC/PKCS5Padding with the 32 characters of the key, and its first 16 as the IV. */
    private static byte[] encrypt(byte[] data, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.US_ASCII)));
        return c.doFinal(data);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A plain cover or banner: one colour, taken from the path. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok(String podatoci) throws JSONException {
        return new JSONObject().put("status", "OK").put("message", "").put("podatoci", podatoci).put("data", "");
    }

    private static JSONObject error(String message, String podatoci) throws JSONException {
        return new JSONObject().put("status", "ERROR").put("message", message).put("podatoci", podatoci)
                .put("data", "");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty SOAP element " + parent.getNodeName());
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
