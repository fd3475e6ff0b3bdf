// Part of the stand-in replacement of the app's back end: the in-memory state and its JSON views.
package heroserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** All data of the server, loaded from the seed file and changed only by requests. */
final class Store {
    static final ZoneId ZONE = ZoneId.of("Asia/Kuala_Lumpur");
    /** Where the app puts a driver whose position is unknown (central Kuala Lumpur). */
    static final double[] DEFAULT_POS = {3.148743, 101.692529};
    static final Set<Integer> CURRENT = new HashSet<>(Arrays.asList(100, 200, 400, 450, 500, 550, 560, 570, 575, 580, 590, 600, 625));
    static final Set<Integer> FINISHED = new HashSet<>(Arrays.asList(300, 650, 700, 750, 800, 900, 950, 1000));
    static final Set<Integer> DELIVERED = new HashSet<>(Arrays.asList(700, 750, 1000));
    private static final Set<String> DRIVER_HIDDEN = new HashSet<>(Arrays.asList("despPassword", "despSessionID", "despAdminKey"));
    private static final Set<String> CUSTOMER_HIDDEN = new HashSet<>(Arrays.asList("custPassword", "custSessionID"));
    private static final Pattern REL_DATE = Pattern.compile("^@([+-]?\\d+)d(?: (\\d{1,2}):(\\d{2}))?$");
    private static final Pattern NEAR = Pattern.compile("^NEAR(\\d*)$");

    final Map<String, JSONObject> drivers = new LinkedHashMap<>();
    final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
    final Map<String, JSONObject> customers = new LinkedHashMap<>();
    final Map<String, JSONObject> trips = new LinkedHashMap<>();
    final Map<String, JSONObject> jobs = new LinkedHashMap<>();
    final Map<String, JSONObject> transactions = new LinkedHashMap<>();
    final List<JSONObject> lockers = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    JSONObject company = new JSONObject();
    String adminKey = "operator-key-1";
    String baseUrl = "http://localhost:18080";
    private final SecureRandom random = new SecureRandom();

    static Store load(Path seedFile) throws IOException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        Store s = new Store();
        if (seed.has("company")) {
            s.company = normalize(seed.getJSONObject("company"));
            s.adminKey = s.company.optString("adminKey", s.adminKey);
            s.company.remove("adminKey");
        }
        s.fill(seed, "drivers", s.drivers);
        s.fill(seed, "vehicles", s.vehicles);
        s.fill(seed, "customers", s.customers);
        s.fill(seed, "trips", s.trips);
        s.fill(seed, "jobs", s.jobs);
        s.fill(seed, "transactions", s.transactions);
        JSONArray lk = seed.optJSONArray("lockers");
        for (int i = 0; lk != null && i < lk.length(); i++) s.lockers.add(normalize(lk.getJSONObject(i)));
        for (JSONObject d : s.drivers.values()) s.driverDefaults(d);
        for (JSONObject t : s.trips.values()) s.tripDefaults(t);
        for (JSONObject x : s.transactions.values()) txDefaults(x);
        return s;
    }

    private void fill(JSONObject seed, String key, Map<String, JSONObject> into) {
        JSONArray arr = seed.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = normalize(arr.getJSONObject(i));
            into.put(o.getString("_id"), o);
        }
    }

    /** Numbers and booleans become text (the app reads every value with getString); "@Nd HH:MM" becomes a date. */
    private static JSONObject normalize(JSONObject o) {
        for (String k : new ArrayList<>(o.keySet())) {
            Object v = o.get(k);
            if (v instanceof Number || v instanceof Boolean) {
                o.put(k, String.valueOf(v));
            } else if (v instanceof String) {
                Matcher m = REL_DATE.matcher((String) v);
                if (m.matches()) {
                    LocalDate day = LocalDate.now(ZONE).plusDays(Long.parseLong(m.group(1).replace("+", "")));
                    int h = m.group(2) == null ? 9 : Integer.parseInt(m.group(2));
                    int min = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                    o.put(k, iso(day.atTime(h, min).atZone(ZONE).toInstant().toEpochMilli()));
                }
            }
        }
        return o;
    }

    void driverDefaults(JSONObject d) {
        String[][] defs = {{"despCredit", "0.00"}, {"despTempCredit", "0.00"}, {"despStatus", "Offline"},
            {"despActiveStatus", "New"}, {"despRole", "despatch"}, {"despRating", "0"}, {"despPoints", "0"},
            {"despBonus", "0.00"}, {"despType", "PT"}, {"__v", "0"}, {"despComment", ""}, {"despLicensePic", ""},
            {"despProfilePic", ""}, {"despLicenseNo", ""}, {"despIcNo", ""}, {"despPreferredZipcode", ""}, {"despBankName", ""},
            {"despBankAccNo", ""}, {"despBankAccName", ""}, {"despEmergencyName", ""}, {"despEmergencyContactNo", ""},
            {"despCreatedAt", now()}, {"despUpdatedAt", now()}};
        for (String[] kv : defs) if (!d.has(kv[0])) d.put(kv[0], kv[1]);
        if (!d.has("despReferralCode")) {
            d.put("despReferralCode", "HERO" + d.getString("_id").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT));
        }
    }

    void tripDefaults(JSONObject t) {
        String[][] defs = {{"tripsStatus", "100"}, {"tripsIsCod", "0"}, {"tripsCodAmount", "0.00"}, {"tripsReturn", "0"},
            {"tripsInpostCust", "0"}, {"tripsInpostDesp", "0"}, {"tripsItemQuantity", "1"}, {"tripsItemLength", "20"},
            {"tripsItemWidth", "20"}, {"tripsItemHeight", "10"}, {"tripsPaymentMethod", "CREDIT"}, {"tripsNote", ""},
            {"tripsRequestPickup", "SD"}, {"tripsItemType", "PAR"}, {"tripsPickupTime", "A"}, {"tripsDeliverTime", "A"},
            {"tripsPickUpRouteOrder", "1"}, {"tripsDropOffRouteOrder", "2"}, {"tripsLinkedTrackingNo", ""},
            {"tDespID", ""}, {"tCustID", ""}, {"tripsCreatedAt", now()}, {"tripsUpdatedAt", now()}, {"tripsRouteOrder", "1"},
            {"tripsCustRating", "0"}, {"tripsDespRating", "0"}, {"tripsRatingStatus", "0"}, {"tripsOfficeHour", "0"}};
        for (String[] kv : defs) if (!t.has(kv[0])) t.put(kv[0], kv[1]);
        if (!t.has("tripsServiceType")) t.put("tripsServiceType", t.getString("tripsRequestPickup"));
        if (!t.has("tripsScheduleDate")) t.put("tripsScheduleDate", t.getString("tripsCreatedAt"));
        if (!t.has("tripsRequestPickupDate")) t.put("tripsRequestPickupDate", t.getString("tripsScheduleDate"));
        double vol = num(t.optString("tripsItemLength")) * num(t.optString("tripsItemWidth")) * num(t.optString("tripsItemHeight")) / 5000.0;
        if (!t.has("tripsVolWeight")) t.put("tripsVolWeight", money(vol));
        if (!t.has("tripsVehicleUsed")) t.put("tripsVehicleUsed", vehicleNeeded(t));
        if (!t.has("tripsDeliveryLocationCoord")) t.put("tripsDeliveryLocationCoord", t.optString("tripsDropOffLocationCoord"));
        double charge = num(t.optString("tripsCharge", "10"));
        t.put("tripsCharge", money(charge));
        if (!t.has("tripsCost")) t.put("tripsCost", money(charge * 0.8));
        double[] a = coord(t.optString("tripsPickUpLocationCoord"));
        double[] b = coord(t.optString("tripsDropOffLocationCoord"));
        if (a != null && b != null) {
            double km = distanceKm(a, b);
            t.put("tripsInitialDistance", String.format(Locale.ROOT, "%.1f", km));
            if (!t.has("tripsDistance")) t.put("tripsDistance", String.format(Locale.ROOT, "%.1f", km * 1.3));
            if (!t.has("tripsMileage")) t.put("tripsMileage", String.format(Locale.ROOT, "%.1f", km * 1.3));
        }
        for (String side : new String[]{"PickUp", "DropOff"}) {
            if (!t.has("trips" + side + "Location")) t.put("trips" + side + "Location", address(t, side));
            if (!t.has("trips" + side + "SortCodeCity")) {
                t.put("trips" + side + "SortCodeCity", t.optString("trips" + side + "City").toUpperCase(Locale.ROOT));
            }
        }
        for (String k : new String[]{"tripsHistory", "tripsReports", "tripsScans"}) if (!t.has(k)) t.put(k, new JSONArray());
    }

    static String address(JSONObject t, String side) {
        StringBuilder sb = new StringBuilder();
        for (String f : new String[]{"Addr1", "Addr2", "Addr3", "Postcode", "City", "Province"}) {
            String v = t.optString("trips" + side + f).trim();
            if (!v.isEmpty()) sb.append(sb.length() == 0 ? "" : f.equals("City") ? " " : ", ").append(v);
        }
        return sb.toString();
    }

    static void txDefaults(JSONObject x) {
        if (!x.has("transactionCreatedAt")) x.put("transactionCreatedAt", now());
        long ms = parseIso(x.getString("transactionCreatedAt"));
        String[][] defs = {{"transactionUpdatedAt", x.getString("transactionCreatedAt")},
            {"transactionDate", local(ms, "dd/MM/yyyy")}, {"transactionTime", local(ms, "hh:mm a")},
            {"transactionCreatedTime", local(ms, "dd/MM/yyyy hh:mm a")}, {"transactionModifyTime", local(ms, "dd/MM/yyyy hh:mm a")},
            {"transactionCurrency", "MYR"}, {"transactionRemarks", ""}, {"tCustID", ""}, {"tDespID", ""}};
        for (String[] kv : defs) if (!x.has(kv[0])) x.put(kv[0], kv[1]);
        x.put("transactionAmount", money(num(x.optString("transactionAmount"))));
        if (!x.has("tAccountID")) x.put("tAccountID", x.getString("tDespID").isEmpty() ? x.getString("tCustID") : x.getString("tDespID"));
    }

    // ---------------------------------------------------------------- ids, time, numbers

    /** The next free id such as D008: the prefix and a number past the collection's size. */
    static String newId(String prefix, Map<String, JSONObject> in) {
        int n = in.size();
        String id;
        do {
            id = prefix + String.format(Locale.ROOT, "%03d", ++n);
        } while (in.containsKey(id));
        return id;
    }

    String newSession() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long parseIso(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    static String local(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        return f.format(new Date(ms));
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Reads "[lat,lon]" or "lat,lon"; null when it is not a pair of numbers. */
    static double[] coord(String s) {
        if (s == null) return null;
        String[] p = s.replace("[", "").replace("]", "").split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim());
            double lon = Double.parseDouble(p[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Digits only, with a leading 60 (Malaysia) turned into 0, so "+60 12-345 6701" equals "0123456701". */
    static String phone(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.startsWith("60") ? "0" + d.substring(2) : d;
    }

    // ---------------------------------------------------------------- trip facts

    static int status(JSONObject t) {
        return (int) num(t.optString("tripsStatus"));
    }

    static boolean isOpen(JSONObject t) {
        return status(t) == 100 && t.optString("tDespID").isEmpty();
    }

    static boolean isDriverCurrent(JSONObject t, String despId) {
        return despId.equals(t.optString("tDespID")) && CURRENT.contains(status(t));
    }

    static boolean isDriverFinished(JSONObject t, String despId) {
        return despId.equals(t.optString("tDespID")) && FINISHED.contains(status(t));
    }

    /** The trip's day: its schedule date, else its pickup request date, else its creation. */
    static long tripTime(JSONObject t) {
        for (String k : new String[]{"tripsScheduleDate", "tripsRequestPickupDate", "tripsCreatedAt"}) {
            long ms = parseIso(t.optString(k));
            if (ms != 0) return ms;
        }
        return 0;
    }

    static final List<String> VEHICLES = Arrays.asList("Motor", "Car", "Van", "Lorry");

    /** The smallest vehicle that carries the trip: from its service code, else from its volumetric weight. */
    static String vehicleNeeded(JSONObject t) {
        String code = t.optString("tripsRequestPickup").toUpperCase(Locale.ROOT);
        switch (code) {
            case "CAR": return "Car";
            case "PTRUCK":
            case "VAN": return "Van";
            case "LORRY":
            case "MOV": return "Lorry";
            default: break;
        }
        double vol = num(t.optString("tripsVolWeight"));
        return vol <= 5 ? "Motor" : vol <= 70 ? "Car" : vol <= 300 ? "Van" : "Lorry";
    }

    static int vehicleRank(String type) {
        for (int i = 0; i < VEHICLES.size(); i++) if (VEHICLES.get(i).equalsIgnoreCase(type)) return i;
        return -1;
    }

    double[] driverPos(JSONObject d) {
        double[] p = d == null ? null : coord(d.optString("despCoord"));
        return p == null ? DEFAULT_POS : p;
    }

    double pickupDistance(JSONObject t, JSONObject driver) {
        double[] p = coord(t.optString("tripsPickUpLocationCoord"));
        return p == null ? Double.MAX_VALUE : distanceKm(driverPos(driver), p);
    }

    /**
     * Whether a trip answers a search word. Fixed words: ALL; HOME (pickup or drop-off postcode in the
     * driver's preferred postcode area, the first two digits); NEAR / NEARnn (pickup within 10 / nn km of
     * the driver's last position); SUGGEST (the driver's vehicle carries it and the pickup is within 15 km);
     * CAR / PTRUCK / VAN / LORRY (vehicle the item needs); SD / NDD / EX / 1HREX / 2HREX / ODD / MOV (service
     * code); OPEN / PENDING / COLLECTING / CURRENT / INCOMPLETE / CANCELLED / COMPLETED (status groups);
     * TODAY ... LAST YEAR (the trip's date). Anything else is a text search.
     */
    boolean matches(JSONObject t, String q, JSONObject driver) {
        String w = q == null ? "" : q.trim().replaceAll("\\s+", " ");
        String up = w.toUpperCase(Locale.ROOT);
        if (up.isEmpty() || up.equals("ALL")) return true;
        Matcher near = NEAR.matcher(up);
        if (near.matches()) {
            int km = near.group(1).isEmpty() ? 10 : Integer.parseInt(near.group(1));
            return pickupDistance(t, driver) <= km;
        }
        int st = status(t);
        switch (up) {
            case "HOME": {
                String zip = driver == null ? "" : driver.optString("despPreferredZipcode").trim();
                if (zip.length() < 2) return false;
                String area = zip.substring(0, 2);
                return t.optString("tripsPickUpPostcode").startsWith(area) || t.optString("tripsDropOffPostcode").startsWith(area);
            }
            case "SUGGEST": {
                int rank = vehicleRank(driver == null ? "" : driver.optString("despVehicleType"));
                return vehicleRank(vehicleNeeded(t)) <= Math.max(rank, 0) && pickupDistance(t, driver) <= 15;
            }
            case "CAR": return vehicleNeeded(t).equals("Car");
            case "PTRUCK":
            case "VAN": return vehicleNeeded(t).equals("Van");
            case "LORRY": return vehicleNeeded(t).equals("Lorry");
            case "SD":
            case "NDD":
            case "ND":
            case "EX":
            case "1HREX":
            case "2HREX":
            case "ODD":
            case "MOV": return t.optString("tripsRequestPickup").equalsIgnoreCase(up);
            case "OPEN": return isOpen(t);
            case "PENDING": return st == 100 || st == 200;
            case "COLLECTING": return st >= 200 && st < 500 && st != 300;
            case "CURRENT": return st >= 500 && st < 650;
            case "INCOMPLETE": return CURRENT.contains(st);
            case "CANCELLED": return st == 900;
            case "COMPLETED": return DELIVERED.contains(st);
            default: break;
        }
        long[] range = dateRange(up);
        if (range != null) {
            long ms = tripTime(t);
            return ms >= range[0] && ms < range[1];
        }
        String needle = w.toLowerCase(Locale.ROOT);
        JSONObject cust = customers.get(t.optString("tCustID"));
        String[] keys = {"_id", "tripsTrackingNo", "tripsLinkedTrackingNo", "tripsPickUpLocation", "tripsDropOffLocation",
            "tripsSenderName", "tripsReceiverName", "tripsSenderContactNo", "tripsReceiverContactNo", "tripsTitle",
            "tripsDescription", "tripsNote", "tripsRequestPickup"};
        for (String k : keys) if (t.optString(k).toLowerCase(Locale.ROOT).contains(needle)) return true;
        return cust != null && cust.optString("custName").toLowerCase(Locale.ROOT).contains(needle);
    }

    /** [from, to) in epoch ms for TODAY, TOMORROW, YESTERDAY, THIS/LAST WEEK, MONTH, YEAR; null otherwise. */
    static long[] dateRange(String word) {
        LocalDate today = LocalDate.now(ZONE);
        LocalDate from;
        LocalDate to;
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        switch (word) {
            case "TODAY": from = today; to = today.plusDays(1); break;
            case "TOMORROW": from = today.plusDays(1); to = today.plusDays(2); break;
            case "YESTERDAY": from = today.minusDays(1); to = today; break;
            case "THIS WEEK": from = monday; to = monday.plusWeeks(1); break;
            case "LAST WEEK": from = monday.minusWeeks(1); to = monday; break;
            case "THIS MONTH": from = today.withDayOfMonth(1); to = from.plusMonths(1); break;
            case "LAST MONTH": from = today.withDayOfMonth(1).minusMonths(1); to = today.withDayOfMonth(1); break;
            case "THIS YEAR": from = today.withDayOfYear(1); to = from.plusYears(1); break;
            case "LAST YEAR": from = today.withDayOfYear(1).minusYears(1); to = today.withDayOfYear(1); break;
            default: return null;
        }
        return new long[]{ms(from), ms(to)};
    }

    private static long ms(LocalDate d) {
        return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    static boolean textMatch(JSONObject o, String q, String... keys) {
        String needle = q.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) return true;
        for (String k : keys) if (o.optString(k).toLowerCase(Locale.ROOT).contains(needle)) return true;
        return false;
    }

    // ---------------------------------------------------------------- JSON views

    /** A driver as the app's Despatch reads it; self adds the operator key of an operator. */
    JSONObject driverJson(JSONObject d, boolean self) {
        JSONObject o = new JSONObject();
        for (String k : d.keySet()) if (!DRIVER_HIDDEN.contains(k)) o.put(k, d.get(k));
        String id = d.getString("_id");
        int pending = 0;
        int current = 0;
        int past = 0;
        int rejected = 0;
        for (JSONObject t : trips.values()) {
            if (!id.equals(t.optString("tDespID"))) continue;
            int st = status(t);
            if (st == 100 || st == 200) {
                pending++;
            } else if (CURRENT.contains(st)) {
                current++;
            } else if (FINISHED.contains(st)) {
                past++;
            }
            if (st == 300) rejected++;
        }
        o.put("despPendingJobCount", String.valueOf(pending));
        o.put("despCurrentJobCount", String.valueOf(current));
        o.put("despPastJobCount", String.valueOf(past));
        o.put("despRejectJobCount", String.valueOf(rejected));
        o.put("despCapacityScore", String.valueOf(pending + current));
        o.put("despCapacityStatus", pending + current >= 8 ? "Full" : "Available");
        o.put("despReferLink", baseUrl + "/sop?ref=" + d.optString("despReferralCode"));
        boolean operator = "admin".equalsIgnoreCase(d.optString("despRole"));
        o.put("despAdminId", operator ? id : "");
        o.put("despAdminKey", operator && self ? adminKey : "");
        return o;
    }

    JSONObject customerJson(JSONObject c) {
        JSONObject o = new JSONObject();
        for (String k : c.keySet()) if (!CUSTOMER_HIDDEN.contains(k)) o.put(k, c.get(k));
        int pending = 0;
        int current = 0;
        int past = 0;
        for (JSONObject t : trips.values()) {
            if (c.getString("_id").equals(t.optString("tCustID"))) {
                int st = status(t);
                if (st <= 200) {
                    pending++;
                } else if (FINISHED.contains(st)) {
                    past++;
                } else {
                    current++;
                }
            }
        }
        o.put("custPendingJobCount", String.valueOf(pending));
        o.put("custCurrentJobCount", String.valueOf(current));
        o.put("custPastJobCount", String.valueOf(past));
        return o;
    }

    /** A trip as Trip.convertObject reads it: tCustID and tDespID are arrays holding the full records. */
    JSONObject tripJson(JSONObject t) {
        JSONObject o = new JSONObject(t.toString());
        JSONObject c = customers.get(t.optString("tCustID"));
        JSONObject d = drivers.get(t.optString("tDespID"));
        o.put("tCustID", c == null ? new JSONArray() : new JSONArray().put(customerJson(c)));
        o.put("tDespID", d == null ? new JSONArray() : new JSONArray().put(driverJson(d, false)));
        o.put("tripsStatusText", String.valueOf(codeText(status(t))));
        return o;
    }

    List<JSONObject> jobTrips(JSONObject j) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = j.optJSONArray("jobTrips");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = trips.get(ids.optString(i));
            if (t != null) out.add(t);
        }
        return out;
    }

    static boolean isJobOpen(JSONObject j) {
        return "100".equals(j.optString("jobStatus")) && j.optString("jobDespatchID").isEmpty();
    }

    /** A job as Job.convertObject reads it; totals and places are worked out from its trips. */
    JSONObject jobJson(JSONObject j) {
        JSONObject o = new JSONObject(j.toString());
        o.remove("jobTrips");
        List<JSONObject> list = jobTrips(j);
        JSONArray brief = new JSONArray();
        double vol = 0;
        double cost = 0;
        double charge = 0;
        double cod = 0;
        int codCount = 0;
        for (JSONObject t : list) {
            brief.put(new JSONObject().put("_id", t.getString("_id")).put("tripsTrackingNo", t.optString("tripsTrackingNo"))
                .put("tripsStatus", t.optString("tripsStatus")));
            vol += num(t.optString("tripsVolWeight"));
            cost += num(t.optString("tripsCost"));
            charge += num(t.optString("tripsCharge"));
            if ("1".equals(t.optString("tripsIsCod"))) {
                cod += num(t.optString("tripsCodAmount"));
                codCount++;
            }
        }
        o.put("jobTripsJson", brief);
        o.put("jobQuantity", String.valueOf(list.size()));
        o.put("jobVolumeWeight", money(vol));
        o.put("jobTotalCost", money(cost));
        o.put("jobTotalCharge", money(charge));
        o.put("jobTotalMargin", money(charge - cost));
        o.put("jobCodAmount", money(cod));
        o.put("jobCodQuantity", String.valueOf(codCount));
        if (!list.isEmpty()) {
            JSONObject first = list.get(0);
            JSONObject last = list.get(list.size() - 1);
            o.put("jobPickUpLocation", first.optString("tripsPickUpLocation"));
            o.put("jobPickUpCoord", first.optString("tripsPickUpLocationCoord"));
            o.put("jobPickUpSortCodeCity", first.optString("tripsPickUpSortCodeCity"));
            o.put("jobPickUpSortCodeZipcode", first.optString("tripsPickUpPostcode"));
            o.put("jobDropOffLocation", last.optString("tripsDropOffLocation"));
            o.put("jobDropOffCoord", last.optString("tripsDropOffLocationCoord"));
            o.put("jobDropOffSortCodeCity", last.optString("tripsDropOffSortCodeCity"));
            o.put("jobDropOffSortCodeZipcode", last.optString("tripsDropOffPostcode"));
            double km = 0;
            for (JSONObject t : list) km += num(t.optString("tripsDistance"));
            o.put("jobEstimatedDistance", String.format(Locale.ROOT, "%.1f", km));
        }
        JSONObject d = drivers.get(j.optString("jobDespatchID"));
        o.put("jobDespatchID", d == null ? new JSONArray() : new JSONArray().put(driverJson(d, false)));
        return o;
    }

    JSONObject txJson(JSONObject x) {
        JSONObject o = new JSONObject(x.toString());
        JSONObject c = customers.get(x.optString("tCustID"));
        JSONObject d = drivers.get(x.optString("tDespID"));
        o.put("tCustID", c == null ? new JSONArray() : new JSONArray().put(customerJson(c)));
        o.put("tDespID", d == null ? new JSONArray() : new JSONArray().put(driverJson(d, false)));
        return o;
    }

    /** Records a money movement; positive amounts are CREDIT, negative ones DEBIT (stored as positive). */
    JSONObject addTx(String despId, String custId, String category, double signedAmount, String remarks) {
        JSONObject x = new JSONObject();
        x.put("_id", newId("X", transactions));
        x.put("transactionCategory", category);
        x.put("transactionType", signedAmount < 0 ? "DEBIT" : "CREDIT");
        x.put("transactionAmount", money(Math.abs(signedAmount)));
        x.put("transactionRemarks", remarks);
        x.put("tDespID", despId == null ? "" : despId);
        x.put("tCustID", custId == null ? "" : custId);
        txDefaults(x);
        transactions.put(x.getString("_id"), x);
        return x;
    }

    private static final Map<Integer, String> CODE_TEXT = new HashMap<>();

    static {
        String[] names = {"Draft", "Schedule In Arrangement", "Pending For Collection", "On Hold", "Collecting", "Arrive to Collect",
            "Collected", "Confirm Collected", "In Transit (To Hub)", "In to HUB", "HUB", "Out of Hub", "In Transit (To Deliver)",
            "Delivering", "Arrive To Deliver Item", "Delivery Unsuccessful!", "Finish Delivered Item", "Confirm Delivered", "Returned",
            "Cancelled"};
        int[] codes = {0, 100, 200, 300, 400, 450, 500, 550, 560, 570, 575, 580, 590, 600, 625, 650, 700, 750, 800, 900};
        for (int i = 0; i < codes.length; i++) CODE_TEXT.put(codes[i], names[i]);
    }

    /** The status names of the app's Trip.getCodeText. */
    static String codeText(int code) {
        return CODE_TEXT.getOrDefault(code, "Status " + code);
    }
}
