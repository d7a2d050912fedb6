// Stand-in for the maker's app server "TestJson" (stubs/server), from the app's callers:
// POST /TestJson/getJson dispatches on the request's type and subtype; GET /TestJson/app/PUBLIC-VERSION
// and /TestJson/app/CmccTest.apk serve files from the data folder. A request it cannot answer gets 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

class AppServer {
	/** Statistics file names: kind_level_data_net, any _V2 endings taken off first. */
	private static final Pattern STATISTICS = Pattern.compile("(http|ftp|ping|video|connectNet)_(province|city)_data_(2G|TD|WLAN|LTE|ALL)");
	private static final String[] LEVELS = { "country_plan", "province_plan", "city_plan", "debug_plan", "work_plan" };

	private final StandInServer owner;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final AtomicInteger uploads = new AtomicInteger();

	AppServer(StandInServer owner, int port) throws IOException {
		this.owner = owner;
		http = HttpServer.create(new InetSocketAddress(StandInServer.HOST, port), 0);
		http.createContext("/TestJson/getJson", this::getJson);
		http.createContext("/TestJson/app/", this::app);
		http.setExecutor(pool);
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void app(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/TestJson/app/".length());
		if (name.equals("PUBLIC-VERSION"))
			reply(ex, 200, text("version.json").getBytes(UTF_8));
		else if (name.equals("CmccTest.apk"))
			reply(ex, 200, Files.readAllBytes(new File(owner.dataDir(), "CmccTest.apk").toPath()));
		else
			reply(ex, 404, null);
	}

	private void getJson(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), UTF_8);
		String answer = null;
		try {
			JSONObject req = new JSONObject(body);
			String type = req.optString("type");
			String subtype = req.optString("subtype");
			if (type.equals("upload") && subtype.equals("public_log"))
				answer = storeLog(req, body);
			else if (!type.equals("download"))
				answer = null;
			else if (subtype.equals("default_test_plan"))
				answer = defaultPlan(req.optString("plan_code"));
			else if (subtype.equals("test_plan"))
				answer = cityPlans(req);
			else if (subtype.equals("logon"))
				answer = logon(req.optString("username"), req.optString("password"));
			else if (subtype.equals("public_server_addr"))
				answer = serverAddress(req.optString("province_code"));
			else
				answer = namedFile(subtype);
		} catch (JSONException e) {
			answer = null;
		}
		reply(ex, answer == null ? 404 : 200, answer == null ? null : answer.getBytes(UTF_8));
	}

	/** Keeps the request as sent (deviceInfo and every log entry) as uploads/public_log-N.json. */
	private String storeLog(JSONObject req, String body) throws IOException, JSONException {
		if (req.optJSONObject("deviceInfo") == null || req.optJSONArray("log") == null)
			return null;
		File file = new File(owner.uploadDir(), "public_log-" + uploads.incrementAndGet() + ".json");
		Files.write(file.toPath(), body.getBytes(UTF_8));
		return "{\"STATUS\":\"1\",\"count\":\"" + req.getJSONArray("log").length() + "\"}";
	}

	private String defaultPlan(String code) throws IOException, JSONException {
		JSONObject plan = new JSONObject(text("default_test_plan.json")).optJSONObject(code);
		return plan == null ? null : new JSONObject().put("default_test_plan", plan).toString();
	}

	/** The city's plans whose code differs from the phone's, or no_test_plan. */
	private String cityPlans(JSONObject req) throws IOException, JSONException {
		JSONObject cities = new JSONObject(text("test_plan.json"));
		String city = req.optString("city");
		JSONObject plans = null;
		for (Iterator<String> it = cities.keys(); it.hasNext() && plans == null;) {
			String name = it.next();
			if (city.startsWith(name))
				plans = cities.getJSONObject(name);
		}
		JSONObject answer = new JSONObject();
		for (String level : LEVELS) {
			JSONObject plan = plans == null ? null : plans.optJSONObject(level);
			if (plan != null && !plan.getString("code").equals(req.optString(level + "_id")))
				answer.put(level, plan);
		}
		return answer.length() == 0 ? "no_test_plan" : answer.toString();
	}

	private String logon(String user, String password) throws IOException, JSONException {
		JSONObject answer = new JSONObject().put("STATUS", "0").put("USER_NAME", user).put("GROUP_IDS", "").put("GROUP_NAMES", "");
		for (String[] row : rows("users.txt")) {
			if (row[0].equals(user) && row[1].equals(password))
				answer.put("STATUS", "1").put("GROUP_IDS", row[2]).put("GROUP_NAMES", row[3]);
		}
		return answer.toString();
	}

	/** The first server whose province the requested one starts with ("北京市" finds 北京). */
	private String serverAddress(String province) throws IOException, JSONException {
		for (String[] row : rows("servers.txt")) {
			if (province.startsWith(row[1])) {
				String base = "http://" + StandInServer.HOST + ":" + owner.speedPort() + "/speedtest/";
				return new JSONObject().put("server_name", row[0]).put("server_addr", StandInServer.HOST)
						.put("latency_url", base + "latency.txt").put("download_url", base + "random4000x4000.jpg")
						.put("upload_url", base + "upload.php").toString();
			}
		}
		return null;
	}

	/** http_serverlist, APP_VERSION and the statistics files; the name may end in _V2 (or _V2_V2). */
	private String namedFile(String name) throws IOException, JSONException {
		while (name.endsWith("_V2"))
			name = name.substring(0, name.length() - 3);
		if (name.equals("APP_VERSION"))
			return text("version.json");
		if (name.equals("http_serverlist")) {
			JSONArray servers = new JSONArray();
			for (String[] row : rows("servers.txt")) {
				servers.put(new JSONObject().put("serverName", row[0]).put("serverAddress", StandInServer.HOST)
						.put("port", String.valueOf(owner.speedPort())).put("longitude", Double.parseDouble(row[2]))
						.put("latitude", Double.parseDouble(row[3])));
			}
			return new JSONObject().put("Servers", servers).toString();
		}
		Matcher m = STATISTICS.matcher(name);
		if (!m.matches())
			return null;
		StringBuilder out = new StringBuilder("region\tnet\tsamples\taverage\tmax\tmin\n");
		for (String[] row : rows("statistics.txt")) {
			if (row[0].equals(m.group(1)) && row[1].equals(m.group(2)) && (m.group(3).equals("ALL") || row[2].equals(m.group(3))))
				out.append(String.join("\t", row[3], row[2], row[4], row[5], row[6], row[7])).append('\n');
		}
		return out.toString();
	}

	/** A data file without its # lines, the placeholders replaced with this stand-in's values. */
	private String text(String name) throws IOException {
		StringBuilder out = new StringBuilder();
		for (String line : Files.readAllLines(new File(owner.dataDir(), name).toPath(), UTF_8)) {
			if (!line.startsWith("#"))
				out.append(line).append('\n');
		}
		return out.toString().replace("{host}", StandInServer.HOST).replace("{app_port}", String.valueOf(port()))
				.replace("{speed_port}", String.valueOf(owner.speedPort())).replace("{ftp_port}", String.valueOf(owner.ftpPort()))
				.replace("{ftp_user}", StandInServer.FTP_USER).replace("{ftp_password}", StandInServer.FTP_PASSWORD);
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : text(name).split("\n")) {
			if (!line.isEmpty())
				rows.add(line.split("\t"));
		}
		return rows;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
