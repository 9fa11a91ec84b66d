package at.whenever.desktopkassa.stubs;

// Stand-in for the remote server that at.whenever.desktopkassa.https.ServerClient talks to: HTTPS
// on loopback with the self-signed localhost certificate stubs/localhost.p12 (password changeit),
// Basic authentication against the accounts of its data file, and exactly the calls ServerClient
// makes for the program's jobs, working on data held in memory and seeded from
// stubs/serverdata.json. Texts travel as UTF-8 and are never gzipped.
// Start: java -cp target/desktopkassa.jar:target/test-classes at.whenever.desktopkassa.stubs.ServerStub [port [datafile]]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStub
{
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    private static final String MATERIAL = "/Chronos/ws/json/Material/";

    private final HttpsServer server;
    private final JSONObject accounts;
    private final JSONArray materials;
    private final JSONArray stock;
    private final JSONArray customers;
    private final JSONArray templates;
    private final JSONArray jobs;
    private final Map<String, Integer> numbers = new HashMap<>();
    private final Map<String, Double> bookings = new HashMap<>();
    private final List<JSONObject> documents = new ArrayList<>();
    private final JSONArray kassabuch = new JSONArray();
    private final Map<String, JSONObject> desktopKassabuch = new HashMap<>();

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port, args.length > 1 ? args[1] : "stubs/serverdata.json");
        System.out.println("ServerStub: https://localhost:" + port);
    }

    /** Starts the stand-in on loopback with stubs/serverdata.json; port 0 takes a free port. */
    public static ServerStub start(int port) throws Exception
    {
        return start(port, "stubs/serverdata.json");
    }

    private static ServerStub start(int port, String dataFile) throws Exception
    {
        return new ServerStub(port, new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    private ServerStub(int port, JSONObject data) throws Exception
    {
        accounts = data.getJSONObject("accounts");
        materials = data.getJSONArray("materials");
        stock = data.getJSONArray("stock");
        customers = data.getJSONArray("customers");
        templates = data.getJSONArray("templates");
        jobs = data.getJSONArray("jobs");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/localhost.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The cash book entry with this id that a sync of clientid stored, or null. */
    public synchronized JSONObject kassabuch(String clientid, long id)
    {
        JSONObject entries = desktopKassabuch.get(clientid);
        return entries == null ? null : entries.optJSONObject(String.valueOf(id));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ServerStub\"");
            status = 401;
            answer = "";
        }
        else
        {
            try
            {
                answer = answer(exchange.getRequestURI().getRawPath().replaceAll("/+", "/"), body);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                answer = exc.toString();
                status = 500;
            }
            if (answer == null)
            {
                answer = "";
                status = 404;
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private boolean authorized(String header)
    {
        if (header == null || !header.startsWith("Basic "))
        {
            return false;
        }
        String[] login = new String(Base64.getDecoder().decode(header.substring(6).trim()), LATIN1).split(":", 2);
        return login.length == 2 && login[1].equals(accounts.optString(login[0], null));
    }

    /** The answer to one authorized call, or null for a path that is not part of the protocol. */
    private String answer(String path, String body) throws Exception
    {
        String[] segments;
        if (path.equals(MATERIAL + "getMaterialSize"))
        {
            return String.valueOf(materials.length());
        }
        if ((segments = args(path, MATERIAL + "getMaterial/")) != null)
        {
            return page(list(materials), Long.parseLong(segments[0]), Long.parseLong(segments[1]));
        }
        if ((segments = args(path, MATERIAL + "getMaterialByMaingroupsSize/")) != null)
        {
            return String.valueOf(groups(segments[0]).size());
        }
        if ((segments = args(path, MATERIAL + "getMaterialByMaingroups/")) != null)
        {
            return page(groups(segments[0]), 0, Integer.MAX_VALUE);
        }
        if (path.equals(MATERIAL + "getMaterialStockSize"))
        {
            return String.valueOf(stocked().size());
        }
        if ((segments = args(path, MATERIAL + "getMaterialStock/")) != null)
        {
            return page(stocked(), Long.parseLong(segments[0]), Long.parseLong(segments[1]));
        }
        if ((segments = args(path, "/chronos2/ws/json/Material/setLager/")) != null)
        {
            if (material(segments[0]) == null)
            {
                return "false";
            }
            double menge = Double.parseDouble(segments[2]);
            Double earlier = bookings.put(segments[3], menge);
            book(segments[0], segments[1], menge - (earlier == null ? 0 : earlier));
            return earlier == null ? "true" : "trueakt";
        }
        if ((segments = args(path, "/chronos2/ws/getlagerbytext/")) != null)
        {
            String text = segments[0].toLowerCase();
            JSONArray rows = new JSONArray();
            for (JSONObject row : list(stock))
            {
                JSONObject mat = material(row.getString("materialid"));
                if (mat.getString("number").toLowerCase().contains(text) || mat.getString("description").toLowerCase().contains(text))
                {
                    rows.put(new JSONObject(row.toMap()).put("number", mat.get("number")).put("description", mat.get("description")));
                }
            }
            return rows.toString();
        }
        if (path.equals(MATERIAL + "getTemplates"))
        {
            return join(templates, null);
        }
        if ((segments = args(path, MATERIAL + "savePositionStockDocumentNew/")) != null)
        {
            JSONObject document = new JSONObject(body).getJSONObject("PositionList");
            String number = segments[0] + "-" + numbers.merge(segments[0], 1, Integer::sum);
            documents.add(document.put("number", number).put("template", segments[0]).put("date", segments[2]));
            for (JSONObject position : list(document.getJSONArray("liste")))
            {
                if (Boolean.parseBoolean(segments[1]) && position.has("materialid") && material(position.getString("materialid")) != null)
                {
                    book(position.getString("materialid"), "lager", -position.getDouble("menge"));
                }
            }
            return number + "<url>/Chronos/print/" + number;
        }
        if (path.equals(MATERIAL + "saveKassabuch"))
        {
            kassabuch.put(new JSONObject(body).getJSONObject("Kassabuch"));
            return "true";
        }
        if (path.equals("/chronos2/ws/adddesktopkassabuch"))
        {
            JSONObject sync = new JSONObject(body);
            JSONObject entries = desktopKassabuch.computeIfAbsent(sync.getString("clientid"), k -> new JSONObject());
            for (JSONObject entry : list(sync.getJSONArray("liste")))
            {
                entries.put(String.valueOf(entry.get("id")), entry);
            }
            return "OK";
        }
        if (path.equals("/chronos2/ws/json/Material/getCustomer"))
        {
            return join(customers, "name");
        }
        if (path.equals("/chronos2/ws/getcustomerjson"))
        {
            JSONArray wrapped = new JSONArray();
            for (JSONObject customer : list(customers))
            {
                wrapped.put(new JSONObject().put("Customer", customer));
            }
            return wrapped.toString();
        }
        if (path.equals("/Chronos/ws/jobmanager/getAuftrag"))
        {
            return jobs.toString();
        }
        if ((segments = args(path, "/Chronos/ws/jobmanager/addPosition/")) != null)
        {
            for (JSONObject job : list(jobs))
            {
                if (job.optString("id").equals(segments[0]) && material(segments[2]) != null)
                {
                    double menge = Double.parseDouble(segments[1]);
                    job.append("positionen", new JSONObject().put("materialid", segments[2]).put("menge", menge).put("text", body));
                    book(segments[2], "lager", -menge);
                    return "true";
                }
            }
            return "false";
        }
        return null;
    }

    /** The URL-decoded path segments after prefix, or null when path does not start with it. */
    private static String[] args(String path, String prefix) throws Exception
    {
        if (!path.startsWith(prefix))
        {
            return null;
        }
        String[] segments = path.substring(prefix.length()).split("/");
        for (int i = 0; i < segments.length; i++)
        {
            segments[i] = URLDecoder.decode(segments[i], "UTF-8");
        }
        return segments;
    }

    private static List<JSONObject> list(JSONArray array)
    {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The materials from..from+size-1 of list as ServerClient.getList reads them. */
    private static String page(List<JSONObject> list, long from, long size)
    {
        int start = (int) Math.min(from, list.size());
        int to = (int) Math.min(start + size, list.size());
        return new JSONObject().put("MaterialList", new JSONObject().put("liste", new JSONArray(list.subList(start, to)))).toString();
    }

    private static String join(JSONArray array, String key)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            names.add(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        }
        return String.join("~/~", names);
    }

    /** Materials of the main groups as MaterialEditPanel sends them: split on ",." and -ae -oe -ue for ä ö ü. */
    private List<JSONObject> groups(String groups)
    {
        List<String> names = new ArrayList<>();
        for (String group : groups.split(",\\."))
        {
            names.add(group.replace("-ae", "ä").replace("-oe", "ö").replace("-ue", "ü"));
        }
        List<JSONObject> list = list(materials);
        list.removeIf(mat -> !names.contains(mat.getString("maingroup")));
        return list;
    }

    private List<JSONObject> stocked()
    {
        List<JSONObject> list = list(materials);
        list.removeIf(mat -> list(stock).stream().noneMatch(row -> row.getString("materialid").equals(mat.getString("id"))));
        return list;
    }

    private JSONObject material(String id)
    {
        return list(materials).stream().filter(mat -> mat.getString("id").equals(id)).findFirst().orElse(null);
    }

    /** Adds menge to the stock row of the material at ort, making the row when there is none. */
    private void book(String materialid, String ort, double menge)
    {
        for (JSONObject row : list(stock))
        {
            if (row.getString("materialid").equals(materialid) && row.getString("ort").equals(ort))
            {
                row.put("menge", row.getDouble("menge") + menge);
                return;
            }
        }
        stock.put(new JSONObject().put("materialid", materialid).put("ort", ort).put("menge", menge));
    }
}
