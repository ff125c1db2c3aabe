// Stand-in for the app's server, which can't be had: what it keeps. Users, and records of every other kind in one
// list, all in memory. It starts from the seed file, one record a line, `kind|user|fields...` (# starts a comment):
//   user|<username>|<password>|<mrn>|<name>|<sex>|<age>|<bloodtype>|<em_contact>|<em_relationship>|<em_phone>|<med_contact>|<med_phone>|<advance_directive>
//   result|<user>|<yyyy-MM-dd HH:mm:ss>|<name>|<value>      biomarker result (names as the app matches them)
//   report|<user>|<yyyy-MM-dd HH:mm:ss>|<panel>              report; its PDF is made from the results of that time
//   appt|<user>|<yyyy-MMM-dd kk:mm>|<text>
//   lab|<user>|<date>|<name>|<value>|<unit>|<op>|<n, h or l>|<range>
//   hospital|<user>|<date>|<text>
//   phr|<user>|<date>|<testcode>|<value>|<unitcode>
//   passport|<user>|<yyyy-MM-dd HH:mm:ss>|<yes or no>|<status>|<value>   looked up by that user's MRN
//   vital|<user>|<record as p4_add_vital sends it>
// Records the app sends are added at run time: ticket, order, vital, reading, picture.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final String[] USER_KEYS = {"password", "mrn", "displayname", "sex", "age", "bloodtype", "em_contact",
            "em_relationship", "em_phone", "med_contact", "med_phone", "advance_directive"};
    static final List<String> SEED_KINDS =
            Arrays.asList("result", "report", "appt", "lab", "hospital", "phr", "passport", "vital");

    static final class Rec {
        final int id;
        final String kind, user;
        final String[] f;

        Rec(int id, String kind, String user, String[] f) {
            this.id = id;
            this.kind = kind;
            this.user = user;
            this.f = f;
        }
    }

    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final List<Rec> recs = new ArrayList<>();
    final Map<Integer, byte[]> pictures = new HashMap<>();
    private int nextId = 1;

    static Store load(File seed) throws IOException {
        Store s = new Store();
        int n = 0;
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            if (p[0].equals("user")) {
                Map<String, String> u = new HashMap<>();
                for (int i = 0; i < USER_KEYS.length; i++) u.put(USER_KEYS[i], i + 2 < p.length ? p[i + 2] : "");
                s.users.put(p[1], u);
            } else if (SEED_KINDS.contains(p[0]) && p.length > 2) {
                if (p[0].equals("vital")) s.addVital(p[1], p[2]);
                else s.add(p[0], p[1], Arrays.copyOfRange(p, 2, p.length));
            } else {
                throw new IOException(seed + ":" + n + ": not a seed record: " + line);
            }
        }
        return s;
    }

    Rec add(String kind, String user, String... f) {
        Rec r = new Rec(nextId++, kind, user, f);
        recs.add(r);
        return r;
    }

    /** The user whose password matches, or null. */
    Map<String, String> login(String username, String password) {
        Map<String, String> u = username == null ? null : users.get(username);
        return u != null && u.get("password").equals(password) ? u : null;
    }

    String nextMrn() {
        int max = 0;
        for (Map<String, String> u : users.values()) {
            if (u.get("mrn").matches("\\d{1,9}")) max = Math.max(max, Integer.parseInt(u.get("mrn")));
        }
        return String.format("%06d", max + 1);
    }

    /** Records of one kind and user, in the order they came. */
    List<Rec> list(String kind, String user) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : recs) if (r.kind.equals(kind) && r.user.equals(user)) out.add(r);
        return out;
    }

    /** The same, newest first by the date in field 0 (yyyy-MM-dd HH:mm:ss), later records first on a tie. */
    List<Rec> newest(String kind, String user) {
        List<Rec> out = list(kind, user);
        out.sort((a, b) -> a.f[0].equals(b.f[0]) ? b.id - a.id : b.f[0].compareTo(a.f[0]));
        return out;
    }

    /** Keeps a p4_add_vital record as [datetime, raw], its date and time taken from the record. */
    void addVital(String user, String raw) {
        Map<String, String> v = vitalFields(raw);
        String date = v.getOrDefault("date", "");
        String time = v.getOrDefault("time", "");
        add("vital", user, date.isEmpty() ? now() : (date + " " + time).trim(), raw);
    }

    /** The `key~rest` sections of a vital record (the first section, the MRN, has no key). */
    static Map<String, String> vitalFields(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String s : raw.split("\\^")) {
            int i = s.indexOf('~');
            if (i > 0) m.put(s.substring(0, i), s.substring(i + 1));
        }
        return m;
    }

    /**
     * The chosen items of a list section, "-" left out, a comment added in brackets. The app writes lifestyle as
     * item~comment pairs (the last joined by @), disease as item@comment, hx and allergy as items, medication as five
     * items followed by item@comment for items 2 to 5.
     */
    static List<String> vitalItems(String raw, String key) {
        String rest = vitalFields(raw).get(key);
        List<String> out = new ArrayList<>();
        if (rest == null) return out;
        String[] t = (key.equals("lifestyle") || key.equals("disease") ? rest.replace('@', '~') : rest).split("~", -1);
        boolean pairs = key.equals("lifestyle") || key.equals("disease");
        for (int k = 0; k < 5; k++) {
            String item = pairs ? get(t, 2 * k) : get(t, k);
            String comment = pairs ? get(t, 2 * k + 1) : "";
            if (key.equals("medication") && k > 0) {
                String c = get(t, 4 + k);
                comment = c.contains("@") ? c.substring(c.indexOf('@') + 1) : "";
            }
            item = clean(item);
            comment = clean(comment);
            if (item.isEmpty() || item.equals("-")) continue;
            out.add(comment.isEmpty() ? item : item + " (" + comment + ")");
        }
        return out;
    }

    private static String get(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    /** Free text as the replies can carry it: no | ^ ~ @ or line breaks. */
    static String clean(String s) {
        return s == null ? "" : s.replaceAll("[|^~@\r\n]", " ").trim();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
