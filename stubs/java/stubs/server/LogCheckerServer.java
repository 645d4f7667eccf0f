package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the carrier's back-end web service, which cannot be had: a small working replacement
 * written only from the calls the app's client (RestWebServiceHelper and its callers) makes.
 *
 * It listens on localhost (port: system property {@value #PORT_PROPERTY}, default 8787) and answers
 * any path ending in {@code .../LogCheckerService.svc/<Operation>}, {@code .../LogCheckerMandateService.svc/<Operation>}
 * and the activation service ({@code .../Activate/<code>}, {@code .../GetCompanyConfig/<id>}). It starts
 * from a data file (system property {@value #DATA_PROPERTY}, default stubs/server-data.json): companies
 * with their activation code, users with passwords, employee rules and profile, units, DVIR templates,
 * remark items, location codes, office users, the messages the office has sent the drivers and firmware
 * versions with their images (CheckForFirmwareUpdate; the image at {@code /Firmware/<FileName>}). Every call but activation carries the KmbUserToken header, which is
 * checked against the users (and the company's DMO credentials); Authenticate2020 checks the
 * UserAuthPW header. What the app posts is kept in memory and served back on the matching downloads.
 *
 * Start: {@code java -cp <classes>:<gson.jar> stubs.server.LogCheckerServer [port] [data-file]}.
 */
public final class LogCheckerServer {
    public static final String PORT_PROPERTY = "kmb.server.port";
    public static final String DATA_PROPERTY = "kmb.server.data";
    public static final int DEFAULT_PORT = 8787;
    public static final String DEFAULT_DATA = "stubs/server-data.json";

    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)");
    private static final Pattern ISO_DATE = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");
    private static final Pattern US_DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1000);

    /** Posted records: collection name -> records, each tagged with the posting user in "_user". */
    private final Map<String, List<JsonObject>> store = new LinkedHashMap<>();

    private LogCheckerServer(int port, JsonObject data) throws IOException {
        this.data = data;
        // messages the office has already sent wait in the store like posted ones
        for (JsonElement m : array("MobileMessages")) keep("MobileMessages", null, m.getAsJsonObject().deepCopy());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/Firmware/", this::firmwareImage);
        server.start();
    }

    /** Starts a server on the given port (0 picks a free one) with the given data file. */
    public static LogCheckerServer start(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new LogCheckerServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** Starts a server on the port and with the data file the system properties give. */
    public static LogCheckerServer startFromSettings() throws IOException {
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        return start(port, Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty(PORT_PROPERTY, args[0]);
        if (args.length > 1) System.setProperty(DATA_PROPERTY, args[1]);
        LogCheckerServer s = startFromSettings();
        System.out.println("LogCheckerServer stand-in listening on http://localhost:" + s.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The service's own clock (DMOTime, the app's time sync) runs this far from the machine's; a test moves it. */
    public volatile long clockOffsetMillis;

    public void stop() {
        server.stop(0);
    }

    /** What the app has posted to the collection (read by whoever started the server). */
    public synchronized List<JsonObject> posted(String collection) {
        return new ArrayList<>(store.getOrDefault(collection, new ArrayList<>()));
    }

    /**
     * The office's side (the carrier's web portal, not an operation of this service): logs it keeps for
     * the user, in the form SubmitLogs takes ({EmployeeLogs:[..]}), e.g. with its edit requests
     * (EventRecordStatus 3) or the unidentified driving it relates to the driver's day
     * (RelatedUnidentifiedEventList); kept like posted ones (events of a kept log of the day are added),
     * they come down with the driver's next log download.
     */
    public synchronized void officeLogs(String user, String body) {
        for (JsonElement log : wrapped(body, "EmployeeLogs")) saveLog(user, log.getAsJsonObject(), true);
    }

    // ---------------------------------------------------------------------------------- dispatch

    private static final class Reply extends Exception {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getRawPath();
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) segments.add(URLDecoder.decode(s, "UTF-8"));
            int svc = -1;
            for (int i = 0; i < segments.size(); i++) if (segments.get(i).toLowerCase(Locale.ROOT).endsWith(".svc")) svc = i;
            if (svc + 1 >= segments.size()) throw new Reply(404, "no operation in " + path);
            String op = segments.get(svc + 1);
            List<String> args = segments.subList(svc + 2, segments.size());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String requestBody;
            try (InputStream in = ex.getRequestBody()) {
                requestBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonElement result;
            synchronized (this) {
                result = dispatch(op, args, query, ex, requestBody);
            }
            body = gson.toJson(result);
        } catch (Reply r) {
            status = r.status;
            body = gson.toJson(new JsonPrimitive(r.getMessage()));
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            status = 400;
            body = gson.toJson(new JsonPrimitive("bad request: " + e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement dispatch(String op, List<String> args, Map<String, String> q, HttpExchange ex, String body) throws Reply {
        String lower = op.toLowerCase(Locale.ROOT);
        // activation service: no user yet
        if (lower.equals("activate")) {
            return copy(find(array("Companies"), "ActivationCode", arg(args, 0), "Activation code is not valid."));
        }
        if (lower.equals("getcompanyconfig")) {
            return copy(find(array("Companies"), "DmoCompanyId", arg(args, 0), "unknown company"));
        }
        JsonObject token = token(ex);
        JsonObject company = checkCompany(token);
        if (lower.equals("authenticate2020")) {
            return authenticate(arg(args, 0), ex.getRequestHeaders().getFirst("UserAuthPW"), company);
        }
        JsonObject user = checkUser(token, company);
        String me = str(user, "KmbUsername");
        switch (lower) {
            case "getauthenticateinformation2020": {
                JsonObject other = userByName(arg(args, 0));
                if (other == null) throw new Reply(404, "unknown user");
                return authInfo(other, true);
            }
            case "changepassword": {
                String newPassword = ex.getRequestHeaders().getFirst("newPassword");
                if (newPassword == null || newPassword.isEmpty()) throw new Reply(400, "no new password");
                user.addProperty("Password", newPassword);
                return authInfo(user, true);
            }
            case "dmotime":
                return msDate(System.currentTimeMillis() + clockOffsetMillis);
            case "employeerule2020":
                return copy(user.get("EmployeeRule"));
            case "downloadunits":
                return copy(array("Units"));
            case "downloaddvirtemplates":
                return copy(data.has("DVIRTemplates") ? data.get("DVIRTemplates") : new JsonObject());
            case "downloadlogremarkitems":
                return copy(array("LogRemarkItems"));
            case "locationcodes":
                return copy(array("LocationCodes"));
            case "downloadlogcheckercompliancedates":
                return copy(array("LogCheckerComplianceDates"));
            case "downloadfeaturetoggles":
                return copy(array("FeatureToggles"));
            case "downloadmotionpictureauthorities":
                return copy(array("MotionPictureAuthorities"));
            case "downloadmotionpictureproductions":
                return copy(array("MotionPictureProductions"));
            case "downloadfmcsaeldproviderinfo":
                return copy(data.has("FmcsaEldProviderInfo") ? data.get("FmcsaEldProviderInfo") : new JsonObject());
            case "downloadalleldregistrationinfo":
                return copy(array("EldRegistrationInfo"));
            case "getpendingelddiagnosticcommands":
                return filter("DiagnosticCommands", "EobrSerialNumber", q.get("eobrSerialNumber"), null);
            case "downloadpendingdiagnosticrequests": {
                JsonObject r = new JsonObject();
                r.addProperty("HasPendingDiagnosticRequests", false);
                return r;
            }
            case "geteobrunitlicenseplatenumber": {
                for (JsonElement u : array("Units")) {
                    if (q.getOrDefault("eobrSerialNumber", "").equalsIgnoreCase(str(u.getAsJsonObject(), "EobrSerialNumber"))) {
                        return u.getAsJsonObject().get("LicensePlateNumber");
                    }
                }
                return JsonNull.INSTANCE;
            }
            case "checkforfirmwareupdate":
                return firmwareUpdate(q, ex);

            // ---------------------------------------------------------------- logs and events
            case "submitlogs":
                for (JsonElement log : wrapped(body, "EmployeeLogs")) saveLog(me, log.getAsJsonObject(), false);
                return JsonNull.INSTANCE;
            case "appendeventstolog": {
                JsonArray out = new JsonArray();
                for (JsonElement log : wrapped(body, "EmployeeLogs")) out.add(strip(saveLog(me, log.getAsJsonObject(), true)));
                return wrap("EmployeeLogs", out);
            }
            case "logs":
                return wrap("EmployeeLogs", logs(me, q));
            case "submitunidentifiedeldevents": {
                JsonArray out = new JsonArray();
                for (JsonElement e : parseArray(body)) {
                    JsonObject event = e.getAsJsonObject();
                    serviceDates(event);
                    ensureId(event, "EncompassClusterPK");
                    keep("UnidentifiedEldEvents", me, event);
                    out.add(strip(event));
                }
                return out;
            }
            case "getstatusofunidentifiedeldevents": {
                Set<Long> keys = new HashSet<>();
                for (JsonElement k : parseArray(body)) keys.add(k.getAsLong());
                JsonArray out = new JsonArray();
                for (JsonObject event : records("UnidentifiedEldEvents")) {
                    if (keys.contains(event.get("EncompassClusterPK").getAsLong())) {
                        JsonObject s = new JsonObject();
                        s.add("EncompassClusterPK", event.get("EncompassClusterPK"));
                        s.add("EventRecordStatus", event.has("EventRecordStatus") ? event.get("EventRecordStatus") : new JsonPrimitive(1));
                        out.add(s);
                    }
                }
                return out;
            }
            case "getselralinunidentifiedeventsbyserialnumber":
                return filter("UnidentifiedEldEvents", "EobrSerialNumber", arg(args, 0), null);
            case "createreassignedeldevent": {
                JsonObject mapping = JsonParser.parseString(body).getAsJsonObject();
                serviceDates(mapping);
                long pk = ensureId(mapping, "EncompassClusterPK");
                mapping.addProperty("EventRecordStatus", 1);
                keep("Reassignments", me, mapping);
                JsonObject r = new JsonObject();
                r.addProperty("EncompassClusterPK", pk);
                return r;
            }
            case "geteventrecordstatusbyencompassclusterpks": {
                Set<Long> keys = new HashSet<>();
                for (JsonElement k : parseArray(body)) keys.add(k.getAsLong());
                JsonArray out = new JsonArray();
                for (JsonObject m : records("Reassignments")) {
                    long pk = m.get("EncompassClusterPK").getAsLong();
                    if (keys.contains(pk)) {
                        JsonObject s = new JsonObject();
                        s.addProperty("ClusterPk", pk);
                        s.add("EventRecordStatus", m.get("EventRecordStatus"));
                        out.add(s);
                    }
                }
                return out;
            }
            case "submitemployeelogeldeventadditionalhourslist":
                return keepAll("AdditionalHours", me, body);
            case "submitemployeelogeldeventcyclechangelist":
                return keepAll("CycleChanges", me, body);
            case "submitemployeelogeldeventdeferrallist":
                return keepAll("Deferrals", me, body);
            case "submitemployeelogeldeventoperatingzonelist":
                return keepAll("OperatingZones", me, body);
            case "getemployeelogeldeventadditionalhoursbylogdates":
                return byLogDates("AdditionalHours", me, body);
            case "getemployeelogeldeventcyclechangebylogdates":
                return byLogDates("CycleChanges", me, body);
            case "getemployeelogeldeventdeferralbylogdates":
                return byLogDates("Deferrals", me, body);
            case "getemployeelogeldeventoperatingzonebylogdates":
                return byLogDates("OperatingZones", me, body);
            case "submitemployeelogrevisions":
                return keepAll("LogRevisions", me, body);
            case "submitemployeelogwithprovisions":
                return keepAll("LogsWithProvisions", me, body);
            case "getemployeelogwithprovisionsbydaterange": {
                JsonArray out = new JsonArray();
                String from = day(q.get("StartDate")), to = day(q.get("EndDate"));
                for (JsonObject p : records("LogsWithProvisions")) {
                    String d = day(str(p, "LogDate"));
                    if (q.getOrDefault("EmployeeId", "").equals(str(p, "EmployeeId")) && inRange(d, from, to)) out.add(strip(p));
                }
                return out;
            }
            case "submitemployeelogreportrequest":
                return keepOne("ReportRequests", me, body);
            case "submitdriverhoursavailablesummaries":
                return keepAll("HoursAvailableSummaries", me, body);

            // ---------------------------------------------------------------- messages
            case "submitmobilemessages": {
                JsonElement posted = JsonParser.parseString(body);
                // the app posts {"MobileMessages":[...]}
                if (posted.isJsonObject() && posted.getAsJsonObject().has("MobileMessages")) body = posted.getAsJsonObject().get("MobileMessages").toString();
                for (JsonElement e : parseArray(body)) {
                    JsonObject m = e.getAsJsonObject();
                    if (str(m, "Id") == null || str(m, "Id").isEmpty()) m.addProperty("Id", Long.toString(nextId.incrementAndGet()));
                    keep("MobileMessages", me, m);
                }
                return JsonNull.INSTANCE;
            }
            case "submitmobilemessagedeliverydates": {
                JsonObject dates = JsonParser.parseString(body).getAsJsonObject();
                setDates(dates.getAsJsonArray("messageReadDates"), "ReadDateUtc");
                setDates(dates.getAsJsonArray("messageDeliveryDates"), "DeliveredDateUtc");
                return JsonNull.INSTANCE;
            }
            case "downloadmobilemessages": {
                JsonObject r = new JsonObject();
                JsonArray messages = new JsonArray();
                Map<String, JsonObject> threads = new LinkedHashMap<>();
                String myId = employeeId(user);
                for (JsonObject m : records("MobileMessages")) {
                    // a driver gets the messages it sent or that were sent to it
                    if (!same(myId, str(m, "SenderId")) && !same(myId, str(m, "RecipientId"))) continue;
                    messages.add(strip(m));
                    String key = str(m, "GroupId") + "/" + str(m, "ThreadId");
                    JsonObject t = threads.computeIfAbsent(key, k -> {
                        JsonObject n = new JsonObject();
                        n.add("GroupId", m.get("GroupId"));
                        n.add("ThreadId", m.has("ThreadId") ? m.get("ThreadId") : new JsonPrimitive(0));
                        n.addProperty("MessageCount", 0);
                        return n;
                    });
                    t.addProperty("MessageCount", t.get("MessageCount").getAsInt() + 1);
                }
                JsonArray active = new JsonArray();
                threads.values().forEach(active::add);
                r.add("Messages", messages);
                r.add("ActiveThreads", active);
                r.addProperty("SynchronizationDateUtc", java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString());
                return r;
            }
            case "downloadmobilemessagesbythread": {
                JsonArray out = new JsonArray();
                for (JsonObject m : records("MobileMessages")) {
                    boolean mine = same(employeeId(user), str(m, "SenderId")) || same(employeeId(user), str(m, "RecipientId"));
                    if (mine && q.getOrDefault("groupId", "").equals(str(m, "GroupId")) && q.getOrDefault("threadId", "0").equals(str(m, "ThreadId") == null ? "0" : str(m, "ThreadId"))) out.add(strip(m));
                }
                return out;
            }
            case "downloadmobilemessageusers": {
                JsonObject r = new JsonObject();
                JsonArray users = new JsonArray();
                JsonArray ids = new JsonArray();
                for (JsonElement u : array("Users")) {
                    JsonObject a = u.getAsJsonObject().getAsJsonObject("Authentication");
                    JsonObject mu = new JsonObject();
                    mu.add("Id", a.get("EmployeeId"));
                    mu.add("FirstName", a.get("FirstName"));
                    mu.add("LastName", a.get("LastName"));
                    users.add(mu);
                    ids.add(a.get("EmployeeId"));
                }
                // the office staff the drivers write to
                for (JsonElement o : array("OfficeUsers")) {
                    users.add(copy(o));
                    ids.add(o.getAsJsonObject().get("Id"));
                }
                r.add("MobileMessageUsers", users);
                r.add("ActiveMobileMessageUserIds", ids);
                return r;
            }
            case "getkmbencompassusersbydatelist": {
                JsonArray out = new JsonArray();
                for (JsonElement u : array("Users")) {
                    JsonObject a = u.getAsJsonObject().getAsJsonObject("Authentication");
                    JsonObject ku = new JsonObject();
                    ku.add("Id", a.get("EmployeeId"));
                    ku.add("EmployeeCode", a.get("EmployeeCode"));
                    ku.add("FirstName", a.get("FirstName"));
                    ku.add("LastName", a.get("LastName"));
                    ku.add("UserName", u.getAsJsonObject().get("KmbUsername"));
                    out.add(ku);
                }
                return wrap("EncompassUsers", out);
            }

            // ---------------------------------------------------------------- DVIR
            case "submitunitinspections": {
                JsonObject wrapper = JsonParser.parseString(body).getAsJsonObject();
                for (JsonElement e : wrapper.getAsJsonArray("UnitInspections")) {
                    // an inspection sent again (reviewed, certified) replaces the one held
                    records("UnitInspections").removeIf(held -> same(str(held, "Id"), str(e.getAsJsonObject(), "Id")));
                    keep("UnitInspections", me, e.getAsJsonObject());
                }
                return JsonNull.INSTANCE;
            }
            case "downloadrecentunitinspections":
                return filter("UnitInspections", "UnitId", arg(args, 0), null);
            case "uploadattachment":
            case "fileupload": {
                if (!args.isEmpty() && args.get(0).equalsIgnoreCase("initiate")) {
                    // an upload starts: hand out the token its chunks will carry
                    JsonObject upload = new JsonObject();
                    String uploadToken = "upload-" + nextId.incrementAndGet();
                    upload.addProperty("UploadToken", uploadToken);
                    upload.addProperty("Kind", lower);
                    upload.addProperty("Data", "");
                    keep("Uploads", me, upload);
                    return new JsonPrimitive(uploadToken);
                }
                // a chunk of a DVIR picture: appended to the upload its token names
                JsonObject chunk = JsonParser.parseString(body).getAsJsonObject();
                JsonObject upload = null;
                for (JsonObject u : records("Uploads")) if (same(str(u, "UploadToken"), str(chunk, "UploadToken"))) upload = u;
                if (upload == null) throw new Reply(400, "unknown upload token");
                byte[] kept = Base64.getDecoder().decode(str(upload, "Data"));
                byte[] added = Base64.getDecoder().decode(str(chunk, "fileChunkToAppend"));
                byte[] all = Arrays.copyOf(kept, kept.length + added.length);
                System.arraycopy(added, 0, all, kept.length, added.length);
                upload.addProperty("Data", Base64.getEncoder().encodeToString(all));
                for (String key : new String[] {"clientFileName", "UnitDVIRId", "DefectId"}) upload.add(key, chunk.get(key));
                upload.addProperty("TotalBytes", ex.getRequestHeaders().getFirst("totalBytesToSend"));
                if (!records("Pictures").contains(upload)) store.computeIfAbsent("Pictures", k -> new ArrayList<>()).add(upload);
                return JsonNull.INSTANCE;
            }
            case "uploadfile": {
                // a file (the diagnostic pack) in base64 chunks: the chunks of an upload started
                // with FileUpload/Initiate carry its token as entity id and add up to one file
                String entity = arg(args, 0);
                boolean initiated = false;
                for (JsonObject u : records("Uploads")) if (same(str(u, "UploadToken"), entity)) initiated = true;
                JsonObject file = null;
                if (initiated) {
                    for (JsonObject f : records("Files")) if (same(str(f, "EntityId"), entity) && same(str(f, "FileName"), arg(args, 1))) file = f;
                }
                byte[] added = Base64.getDecoder().decode(JsonParser.parseString(body).getAsString());
                if (file == null) {
                    file = new JsonObject();
                    file.addProperty("EntityId", entity);
                    file.addProperty("FileName", arg(args, 1));
                    file.addProperty("Data", "");
                    keep("Files", me, file);
                }
                byte[] kept = Base64.getDecoder().decode(str(file, "Data"));
                byte[] all = Arrays.copyOf(kept, kept.length + added.length);
                System.arraycopy(added, 0, all, kept.length, added.length);
                file.addProperty("Data", Base64.getEncoder().encodeToString(all));
                file.addProperty("TotalBytes", ex.getRequestHeaders().getFirst("totalBytesToSend"));
                file.addProperty("Complete", String.valueOf(all.length).equals(str(file, "TotalBytes")));
                file.addProperty("MobileDevice", ex.getRequestHeaders().getFirst("mobileDevice"));
                return JsonNull.INSTANCE;
            }

            // ---------------------------------------------------------------- vehicle and device
            case "submitfuelpurchases":
                return keepAll("FuelPurchases", me, body);
            case "submitroutepositions":
                return keepOne("RoutePositions", me, body);
            case "submittriprecords":
                return keepOne("TripRecords", me, body);
            case "submiteventdatarecords":
                return keepOne("EventDataRecords", me, body);
            case "submiteldmalfunctionregistrylist":
                return keepAll("Malfunctions", me, body);
            case "submiteobrconfiguration": {
                JsonObject config = JsonParser.parseString(body).getAsJsonObject();
                keep("EobrConfigurations", me, config);
                return strip(config);
            }
            case "eobrconfiguration": {
                JsonObject last = null;
                for (JsonObject c : records("EobrConfigurations")) if (arg(args, 0).equalsIgnoreCase(str(c, "SerialNumber"))) last = c;
                return last == null ? JsonNull.INSTANCE : strip(last);
            }
            case "submitmobileconfiguration": {
                JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                keep("MobileConfigurations", me, device);
                return strip(device);
            }
            case "submitelddiagnosticresults":
                return keepOne("DiagnosticResults", me, body);
            case "eobrerrorevents": {
                JsonObject e = JsonParser.parseString(body).getAsJsonObject();
                e.addProperty("EobrSerialNumber", arg(args, 0));
                keep("EobrErrorEvents", me, e);
                return JsonNull.INSTANCE;
            }
            case "selralindriverchange": {
                JsonObject d = JsonParser.parseString(body).getAsJsonObject();
                keep("SelralinDrivers", me, d);
                d = strip(d);
                d.addProperty("ErrorMessage", "");
                return d;
            }
            case "submitdisconnectedfromeldstatus":
                return keepAll("DisconnectedPeriods", me, body);
            case "getdriveractivedisconnectionperiod": {
                JsonObject last = null;
                for (JsonObject p : records("DisconnectedPeriods")) if (arg(args, 0).equals(str(p, "DriverId"))) last = p;
                return last == null ? JsonNull.INSTANCE : strip(last);
            }
            case "setdatatransfermechanismstatus": {
                JsonObject s = new JsonObject();
                s.addProperty("Id", q.get("Id"));
                keep("DataTransferStatus", me, s);
                return new JsonPrimitive(true);
            }
            case "getdatatransfermechanismstatus":
                return new JsonPrimitive(!filter("DataTransferStatus", "Id", q.get("Id"), null).isEmpty());
            case "getdatatransferroadsidefile":
            case "getcanadiandatatransferroadsidefile": {
                JsonObject f = new JsonObject();
                f.add("Request", gson.toJsonTree(q));
                String name = "roadside-" + nextId.incrementAndGet();
                f.addProperty("FileName", name);
                keep("RoadsideFiles", me, f);
                return new JsonPrimitive(name);
            }
            case "getroadsidefilestatusbyfilename": {
                JsonObject r = new JsonObject();
                boolean known = !filter("RoadsideFiles", "FileName", q.get("filename"), null).isEmpty();
                r.addProperty("Status", known ? 1 : 0);
                r.add("ErrorMessageLineItems", new JsonArray());
                return r;
            }
            default:
                throw new Reply(404, "unknown operation " + op);
        }
    }

    // ---------------------------------------------------------------------------------- users

    private JsonObject token(HttpExchange ex) throws Reply {
        String header = ex.getRequestHeaders().getFirst("KmbUserToken");
        if (header == null || header.isEmpty()) throw new Reply(401, "no KmbUserToken");
        try {
            return JsonParser.parseString(header).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Reply(401, "bad KmbUserToken");
        }
    }

    /** The company named by the token; its DMO credentials must match when the token carries them. */
    private JsonObject checkCompany(JsonObject token) throws Reply {
        String companyId = str(token, "CompanyId");
        if (companyId == null) return null;
        JsonObject company = find(array("Companies"), "DmoCompanyId", companyId, null);
        if (company == null) throw new Reply(401, "unknown company");
        if (!same(str(token, "DmoUsername"), str(company, "DmoUsername")) || !same(str(token, "DmoPassword"), str(company, "DmoPasswordEncrypt"))) {
            throw new Reply(401, "company credentials refused");
        }
        return company;
    }

    private JsonObject checkUser(JsonObject token, JsonObject company) throws Reply {
        JsonObject user = userByName(str(token, "KmbUsername"));
        if (user == null || !same(str(token, "KmbPassword"), str(user, "Password"))) throw new Reply(401, "user credentials refused");
        if (company != null && !same(str(user, "CompanyId"), str(company, "DmoCompanyId"))) throw new Reply(401, "user not in company");
        return user;
    }

    private JsonElement authenticate(String username, String password, JsonObject company) {
        JsonObject user = userByName(username);
        boolean ok = user != null && password != null && password.equals(str(user, "Password"))
                && (company == null || same(str(user, "CompanyId"), str(company, "DmoCompanyId")));
        if (!ok) {
            JsonObject refused = new JsonObject();
            refused.addProperty("IsAuthenticated", false);
            return refused;
        }
        return authInfo(user, true);
    }

    private JsonObject authInfo(JsonObject user, boolean authenticated) {
        JsonObject info = user.has("Authentication") ? user.getAsJsonObject("Authentication").deepCopy() : new JsonObject();
        info.addProperty("IsAuthenticated", authenticated);
        info.add("EmployeeRule", copy(user.get("EmployeeRule")));
        return info;
    }

    private static String employeeId(JsonObject user) {
        return user.has("Authentication") ? str(user.getAsJsonObject("Authentication"), "EmployeeId") : null;
    }

    private JsonObject userByName(String name) {
        if (name == null) return null;
        for (JsonElement u : array("Users")) {
            if (name.equalsIgnoreCase(str(u.getAsJsonObject(), "KmbUsername"))) return u.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------------------------- logs

    /** Keeps a log per (employee, day); appending adds the posted events to the kept ones. */
    private JsonObject saveLog(String user, JsonObject log, boolean append) {
        serviceDates(log);
        String day = day(str(log, "LogDate"));
        // the log date is kept as a day and served in the service's own form (yyyy-MM-ddT00:00:00)
        if (day != null) log.addProperty("LogDate", day + "T00:00:00");
        // a log is served back complete: every list the app reads is present, empty if none was sent
        String[][] lists = {{"EldEventList", "EldEvents"}, {"RelatedUnidentifiedEventList", "EldEvents"},
                {"TeamDriverList", "TeamDrivers"}, {"EobrFailureList", "FailureReports"}};
        for (String[] list : lists) {
            if (!log.has(list[0]) || !log.get(list[0]).isJsonObject()) {
                JsonObject empty = new JsonObject();
                empty.add(list[1], new JsonArray());
                log.add(list[0], empty);
            }
        }
        for (JsonObject events : eventLists(log)) {
            for (JsonElement e : events.getAsJsonArray("EldEvents")) ensureId(e.getAsJsonObject(), "EncompassClusterPK");
        }
        List<JsonObject> logs = store.computeIfAbsent("Logs", k -> new ArrayList<>());
        for (int i = 0; i < logs.size(); i++) {
            JsonObject old = logs.get(i);
            if (same(str(old, "EmployeeId"), str(log, "EmployeeId")) && same(day(str(old, "LogDate")), day)) {
                if (append) {
                    JsonArray kept = old.getAsJsonObject("EldEventList").getAsJsonArray("EldEvents");
                    for (JsonElement e : log.getAsJsonObject("EldEventList").getAsJsonArray("EldEvents")) replaceEvent(kept, e.getAsJsonObject());
                    return old;
                }
                log.addProperty("_user", user);
                logs.set(i, log);
                return log;
            }
        }
        log.addProperty("_user", user);
        logs.add(log);
        return log;
    }

    private static final Set<String> APP_FORM_LISTS = new HashSet<>(Arrays.asList("TeamDriverList", "EobrFailureList"));
    private static final Pattern US_DATE_TIME = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4}) (\\d{2}:\\d{2}:\\d{2})");

    /**
     * The service keeps a date-time the app sends (MM/dd/yyyy HH:mm:ss, the app's zone: ELD events) as
     * the same wall-clock time and serves it in its own form (yyyy-MM-ddTHH:mm:ss, what the app reads);
     * a date sent empty is none. A log's team drivers and failure reports keep the app's form (their
     * readers, JsonHelper TeamDriverDeserializer/FailureReportDeserializer, read MM/dd/yyyy HH:mm:ss).
     */
    private static void serviceDates(JsonObject o) {
        serviceDates(o, true);
    }

    private static void serviceDates(JsonObject o, boolean serviceForm) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            boolean form = serviceForm && !APP_FORM_LISTS.contains(e.getKey());
            if (v.isJsonObject()) serviceDates(v.getAsJsonObject(), form);
            if (v.isJsonArray()) for (JsonElement item : v.getAsJsonArray()) if (item.isJsonObject()) serviceDates(item.getAsJsonObject(), form);
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
            Matcher m = US_DATE_TIME.matcher(v.getAsString());
            if (m.matches() && serviceForm) {
                e.setValue(new JsonPrimitive(String.format("%s-%02d-%02dT%s", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(4))));
            } else if (v.getAsString().isEmpty() && (e.getKey().contains("Date") || e.getKey().contains("Timestamp"))) {
                e.setValue(JsonNull.INSTANCE);
            }
        }
    }

    private static List<JsonObject> eventLists(JsonObject log) {
        List<JsonObject> lists = new ArrayList<>();
        for (String key : new String[] {"EldEventList", "RelatedUnidentifiedEventList"}) {
            if (log.has(key) && log.get(key).isJsonObject() && log.getAsJsonObject(key).has("EldEvents")) lists.add(log.getAsJsonObject(key));
        }
        return lists;
    }

    private static void replaceEvent(JsonArray kept, JsonObject event) {
        for (int i = 0; i < kept.size(); i++) {
            if (kept.get(i).getAsJsonObject().get("EncompassClusterPK").equals(event.get("EncompassClusterPK"))) {
                kept.set(i, event);
                return;
            }
        }
        kept.add(event);
    }

    private JsonArray logs(String user, Map<String, String> q) {
        String from = day(q.get("startDate")), to = day(q.get("endDate"));
        JsonArray out = new JsonArray();
        for (JsonObject log : store.getOrDefault("Logs", new ArrayList<>())) {
            if (user.equals(str(log, "_user")) && inRange(day(str(log, "LogDate")), from, to)) out.add(strip(log));
        }
        return out;
    }

    private JsonArray byLogDates(String collection, String user, String body) {
        Set<String> days = new HashSet<>();
        for (JsonElement d : parseArray(body)) days.add(day(d.isJsonPrimitive() ? d.getAsString() : d.toString()));
        JsonArray out = new JsonArray();
        for (JsonObject r : store.getOrDefault(collection, new ArrayList<>())) {
            if (user.equals(str(r, "_user")) && days.contains(day(str(r, "LogDate")))) out.add(strip(r));
        }
        return out;
    }

    private void setDates(JsonArray updates, String field) {
        if (updates == null) return;
        for (JsonElement u : updates) {
            String id = str(u.getAsJsonObject(), "Id");
            for (JsonObject m : records("MobileMessages")) if (same(id, str(m, "Id"))) m.add(field, u.getAsJsonObject().get(field));
        }
    }

    // ---------------------------------------------------------------------------------- store

    private List<JsonObject> records(String collection) {
        return store.getOrDefault(collection, new ArrayList<>());
    }

    private void keep(String collection, String user, JsonObject record) {
        if (user != null) record.addProperty("_user", user);
        store.computeIfAbsent(collection, k -> new ArrayList<>()).add(record);
    }

    private JsonElement keepAll(String collection, String user, String body) {
        for (JsonElement e : parseArray(body)) keep(collection, user, e.getAsJsonObject());
        return JsonNull.INSTANCE;
    }

    private JsonElement keepOne(String collection, String user, String body) {
        keep(collection, user, JsonParser.parseString(body).getAsJsonObject());
        return JsonNull.INSTANCE;
    }

    private JsonArray filter(String collection, String field, String value, String user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records(collection)) {
            if (value != null && value.equalsIgnoreCase(str(r, field)) && (user == null || user.equals(str(r, "_user")))) out.add(strip(r));
        }
        return out;
    }

    private long ensureId(JsonObject record, String field) {
        JsonElement id = record.get(field);
        if (id == null || id.isJsonNull() || id.getAsLong() <= 0) record.addProperty(field, nextId.incrementAndGet());
        return record.get(field).getAsLong();
    }

    private static JsonObject strip(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("_user");
        return copy;
    }

    // ---------------------------------------------------------------------------------- firmware

    /**
     * The newest of the data's FirmwareVersions on the major.minor line asked for, in the form the
     * app reads (FirmwareVersion's fields), its image to be downloaded from this server; null when none.
     */
    private JsonElement firmwareUpdate(Map<String, String> q, HttpExchange ex) {
        String line = q.get("majorVersion") + "." + q.get("minorVersion") + ".";
        JsonObject newest = null;
        for (JsonElement e : array("FirmwareVersions")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "Version").startsWith(line) && (newest == null || Arrays.compare(versionParts(f), versionParts(newest)) > 0)) newest = f;
        }
        if (newest == null) return JsonNull.INSTANCE;
        JsonObject r = new JsonObject();
        r.addProperty("version", str(newest, "Version"));
        r.addProperty("fileName", str(newest, "FileName"));
        r.addProperty("downloadUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/Firmware/" + str(newest, "FileName"));
        r.addProperty("isRequired", newest.get("IsRequired").getAsBoolean());
        return r;
    }

    private static int[] versionParts(JsonObject firmware) {
        return Arrays.stream(str(firmware, "Version").split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /** GET /Firmware/<FileName>: the image of that one of the data's FirmwareVersions (404 for none). */
    private void firmwareImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Firmware/".length());
        byte[] image = null;
        synchronized (this) {
            for (JsonElement e : array("FirmwareVersions")) {
                if (name.equals(str(e.getAsJsonObject(), "FileName"))) image = str(e.getAsJsonObject(), "Image").getBytes(StandardCharsets.US_ASCII);
            }
        }
        if (image == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, image.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(image);
        }
    }

    // ---------------------------------------------------------------------------------- helpers

    private JsonArray array(String name) {
        return data.has(name) && data.get(name).isJsonArray() ? data.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject find(JsonArray items, String field, String value, String missing) throws Reply {
        for (JsonElement e : items) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        if (missing != null) throw new Reply(404, missing);
        return null;
    }

    private static JsonElement copy(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    private static JsonArray parseArray(String body) {
        JsonElement e = JsonParser.parseString(body);
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray one = new JsonArray();
        if (!e.isJsonNull()) one.add(e);
        return one;
    }

    /** The array the app sends wrapped in an object ({"EmployeeLogs":[...]}), or a plain array. */
    private static JsonArray wrapped(String body, String key) {
        JsonElement e = JsonParser.parseString(body);
        return e.isJsonObject() && e.getAsJsonObject().has(key) ? e.getAsJsonObject().getAsJsonArray(key) : parseArray(body);
    }

    private static JsonObject wrap(String key, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(key, items);
        return o;
    }

    private static String str(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) return null;
        JsonElement e = o.get(field);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String arg(List<String> args, int i) throws Reply {
        if (args.size() <= i) throw new Reply(400, "missing path argument");
        return args.get(i);
    }

    private static JsonPrimitive msDate(long millis) {
        return new JsonPrimitive("/Date(" + millis + ")/");
    }

    /** The calendar day (yyyy-MM-dd) of a date the app writes: /Date(ms)/, yyyy-MM-dd... or MM/dd/yyyy...; null if none. */
    static String day(String text) {
        if (text == null || text.isEmpty()) return null;
        Matcher m = MS_DATE.matcher(text);
        if (m.find()) return java.time.Instant.ofEpochMilli(Long.parseLong(m.group(1))).atZone(java.time.ZoneOffset.UTC).toLocalDate().toString();
        m = ISO_DATE.matcher(text);
        if (m.find()) return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
        m = US_DATE.matcher(text);
        if (m.find()) return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        return null;
    }

    private static boolean inRange(String day, String from, String to) {
        if (day == null) return false;
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }
}
