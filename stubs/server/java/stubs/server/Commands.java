// Stand-in for the app's server, which can't be had: every command the app sends, answered from Store in the
// shapes the app's parsers read (|STATUS|payload| ending in |, records joined by ^, fields by ~, key@value where the
// app splits on @; emr_get_summary_1/_2 start with DM|, get_vital_2, get_p4_2 and get_image carry the status in
// field 0). get2messages has two readers: Kiss_Latest_Old at the path the HEAD probes choose (/glucose-admin/phr2/,
// plain fields) and Kiss_Latest at the fixed /kiss/ path (key@value fields, one reading a field, blood in mmol/L and
// in umol/L).
package stubs.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Commands {

    private static final List<String> EMR = Arrays.asList("sys_login", "sys_change_password", "sys_getparm",
            "sys_setparm", "sys_sendsupport", "sys_getsupport", "emr_get_summary_1", "emr_get_summary_2",
            "p4_add_vital", "p4_get_vital_latest", "p4_get_latest", "p4_get_all", "p4_get_report_all",
            "kt4_get_latest_report", "p4_order", "kt4_upload_nofile", "kt4_get_all", "get_vital_2", "get_p4_2",
            "passport_get_passport");
    private static final List<String> PARMS =
            Arrays.asList("language", "metric", "displayname", "age", "sex", "url", "mrn");
    private static final List<String> VITAL_LISTS =
            Arrays.asList("lifestyle", "disease", "hx", "allergy", "medication");
    // get_vital_2 and get_p4_2 name results by lower-case code; amino acids by these short codes.
    private static final Map<String, String> CODES = Map.of("Alanine", "ala", "Arginine", "arg", "Glycine", "gly",
            "Histidine", "his", "Isoleucine", "ile", "Leucine", "leu", "Methionine", "met", "Phenylalanine", "phe");
    private static final Pattern TEST = Pattern.compile("(?:^|\\^)test~([^~^]*)");
    private static final Pattern PICTURE = Pattern.compile(".*/pictures/(\\d+)\\.jpg");
    private static final Pattern REPORT = Pattern.compile(".*/reports/(\\d+)-\\d\\.pdf");

    private final Store store;

    Commands(Store store) {
        this.store = store;
    }

    /** The reply to a POST, or null for a path the app never posts to. */
    synchronized String post(String path, StubServer.Form form) {
        if (path.endsWith("/u-emr/emr-command.php")) return emr(form);
        if (path.endsWith("/ios-command.php")) return ios(form, path.endsWith("/kiss/ios-command.php"));
        if (path.endsWith("/ios-upload.php")) return upload(form, false);
        if (path.endsWith("/ios-upload-kt4.php")) return upload(form, true);
        if (path.endsWith("/lf-cmd.php")) return lf(form);
        return null;
    }

    /** A report PDF or an uploaded picture, served without credentials; null if there is none. */
    synchronized byte[] file(String path) {
        Matcher m = PICTURE.matcher(path);
        if (m.matches()) {
            byte[] b = store.pictures.get(Integer.parseInt(m.group(1)));
            return b == null || b.length == 0 ? null : b;
        }
        m = REPORT.matcher(path);
        if (m.matches()) {
            for (Store.Rec r : store.recs) {
                if (r.kind.equals("report") && r.id == Integer.parseInt(m.group(1))) return pdf(r);
            }
        }
        return null;
    }

    private String emr(StubServer.Form form) {
        String cmd = form.get("txt_command") != null ? form.get("txt_command") : form.get("up_cmd");
        String user = form.get("txt_username") != null ? form.get("txt_username") : form.get("up_username");
        String pass = form.get("txt_password") != null ? form.get("txt_password") : form.get("up_password");
        String extra = form.get("txt_extra");
        if ("sys_register".equals(cmd) || "register".equals(cmd)) return register(user, pass, extra);
        if (!EMR.contains(cmd)) return "|Error|2001|";
        // passport_get_passport sends the app key as user and extra, and the scanned MRN as password
        Map<String, String> u = cmd.equals("passport_get_passport") ? store.users.get(user) : store.login(user, pass);
        if (u == null) {
            // parseDataAll (p4_get_all) matches "No login"; the status-first trend views stop at EMPTY.
            if (cmd.equals("p4_get_all")) return "|Error|No login|";
            return cmd.startsWith("get_") ? "Error|EMPTY|" : "|Error|No Login|";
        }
        switch (cmd) {
            case "sys_login":
                return "|OK|" + u.get("mrn") + "~" + u.get("displayname") + "~" + u.get("sex") + "~" + u.get("age") + "|";
            case "sys_change_password":
                if (extra != null) u.put("password", extra);
                return "|OK|";
            case "sys_getparm": {
                List<String> out = new ArrayList<>();
                for (String k : PARMS) out.add(k + "@" + u.getOrDefault(k, ""));
                return "|OK|" + String.join("~", out) + "|";
            }
            case "sys_setparm":
                for (String s : (extra == null ? "" : extra).split("~")) {
                    int i = s.indexOf('@');
                    if (i > 0 && PARMS.contains(s.substring(0, i))) u.put(s.substring(0, i), Store.clean(s.substring(i + 1)));
                }
                return "|OK|";
            case "sys_sendsupport":
                return "|OK|" + store.add("ticket", user, Store.now(), Store.clean(form.get("txt_subject")),
                        Store.clean(form.get("txt_comment")), "open").id + "|";
            case "sys_getsupport": {
                List<String> out = new ArrayList<>();
                for (Store.Rec r : store.newest("ticket", user)) out.add(r.f[0] + "~" + r.f[2] + "~" + r.f[3]);
                return reply(out);
            }
            case "emr_get_summary_1":
                // A user with no EMR items yet: the "no record" error the patient summary knows.
                if (store.list("vital", user).isEmpty() && store.list("appt", user).isEmpty()) return "|Error|5002|";
                return summary(user, u, false);
            case "emr_get_summary_2":
                return summary(user, u, true);
            case "p4_add_vital":
                if (form.get("txt_vital") != null) store.addVital(user, form.get("txt_vital"));
                return "|OK|";
            case "p4_get_vital_latest": {
                List<Store.Rec> vitals = store.newest("vital", user);
                if (vitals.isEmpty()) return "|EMPTY|";
                List<String> out = new ArrayList<>();
                out.add("datetime~" + vitals.get(0).f[0]);
                for (String k : VITAL_LISTS) for (String item : Store.vitalItems(vitals.get(0).f[1], k)) out.add(k + "~" + item);
                return "|OK|" + String.join("^", out) + "|";
            }
            case "p4_get_latest":
            case "p4_get_all": {
                List<Store.Rec> results = store.newest("result", user);
                List<String> out = new ArrayList<>();
                for (Store.Rec r : results) {
                    if (cmd.equals("p4_get_latest") && !r.f[0].equals(results.get(0).f[0])) continue;
                    out.add("datetime@" + r.f[0] + "~test@" + r.f[1] + "~value@" + r.f[2]);
                }
                return reply(out);
            }
            case "p4_get_report_all": {
                List<String> out = new ArrayList<>();
                for (Store.Rec r : store.newest("report", user)) {
                    out.add("datetime@" + r.f[0] + "~reportfile@../reports/" + r.id + "-1.pdf~panel@" + r.f[1]);
                }
                return reply(out);
            }
            case "kt4_get_latest_report": {
                List<Store.Rec> reports = store.newest("report", user);
                return reports.isEmpty() ? "|EMPTY|" : "|OK|../reports/" + reports.get(0).id + "-1.pdf|";
            }
            case "p4_order": { // txt_extra names the test as test~<name>: one the lab has results for
                Matcher test = TEST.matcher(extra == null ? "" : extra);
                boolean known = test.find()
                        && store.recs.stream().anyMatch(r -> r.kind.equals("result") && r.f[1].equals(test.group(1)));
                if (!known) return "|Error|2001|";
                return "|OK|" + store.add("order", user, Store.now(), Store.clean(form.get("txt_product_id")),
                        Store.clean(extra), Store.clean(form.get("txt_comment")), Store.clean(form.get("txt_lang"))).id + "|";
            }
            case "kt4_upload_nofile": {
                Map<String, String> m = Store.vitalFields(extra);
                String when = (m.getOrDefault("date", "") + " " + m.getOrDefault("time", "")).trim();
                return "|OK|" + reading(user, when.isEmpty() ? Store.now() : when, num(m.get("redcolor")),
                        m.get("comment"), m.get("bloodglucose"), "", "kt4_upload_nofile").id + "|";
            }
            case "kt4_get_all": {
                List<String> out = new ArrayList<>();
                for (Store.Rec r : store.newest("reading", user)) {
                    out.add("datetime@" + r.f[0] + "~saliva@" + r.f[2] + "~color@" + r.f[1] + "~blood@" + r.f[3]
                            + "~comment@" + r.f[4]);
                }
                return reply(out);
            }
            case "get_vital_2":
            case "get_p4_2":
                return trends(user);
            default: // passport_get_passport: records of the user whose MRN is in txt_password
                for (Map.Entry<String, Map<String, String>> e : store.users.entrySet()) {
                    if (!e.getValue().get("mrn").equals(pass)) continue;
                    List<String> out = new ArrayList<>();
                    for (Store.Rec r : store.newest("passport", e.getKey())) {
                        out.add("datetime@" + r.f[0] + "~pass@" + r.f[1] + "~status@" + r.f[2] + "~value@" + r.f[3]);
                    }
                    if (!out.isEmpty()) return "|OK|" + String.join("^", out) + "|";
                }
                return "|Error|1202|";
        }
    }

    private String register(String user, String pass, String extra) {
        if (user == null || user.isEmpty() || pass == null) return "|Error|1001|";
        if (store.users.containsKey(user)) return "|Error2|";
        String[] p = (extra == null ? "" : extra).split("\\^", -1);
        String name = Store.clean(p[0]);
        String age = p.length > 1 ? Store.clean(p[1]) : "";
        String sex = p.length > 2 ? Store.clean(p[2]) : "";
        // The register screen sends the spinner's long label; the app's screens read m/f/o.
        if (sex.equalsIgnoreCase("male") || sex.equalsIgnoreCase("female") || sex.equalsIgnoreCase("other")) {
            sex = sex.substring(0, 1).toLowerCase();
        }
        Map<String, String> u = new java.util.HashMap<>();
        for (String k : Store.USER_KEYS) u.put(k, "");
        u.put("password", pass);
        u.put("mrn", store.nextMrn());
        u.put("displayname", name);
        u.put("age", age);
        u.put("sex", sex);
        store.users.put(user, u);
        return "|OK|" + u.get("mrn") + "|" + name + "^" + age + "^" + sex + "|";
    }

    private String ios(StubServer.Form form, boolean keyValue) {
        String cmd = form.get("txt_command");
        if (!"get2messages".equals(cmd) && !"getallmessages".equals(cmd)) return "|Error|2001|";
        String user = form.get("txt_username");
        if (store.login(user, form.get("txt_password")) == null) return "|Error|No Login|";
        List<Store.Rec> readings = store.newest("reading", user);
        List<String> out = new ArrayList<>();
        if (cmd.equals("getallmessages")) {
            for (Store.Rec r : readings) out.add(r.f[0] + "~" + r.f[2] + "~" + r.f[4]);
            return reply(out);
        }
        if (readings.isEmpty()) return keyValue ? "|EMPTY|" : "|Error|1202|";
        for (Store.Rec r : readings.subList(0, Math.min(2, readings.size()))) {
            String blood1000 = num(r.f[1]) < 0 ? "-1" : fmt(num(r.f[1]) * 200); // blood in umol/L
            if (keyValue) {
                out.add("datetime@" + r.f[0] + "~saliva@" + r.f[2] + "~blood_um@" + blood1000 + "~blood@" + r.f[3]
                        + "~comment@" + r.f[4]);
            } else {
                out.add(r.f[0] + "~" + r.f[2] + "~" + r.f[4] + "~" + r.f[1] + "~" + blood1000);
            }
        }
        return "|OK|" + String.join(keyValue ? "|" : "^", out) + "|";
    }

    private String upload(StubServer.Form form, boolean kt4) {
        String user = form.get("up_username");
        if (store.login(user, form.get("up_password")) == null) return kt4 ? "|ERROR|No Login|" : "|Error|No Login|";
        byte[] jpg = form.files.get("up_picture");
        boolean decode = "1".equals(form.get("up_decode"));
        double colour = decode ? Strip.colour(jpg) : -1;
        if (kt4 && decode && colour < 0) return "|ERROR|" + (int) -colour + "|";
        String when = form.get("up_date") == null ? Store.now()
                : (form.get("up_date") + " " + (form.get("up_time") == null ? "" : form.get("up_time"))).trim();
        Store.Rec picture = store.add("picture", user, when, Store.clean(form.get("up_test")), Store.clean(form.get("up_id")));
        store.pictures.put(picture.id, jpg == null ? new byte[0] : jpg);
        if (decode) {
            reading(user, when, colour, form.get("up_comment"), form.get("up_blood_glucose_user"),
                    String.valueOf(picture.id), kt4 ? "ios-upload-kt4" : "ios-upload");
        }
        return "|OK|" + picture.id + "|";
    }

    private String lf(StubServer.Form form) {
        if (!"get_image".equals(form.get("up_cmd"))) return "Error|2001|";
        String user = form.get("up_username");
        if (store.login(user, form.get("up_password")) == null) return "Error|No Login|";
        for (Store.Rec r : store.list("picture", user)) {
            if (String.valueOf(r.id).equals(form.get("up_id")) && store.pictures.get(r.id).length > 0) {
                return "OK|xxxxxxpictures/" + r.id + ".jpg|";
            }
        }
        return "Error|1202|";
    }

    /** A reading [datetime, colour, saliva, blood mmol/L, comment, user's glucose, picture, source]; colour < 0: none. */
    private Store.Rec reading(String user, String when, double colour, String comment, String glucose, String picture,
                              String source) {
        boolean none = !(colour >= 0);
        return store.add("reading", user, when, none ? "-1" : fmt(colour), none ? "-1" : fmt(3 * colour),
                none ? "-1" : fmt(0.2 * colour), Store.clean(comment), Store.clean(glucose), picture, source);
    }

    /** get_vital_2 / get_p4_2: OK|date~code~value^...| with the seed's results and the HbA1c of vitals as hba1cc. */
    private String trends(String user) {
        List<String[]> rows = new ArrayList<>();
        for (Store.Rec r : store.list("result", user)) rows.add(new String[] {r.f[0], CODES.getOrDefault(r.f[1], r.f[1].toLowerCase()), r.f[2]});
        for (Store.Rec v : store.list("vital", user)) {
            String a = Store.clean(Store.vitalFields(v.f[1]).get("hba1c"));
            if (!a.isEmpty()) rows.add(new String[] {v.f[0], "hba1cc", a});
        }
        rows.sort((a, b) -> b[0].compareTo(a[0]));
        List<String> out = new ArrayList<>();
        for (String[] r : rows) out.add(String.join("~", r));
        return "OK|" + (out.isEmpty() ? "EMPTY" : String.join("^", out)) + "|";
    }

    /** DM first, then the sections that have data (BP is EMPTY without one); _2 adds the full DM and more sections. */
    private String summary(String user, Map<String, String> u, boolean full) {
        StringBuilder b = new StringBuilder("DM|").append(String.join("~", u.get("age"), u.get("sex"), "", "",
                u.get("mrn"), u.get("displayname")));
        if (full) {
            for (String k : Arrays.asList(Store.USER_KEYS).subList(5, Store.USER_KEYS.length)) b.append("~").append(u.get(k));
        }
        List<Store.Rec> vitals = store.newest("vital", user);
        List<String> allergy = items(vitals, "allergy");
        List<String> pairs = new ArrayList<>();
        for (int i = 1; i < allergy.size(); i++) pairs.add(allergy.get(0) + "~" + allergy.get(i));
        section(b, "ALLERGY", String.join("~", pairs));
        section(b, "DX", String.join("~", items(vitals, "disease")));
        section(b, "MED", String.join("~", items(vitals, "medication")));
        if (full) section(b, "PFSH", String.join("~", items(vitals, "lifestyle", "hx")));
        List<String> appts = new ArrayList<>();
        for (Store.Rec r : store.list("appt", user)) appts.add(r.f[0] + "~" + r.f[1]);
        section(b, "APPT2", String.join("~", appts));
        section(b, "WEIGHT", vital(vitals, "weight", "kg"));
        section(b, "HEIGHT", vital(vitals, "height", "cm"));
        String bp = "EMPTY";
        for (Store.Rec v : vitals) {
            Map<String, String> m = Store.vitalFields(v.f[1]);
            if (!Store.clean(m.get("bphigh")).isEmpty()) {
                bp = day(v) + "~" + Store.clean(m.get("bphigh")) + "/" + Store.clean(m.get("bplow")) + "~mmhg";
                break;
            }
        }
        section(b, "BP", bp);
        if (full) {
            section(b, "BLOODGLUCOSE", vital(vitals, "bloodglucose", "mmol"));
            List<String> labs = new ArrayList<>(), stays = new ArrayList<>(), phr = new ArrayList<>();
            for (Store.Rec r : store.list("lab", user)) labs.add(String.join("~", r.f));
            for (Store.Rec r : store.list("hospital", user)) stays.add(r.f[0] + "~" + r.f[1]);
            for (Store.Rec r : store.list("phr", user)) phr.add(String.join("~", r.f));
            section(b, "LAB", String.join("^", labs));
            section(b, "HOSPITAL", String.join("~", stays));
            section(b, "PHR", String.join("^", phr));
        }
        return b.append("|").toString();
    }

    private static void section(StringBuilder b, String tag, String data) {
        if (!data.isEmpty()) b.append("|").append(tag).append("|").append(data);
    }

    /** [date, items...] of the newest vital record that has items in one of the lists, or empty. */
    private static List<String> items(List<Store.Rec> vitals, String... keys) {
        for (Store.Rec v : vitals) {
            List<String> out = new ArrayList<>();
            for (String k : keys) out.addAll(Store.vitalItems(v.f[1], k));
            if (!out.isEmpty()) {
                out.add(0, day(v));
                return out;
            }
        }
        return new ArrayList<>();
    }

    /** date~value~unit of the newest vital record that has the value, or "". */
    private static String vital(List<Store.Rec> vitals, String key, String unit) {
        for (Store.Rec v : vitals) {
            String value = Store.clean(Store.vitalFields(v.f[1]).get(key));
            if (!value.isEmpty()) return day(v) + "~" + value + "~" + unit;
        }
        return "";
    }

    private static String day(Store.Rec vital) {
        return vital.f[0].substring(0, Math.min(10, vital.f[0].length()));
    }

    private static String reply(List<String> records) {
        return records.isEmpty() ? "|EMPTY|" : "|OK|" + String.join("^", records) + "|";
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String fmt(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    /** A one-page PDF listing the report's panel, date, patient and the results of that date. */
    private byte[] pdf(Store.Rec report) {
        Map<String, String> u = store.users.get(report.user);
        List<String> lines = new ArrayList<>(Arrays.asList("Report " + report.f[1], "Date: " + report.f[0],
                "Patient: " + u.get("displayname") + " (MRN " + u.get("mrn") + ")", ""));
        for (Store.Rec r : store.list("result", report.user)) {
            if (r.f[0].equals(report.f[0])) lines.add(r.f[1] + ": " + r.f[2]);
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 760 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([\\\\()])", "\\\\$1")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
