// A stand-in for the shop's server, written from the app's calls (see shared/api.md); it is not
// the real server. It runs on the JDK's own HTTP server, keeps its data in memory, seeds it from
// stubs/server/data/seed.txt at start, and does the work of each action on every request.
//   GET  http://localhost:8089/get?action=...&...      POST http://localhost:8089/post (form, action=...)
//   GET  http://localhost:8089/media/<name>            (seed images, then uploaded ones)
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopServer {
    /** How many menus get_all_trending_menus returns at most. */
    static final int TRENDING = 6;
    static final List<String> ORDER_STATUSES = Arrays.asList("NEW", "PROCESSING", "COMPLETED", "DELIVERED", "CANCELLED");
    static final List<String> ITEM_STATUSES = Arrays.asList("ACTIVE", "INACTIVE");
    static final Set<String> POST_ACTIONS = Set.of("update_subcategory", "update_gcm", "login", "update_profile",
            "add_subcategory", "add_menu", "add_offer", "add_slider", "update_password");
    static final String[] MENU_FIELDS = {"menu_id", "menu_category_id=category_id", "menu_name", "menu_image",
            "menu_mrp", "menu_price", "unit_name", "menu_details"};
    static final String[] SUB_FIELDS = {"category_id", "subcategory_id", "category_name=subcategory_name",
            "category_image=subcategory_image"};
    static final String[] CLIENT_FIELDS = {"client_id", "client_name", "client_mobile", "client_email", "client_password",
            "client_address", "client_area_name", "client_pincode", "client_type"};

    private static HttpServer server;
    /** Record type (client, category, subcategory, menu, slider, offer, charge, order, line) to its records. */
    private static Map<String, List<Map<String, String>>> tables;
    /** Uploaded files by name; served under /media/ before the seed's images. */
    private static final Map<String, byte[]> uploads = new HashMap<>();
    /** The last id given out per record type, so a deleted record's id is not given again. */
    private static final Map<String, Long> lastIds = new HashMap<>();

    private ShopServer() {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Shop stand-in server on http://127.0.0.1:" + port + "/ (data: " + dataDir().toAbsolutePath() + ")");
    }

    /** Starts the server on 127.0.0.1:port with the seed data; a second call does nothing. */
    public static synchronized void start(int port) {
        if (server != null) return;
        if (tables == null) reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/get", ex -> serve(ex, "GET"));
        server.createContext("/post", ex -> serve(ex, "POST"));
        server.createContext("/media/", ShopServer::media);
        server.start();
    }

    /** Stops answering, so tests can see the app's path for a server that can't be reached. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The push token stored for a client by update_gcm, or null. */
    public static synchronized String gcmId(String clientId) {
        Map<String, String> c = find("client", "client_id", clientId);
        return c == null ? null : c.get("gcm_id");
    }

    /** Reloads the seed data into memory and forgets every upload. */
    public static synchronized void reset() {
        Map<String, List<Map<String, String>>> t = new HashMap<>();
        Map<String, String[]> fields = new HashMap<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(dataDir().resolve("seed.txt"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] cols = line.split("\\|", -1);
            for (int i = 0; i < cols.length; i++) cols[i] = cols[i].trim();
            if (cols[0].equals("fields")) {
                fields.put(cols[1], Arrays.copyOfRange(cols, 2, cols.length));
                continue;
            }
            String[] names = fields.get(cols[0]);
            if (names == null) throw new IllegalStateException("seed.txt: no fields line before " + line);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) record.put(names[i], i + 1 < cols.length ? cols[i + 1] : "");
            t.computeIfAbsent(cols[0], k -> new ArrayList<>()).add(record);
        }
        tables = t;
        uploads.clear();
        lastIds.clear();
        for (Map<String, String> order : table("order")) recompute(order);
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("shop.stub.data", "stubs/server/data"));
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex, String method) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (ex.getRequestMethod().equals("POST")) {
                form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            boolean rightMethod = ex.getRequestMethod().equals(method)
                    && POST_ACTIONS.contains(p.get("action")) == method.equals("POST");
            reply = rightMethod ? act(p) : fail();
            if (Boolean.getBoolean("shop.stub.log")) {
                System.err.println("[shop stub] " + method + " " + p.get("action") + " -> " + reply.get("result"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail();
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private static void media(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/media/".length()), StandardCharsets.UTF_8);
        byte[] body = validName(name) ? mediaBytes(name) : null;
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    private static synchronized byte[] mediaBytes(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        Path file = dataDir().resolve("media").resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---------------------------------------------------------------- actions

    static synchronized Map<String, Object> act(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "get_all_categories":
                return list(table("category"), "category_id", "category_name", "category_image");
            case "get_all_sliders":
                return list(table("slider"), "slider_id", "slider_image", "slider_status");
            case "get_all_offers":
                return list(table("offer"), "offer_id", "offer_image", "offer_status", "offer_starts_on", "offer_ends_on");
            case "get_all_trending_menus":
                return list(trending(), MENU_FIELDS);
            case "get_all_subcategories": {
                if (find("category", "category_id", p.get("category_id")) == null) return fail();
                return list(where(table("subcategory"), "category_id", p.get("category_id")), SUB_FIELDS);
            }
            case "get_all_menus":
            case "get_admin_menus": {
                Map<String, String> sub = find("subcategory", "subcategory_id", p.get("subcategory_id"));
                if (sub == null || !sub.get("category_id").equals(p.get("category_id"))) return fail();
                List<Map<String, String>> menus = where(table("menu"), "subcategory_id", sub.get("subcategory_id"));
                if (action.equals("get_admin_menus")) return list(menus, "menu_id", "menu_name", "menu_status");
                return list(where(menus, "menu_status", "ACTIVE"), MENU_FIELDS);
            }
            case "search_menus": {
                String q = p.get("search_query");
                if (q == null || q.isBlank()) return fail();
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> m : where(table("menu"), "menu_status", "ACTIVE")) {
                    if (m.get("menu_name").toLowerCase().contains(q.trim().toLowerCase())) found.add(m);
                }
                return list(found, MENU_FIELDS);
            }
            case "update_subcategory":
                return updateSubcategory(p);
            case "delete_subcategory": {
                Map<String, String> sub = find("subcategory", "subcategory_id", p.get("category_id"));
                if (sub == null) return fail();
                table("subcategory").remove(sub);
                table("menu").removeAll(where(table("menu"), "subcategory_id", sub.get("subcategory_id")));
                return ok("category_id", sub.get("subcategory_id"));
            }
            case "add_subcategory":
                return addSubcategory(p);
            case "update_menu": {
                Map<String, String> m = find("menu", "menu_id", p.get("menu_id"));
                if (m == null || blank(p.get("menu_name"))) return fail();
                m.put("menu_name", p.get("menu_name").trim());
                return ok("menu_id", m.get("menu_id"), "menu_name", m.get("menu_name"));
            }
            case "update_menu_status":
                return setStatus("menu", p);
            case "update_offer_status":
                return setStatus("offer", p);
            case "update_slider_status":
                return setStatus("slider", p);
            case "delete_offer":
                return delete("offer", p);
            case "delete_slider":
                return delete("slider", p);
            case "add_menu":
                return addMenu(p);
            case "add_offer": {
                if (blank(p.get("offer_starts_on")) || blank(p.get("offer_ends_on"))) return fail();
                if (!storeUpload(p.get("offer_image"), p.get("base64"))) return fail();
                Map<String, String> o = insert("offer", "offer_id", "offer_image", p.get("offer_image"),
                        "offer_status", "ACTIVE", "offer_starts_on", p.get("offer_starts_on"), "offer_ends_on", p.get("offer_ends_on"));
                return ok("offer_id", o.get("offer_id"), "offer_image", o.get("offer_image"), "offer_status", "ACTIVE");
            }
            case "add_slider": {
                if (!storeUpload(p.get("slider_image"), p.get("base64"))) return fail();
                Map<String, String> s = insert("slider", "slider_id", "slider_image", p.get("slider_image"), "slider_status", "ACTIVE");
                return ok("slider_id", s.get("slider_id"), "slider_image", s.get("slider_image"), "slider_status", "ACTIVE");
            }
            case "get_admin_dashboard": {
                Map<String, Object> r = ok();
                for (String status : ORDER_STATUSES) {
                    r.put(status.toLowerCase() + "_orders", String.valueOf(where(table("order"), "order_status", status).size()));
                }
                r.put("categories", String.valueOf(table("category").size()));
                r.put("clients", String.valueOf(customers().size()));
                r.put("sliders", String.valueOf(table("slider").size()));
                r.put("offers", String.valueOf(table("offer").size()));
                return r;
            }
            case "get_all_clients":
                return list(customers(), "client_id", "client_name", "client_mobile", "client_email", "client_address");
            case "get_all_orders":
                if (!ORDER_STATUSES.contains(p.get("order_status"))) return fail();
                return orders(where(table("order"), "order_status", p.get("order_status")));
            case "get_client_orders":
                if (find("client", "client_id", p.get("client_id")) == null) return fail();
                return orders(where(table("order"), "client_id", p.get("client_id")));
            case "get_order_details":
                return orderDetails(p);
            case "update_order_status": {
                Map<String, String> o = find("order", "order_id", p.get("order_id"));
                String status = p.get("order_status");
                if (o == null || !ORDER_STATUSES.contains(status)) return fail();
                o.put("order_status", status);
                boolean done = status.equals("COMPLETED") || status.equals("DELIVERED");
                if (!done) o.put("order_completion_date", "");
                else if (o.get("order_completion_date").isEmpty()) o.put("order_completion_date", now());
                return ok("order_id", o.get("order_id"), "order_status", status);
            }
            case "update_order_details": {
                Map<String, String> o = find("order", "order_id", p.get("order_id"));
                Map<String, String> line = o == null ? null : find("line", "order_details_id", p.get("order_details_id"));
                Double price = number(p.get("product_price"));
                Double qty = number(p.get("product_qty"));
                if (line == null || !line.get("order_id").equals(o.get("order_id"))
                        || price == null || price < 0 || qty == null || qty <= 0) return fail();
                line.put("menu_price", num(price));
                line.put("menu_qty", num(qty));
                recompute(o);
                return ok("order_id", o.get("order_id"), "order_details_id", line.get("order_details_id"),
                        "menu_price", line.get("menu_price"), "menu_total", line.get("menu_total"),
                        "order_total", o.get("order_total"), "order_final_total", o.get("order_final_total"));
            }
            case "delete_order_details": {
                Map<String, String> o = find("order", "order_id", p.get("order_id"));
                Map<String, String> line = o == null ? null : find("line", "order_details_id", p.get("order_details_id"));
                if (line == null || !line.get("order_id").equals(o.get("order_id"))) return fail();
                table("line").remove(line);
                recompute(o);
                return ok("order_id", o.get("order_id"), "order_details_id", line.get("order_details_id"),
                        "order_total", o.get("order_total"), "order_final_total", o.get("order_final_total"));
            }
            case "get_delivery_charges": {
                String pincode = p.get("pincode");
                if (pincode == null) return fail();
                return ok("delivery_charges", num(deliveryCharges(pincode.trim())));
            }
            case "checkout":
                return checkout(p);
            case "login": {
                String mobile = p.get("client_mobile");
                Map<String, String> c = find("client", "client_mobile", mobile == null ? null : mobile.trim());
                if (c == null || !c.get("client_password").equals(p.get("client_password"))) return fail();
                return pick(ok(), c, CLIENT_FIELDS);
            }
            case "update_profile": {
                Map<String, String> c = find("client", "client_id", p.get("client_id"));
                String[] keys = {"client_name", "client_email", "client_address", "client_area_name", "client_pincode"};
                if (c == null || blank(p.get("client_name"))) return fail();
                for (String k : keys) if (p.get(k) == null) return fail();
                for (String k : keys) c.put(k, p.get(k).trim());
                return pick(ok(), c, CLIENT_FIELDS);
            }
            case "update_password": {
                Map<String, String> c = find("client", "client_id", p.get("client_id"));
                if (c == null || blank(p.get("new_password")) || !c.get("client_password").equals(p.get("old_password"))) return fail();
                c.put("client_password", p.get("new_password"));
                return ok("client_password", c.get("client_password"));
            }
            case "update_gcm": {
                Map<String, String> c = find("client", "client_id", p.get("client_id"));
                if (c == null || blank(p.get("gcm_id"))) return fail();
                c.put("gcm_id", p.get("gcm_id"));
                return ok();
            }
            default:
                return fail();
        }
    }

    private static Map<String, Object> updateSubcategory(Map<String, String> p) {
        Map<String, String> sub = find("subcategory", "subcategory_id", p.get("category_id"));
        String image = p.getOrDefault("category_image", "");
        String base64 = p.getOrDefault("base64", "");
        if (sub == null || blank(p.get("category_name"))) return fail();
        if (!(image.isEmpty() && base64.isEmpty())) {
            if (!storeUpload(image, base64)) return fail();
            sub.put("subcategory_image", image);
        }
        sub.put("subcategory_name", p.get("category_name").trim());
        return ok("category_id", sub.get("subcategory_id"), "category_name", sub.get("subcategory_name"),
                "category_image", sub.get("subcategory_image"));
    }

    private static Map<String, Object> addSubcategory(Map<String, String> p) {
        if (find("category", "category_id", p.get("category_id")) == null || blank(p.get("category_name"))) return fail();
        if (!storeUpload(p.get("category_image"), p.get("base64"))) return fail();
        Map<String, String> sub = insert("subcategory", "subcategory_id", "category_id", p.get("category_id"),
                "subcategory_name", p.get("category_name").trim(), "subcategory_image", p.get("category_image"));
        return pick(ok(), sub, SUB_FIELDS);
    }

    private static Map<String, Object> addMenu(Map<String, String> p) {
        Map<String, String> sub = find("subcategory", "subcategory_id", p.get("subcategory_id"));
        Double mrp = number(p.get("menu_mrp"));
        Double price = number(p.get("menu_price"));
        if (sub == null || !sub.get("category_id").equals(p.get("category_id")) || blank(p.get("menu_name"))
                || mrp == null || price == null || mrp < 0 || price < 0 || blank(p.get("unit_name"))
                || p.get("menu_details") == null) return fail();
        if (!storeUpload(p.get("menu_image"), p.get("base64"))) return fail();
        Map<String, String> m = insert("menu", "menu_id", "category_id", sub.get("category_id"),
                "subcategory_id", sub.get("subcategory_id"), "menu_name", p.get("menu_name").trim(),
                "menu_image", p.get("menu_image"), "menu_mrp", num(mrp), "menu_price", num(price),
                "unit_name", p.get("unit_name").trim(), "menu_details", p.get("menu_details").trim(), "menu_status", "ACTIVE");
        return ok("menu_id", m.get("menu_id"));
    }

    private static Map<String, Object> checkout(Map<String, String> p) {
        Map<String, String> client = find("client", "client_id", p.get("client_id"));
        List<Map<String, String>> items = Json.readArrayOfObjects(p.get("order_menus"));
        Double hd = number(p.get("order_hd_charges"));
        if (client == null || items == null || items.isEmpty() || hd == null || hd < 0 || blank(p.get("order_type"))) {
            return fail();
        }
        for (Map<String, String> item : items) {
            Double qty = number(item.get("menu_qty"));
            Double price = number(item.get("menu_price"));
            if (find("menu", "menu_id", item.get("menu_id")) == null || qty == null || qty <= 0 || price == null || price < 0) {
                return fail();
            }
        }
        Map<String, String> order = insert("order", "order_id", "client_id", client.get("client_id"),
                "order_date", now(), "order_completion_date", "", "order_total", "0", "order_hd_charges", num(hd),
                "order_final_total", "0", "order_type", p.get("order_type").trim(),
                "order_instructions", p.getOrDefault("order_instructions", "").trim(), "order_status", "NEW",
                "payment_type", "Cash on Delivery", "payment_status", "PENDING");
        for (Map<String, String> item : items) {
            insert("line", "order_details_id", "order_id", order.get("order_id"), "menu_id", item.get("menu_id"),
                    "menu_price", num(number(item.get("menu_price"))), "menu_qty", num(number(item.get("menu_qty"))), "menu_total", "0");
        }
        recompute(order);
        return ok("order_id", order.get("order_id"));
    }

    private static Map<String, Object> orderDetails(Map<String, String> p) {
        Map<String, String> o = find("order", "order_id", p.get("order_id"));
        String clientId = p.get("client_id");
        if (o == null || (!blank(clientId) && !clientId.equals(o.get("client_id")))) return fail();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> line : where(table("line"), "order_id", o.get("order_id"))) {
            Map<String, String> menu = find("menu", "menu_id", line.get("menu_id"));
            String menuName = menu == null ? "Menu " + line.get("menu_id") + " (removed)" : menu.get("menu_name");
            String categoryName = "";
            if (menu != null) {
                Map<String, String> sub = find("subcategory", "subcategory_id", menu.get("subcategory_id"));
                Map<String, String> cat = find("category", "category_id", menu.get("category_id"));
                categoryName = sub != null ? sub.get("subcategory_name") : cat != null ? cat.get("category_name") : "";
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("order_details_id", line.get("order_details_id"));
            row.put("menu_id", line.get("menu_id"));
            row.put("category_name", categoryName);
            row.put("menu_name", menuName);
            row.put("menu_price", line.get("menu_price"));
            row.put("menu_qty", line.get("menu_qty"));
            row.put("menu_total", line.get("menu_total"));
            rows.add(row);
        }
        return list(rows, "order_details_id", "menu_id", "category_name", "menu_name", "menu_price", "menu_qty", "menu_total");
    }

    /** Orders newest first, each joined with its client's name, mobile and address. */
    private static Map<String, Object> orders(List<Map<String, String>> orders) {
        orders.sort(Comparator.comparingLong((Map<String, String> o) -> Long.parseLong(o.get("order_id"))).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : orders) {
            Map<String, String> c = find("client", "client_id", o.get("client_id"));
            Map<String, String> row = new LinkedHashMap<>(o);
            row.put("client_name", c == null ? "" : c.get("client_name"));
            row.put("client_mobile", c == null ? "" : c.get("client_mobile"));
            row.put("client_address", c == null ? "" : c.get("client_address"));
            rows.add(row);
        }
        return list(rows, "order_id", "client_id", "client_name", "client_mobile", "client_address", "order_date",
                "order_completion_date", "order_total", "order_hd_charges", "order_final_total", "order_type",
                "order_instructions", "order_status", "payment_type", "payment_status");
    }

    /** Rule: ACTIVE menus ranked by the quantity ordered over all order lines (then by id); at most TRENDING. */
    private static List<Map<String, String>> trending() {
        Map<String, Double> ordered = new HashMap<>();
        for (Map<String, String> line : table("line")) {
            ordered.merge(line.get("menu_id"), number(line.get("menu_qty")), Double::sum);
        }
        List<Map<String, String>> menus = where(table("menu"), "menu_status", "ACTIVE");
        menus.sort(Comparator.comparingDouble((Map<String, String> m) -> -ordered.getOrDefault(m.get("menu_id"), 0.0))
                .thenComparingLong(m -> Long.parseLong(m.get("menu_id"))));
        return menus.subList(0, Math.min(TRENDING, menus.size()));
    }

    /** Rule: the pincode's charge; an unknown pincode pays the highest known charge (0 if none is known). */
    private static double deliveryCharges(String pincode) {
        Map<String, String> known = find("charge", "pincode", pincode);
        if (known != null) return number(known.get("delivery_charges"));
        double highest = 0;
        for (Map<String, String> c : table("charge")) highest = Math.max(highest, number(c.get("delivery_charges")));
        return highest;
    }

    /** Line total = price * qty; order total = sum of its lines; final = total + delivery charges. */
    private static void recompute(Map<String, String> order) {
        double total = 0;
        for (Map<String, String> line : where(table("line"), "order_id", order.get("order_id"))) {
            double lineTotal = round(number(line.get("menu_price")) * number(line.get("menu_qty")));
            line.put("menu_total", num(lineTotal));
            total += lineTotal;
        }
        order.put("order_total", num(total));
        order.put("order_final_total", num(total + number(order.get("order_hd_charges"))));
    }

    private static Map<String, Object> setStatus(String type, Map<String, String> p) {
        Map<String, String> r = find(type, type + "_id", p.get(type + "_id"));
        String status = p.get(type + "_status");
        if (r == null || !ITEM_STATUSES.contains(status)) return fail();
        r.put(type + "_status", status);
        return ok(type + "_id", r.get(type + "_id"), type + "_status", status);
    }

    private static Map<String, Object> delete(String type, Map<String, String> p) {
        Map<String, String> r = find(type, type + "_id", p.get(type + "_id"));
        if (r == null) return fail();
        table(type).remove(r);
        return ok(type + "_id", r.get(type + "_id"));
    }

    /** Decodes base64 (line breaks allowed, as Android's Base64.DEFAULT writes) and keeps it under the name. */
    private static boolean storeUpload(String name, String base64) {
        if (!validName(name) || blank(base64)) return false;
        try {
            byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            if (bytes.length == 0) return false;
            uploads.put(name, bytes);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean validName(String name) {
        return name != null && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    }

    // ---------------------------------------------------------------- small helpers

    private static List<Map<String, String>> table(String type) {
        return tables.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private static List<Map<String, String>> where(List<Map<String, String>> records, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : records) if (r.get(key) != null && r.get(key).equals(value)) out.add(r);
        return out;
    }

    private static Map<String, String> find(String type, String key, String value) {
        if (value == null) return null;
        List<Map<String, String>> found = where(table(type), key, value.trim());
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Map<String, String>> customers() {
        return where(table("client"), "client_type", "CUSTOMER");
    }

    /** Adds a record with the next free numeric id in idKey; the rest are key, value pairs. */
    private static Map<String, String> insert(String type, String idKey, String... keyValues) {
        long max = lastIds.getOrDefault(type, 0L);
        for (Map<String, String> r : table(type)) max = Math.max(max, Long.parseLong(r.get(idKey)));
        lastIds.put(type, max + 1);
        Map<String, String> r = new LinkedHashMap<>();
        r.put(idKey, String.valueOf(max + 1));
        for (int i = 0; i < keyValues.length; i += 2) r.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        table(type).add(r);
        return r;
    }

    /** Copies fields from a record; "reply=stored" copies a stored field under another name. */
    private static <M extends Map<String, ? super String>> M pick(M into, Map<String, String> from, String... fields) {
        for (String f : fields) {
            int eq = f.indexOf('=');
            String value = from.get(eq < 0 ? f : f.substring(eq + 1));
            into.put(eq < 0 ? f : f.substring(0, eq), value == null ? "" : value);
        }
        return into;
    }

    private static Map<String, Object> list(List<Map<String, String>> records, String... fields) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> r : records) data.add(pick(new LinkedHashMap<>(), r, fields));
        Map<String, Object> reply = ok();
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> ok(String... keyValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "true");
        for (int i = 0; i < keyValues.length; i += 2) reply.put(keyValues[i], keyValues[i + 1]);
        return reply;
    }

    private static Map<String, Object> fail() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "false");
        return reply;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Double number(String s) {
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** Amounts as strings without trailing zeros: 240, 240.5, 104.25. */
    static String num(double d) {
        return BigDecimal.valueOf(round(d)).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
