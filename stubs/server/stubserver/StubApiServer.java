/*
 * Stand-in for the bulk-SMS web service the app talks to (its /api/<method>.php calls, the contact
 * upload, the forgot-password and buy pages) and for the long-code service that takes a send request
 * by SMS (here the POST endpoint /longcode, fed by stubphone.PhoneNetwork). The real service cannot
 * be had; this one keeps all data in memory, seeded from a small text file, and computes every reply
 * from that state in the shapes the app parses (see ../shared/gaps/api.md sections 3, 4, 5 and 7).
 *
 * Start: java stubs/server/stubserver/StubApiServer.java [port]   (from the repo root, default 8080)
 * Seed file: system property bulksms365.seed, default stubs/server/stubserver/seed.txt
 * JDK only (com.sun.net.httpserver); one file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubApiServer {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---------------------------------------------------------------- state

    static class Balance {
        long credits;
        String type;
    }

    static class Account {
        String user, password, authkey, userType, fname, lname, mobno, email, countryCode;
        String resName, resMobno, resEmail, accMngName, accMngMobno, accMngEmail, lastLogin;
        final Map<String, Balance> balances = new LinkedHashMap<>();
        final List<Map<String, String>> routes = new ArrayList<>();
        final Map<String, Map<String, String>> senderSettings = new LinkedHashMap<>();
        final List<Client> clients = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();
        final List<Request> requests = new ArrayList<>();
        final List<Transaction> transactions = new ArrayList<>();
        final List<Map<String, String>> balanceRequests = new ArrayList<>();
        final Map<String, byte[]> uploads = new LinkedHashMap<>();
    }

    static class Client {
        String pid, fname, lname, uname, password, mobno, email, userType, date, status, company,
                industry, lastLogin, validity;
        final Map<String, Long> balances = new LinkedHashMap<>();
    }

    static class Group {
        String id, name;
        final List<Contact> contacts = new ArrayList<>();
    }

    static class Contact {
        String id, name, number;
    }

    static class Request {
        String id, campaign, sender, route, unicode, message;
        List<String> recipients;
        long credits;
        LocalDateTime created, schedule;

        LocalDateTime date() {
            return schedule != null ? schedule : created;
        }

        String status(String recipient, LocalDateTime now) {
            if (schedule != null && schedule.isAfter(now)) {
                return "Pending";
            }
            return recipient.matches("\\d{10,14}") ? "Delivered" : "Failed";
        }
    }

    static class Transaction {
        String date, from, to, sms, amount, price, route, type, description;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private long nextClientId = 501, nextGroupId = 1, nextContactId = 1, nextRequestId = 70001, nextUpload = 1;
    private HttpServer server;

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubApiServer stub = start(port);
        System.out.println("Stub API server listening on port " + stub.getPort()
                + " (seed " + System.getProperty("bulksms365.seed", "stubs/server/stubserver/seed.txt") + ")");
    }

    /** Loads the seed and listens on port (0 = a free port). */
    public static StubApiServer start(int port) {
        StubApiServer stub = new StubApiServer();
        stub.loadSeed(System.getProperty("bulksms365.seed", "stubs/server/stubserver/seed.txt"));
        try {
            stub.server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- seed

    /** Seed lines: kind|key=value|key=value... ; blank lines and lines starting with '#' are skipped. */
    private void loadSeed(String path) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed file " + path, e);
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            Map<String, String> f = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                if (eq > 0) {
                    f.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1).trim());
                }
            }
            switch (fields[0].trim()) {
                case "account": {
                    Account a = new Account();
                    a.user = f.get("user");
                    a.password = f.get("password");
                    a.authkey = f.get("authkey");
                    a.userType = f.get("user_type");
                    a.fname = f.get("fname");
                    a.lname = f.get("lname");
                    a.mobno = f.get("mobno");
                    a.email = f.get("email");
                    a.countryCode = f.get("country_code");
                    a.resName = f.get("res_name");
                    a.resMobno = f.get("res_mobno");
                    a.resEmail = f.get("res_email");
                    a.accMngName = f.get("acc_mng_name");
                    a.accMngMobno = f.get("acc_mng_mobno");
                    a.accMngEmail = f.get("acc_mng_email");
                    a.lastLogin = f.get("last_login");
                    accounts.put(a.user, a);
                    break;
                }
                case "balance": {
                    Balance b = new Balance();
                    b.credits = Long.parseLong(f.get("balance"));
                    b.type = f.get("type");
                    account(f.get("user")).balances.put(f.get("route"), b);
                    break;
                }
                case "route": {
                    Map<String, String> r = new LinkedHashMap<>(f);
                    r.remove("user");
                    account(f.get("user")).routes.add(r);
                    break;
                }
                case "senderid": {
                    Map<String, String> s = new LinkedHashMap<>(f);
                    s.remove("user");
                    s.remove("route");
                    account(f.get("user")).senderSettings.put(f.get("route"), s);
                    break;
                }
                case "client": {
                    Client c = new Client();
                    c.pid = f.get("pid");
                    c.fname = f.get("fname");
                    c.lname = f.get("lname");
                    c.uname = f.get("uname");
                    c.password = f.get("password");
                    c.mobno = f.get("mobno");
                    c.email = f.get("email");
                    c.userType = f.get("user_type");
                    c.date = f.get("date");
                    c.status = f.get("status");
                    c.company = f.get("company");
                    c.industry = f.get("industry");
                    c.lastLogin = f.get("last_login");
                    c.validity = f.get("validity");
                    c.balances.put("1", Long.parseLong(f.get("bal_1")));
                    c.balances.put("4", Long.parseLong(f.get("bal_4")));
                    account(f.get("owner")).clients.add(c);
                    nextClientId = Math.max(nextClientId, Long.parseLong(c.pid) + 1);
                    break;
                }
                case "group": {
                    Group g = new Group();
                    g.id = f.get("id");
                    g.name = f.get("name");
                    account(f.get("owner")).groups.add(g);
                    nextGroupId = Math.max(nextGroupId, Long.parseLong(g.id) + 1);
                    break;
                }
                case "contact": {
                    Contact c = new Contact();
                    c.id = f.get("id");
                    c.name = f.get("name");
                    c.number = f.get("number");
                    Group g = null;
                    for (Account a : accounts.values()) {
                        for (Group candidate : a.groups) {
                            if (candidate.id.equals(f.get("group"))) {
                                g = candidate;
                            }
                        }
                    }
                    if (g == null) {
                        throw new IllegalStateException("seed: contact of unknown group: " + line);
                    }
                    g.contacts.add(c);
                    nextContactId = Math.max(nextContactId, Long.parseLong(c.id) + 1);
                    break;
                }
                default:
                    throw new IllegalStateException("seed: unknown record: " + line);
            }
        }
    }

    private Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            throw new IllegalStateException("seed: unknown account " + user);
        }
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json; charset=UTF-8", toJson(value));
    }

    static Reply text(String body) {
        return new Reply(200, "text/plain; charset=UTF-8", body);
    }

    static Reply html(String title, String paragraph) {
        return new Reply(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + paragraph + "</p></body></html>");
    }

    static Reply status(int code, String message) {
        return new Reply(code, "text/plain; charset=UTF-8", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = status(500, "Internal error: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Reply route(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/forgot_password.php":
                return html("Forgot password", "Password resets are not sent by this stub server. "
                        + "Ask your reseller to set a new password.");
            case "/buy.php":
                return html("Buy credits", "This stub server sells nothing. Ask your reseller for credits.");
            case "/longcode":
                return json(longCode(new String(body, StandardCharsets.UTF_8)));
            case "/api/fileUpload.php":
                return fileUpload(exchange, query, body);
            default:
                break;
        }
        if (!path.startsWith("/api/") || !path.endsWith(".php")) {
            return status(404, "Not found");
        }
        String method = path.substring("/api/".length(), path.length() - ".php".length());
        Map<String, String> p = new LinkedHashMap<>(query);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (method.equals("loginUser")) {
            return json(loginUser(p));
        }
        Account a = byKey(p.get("authkey"));
        if (a == null) {
            return status(401, "Invalid authkey");
        }
        switch (method) {
            case "getUserDetails":
                return json(getUserDetails(a));
            case "getUserBalance":
                return json(getUserBalance(a));
            case "fetchSenderIdSettings":
                return json(new LinkedHashMap<String, Object>(a.senderSettings));
            case "getClientList":
                return json(getClientList(a));
            case "addClient":
                return json(addClient(a, p));
            case "manageClient":
                return json(manageClient(a, p));
            case "transferCredit":
                return json(transferCredit(a, p));
            case "updateValidity":
                return text(updateValidity(a, p));
            case "updatePassword":
                return text(updatePassword(a, p));
            case "requestBalance":
                return json(requestBalance(a, p));
            case "getGroupList":
                return json(getGroupList(a));
            case "getContactList":
                return json(getContactList(a, p));
            case "addGroup":
                return json(addGroup(a, p));
            case "deleteGroup":
                return json(deleteGroup(a, p));
            case "addContact":
                return json(addContact(a, p));
            case "deleteContact":
                return json(deleteContact(a, p));
            case "addGroupAndroid":
                return json(addGroupAndroid(a));
            case "fileUploadResponse":
                return json(fileUploadResponse(a, p));
            case "getViewMoreUrl":
                return json(getViewMoreUrl(exchange));
            case "getMessageReport":
                return json(getMessageReport(a, p));
            case "deleteScheduledMessage":
                return json(deleteScheduledMessage(a, p));
            case "executiveSummary":
                return executiveSummary(a, p);
            case "transactionalPurchase":
                return json(transactionalPurchase(a));
            default:
                return status(404, "Unknown method " + method);
        }
    }

    private Account byKey(String authkey) {
        if (authkey == null || authkey.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (authkey.equals(a.authkey)) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- account

    private Object loginUser(Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        Account a = accounts.get(p.getOrDefault("user_name", ""));
        if (a != null && a.password.equals(p.getOrDefault("password", ""))) {
            r.put("valid", "1");
            r.put("authKey", a.authkey);
        } else {
            r.put("valid", "0");
        }
        return r;
    }

    private Object getUserDetails(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user_fname", a.fname);
        r.put("user_lname", a.lname);
        r.put("user_mobno", a.mobno);
        r.put("user_email", a.email);
        r.put("user_country_code", a.countryCode);
        r.put("routes", new ArrayList<Object>(a.routes));
        r.put("resName", a.resName);
        r.put("resMobileNo", a.resMobno);
        r.put("resEmail", a.resEmail);
        if (a.accMngName != null && !a.accMngName.isEmpty()) {
            r.put("accMngName", a.accMngName);
            r.put("accMngMobileNo", a.accMngMobno);
            r.put("accMngEmail", a.accMngEmail);
        }
        r.put("route_1", money(balanceOf(a, "1")));
        r.put("route_4", money(balanceOf(a, "4")));
        r.put("user_type", a.userType);
        r.put("lastLogin", a.lastLogin);
        return r;
    }

    private static long balanceOf(Account a, String route) {
        Balance b = a.balances.get(route);
        return b == null ? 0 : b.credits;
    }

    private static String money(long credits) {
        return credits + ".00";
    }

    private Object getUserBalance(Account a) {
        List<Object> r = new ArrayList<>();
        for (Map.Entry<String, Balance> e : a.balances.entrySet()) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("route", e.getKey());
            b.put("balance", money(e.getValue().credits));
            b.put("type", e.getValue().type);
            r.add(b);
        }
        return r;
    }

    private Object requestBalance(Account a, Map<String, String> p) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("route", p.getOrDefault("route", ""));
        request.put("amount", p.getOrDefault("amount", ""));
        request.put("date", LocalDateTime.now().format(DATE_TIME));
        a.balanceRequests.add(request);
        return msg("msgType", "success", "msg", "Request sent");
    }

    private Object getViewMoreUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + getPort();
        }
        return msg("message", host + "/buy.php");
    }

    // ---------------------------------------------------------------- clients

    private Object getClientList(Account a) {
        List<Object> r = new ArrayList<>();
        for (Client c : a.clients) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_pid", c.pid);
            m.put("user_fname", c.fname);
            m.put("user_lname", c.lname);
            m.put("user_uname", c.uname);
            m.put("user_mobno", c.mobno);
            m.put("user_email", c.email);
            m.put("user_type", c.userType);
            m.put("user_date", c.date);
            m.put("1_bal", money(c.balances.get("1")));
            m.put("4_bal", money(c.balances.get("4")));
            m.put("user_status", c.status);
            m.put("user_company", c.company);
            m.put("user_industry", c.industry);
            if (c.lastLogin != null && !c.lastLogin.isEmpty()) {
                m.put("last_login", c.lastLogin);
            }
            r.add(m);
        }
        return r;
    }

    private boolean userNameTaken(String userName) {
        for (Account a : accounts.values()) {
            if (a.user.equalsIgnoreCase(userName)) {
                return true;
            }
            for (Client c : a.clients) {
                if (c.uname.equalsIgnoreCase(userName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object addClient(Account a, Map<String, String> p) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String[][] required = {{"full_name", "user_fname"}, {"user_name", "user_uname"}, {"email", "user_email"},
                {"country_code", "user_country_code"}, {"mobile", "user_mobno"}, {"company", "user_company"},
                {"expiry", "user_expiry"}};
        for (String[] field : required) {
            if (p.getOrDefault(field[0], "").trim().isEmpty()) {
                errors.put(field[1], "is required");
            }
        }
        String userName = p.getOrDefault("user_name", "").trim();
        if (!userName.isEmpty() && userNameTaken(userName)) {
            errors.put("user_uname", "already exists");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (!errors.isEmpty()) {
            r.put("msg_type", "error");
            r.put("msg_arr", errors);
            return r;
        }
        String fullName = p.get("full_name").trim();
        int space = fullName.indexOf(' ');
        Client c = new Client();
        c.pid = String.valueOf(nextClientId++);
        c.fname = space < 0 ? fullName : fullName.substring(0, space);
        c.lname = space < 0 ? "" : fullName.substring(space + 1).trim();
        c.uname = userName;
        c.password = "";
        c.mobno = p.get("country_code").trim() + p.get("mobile").trim();
        c.email = p.get("email").trim();
        c.userType = "4";
        c.date = LocalDateTime.now().format(DATE_TIME);
        c.status = "1";
        c.company = p.get("company").trim();
        c.industry = p.getOrDefault("industry", "");
        c.validity = p.get("expiry").trim();
        c.balances.put("1", 0L);
        c.balances.put("4", 0L);
        a.clients.add(c);
        r.put("msg_type", "success");
        r.put("msg_arr", msg("user_pid", c.pid));
        return r;
    }

    private Client clientById(Account a, String pid) {
        for (Client c : a.clients) {
            if (c.pid.equals(pid)) {
                return c;
            }
        }
        return null;
    }

    private Client clientByUserName(Account a, String userName) {
        for (Client c : a.clients) {
            if (c.uname.equals(userName)) {
                return c;
            }
        }
        return null;
    }

    private Object manageClient(Account a, Map<String, String> p) {
        Client c = clientById(a, p.getOrDefault("client_id", ""));
        if (c == null) {
            return msg("msgType", "error", "msg", "Invalid client");
        }
        String status = p.getOrDefault("status", "");
        if (!status.equals("1") && !status.equals("2")) {
            return msg("msgType", "error", "msg", "Invalid status");
        }
        c.status = status;
        return msg("msgType", "success", "msg", status.equals("1") ? "Client enabled" : "Client disabled");
    }

    private String updateValidity(Account a, Map<String, String> p) {
        Client c = clientByUserName(a, p.getOrDefault("user_name", ""));
        if (c == null) {
            return "Client not found";
        }
        if (p.getOrDefault("validity", "").trim().isEmpty()) {
            return "Validity is empty";
        }
        c.validity = p.get("validity").trim();
        return "Validity updated";
    }

    private String updatePassword(Account a, Map<String, String> p) {
        Client c = clientByUserName(a, p.getOrDefault("user_name", ""));
        if (c == null) {
            return "Client not found";
        }
        if (p.getOrDefault("password", "").isEmpty()) {
            return "Password is empty";
        }
        c.password = p.get("password");
        return "Password updated";
    }

    private Object transferCredit(Account a, Map<String, String> p) {
        Client c = clientById(a, p.getOrDefault("client_id", ""));
        if (c == null) {
            return msg("msg", "Invalid client", "msgType", "error");
        }
        String route = p.getOrDefault("route", "");
        if (!a.balances.containsKey(route) || !c.balances.containsKey(route)) {
            return msg("msg", "Invalid route", "msgType", "error");
        }
        String type = p.getOrDefault("type", "");
        if (!type.equals("1") && !type.equals("2")) {
            return msg("msg", "Invalid type", "msgType", "error");
        }
        long sms;
        try {
            sms = Long.parseLong(p.getOrDefault("sms", "").trim());
        } catch (NumberFormatException e) {
            sms = 0;
        }
        if (sms <= 0) {
            return msg("msg", "Invalid number of SMS", "msgType", "error");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(p.getOrDefault("price", "").trim());
        } catch (NumberFormatException e) {
            price = BigDecimal.ZERO;
        }
        if (price.signum() <= 0 || price.compareTo(new BigDecimal(2)) >= 0) {
            return msg("msg", "Price should be between 0 and 2", "msgType", "error");
        }
        Balance own = a.balances.get(route);
        long clientBalance = c.balances.get(route);
        Transaction t = new Transaction();
        if (type.equals("1")) {
            if (own.credits < sms) {
                return msg("msg", "Insufficient balance", "msgType", "error");
            }
            own.credits -= sms;
            clientBalance += sms;
            t.from = a.user;
            t.to = c.uname;
            t.type = "Credit";
        } else {
            if (clientBalance < sms) {
                return msg("msg", "Client has insufficient balance", "msgType", "error");
            }
            clientBalance -= sms;
            own.credits += sms;
            t.from = c.uname;
            t.to = a.user;
            t.type = "Debit";
        }
        c.balances.put(route, clientBalance);
        t.date = LocalDateTime.now().format(DATE_TIME);
        t.sms = String.valueOf(sms);
        t.price = price.toPlainString();
        t.amount = price.multiply(BigDecimal.valueOf(sms)).toPlainString();
        t.route = route;
        t.description = p.getOrDefault("description", "");
        a.transactions.add(t);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("msg", type.equals("1") ? "Credit transferred" : "Credit reduced");
        r.put("msgType", "success");
        r.put("userBalance", String.valueOf(clientBalance));
        return r;
    }

    private Object transactionalPurchase(Account a) {
        if (a.transactions.isEmpty()) {
            return msg("msg", "No transaction found");
        }
        List<Object> r = new ArrayList<>();
        for (Transaction t : a.transactions) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("trans_date", t.date);
            m.put("From", t.from);
            m.put("to", t.to);
            m.put("trans_sms", t.sms);
            m.put("amount", t.amount);
            m.put("price", t.price);
            m.put("route", Integer.parseInt(t.route));
            m.put("trans_type", t.type);
            r.add(m);
        }
        return r;
    }

    // ---------------------------------------------------------------- groups and contacts

    private Group groupById(Account a, String id) {
        for (Group g : a.groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private Group groupByName(Account a, String name) {
        for (Group g : a.groups) {
            if (g.name.equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    private Group newGroup(Account a, String name) {
        Group g = new Group();
        g.id = String.valueOf(nextGroupId++);
        g.name = name;
        a.groups.add(g);
        return g;
    }

    private Object getGroupList(Account a) {
        List<Object> r = new ArrayList<>();
        for (Group g : a.groups) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", g.name);
            m.put("id", g.id);
            m.put("count", g.contacts.size());
            r.add(m);
        }
        return r;
    }

    private Object getContactList(Account a, Map<String, String> p) {
        List<Object> r = new ArrayList<>();
        Group g = groupById(a, p.getOrDefault("group_id", ""));
        if (g == null) {
            return r;
        }
        int limit = Integer.MAX_VALUE;
        String limitText = p.getOrDefault("limit", "").trim();
        if (!limitText.isEmpty()) {
            try {
                limit = Integer.parseInt(limitText);
            } catch (NumberFormatException e) {
                limit = Integer.MAX_VALUE;
            }
        }
        for (Contact c : g.contacts) {
            if (r.size() >= limit) {
                break;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", c.name);
            m.put("number", c.number);
            m.put("contactid", c.id);
            r.add(m);
        }
        return r;
    }

    private Object addGroup(Account a, Map<String, String> p) {
        String name = p.getOrDefault("group_name", "").trim();
        if (name.isEmpty()) {
            return msg("msg", "Group name is empty");
        }
        if (groupByName(a, name) != null) {
            return msg("msg", "Group already exists");
        }
        Group g = newGroup(a, name);
        return msg("grpId", g.id, "grpName", g.name, "msg", "Group created");
    }

    private Object deleteGroup(Account a, Map<String, String> p) {
        Group g = groupById(a, p.getOrDefault("group_id", ""));
        if (g == null) {
            return msg("msgType", "error", "msg", "Invalid group id");
        }
        a.groups.remove(g);
        return msg("msgType", "success", "msg", "Group deleted");
    }

    private Object addGroupAndroid(Account a) {
        Group g = groupByName(a, "My Android");
        if (g != null) {
            return msg("grpId", g.id, "msg", "Group exists");
        }
        g = newGroup(a, "My Android");
        return msg("grpId", g.id, "msg", "Group created");
    }

    private static boolean validNumber(String number) {
        return number.matches("\\d{10,14}");
    }

    private Contact newContact(Group g, String name, String number) {
        Contact c = new Contact();
        c.id = String.valueOf(nextContactId++);
        c.name = name;
        c.number = number;
        g.contacts.add(c);
        return c;
    }

    private Object addContact(Account a, Map<String, String> p) {
        Group g = groupById(a, p.getOrDefault("group_id", ""));
        if (g == null) {
            return msg("msg_type", "error", "msg", "Invalid group id");
        }
        String number = p.getOrDefault("number", "").trim();
        if (!validNumber(number)) {
            return msg("msg_type", "error", "msg", "Number must have 10 to 14 digits");
        }
        newContact(g, p.getOrDefault("name", "").trim(), number);
        return msg("msg_type", "success", "msg", "Contact added");
    }

    private Object deleteContact(Account a, Map<String, String> p) {
        String id = p.getOrDefault("contact_id", "");
        for (Group g : a.groups) {
            for (Iterator<Contact> it = g.contacts.iterator(); it.hasNext(); ) {
                if (it.next().id.equals(id)) {
                    it.remove();
                    return msg("msgType", "success", "msg", "Contact deleted");
                }
            }
        }
        return msg("msgType", "error", "msg", "Invalid contact id");
    }

    /** /api/fileUpload.php?authkey=...: keeps the multipart part "file2", answers its stored name. */
    private Reply fileUpload(HttpExchange exchange, Map<String, String> query, byte[] body) {
        Account a = byKey(query.get("authkey"));
        if (a == null) {
            return status(401, "Invalid authkey");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = contentType == null ? null : multipartPart(contentType, body, "file2");
        if (file == null) {
            return status(400, "Part file2 missing");
        }
        String name = "upload_" + (nextUpload++) + ".csv";
        a.uploads.put(name, file);
        return json(msg("msg", name));
    }

    private Object fileUploadResponse(Account a, Map<String, String> p) {
        Group g = groupById(a, p.getOrDefault("group_id", ""));
        if (g == null) {
            return msg("msgType", "error", "msg", "Invalid group id");
        }
        byte[] file = a.uploads.get(p.getOrDefault("file_name", ""));
        if (file == null) {
            return msg("msgType", "error", "msg", "Unknown file");
        }
        String[] lines = new String(file, StandardCharsets.UTF_8).split("\r?\n");
        int imported = 0;
        for (int i = 1; i < lines.length; i++) {
            List<String> row = csvRow(lines[i]);
            if (row.size() >= 2 && validNumber(row.get(1).trim())) {
                newContact(g, row.get(0).trim(), row.get(1).trim());
                imported++;
            }
        }
        return msg("msgType", "success", "msg", imported + " contacts imported");
    }

    static List<String> csvRow(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (ch == '"') {
                    quoted = false;
                } else {
                    field.append(ch);
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(ch);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    static byte[] multipartPart(String contentType, byte[] body, String partName) {
        int at = contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length());
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) {
                return null;
            }
            int contentEnd = next;
            if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            for (String header : headers.split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:") && lower.contains("name=\"" + partName.toLowerCase() + "\"")) {
                    byte[] content = new byte[contentEnd - contentStart];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    return content;
                }
            }
            pos = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- messages

    /** Credits per recipient, counted as CampaignDetailActivity counts them. */
    static long parts(String message, boolean unicode) {
        int first = unicode ? 70 : 160;
        int next = unicode ? 67 : 153;
        int length = message.length();
        if (length == 0) {
            return 0;
        }
        if (length <= first) {
            return 1;
        }
        return 1 + (long) Math.ceil(((double) length - first) / next);
    }

    /** The long-code request of api.md 5.1; answers {"type":...,"message":...} (short: one SMS). */
    private Object longCode(String text) {
        Object parsed;
        try {
            parsed = new JsonParser(text.trim()).parseDocument();
        } catch (IllegalArgumentException e) {
            return longCodeError("Invalid request");
        }
        if (!(parsed instanceof Map)) {
            return longCodeError("Invalid request");
        }
        Map<?, ?> request = (Map<?, ?>) parsed;
        if (!"sendsms".equals(str(request.get("action")))) {
            return longCodeError("Invalid action");
        }
        if (!(request.get("data") instanceof Map)) {
            return longCodeError("Invalid request");
        }
        Map<?, ?> data = (Map<?, ?>) request.get("data");
        Account a = byKey(str(data.get("authkey")));
        if (a == null) {
            return longCodeError("Invalid authkey");
        }
        String route = str(data.get("route")).trim();
        if (!a.balances.containsKey(route)) {
            return longCodeError("Invalid route");
        }
        String sender = str(data.get("sender")).trim();
        if (!validSender(a, route, sender)) {
            return longCodeError("Invalid sender id");
        }
        String message = str(data.get("smsmsg"));
        if (message.trim().isEmpty()) {
            return longCodeError("Empty message");
        }
        LocalDateTime schedule = null;
        String scheduleText = str(data.get("schedule")).trim();
        if (!scheduleText.isEmpty()) {
            try {
                schedule = LocalDateTime.parse(scheduleText, DATE_TIME);
            } catch (DateTimeParseException e) {
                return longCodeError("Invalid schedule");
            }
        }
        List<String> recipients = new ArrayList<>();
        for (String number : str(data.get("contact")).split(",")) {
            if (!number.trim().isEmpty()) {
                recipients.add(number.trim());
            }
        }
        for (String groupId : str(data.get("group")).split(",")) {
            if (groupId.trim().isEmpty()) {
                continue;
            }
            Group g = groupById(a, groupId.trim());
            if (g == null) {
                return longCodeError("Invalid group id " + groupId.trim());
            }
            for (Contact c : g.contacts) {
                recipients.add(c.number);
            }
        }
        if (recipients.isEmpty()) {
            return longCodeError("No recipients");
        }
        boolean unicode = "1".equals(str(data.get("unicode")).trim());
        long credits = recipients.size() * parts(message, unicode);
        Balance balance = a.balances.get(route);
        if (balance.credits < credits) {
            return longCodeError("Insufficient balance");
        }
        balance.credits -= credits;
        Request r = new Request();
        r.id = String.valueOf(nextRequestId++);
        r.campaign = str(data.get("campaign"));
        r.sender = sender;
        r.route = route;
        r.unicode = unicode ? "1" : "0";
        r.message = message;
        r.recipients = recipients;
        r.credits = credits;
        r.created = LocalDateTime.now().withNano(0);
        r.schedule = schedule;
        a.requests.add(r);
        return msg("type", "success", "message", r.id);
    }

    private static Object longCodeError(String reason) {
        return msg("type", "error", "message", reason);
    }

    /**
     * A route of category "2" takes any typed id of its min..max length; the other categories take
     * one of the ids listed in "senderid" (comma-separated) or "userSenderId" (a JSON array).
     */
    private static boolean validSender(Account a, String route, String sender) {
        Map<String, String> settings = a.senderSettings.get(route);
        if (sender.isEmpty() || settings == null) {
            return false;
        }
        if ("2".equals(settings.get("category"))) {
            try {
                return sender.length() >= Integer.parseInt(settings.getOrDefault("min_length", "0"))
                        && sender.length() <= Integer.parseInt(settings.getOrDefault("max_length", "100"));
            } catch (NumberFormatException e) {
                return true;
            }
        }
        for (String id : settings.getOrDefault("senderid", "").split(",")) {
            if (id.trim().equals(sender)) {
                return true;
            }
        }
        try {
            Object ids = new JsonParser(settings.getOrDefault("userSenderId", "[]")).parseDocument();
            if (ids instanceof List) {
                for (Object id : (List<?>) ids) {
                    if (sender.equals(str(id))) {
                        return true;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    private Request requestById(Account a, String id) {
        for (Request r : a.requests) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private Object getMessageReport(Account a, Map<String, String> p) {
        Request r = requestById(a, p.getOrDefault("request_id", ""));
        if (r == null) {
            return msg("failedApi", msg("reason", "Invalid request id"));
        }
        LocalDateTime now = LocalDateTime.now();
        int delivered = 0, failed = 0, pending = 0;
        for (String recipient : r.recipients) {
            String status = r.status(recipient, now);
            if (status.equals("Delivered")) {
                delivered++;
            } else if (status.equals("Failed")) {
                failed++;
            } else {
                pending++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Delivered", delivered);
        m.put("Failed", failed);
        m.put("Pending", pending);
        m.put("total", r.recipients.size());
        return m;
    }

    /** Cancels a request whose schedule is still ahead; its credits go back to the route balance. */
    private Object deleteScheduledMessage(Account a, Map<String, String> p) {
        Request r = requestById(a, p.getOrDefault("request_id", ""));
        if (r == null) {
            return msg("msgType", "error", "msg", "Invalid request id");
        }
        if (r.schedule == null || !r.schedule.isAfter(LocalDateTime.now())) {
            return msg("msgType", "error", "msg", "Message already sent");
        }
        a.requests.remove(r);
        a.balances.get(r.route).credits += r.credits;
        return msg("msgType", "success", "msg", "Deleted");
    }

    /** Sums over the requests whose date (schedule, else send time) falls in [from_date, to_date]. */
    private Reply executiveSummary(Account a, Map<String, String> p) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.getOrDefault("from_date", "").trim());
            to = LocalDate.parse(p.getOrDefault("to_date", "").trim());
        } catch (DateTimeParseException e) {
            return status(400, "Dates must be yyyy-MM-dd");
        }
        LocalDateTime now = LocalDateTime.now();
        long total = 0, requests = 0, credits = 0, delivered = 0, failed = 0, pending = 0;
        for (Request r : a.requests) {
            LocalDate day = r.date().toLocalDate();
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            requests++;
            credits += r.credits;
            for (String recipient : r.recipients) {
                total++;
                String status = r.status(recipient, now);
                if (status.equals("Delivered")) {
                    delivered++;
                } else if (status.equals("Failed")) {
                    failed++;
                } else {
                    pending++;
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        // no request in the range: total null, which the summary screen shows as empty
        m.put("total", requests == 0 ? null : String.valueOf(total));
        m.put("balanceDeducted", String.valueOf(credits));
        m.put("totalRequest", String.valueOf(requests));
        m.put("DELIVERED", String.valueOf(delivered));
        m.put("FAILED", String.valueOf(failed));
        m.put("PENDING", String.valueOf(pending));
        return json(m);
    }

    // ---------------------------------------------------------------- helpers

    /** An ordered object from key, value, key, value... */
    static Map<String, Object> msg(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String str(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(key, value);
            }
        }
        return m;
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else if (value instanceof BigDecimal) {
            sb.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            writeString(sb, value.toString());
        }
    }

    static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        sb.append('"');
    }

    /** Minimal JSON reader: objects (LinkedHashMap), arrays (ArrayList), strings, BigDecimal, Boolean, null. */
    static class JsonParser {
        private final String s;
        private int pos;

        JsonParser(String s) {
            this.s = s;
        }

        Object parseDocument() {
            Object value = parseValue();
            skipSpace();
            if (pos != s.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + pos);
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private Object parseValue() {
            skipSpace();
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            char ch = s.charAt(pos);
            if (ch == '{') {
                return parseObject();
            } else if (ch == '[') {
                return parseArray();
            } else if (ch == '"') {
                return parseString();
            } else if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            } else if (ch == '-' || (ch >= '0' && ch <= '9')) {
                int start = pos;
                while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                    pos++;
                }
                try {
                    return new BigDecimal(s.substring(start, pos));
                } catch (NumberFormatException e) {
                    throw error("bad number");
                }
            }
            throw error("unexpected '" + ch + "'");
        }

        private Map<String, Object> parseObject() {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == '}') {
                pos++;
                return m;
            }
            while (true) {
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != '"') {
                    throw error("key expected");
                }
                String key = parseString();
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != ':') {
                    throw error("':' expected");
                }
                pos++;
                m.put(key, parseValue());
                skipSpace();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (pos < s.length() && s.charAt(pos) == '}') {
                    pos++;
                    return m;
                } else {
                    throw error("',' or '}' expected");
                }
            }
        }

        private List<Object> parseArray() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(parseValue());
                skipSpace();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (pos < s.length() && s.charAt(pos) == ']') {
                    pos++;
                    return list;
                } else {
                    throw error("',' or ']' expected");
                }
            }
        }

        private String parseString() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < s.length()) {
                char ch = s.charAt(pos++);
                if (ch == '"') {
                    return sb.toString();
                }
                if (ch != '\\') {
                    sb.append(ch);
                    continue;
                }
                if (pos >= s.length()) {
                    break;
                }
                char esc = s.charAt(pos++);
                switch (esc) {
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'u':
                        if (pos + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException e) {
                            throw error("bad \\u escape");
                        }
                        pos += 4;
                        break;
                    default:
                        sb.append(esc);
                }
            }
            throw error("unterminated string");
        }
    }
}
