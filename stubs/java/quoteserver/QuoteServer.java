/*
 * Serves the client's quote protocol over TCP from in-memory data that load() reads once from
 * stubs/data: accounts, session templates, instruments, news, alerts and config files. A daemon
 * thread accepts sockets, and each Conn reads length-prefixed frames (a 4-byte little-endian total
 * length, then a type byte, a content byte and the payload) and passes them to handle(), which
 * dispatches on type and content and writes replies through Conn.send under a lock on the stream.
 * Login (1/2) checks an MD5 over the user, the password and the nonce that 1/1 stored on the
 * connection, so 1/1 has to come first on a connection or login returns 1. Quote subscriptions
 * (3/1) keep the last cells sent per instrument in Conn.subs, and a daemon timer calls push() once
 * a second to send a connection only the cells that changed since then. Quotes, minute bars, day
 * bars, ticks and volumes are all computed from knot() and hash(), so one instrument and one
 * second give the same numbers wherever they are asked for.
 */
package quoteserver;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the quote server: the client's protocol on the address of login-server.example, answered from the data in
 * stubs/data (accounts, instruments, trading hours, news, alerts, config files). Prices follow a
 * deterministic series over time, so quotes, pushes, bars and ticks agree with each other.
 * Times on the wire are Beijing wall-clock seconds read as UTC ("bj" below).
 */
public class QuoteServer {
    static final Charset GBK = Charset.forName("GBK"), UTF8 = Charset.forName("UTF-8");
    static final int DAY = 86400, BJ = 8 * 3600;
    static final int[] PERIOD_MIN = {1, 3, 5, 10, 15, 30, 60, 120, 240};

    static class Account { String phone, pw, realm, company, name, quote, pages, news; long end; }
    static class Tpl { String id, name; int[][] ses; }
    static class Inst { int id, dec, limit, vol, oi; String code, name; Tpl tpl; double base, tick; }
    static class Bar { long t; double o, h, l, c, pv; long v; int oi; }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, String> sms = new ConcurrentHashMap<>(), alerts = new ConcurrentHashMap<>();
    final Map<String, Tpl> tpls = new HashMap<>();
    final List<Inst> insts = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String[]> news = new ArrayList<>();
    final Map<Long, Bar> dayCache = new ConcurrentHashMap<>();
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    Account trial;
    byte[] codeTable;
    ServerSocket server;
    Timer pusher;
    final Random random = new Random();

    public static void main(String[] args) throws Exception {
        start(7779);
        System.out.println("Quote server on login-server.example:7779, data from stubs/data");
        Thread.sleep(Long.MAX_VALUE);
    }

    public static QuoteServer start(int port) throws IOException {
        final QuoteServer s = new QuoteServer();
        s.load(new File("stubs/data"));
        s.server = new ServerSocket(port, 50, InetAddress.getByName("login-server.example"));
        daemon(() -> {
            try {
                while (true) s.new Conn(s.server.accept());
            } catch (IOException e) { /* stopped */ }
        });
        s.pusher = new Timer("quote-push", true);
        s.pusher.scheduleAtFixedRate(new TimerTask() { public void run() { s.push(); } }, 1000, 1000);
        return s;
    }

    public void stop() {
        pusher.cancel();
        try { server.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
    }

    /** The last SMS code made for the phone, or null. */
    public String smsCode(String phone) { return sms.get(phone); }

    static void daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }

    // ---------------------------------------------------------------- data

    static List<String[]> rows(File f) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String line : new String(readAll(f), UTF8).split("\n"))
            if (line.trim().length() > 0 && !line.startsWith("#")) r.add(line.split("\\|", -1));
        return r;
    }

    static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            return o.toByteArray();
        }
    }

    void load(File dir) throws IOException {
        for (String[] r : rows(new File(dir, "accounts.txt"))) {
            Account a = new Account();
            a.phone = r[0]; a.pw = r[1]; a.realm = r[3]; a.company = r[4]; a.name = r[5];
            a.quote = r[6]; a.pages = r[7]; a.news = r[8];
            if (r[2].startsWith("+")) { a.end = Integer.parseInt(r[2].substring(1)); trial = a; continue; }
            a.end = endOfDay(LocalDate.parse(r[2]).toEpochDay());
            accounts.put(a.phone, a);
        }
        for (String[] r : rows(new File(dir, "templates.txt"))) {
            Tpl t = new Tpl();
            t.id = r[0]; t.name = r[1];
            String[] ses = r[2].trim().split(" +");
            t.ses = new int[ses.length][2];
            for (int i = 0; i < ses.length; i++)
                for (int j = 0; j < 2; j++) {
                    String[] hm = ses[i].split("-")[j].split(":");
                    t.ses[i][j] = Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
                }
            tpls.put(t.id, t);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (String[] r : rows(new File(dir, "instruments.txt"))) {
            Inst in = new Inst();
            in.id = insts.size(); in.code = r[0]; in.name = r[1]; in.tpl = tpls.get(r[2]);
            in.base = Double.parseDouble(r[3]); in.tick = Double.parseDouble(r[4]);
            in.dec = r[4].contains(".") ? r[4].length() - r[4].indexOf('.') - 1 : 0;
            in.limit = Integer.parseInt(r[5]); in.vol = Integer.parseInt(r[6]); in.oi = Integer.parseInt(r[7]);
            insts.add(in);
            table.write(in.code.getBytes(UTF8)); table.write(0);
            table.write(in.name.getBytes(GBK)); table.write(0);
        }
        codeTable = table.toByteArray();
        for (String[] r : rows(new File(dir, "news.txt"))) news.add(r);
        for (String[] r : rows(new File(dir, "alerts.txt"))) alerts.put(r[0], r[1]);
        for (File f : new File(dir, "config").listFiles()) {
            String name = f.getName().toUpperCase(), text = new String(readAll(f), UTF8);
            if (!text.endsWith("\n")) text += "\n";
            files.put(name, isTextPage(name) ? textPage(text) : text.getBytes(GBK));
        }
    }

    /** The client reads any name it has no parser for as a text page (ServerConfig). */
    static boolean isTextPage(String n) {
        return !n.equals("BBXX.TXT") && !n.endsWith(".INI") && !n.endsWith(".DAT") && !n.endsWith(".PAD")
                && !n.endsWith(".PAG") && !n.endsWith(".TLE");
    }

    /** Text page: first line is the quote right; then 100-byte GBK records, the first after an int16 LE right. */
    static byte[] textPage(String text) {
        String[] lines = text.split("\n");
        int right = Integer.parseInt(lines[0].trim());
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 1; i < lines.length; i++) {
            byte[] rec = new byte[100], g = lines[i].getBytes(GBK);
            int off = 0;
            if (i == 1) { rec[0] = (byte) right; rec[1] = (byte) (right >> 8); off = 2; }
            System.arraycopy(g, 0, rec, off, Math.min(g.length, 99 - off));
            o.write(rec, 0, 100);
        }
        return o.toByteArray();
    }

    static long endOfDay(long day) { return day * DAY + DAY - 1 - BJ; }

    static List<Integer> ids(String spec) {
        List<Integer> r = new ArrayList<>();
        for (String t : spec.trim().split(" +")) {
            if (t.isEmpty()) continue;
            String[] ab = t.split("-");
            for (int i = Integer.parseInt(ab[0]); i <= Integer.parseInt(ab[ab.length - 1]); i++) r.add(i);
        }
        return r;
    }

    // ---------------------------------------------------------------- connection and protocol

    class Conn {
        final Socket s;
        final OutputStream out;
        String user;
        byte[] nonce;
        final Map<Integer, Map<Integer, String>> subs = new LinkedHashMap<>();

        Conn(Socket s) throws IOException {
            this.s = s;
            out = new BufferedOutputStream(s.getOutputStream());
            conns.add(this);
            daemon(this::read);
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    byte[] h = new byte[4];
                    in.readFully(h);
                    int len = le32(h);
                    if (len < 6 || len > 10 << 20) break;
                    byte[] body = new byte[len - 4];
                    in.readFully(body);
                    try {
                        handle(this, body[0], body[1], Arrays.copyOfRange(body, 2, body.length));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) { /* closed */ }
            close();
        }

        void send(int type, int content, byte[] payload) {
            try {
                synchronized (out) {
                    out.write(le(6 + payload.length, 4));
                    out.write(type); out.write(content); out.write(payload);
                    out.flush();
                }
            } catch (IOException e) { close(); }
        }

        void close() {
            conns.remove(this);
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    static int le32(byte[] b) { return (b[0] & 255) | (b[1] & 255) << 8 | (b[2] & 255) << 16 | (b[3] & 255) << 24; }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> 8 * i);
        return b;
    }

    /** Payload builder: s = UTF-8 text, g = GBK text, z = compressed block (LE sizes, zlib). */
    static class Out extends ByteArrayOutputStream {
        Out b(int... bs) { for (int x : bs) write(x); return this; }
        Out s(Object t) { return raw(String.valueOf(t).getBytes(UTF8)); }
        Out g(String t) { return raw(t.getBytes(GBK)); }
        Out raw(byte[] d) { write(d, 0, d.length); return this; }
        Out z(byte[] d) {
            ByteArrayOutputStream zo = new ByteArrayOutputStream();
            try (DeflaterOutputStream dz = new DeflaterOutputStream(zo)) { dz.write(d); } catch (IOException e) { throw new UncheckedIOException(e); }
            return raw(le(d.length, 4)).raw(le(zo.size(), 4)).raw(zo.toByteArray());
        }
    }

    static String[] fields(byte[] p, int n, Charset cs) {
        String[] r = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = start;
            while (end < p.length && (p[end] != 0 || i == n - 1)) end++;
            r[i] = start < p.length ? new String(p, start, end - start, cs) : "";
            start = end + 1;
        }
        return r;
    }

    void handle(Conn c, int type, int cid, byte[] p) {
        String[] f = fields(p, 4, type == 1 && cid == 3 ? GBK : UTF8);
        String text = new String(p, GBK);
        Out o = new Out();
        switch (type) {
            case 1:
                if (cid == 1) {
                    c.nonce = new byte[8];
                    for (int i = 0; i < 8; i++) c.nonce[i] = (byte) "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
                    c.send(1, 1, o.s(f[0]).b(0).s(f[1]).b(0).raw(c.nonce).toByteArray());
                } else if (cid == 2) {
                    int code = login(c, f[1], f[2]);
                    c.send(1, 2, o.s(f[0]).b(0).s(f[1]).b(0).b(code).toByteArray());
                    if (code == 0) { c.user = f[1]; c.send(7, 2, rights(accounts.get(f[1]))); }
                } else if (cid == 3) {
                    c.send(1, 3, o.s(f[0]).b(0).s(f[1]).b(0).g(f[2]).b(0).g(f[3]).b(0).b(register(f)).toByteArray());
                } else if (cid == 4) {
                    boolean ok = f[1].matches("\\d{11}");
                    if (ok) {
                        String code = String.format("%06d", random.nextInt(1000000));
                        sms.put(f[1], code);
                        // The verification code is only printed to standard output and kept in the
                        // sms map, which smsCode returns, where an SMS service would deliver it to
                        // the phone; the reply to the client is 0 for any 11-digit number.
                        System.out.println("[SMS to " + f[1] + "] 验证码 " + code);
                    }
                    c.send(1, 4, o.s(f[0]).b(0).s(f[1]).b(0).b(ok ? 0 : 2).toByteArray());
                } else if (cid == 6) {
                    Account a = accounts.get(f[1]);
                    int r = a == null || f[3].isEmpty() ? 4 : !f[2].equals(sms.get(f[1])) ? 3 : 0;
                    if (r == 0) { a.pw = f[3]; sms.remove(f[1]); }
                    c.send(1, 6, o.s(f[0]).b(0).s(f[1]).b(0).s(f[2]).b(0).s(f[3]).b(0).b(r).toByteArray());
                }
                break;
            case 2:
                c.send(2, cid, new byte[0]);
                break;
            case 3:
                if (cid == 7) {
                    Tpl t = tpls.get(text.split(",")[0]);
                    if (t != null) c.send(3, 7, sessions(t, bjNow()));
                    break;
                }
                synchronized (c.subs) {
                    if (cid == 5) c.subs.clear();
                    for (String id : text.split(",")) {
                        Inst in = inst(id);
                        if (in == null) continue;
                        if (cid == 3) c.subs.remove(in.id);
                        if (cid == 1) {
                            Map<Integer, String> q = quote(in, bjNow());
                            c.subs.put(in.id, q);
                            record(o, in, 0x30, q);
                        }
                    }
                }
                c.send(3, cid, cid == 1 ? new Out().z(o.toByteArray()).toByteArray() : new byte[0]);
                break;
            case 4:
                news(c, cid, text);
                break;
            case 5:
                c.send(5, cid, p);
                break;
            case 6:
                config(c, cid, f[0], f[1]);
                break;
            case 8:
                chart(c, cid, text.split(",")[0]);
                break;
            case 11:
                String key = c.user == null ? "" : c.user;
                if (cid == 1) c.send(11, 1, o.g(alerts.getOrDefault(key, "")).b(0).toByteArray());
                if (cid == 2 && c.user != null) alerts.put(key, text);
                if (cid == 2) c.send(11, 2, o.b(c.user == null ? 1 : 0).toByteArray());
                break;
        }
    }

    Inst inst(String id) {
        try {
            int i = Integer.parseInt(id.trim());
            return i >= 0 && i < insts.size() ? insts.get(i) : null;
        } catch (NumberFormatException e) { return null; }
    }

    // ---------------------------------------------------------------- accounts

    int login(Conn c, String user, String md5) {
        Account a = accounts.get(user);
        if (a == null) return 3;
        if (a.pw == null || c.nonce == null || !md5(user + ":" + a.pw + ":", c.nonce).equalsIgnoreCase(md5)) return 1;
        return System.currentTimeMillis() / 1000 > a.end ? 4 : 0;
    }

    static String md5(String head, byte[] nonce) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            d.update(head.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest(nonce)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    synchronized int register(String[] f) {
        if (!f[1].matches("\\d{11}")) return 2;
        Account a = accounts.get(f[1]);
        if (a != null) return a.realm.equals(f[0]) ? 3 : 1;
        a = new Account();
        a.phone = f[1]; a.realm = f[0]; a.company = f[2]; a.name = f[3];
        a.quote = trial.quote; a.pages = trial.pages; a.news = trial.news;
        a.end = endOfDay(Math.floorDiv(bjNow(), DAY) + trial.end);
        accounts.put(a.phone, a);
        return 0;
    }

    /** 7/2 in UserRight's layout: 1C '3' 1D user 1E info 1E quote-RLE 1E news 1E pages 1C. */
    static byte[] rights(Account a) {
        Out o = new Out().b(0x1C, '3', 0x1D).s(a.phone).b(0x1E).s(a.phone + " " + a.end).b(0x1E).b(0x80);
        List<Integer> q = ids(a.quote);
        byte[] bits = new byte[Collections.max(q) / 7 + 1];
        for (int id : q) bits[id / 7] |= 0x40 >> id % 7;
        for (int i = 0; i < bits.length; ) {
            int run = 0;
            while (i + run < bits.length && bits[i + run] == 0x7F && run < 47) run++;
            if (run > 0) { o.b(80 + run); i += run; } else o.b(0x80 | bits[i++]);
        }
        return o.b(0x1E).s(join(ids(a.news))).b(0x1E).s(join(ids(a.pages))).b(0x1C).toByteArray();
    }

    static String join(List<Integer> l) {
        StringBuilder sb = new StringBuilder();
        for (int i : l) sb.append(sb.length() > 0 ? " " : "").append(i);
        return sb.toString();
    }

    // ---------------------------------------------------------------- config files

    void config(Conn c, int type, String name, String crc) {
        if (type == 1) {
            int n = 0;
            long sum = 0;
            for (byte b : codeTable) { if (b == 0) n++; sum += b & 255; }
            if (!name.equals((n / 2 - 1) + "," + sum)) c.send(6, 1, new Out().z(codeTable).toByteArray());
            return;
        }
        byte[] d = files.get(name.toUpperCase());
        if (type == 5) {
            c.send(6, 5, new Out().s(d == null ? "" : new String(d, GBK).trim()).b(0).toByteArray());
            return;
        }
        Out o = new Out().g(name.toUpperCase()).b(0);
        if (d == null || (!crc.equals("-1") && crc.equals(String.valueOf((short) crc(d))))) o.b(0);
        else o.b(1).z(d);
        c.send(6, type, o.toByteArray());
    }

    /** The client's CRC (ServerConfig.CRCCheck). */
    static int crc(byte[] data) {
        int c = 0;
        for (byte b : data) {
            int t = (c ^ b) & 0xFF;
            c = ((c >> 8) & 0xFF) ^ CRC_TAB[t] ^ ((t << 4) + (0xFF - t));
        }
        return c;
    }

    static final int[] CRC_TAB = { 255, 49615, 49308, 108, 49722, 650, 985, 49961,
            28023, 44359, 44052, 27876, 44722, 28162, 28497, 44961, 44014,
            27454, 27021, 43357, 27435, 44027, 43720, 27160, 46694, 30390,
            30469, 47061, 30115, 46451, 46144, 29840, 28895, 45103, 45436,
            28748, 45594, 29418, 29625, 45833, 40790, 24486, 24309, 40645,
            23699, 40035, 40240, 23936, 22991, 39199, 39020, 22716, 40202,
            24026, 23721, 40057, 4167, 53399, 53732, 4404, 54146, 4946, 4641,
            54001, 12991, 61967, 62300, 13228, 61946, 12490, 12697, 61801,
            14647, 63879, 63700, 14372, 64114, 14914, 15121, 64481, 55214,
            6014, 5709, 54941, 5355, 54331, 54920, 5720, 63014, 14070, 14277,
            63253, 13667, 62899, 62464, 13520, 64670, 15470, 15677, 64909,
            16347, 65323, 65144, 16200, 12055, 61415, 61108, 11780, 60498,
            11426, 11761, 60865, 9615, 58719, 58412, 9468, 59082, 9754, 10089,
            59321, 43014, 26838, 27045, 43381, 27459, 43923, 43744, 27184,
            59006, 9806, 10013, 59373, 9659, 58635, 58456, 9384, 60662, 11718,
            11413, 60517, 11827, 61059, 61392, 12064, 28527, 44991, 44556,
            28380, 44202, 27770, 27977, 44441, 29159, 45367, 45956, 29524,
            45346, 29170, 28865, 45073, 46174, 29870, 30205, 46541, 30619,
            46955, 46648, 30344, 23255, 39463, 39796, 23108, 38930, 22754,
            22961, 39169, 40270, 23966, 23789, 39997, 24203, 40539, 40744,
            24568, 20423, 36631, 36452, 20148, 35586, 19410, 19105, 35441,
            36414, 20110, 20445, 36653, 19835, 36171, 35864, 19688, 33974,
            17414, 17749, 34213, 18419, 34499, 34704, 18272, 17199, 33791,
            33484, 16924, 32874, 16570, 16649, 33241, 1959, 51063, 50756,
            1684, 50402, 1074, 1665, 50769, 54814, 5870, 6077, 55053, 5467,
            54699, 54520, 5320, 51350, 2150, 2357, 51589, 3027, 52003, 51824,
            2880, 49934, 990, 685, 49789, 75, 49307, 49640, 312, 4487, 53591,
            53284, 4340, 53954, 4626, 4961, 54193 };

    // ---------------------------------------------------------------- news

    void news(Conn c, int cid, String req) {
        Out o = new Out(), d = new Out();
        if (cid == 1) {
            List<Integer> ids = new ArrayList<>();
            for (String[] n : news) if (n[1].equals(req)) ids.add(Integer.parseInt(n[0]));
            ids.sort(Collections.reverseOrder());
            // first id absolute, each later one as the decrement from the one before
            for (int i = 0; i < ids.size(); i++) d.s(i == 0 ? ids.get(0) + "" : " " + (ids.get(i - 1) - ids.get(i)));
            c.send(4, 1, o.s(req).b(0x1E).s(ids.size()).b(0x1E).z(d.toByteArray()).toByteArray());
        } else if (cid == 2) {
            for (String id : req.split(","))
                for (String[] n : news)
                    if (n[0].equals(id)) d.s("0," + n[2] + ",1," + n[0] + ",0,0,").g(n[3]).b(0x1E).s(n[1]).b(0x1E).s(n[4].length()).b(0x1E, 0);
            c.send(4, 2, o.b(1).z(d.toByteArray()).toByteArray());
        } else if (cid == 3) {
            String id = req.split(",")[0];
            for (String[] n : news) if (n[0].equals(id)) d.g(n[4].replace("\\n", "\n")).b(0);
            c.send(4, 3, o.g(id).b(0).b(1).z(d.toByteArray()).toByteArray());
        }
    }

    // ---------------------------------------------------------------- the price series

    static long bjNow() { return System.currentTimeMillis() / 1000 + BJ; }

    static double hash(long a, long b) {
        long x = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 31; x *= 0xBF58476D1CE4E5B9L; x ^= x >>> 29; x *= 0x94D049BB133111EBL; x ^= x >>> 32;
        return (x >>> 11) / (double) (1L << 53);
    }

    double round(Inst in, double x) { return Math.round(x / in.tick) * in.tick; }

    /** Price at half-minute knot k (bj seconds / 30): slow waves plus noise, on the tick grid. */
    double knot(Inst in, long k) {
        double t = k / 2.0, ph = in.id * 1.7, w = 2 * Math.PI;
        // The price is three sine waves with fixed periods, a phase taken from the instrument's
        // list position and a small hash-based noise term, scaled by the base price from
        // instruments.txt and rounded to the tick, where a live server would quote market trades;
        // for one instrument and one knot it never changes between calls.
        return round(in, in.base * (1 + 0.06 * Math.sin(w * t / 67680 + ph) + 0.02 * Math.sin(w * t / 11088 + 2 * ph)
                + 0.004 * Math.sin(w * t / 263 + 3 * ph) + 0.001 * (hash(in.id, k) - 0.5)));
    }

    double price(Inst in, long s) {
        long k = Math.floorDiv(s, 30);
        double a = knot(in, k);
        if (s == k * 30) return a;
        return round(in, a + (knot(in, k + 1) - a) * (s - k * 30) / 30.0);
    }

    int minuteVol(Inst in, long m) { return (int) (in.vol * (0.4 + 1.2 * hash(in.id + 1000, m))); }

    int oi(Inst in, long m) {
        return in.oi == 0 ? 0 : (int) (in.oi * (1 + 0.04 * Math.sin(2 * Math.PI * m / 33120.0 + in.id) + 0.002 * hash(in.id + 2000, m)));
    }

    /** Trading day of bj second s: the last day whose first session has begun. */
    static long tradeDay(Tpl t, long s) {
        long d = Math.floorDiv(s, DAY);
        return s >= d * DAY + t.ses[0][0] ? d : d - 1;
    }

    /** The last traded second at or before s. */
    static long traded(Tpl t, long s) {
        long d = tradeDay(t, s), r = d * DAY;
        for (int[] x : t.ses) if (s >= d * DAY + x[0]) r = Math.min(s, d * DAY + x[1]);
        return r;
    }

    /** One-minute bars of trading day d up to bj second upto (the last one may be partial). */
    List<Bar> minutes(Inst in, long d, long upto) {
        List<Bar> r = new ArrayList<>();
        for (int[] x : in.tpl.ses)
            for (long m = (d * DAY + x[0]) / 60; m < (d * DAY + x[1]) / 60 && m * 60 < upto; m++) {
                Bar b = new Bar();
                long end = Math.min(upto, m * 60 + 60);
                b.t = m * 60; b.o = knot(in, 2 * m); b.c = price(in, end);
                b.h = Math.max(b.o, b.c); b.l = Math.min(b.o, b.c);
                if (end >= m * 60 + 30) { double mid = knot(in, 2 * m + 1); b.h = Math.max(b.h, mid); b.l = Math.min(b.l, mid); }
                b.v = minuteVol(in, m) * (end - m * 60) / 60; b.pv = b.c * b.v; b.oi = oi(in, m);
                r.add(b);
            }
        return r;
    }

    static Bar merge(Bar a, Bar b) {
        if (a == null) { Bar r = new Bar(); r.t = b.t; r.o = b.o; r.h = b.h; r.l = b.l; a = r; }
        a.h = Math.max(a.h, b.h); a.l = Math.min(a.l, b.l); a.c = b.c; a.v += b.v; a.pv += b.pv; a.oi = b.oi;
        return a;
    }

    /** Day bar of trading day d up to upto; whole past days are cached. */
    Bar day(Inst in, long d, long upto) {
        boolean whole = upto >= d * DAY + in.tpl.ses[in.tpl.ses.length - 1][1];
        Long key = in.id * 1000000L + d;
        Bar b = whole ? dayCache.get(key) : null;
        if (b != null) return b;
        for (Bar m : minutes(in, d, upto)) b = merge(b, m);
        if (b == null) { // at the opening second: no trade yet
            b = new Bar();
            b.o = b.h = b.l = b.c = price(in, upto);
            b.oi = oi(in, upto / 60);
        }
        b.t = d * DAY;
        if (whole) dayCache.put(key, b);
        return b;
    }

    double settle(Inst in, Bar b) { return b.v > 0 ? round(in, b.pv / b.v) : b.c; }

    String fmt(Inst in, double v) { return String.format(Locale.ROOT, "%." + in.dec + "f", v); }

    /** The quote cells of an instrument at bj second now. */
    Map<Integer, String> quote(Inst in, long now) {
        long s = traded(in.tpl, now), d = tradeDay(in.tpl, now);
        Bar b = day(in, d, s), y = day(in, d - 1, s);
        double last = b.c, pre = settle(in, y);
        boolean up = last >= price(in, s - 30);
        Map<Integer, String> q = new TreeMap<>();
        q.put(1, in.code); q.put(2, in.name); q.put(3, fmt(in, last));
        q.put(5, fmt(in, last - pre)); q.put(25, String.format(Locale.ROOT, "%.2f", (last - pre) * 100 / pre));
        q.put(6, fmt(in, b.h)); q.put(7, fmt(in, b.l)); q.put(8, up ? "1" : "2"); q.put(9, "" + s); q.put(10, fmt(in, b.o));
        double bid = up ? last - in.tick : last;
        q.put(12, fmt(in, bid)); q.put(15, fmt(in, bid + in.tick));
        q.put(18, "" + (1 + (int) (hash(in.id + 3000, s) * 60))); q.put(19, "" + (1 + (int) (hash(in.id + 4000, s) * 60)));
        q.put(20, "" + b.v); q.put(22, "" + b.oi); q.put(23, fmt(in, pre)); q.put(36, "" + (b.oi - y.oi));
        q.put(78, in.tpl.id);
        long inner = (long) (b.v * (0.45 + 0.1 * hash(in.id + 5000, d)));
        q.put(80, "" + inner); q.put(81, "" + (b.v - inner));
        q.put(82, fmt(in, settle(in, b))); q.put(83, fmt(in, y.c)); q.put(84, fmt(in, settle(in, b)));
        if (in.limit > 0) {
            q.put(85, fmt(in, round(in, pre * (100 + in.limit) / 100)));
            q.put(86, fmt(in, round(in, pre * (100 - in.limit) / 100)));
        }
        return q;
    }

    /** Quote record: type, packed id 1E, cells (type 0x20+id packed ASCII, 0xA0+id GBK text) each 1E, 00. */
    static void record(Out o, Inst in, int type, Map<Integer, String> cells) {
        o.b(type).s(in.id).b(0x1E);
        for (Map.Entry<Integer, String> e : cells.entrySet()) {
            boolean text = e.getKey() <= 2;
            o.b((text ? 0xA0 : 0x20) + e.getKey());
            if (text) o.g(e.getValue()); else o.s(e.getValue());
            o.b(0x1E);
        }
        o.b(0);
    }

    /** Every second: the changed cells of each subscribed instrument, as 3/6. */
    void push() {
        long now = bjNow();
        Map<Integer, Map<Integer, String>> cache = new HashMap<>();
        for (Conn c : conns) {
            Out o = new Out();
            synchronized (c.subs) {
                if (c.subs.isEmpty()) continue;
                for (Map.Entry<Integer, Map<Integer, String>> e : c.subs.entrySet()) {
                    Inst in = insts.get(e.getKey());
                    Map<Integer, String> q = cache.computeIfAbsent(in.id, k -> quote(in, now)), diff = new TreeMap<>();
                    for (Map.Entry<Integer, String> cell : q.entrySet())
                        if (!cell.getValue().equals(e.getValue().get(cell.getKey()))) diff.put(cell.getKey(), cell.getValue());
                    if (!diff.isEmpty()) record(o, in, 0x31, diff);
                    e.setValue(q);
                }
            }
            c.send(3, 6, o.toByteArray());
        }
    }

    // ---------------------------------------------------------------- charts

    /** 3/7: template id 1E name 1E day count 1E, then "day s-e s-e+day ..." newest first, 1C. */
    static byte[] sessions(Tpl t, long now) {
        long d = tradeDay(t, now);
        StringBuilder sb = new StringBuilder();
        for (long day = d; day > d - 3; day--) {
            sb.append(day < d ? "+" : "").append(day * DAY);
            for (int[] x : t.ses) sb.append(' ').append(day * DAY + x[0]).append('-').append(day * DAY + x[1]);
        }
        return new Out().s(t.id).b(0x1E).g(t.name).b(0x1E).s(3).b(0x1E).s(sb).b(0x1C).toByteArray();
    }

    void chart(Conn c, int cid, String id) {
        Inst in = inst(id);
        Out d = new Out();
        if (in != null) {
            long now = bjNow(), s = traded(in.tpl, now), day = tradeDay(in.tpl, now);
            if (cid == 1) ticks(d, in, day, s);
            else if (cid == 16) for (long x = day - 2; x <= day; x++) for (Bar b : minutes(in, x, s)) bar(d, b);
            else if (cid >= 20 && cid <= 31) for (Bar b : bars(in, cid - 20, day, s)) bar(d, b);
        }
        Out o = new Out().s(id);
        if (cid == 16) o.b(',').s(in == null ? "0" : fmt(in, day(in, tradeDay(in.tpl, bjNow()) - 1, Long.MAX_VALUE).c));
        c.send(8, cid, o.b(0).b(1).z(d.toByteArray()).toByteArray());
    }

    static void bar(Out o, Bar b) {
        o.raw(le(b.t, 4)).raw(le(Float.floatToIntBits((float) b.o), 4)).raw(le(Float.floatToIntBits((float) b.h), 4))
                .raw(le(Float.floatToIntBits((float) b.l), 4)).raw(le(Float.floatToIntBits((float) b.c), 4))
                .raw(le(b.v, 4)).raw(le(b.oi, 4));
    }

    /** Bars of period index p: minutes grouped by real-epoch multiples of N, or days, weeks, months. */
    List<Bar> bars(Inst in, int p, long day, long s) {
        LinkedHashMap<Long, Bar> r = new LinkedHashMap<>();
        int count = p == 10 ? 100 : p == 11 ? 36 : 300;
        if (p < 9) {
            int n = PERIOD_MIN[p], perDay = 0;
            for (int[] x : in.tpl.ses) perDay += (x[1] - x[0]) / 60;
            for (long d = day - Math.min(400, count * n / perDay + 1); d <= day; d++)
                for (Bar m : minutes(in, d, s)) r.put(Math.floorDiv(m.t / 60 - BJ / 60, n), merge(r.get(Math.floorDiv(m.t / 60 - BJ / 60, n)), m));
        } else {
            for (long d = day - (p == 9 ? count : p == 10 ? count * 7 : count * 31); d <= day; d++) {
                LocalDate date = LocalDate.ofEpochDay(d);
                long key = p == 9 ? d : p == 10 ? Math.floorDiv(d + 3, 7) : date.getYear() * 12L + date.getMonthValue();
                r.put(key, merge(r.get(key), day(in, d, s)));
            }
        }
        List<Bar> l = new ArrayList<>(r.values());
        return l.subList(Math.max(0, l.size() - count), l.size());
    }

    /** 8/1: a trade every 5 s of the trading day up to s, the last 200; 31 bytes each. */
    void ticks(Out o, Inst in, long day, long s) {
        List<Long> times = new ArrayList<>();
        for (int i = in.tpl.ses.length - 1; i >= 0 && times.size() < 200; i--)
            for (long t = Math.min(s, day * DAY + in.tpl.ses[i][1]) / 5 * 5; t > day * DAY + in.tpl.ses[i][0] && times.size() < 200; t -= 5)
                times.add(0, t);
        int yoi = day(in, day - 1, Long.MAX_VALUE).oi;
        long prevVol = -1;
        int prevOi = 0;
        for (long t : times) {
            long vol = 0;
            for (Bar m : volumes(in, day, t)) vol += m.v;
            int oi = oi(in, (t - 1) / 60);
            double p = price(in, t);
            o.raw(le(0, 2)).raw(le(t, 4)).raw(le(Float.floatToIntBits((float) p), 4)).raw(le(vol, 4))
                    .raw(le(Float.floatToIntBits(prevVol < 0 ? 0 : vol - prevVol), 4)).raw(le(oi, 4)).raw(le(oi - yoi, 4))
                    .raw(le(prevVol < 0 ? 0 : oi - prevOi, 4)).b(p >= price(in, t - 5) ? 1 : 2);
            prevVol = vol; prevOi = oi;
        }
    }

    /** Volumes only (no prices) of the minutes of day d up to upto. */
    List<Bar> volumes(Inst in, long d, long upto) {
        List<Bar> r = new ArrayList<>();
        for (int[] x : in.tpl.ses)
            for (long m = (d * DAY + x[0]) / 60; m < (d * DAY + x[1]) / 60 && m * 60 < upto; m++) {
                Bar b = new Bar();
                b.v = minuteVol(in, m) * (Math.min(upto, m * 60 + 60) - m * 60) / 60;
                r.add(b);
            }
        return r;
    }
}
