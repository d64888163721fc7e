// Stand-in game server for local play and tests (not the real service); see the class comment.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.util.DesHexCodec;

/**
 * Stand-in for the game's servers on this machine; it is not the real service. One small HTTP
 * server answers the game API ({@code /service/dragon/<endpoint>}, bodies DES-hex encrypted with
 * the device id, replies in the plain {@code scc 1} envelope), the action endpoint of ServerClient
 * ({@code activity}: approval plus the authoritative time) and the time server
 * ({@code /api/getCurrTime}). Every reply is computed from the request and from what earlier
 * requests left here (accounts, user codes, transfer codes, daily gems, orders, feedback), kept in
 * memory for the life of the process.
 *
 * <p>It refuses the real-name identity check, and it never reports an order paid: prePay gives an
 * order, payCheck and iapCheck answer unpaid.
 *
 * <p>Instructions to one device (locks, messages: the ServerInstructions table of the client) are
 * issued only by {@link #queueInstruction}, the operator's side, which no endpoint reaches; the
 * device's next reply then comes in the signed envelope that carries them. Likewise the reply
 * commands of the feedback answer (type 11: show_transfer, rename, ...) come only from
 * {@link #queueFeedbackCommand}, with that device's next feedback. The world config the devices
 * read at their login (issuedConfig type 0) is the operator's {@link #setConfig}.
 *
 * <p>Start: {@code mvn -B -q compile exec:java -Dexec.mainClass=stubs.GameServer} (port 8083 on
 * 127.0.0.1, or the first argument), then start the game with {@code -Dgame.host=127.0.0.1:8083}.
 */
public class GameServer {

	public static final int DEFAULT_PORT = 8083;

	/** Daily resets and "once a day" use the GMT+8 calendar day, as the client does. */
	static final ZoneId DAY_ZONE = ZoneId.of("GMT+8");
	/** Safe-code logins one account allows (queryUserData remainderCount). */
	static final int SAFE_CODE_LOGINS = 3;
	/** Daily gem: chance in percent that the gem rolls an extra attribute (HomeView reads it as a percentage). */
	static final int EXTRA_ATTR_CHANCE = 25;
	/** Highest ActionParams action code the client sends (act 1..18). */
	static final int MAX_ACTION = 18;

	private final HttpServer server;
	private final Clock clock;
	/**
	 * SecureRandom draws the user codes, the transfer codes and the daily gem.
	 */
	private final SecureRandom random = new SecureRandom();
	private final GameTables tables = new GameTables();

	/**
	 * Keyed by device uuid; confirmUserData re-keys an account to the asking device. Every map and
	 * list below is guarded by this server's monitor: handleApi answers inside synchronized
	 * (this), and the operator methods and decrypt are synchronized.
	 */
	private final Map<String, Account> accountsByUuid = new HashMap<>();
	private final Map<String, Transfer> transfers = new HashMap<>();
	private final Map<String, LocalDate> dailyGems = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final List<String[]> abnormalOrders = new ArrayList<>();
	private final List<String[]> machineReports = new ArrayList<>();
	/** Device ids seen in the uuid header; bodies without a header are tried with each. */
	private final Set<String> knownKeys = new LinkedHashSet<>();
	/** Instructions waiting for each device's next reply. */
	private final Map<String, List<JsonValue>> instructions = new HashMap<>();
	/** Reply commands (feedback type 11) waiting for each device's next feedback, in order. */
	private final Map<String, List<JsonValue>> feedbackCommands = new HashMap<>();
	/** The world config (keys of app.artifact.GameConfig) each device reads at its login. */
	private String config = "{\"online\":true,\"todayShareReward\":false,\"dailyLimit\":10}";
	/**
	 * Counts prePay orders; its value becomes the last four digits of each order number.
	 */
	private int orderCount;

	static class Account {
		String uuid;
		String userName;
		String userCode;
		boolean codeModified;
		String userData;
		int gameTime;
		/**
		 * Only confirmUserData lowers it; queryUserData merely reads it.
		 */
		int loginsLeft = SAFE_CODE_LOGINS;
		int transferTime;
	}

	static class Transfer {
		String code;
		String uuid;
		String userData;
		/** 0 open, -2 cancelled, -3 used (the queryTransferCode statuses). */
		int state;
	}

	static class Order {
		String outTradeNo;
		String uuid;
		String identify;
		int price;
		int payType;
	}

	public static void main(String[] args) throws IOException {
		// A non-numeric argument ends start-up with NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GameServer server = new GameServer(port, Clock.systemUTC());
		server.start();
		System.out.println("stand-in game server on http://127.0.0.1:" + server.getPort()
				+ " (start the game with -Dgame.host=127.0.0.1:" + server.getPort() + ")");
	}

	/** A server on 127.0.0.1; port 0 takes a free port. */
	public GameServer(int port, Clock clock) throws IOException {
		this.clock = clock;
		// Bound to the loopback address only. A backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/getCurrTime", this::handleTime);
		server.createContext("/service/dragon/", this::handleApi);
		server.createContext("/service/pay/", this::handlePayPage);
		// Four worker threads may run handlers at once, which is why the state is shared only
		// under the monitor.
		server.setExecutor(Executors.newFixedThreadPool(4));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		// stop(0) does not wait for exchanges in progress. The executor is shut down so its
		// threads end and the JVM can exit.
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Feedback texts received, each {uuid, userName, contact, content}. */
	public synchronized List<String[]> getFeedback() {
		// A copy, so the caller can iterate while requests keep adding feedback.
		return new ArrayList<>(feedback);
	}

	/**
	 * The operator's instruction for one device (say "disableIAP", "showToast" with its text, or
	 * "newVersionAvailable"); it goes out with that device's next reply. No endpoint calls this.
	 */
	public synchronized void queueInstruction(String uuid, String instruction, String paramStr1, String paramStr2,
			int paramInt1, int paramInt2) {
		JsonValue value = new JsonValue(JsonValue.ValueType.object);
		put(value, "instruction", instruction);
		put(value, "paramStr1", paramStr1 == null ? "" : paramStr1);
		put(value, "paramStr2", paramStr2 == null ? "" : paramStr2);
		put(value, "paramStr3", "");
		put(value, "parami1", paramInt1);
		put(value, "parami2", paramInt2);
		// Several instructions for one device pile up and go out together in its next reply.
		instructions.computeIfAbsent(uuid, key -> new ArrayList<>()).add(value);
	}

	/** The same with the third text (newVersionAvailable: the package's VersionInfo as JSON). */
	public synchronized void queueInstruction(String uuid, String instruction, String paramStr1, String paramStr2,
			String paramStr3, int paramInt1, int paramInt2) {
		queueInstruction(uuid, instruction, paramStr1, paramStr2, paramInt1, paramInt2);
		// The overload above just appended this value last. Both methods hold the monitor, which
		// is reentrant, so no request can slip in between.
		List<JsonValue> waiting = instructions.get(uuid);
		waiting.get(waiting.size() - 1).get("paramStr3").set(paramStr3 == null ? "" : paramStr3);
	}

	/**
	 * The operator's reply command for one device (say "show_transfer", or "add_gem" with the gem
	 * id as quantity): that device's next feedback is answered with it (type 11) instead of the
	 * plain thanks. No endpoint calls this.
	 */
	public synchronized void queueFeedbackCommand(String uuid, String identify, int quantity) {
		JsonValue command = new JsonValue(JsonValue.ValueType.object);
		put(command, "identify", identify);
		put(command, "quantity", quantity);
		// Commands are used one per feedback, first in, first out.
		feedbackCommands.computeIfAbsent(uuid, key -> new ArrayList<>()).add(command);
	}

	/**
	 * The operator's world config, a JSON object of app.artifact.GameConfig keys (say
	 * {"todayShareReward":true,"dailyLimit":2}); devices read it at their next login.
	 */
	public synchronized void setConfig(String json) {
		// Not parsed here; issuedConfig parses it on every type-0 request, so it must be a JSON
		// object.
		config = json;
	}

	// ------------------------------------------------------------------ HTTP

	private void handleTime(HttpExchange exchange) throws IOException {
		// Epoch milliseconds from the injected clock, so tests can fix the time.
		send(exchange, 200, Long.toString(clock.millis()), "text/plain; charset=utf-8");
	}

	private void handlePayPage(HttpExchange exchange) throws IOException {
		send(exchange, 200, "Stand-in order page: orders cannot be paid on this server.", "text/plain; charset=utf-8");
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The context matches by prefix. For example, /service/dragon/feedback gives "feedback",
		// while a deeper path such as "a/b" is not in ENDPOINTS and gets 404.
		String endpoint = path.substring("/service/dragon/".length());
		if (!ENDPOINTS.contains(endpoint)) {
			send(exchange, 404, "unknown endpoint " + endpoint, "text/plain; charset=utf-8");
			return;
		}
		// Trimmed so a trailing newline after the hex does not spoil decryption.
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
		String header = exchange.getRequestHeaders().getFirst("uuid");
		JsonValue request = decrypt(body, header);
		JsonValue reply;
		if (request == null) {
			// The device cannot be known from an unreadable body, so its waiting instructions stay
			// queued.
			reply = reply(1, "request body cannot be read");
		} else {
			synchronized (this) {
				reply = answer(endpoint, request);
				// The device is the uuid header, else the body's uuid. Instructions are removed
				// only as a reply carries them, so each goes out once.
				String device = header != null && !header.isEmpty() ? header : request.getString("uuid", "");
				List<JsonValue> waiting = instructions.remove(device);
				if (waiting != null) {
					// The whole plain reply is replaced by the signed envelope.
					reply = signedEnvelope(reply, waiting, device);
				}
			}
		}
		System.out.println("stand-in " + endpoint + " -> " + reply.toJson(JsonWriter.OutputType.json));
		send(exchange, 200, reply.toJson(JsonWriter.OutputType.json), "application/json; charset=utf-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length is sent before the body, so the response has a fixed length.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The body is DES hex made with the device id. The key is the uuid header when the client sends
	 * one, else a device id seen before, the one given with -Dstub.deviceId, or the id the desktop
	 * platform keeps in its preferences file on this machine.
	 */
	synchronized JsonValue decrypt(String body, String headerKey) {
		// The header key is remembered even if this body then fails to decrypt with it.
		if (headerKey != null && !headerKey.isEmpty()) {
			knownKeys.add(headerKey);
		}
		List<String> keys = new ArrayList<>();
		if (headerKey != null && !headerKey.isEmpty()) keys.add(headerKey);
		keys.addAll(knownKeys);
		String property = System.getProperty("stub.deviceId");
		if (property != null) keys.add(property);
		String desktop = desktopDeviceId();
		if (desktop != null) keys.add(desktop);
		for (String key : keys) {
			try {
				String text = DesHexCodec.desDecryptFromHex(body, key);
				JsonValue value = new JsonReader().parse(text);
				// A wrong key can decrypt to garbage without throwing. Only a JSON object is taken
				// as proof of the right key.
				if (value != null && value.isObject()) {
					// Remembered so later bodies without a header find this key too.
					knownKeys.add(key);
					return value;
				}
			} catch (RuntimeException e) {
				// wrong key: try the next one
			}
		}
		// With no key fitting, handleApi answers code 1.
		return null;
	}

	/** The id DesktopPlatform.getDeviceId keeps in the LWJGL3 preferences ("desktop_device"). */
	private static String desktopDeviceId() {
		File file = new File(System.getProperty("user.home"), ".prefs/desktop_device");
		if (!file.isFile()) return null;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.loadFromXML(in);
			return properties.getProperty("deviceId");
		} catch (IOException e) {
			// An unreadable preferences file counts as having no id.
			return null;
		}
	}

	// ------------------------------------------------------------------ endpoints

	static final Set<String> ENDPOINTS = new LinkedHashSet<>(java.util.Arrays.asList("nameCardIdCheck", "saveUserName",
			"modifyUserCode", "getDailyGem", "issuedConfig", "feedback", "getTransferCode", "queryTransferCode",
			"cancelTransferCode", "queryUserData", "confirmUserData", "prePay", "payCheck", "iapCheck",
			"saveAbnormalOrder", "uploadUserMachine", "activity"));

	JsonValue answer(String endpoint, JsonValue request) {
		switch (endpoint) {
			case "nameCardIdCheck": return nameCardIdCheck(request);
			case "saveUserName": return saveUserName(request);
			case "modifyUserCode": return modifyUserCode(request);
			case "getDailyGem": return getDailyGem(request);
			case "issuedConfig": return issuedConfig(request);
			case "feedback": return feedback(request);
			case "getTransferCode": return getTransferCode(request);
			case "queryTransferCode": return queryTransferCode(request);
			case "cancelTransferCode": return cancelTransferCode(request);
			case "queryUserData": return queryUserData(request);
			case "confirmUserData": return confirmUserData(request);
			case "prePay": return prePay(request);
			case "payCheck": return payCheck(request);
			// iapCheck gets the same always-unpaid answer as payCheck.
			case "iapCheck": return payCheck(request);
			case "saveAbnormalOrder": return saveAbnormalOrder(request);
			case "uploadUserMachine": return uploadUserMachine(request);
			case "activity": return activity(request);
			// Not reached through handleApi, which checks ENDPOINTS first. It throws if an
			// endpoint joins the set without a case here.
			default: throw new IllegalArgumentException(endpoint);
		}
	}

	/** Identity checks need the real registry: the stand-in refuses every one (succFlag 1). */
	private JsonValue nameCardIdCheck(JsonValue request) {
		JsonValue reply = reply(0, "identity check is not available on the stand-in server");
		// The call itself succeeds with code 0; only succFlag carries the refusal.
		put(reply, "succFlag", 1);
		return reply;
	}

	/** status 0 + userCode; -1 name too long, -2 name taken, -3 save data unreadable. */
	private JsonValue saveUserName(JsonValue request) {
		String uuid = request.getString("uuid", "");
		String name = request.getString("userName", "").trim();
		JsonValue reply = reply(0, "");
		// An empty name also gets -1. Wide characters count 2, so six of them reach the limit of
		// 12.
		if (name.isEmpty() || displayLength(name) > 12) {
			put(reply, "status", -1);
			return reply;
		}
		// The save is checked before the name clash, so an unreadable save answers -3 even for a
		// taken name.
		String userData = decodeUserData(request.getString("userData", null));
		if (userData == null) {
			put(reply, "status", -3);
			return reply;
		}
		for (Account other : accountsByUuid.values()) {
			// The device's own account may keep or re-save its name.
			if (!other.uuid.equals(uuid) && name.equals(other.userName)) {
				put(reply, "status", -2);
				return reply;
			}
		}
		Account account = accountsByUuid.get(uuid);
		if (account == null) {
			account = new Account();
			account.uuid = uuid;
			// The code is made only on the first save; later saves keep it.
			account.userCode = newUserCode();
			accountsByUuid.put(uuid, account);
		}
		account.userName = name;
		account.userData = userData;
		// Stored so getTransferCode can refuse older saves.
		account.gameTime = request.getInt("gameTime", 0);
		put(reply, "status", 0);
		put(reply, "userCode", account.userCode);
		return reply;
	}

	/** returnType 0 changed; 4 account or old code unknown; 6 already changed once; 1 new code refused. */
	private JsonValue modifyUserCode(JsonValue request) {
		Account account = accountsByUuid.get(request.getString("uuid", ""));
		String oldCode = request.getString("oldCode", null);
		String newCode = request.getString("newCode", "");
		JsonValue reply = reply(0, "");
		// The old code is compared ignoring case, as findByCode does.
		if (account == null || oldCode == null || !oldCode.equalsIgnoreCase(account.userCode)) {
			put(reply, "returnType", 4);
		} else if (account.codeModified) {
			put(reply, "returnType", 6);
		} else if (!isUserCode(newCode) || findByCode(newCode) != null) {
			put(reply, "returnType", 1);
		} else {
			account.userCode = newCode;
			account.codeModified = true;
			put(reply, "returnType", 0);
		}
		return reply;
	}

	/** One gem per device and GMT+8 day; the second ask that day is refused (no gemLevel). */
	private JsonValue getDailyGem(JsonValue request) {
		String uuid = request.getString("uuid", "");
		// For example, 17:00 UTC is already 01:00 of the next GMT+8 day, so a new gem is due.
		LocalDate today = LocalDate.now(clock.withZone(DAY_ZONE));
		if (today.equals(dailyGems.get(uuid))) {
			return reply(1, "the daily gem was already given today");
		}
		List<Integer> gemIds = tables.ids("gem_name", "id");
		if (gemIds.isEmpty()) {
			return reply(1, "no gem table");
		}
		// The day is recorded only once a gem can be given, so a missing table does not use up the
		// day.
		dailyGems.put(uuid, today);
		JsonValue reply = reply(0, "");
		put(reply, "gemLevel", gemIds.get(random.nextInt(gemIds.size())));
		put(reply, "extraAttrChance", EXTRA_ATTR_CHANCE);
		return reply;
	}

	/**
	 * Type 0 is the world config the operator set (setConfig). Type 1: the endless-mode rules for
	 * one layer of 500 waves (ChallengeConfigs), as rows of 50 waves. The ids
	 * come from the game's own tables: normal monsters for "can", elite ones for "elder_can", bosses
	 * for "giant_can"/"boss", the first drop package and the chapters' scenes; the drop count per
	 * wave grows by one every row (the stage tables' 3-lane waves give the starting 3..6).
	 */
	private JsonValue issuedConfig(JsonValue request) {
		// A request without type is treated as type 1.
		if (request.getInt("type", 1) == 0) {
			JsonValue reply = new JsonReader().parse(config);
			put(reply, "scc", 1);
			put(reply, "code", 0);
			put(reply, "message", "");
			return reply;
		}
		// Negative layers count as layer 0.
		int layer = Math.max(0, request.getInt("layer", 0));
		JsonValue rows = new JsonValue(JsonValue.ValueType.array);
		List<Integer> normal = tables.ids("monster", "id", "elite", false);
		List<Integer> elite = tables.ids("monster", "id", "elite", true);
		List<Integer> bosses = tables.ids("boss", "id");
		List<Integer> scenes = tables.ids("chapter", "scene_id");
		List<Integer> bombs = tables.ids("bomb_pkgs", "pkg_id");
		// Falls back to elite monsters. If both lists are empty, no rows are made and the reply
		// holds an empty array.
		if (normal.isEmpty()) normal = elite;
		if (!normal.isEmpty()) {
			int bomb = bombs.isEmpty() ? 0 : bombs.get(0);
			for (int row = 0; row < 10; row++) {
				// Worked example for layer 1, row 2: start 601, end 650, step 12, min 15, max 18.
				int start = layer * 500 + row * 50 + 1;
				int step = layer * 10 + row;
				JsonValue rule = new JsonValue(JsonValue.ValueType.object);
				put(rule, "start", start);
				put(rule, "end", start + 49);
				put(rule, "min", 3 + step);
				put(rule, "max", 6 + step);
				// Scenes and bosses cycle by step, so each row of a layer moves one further
				// through the list.
				put(rule, "scene_id", scenes.isEmpty() ? 1 : scenes.get(step % scenes.size()));
				put(rule, "bomb_id", bomb);
				put(rule, "rage_pkg", bomb);
				put(rule, "can", intArray(normal));
				put(rule, "boss", bosses.isEmpty() ? 0 : bosses.get(step % bosses.size()));
				// Sent as JSON text, not an array. Without bosses its first number is 0.
				put(rule, "chance", bosses.isEmpty() ? "[0,0.1]" : "[0.02,0.1]");
				put(rule, "elder_can", weighted(elite.isEmpty() ? normal : elite));
				put(rule, "giant_can", weighted(bosses.isEmpty() ? normal : bosses));
				rows.addChild(rule);
			}
		}
		JsonValue reply = reply(0, "");
		reply.addChild("challengeConfigModels", rows);
		return reply;
	}

	/**
	 * Stores the text. A text that is an open transfer code of another device redeems it: the
	 * reply is type 6 with that save, and the code is used up. Else a reply command the operator
	 * queued for the device answers it (type 11).
	 */
	private JsonValue feedback(JsonValue request) {
		String uuid = request.getString("uuid", "");
		String content = request.getString("content", "").trim();
		if (content.isEmpty()) {
			return reply(1, "empty feedback");
		}
		// Transfer codes are made in upper case, so a code typed in lower case still matches.
		Transfer transfer = transfers.get(content.toUpperCase());
		// Only an open code of another device is redeemed. A device's own code falls through to
		// plain feedback.
		if (transfer != null && transfer.state == 0 && !transfer.uuid.equals(uuid)) {
			// Used up before the reply, so a second redeem of the same code becomes plain
			// feedback.
			transfer.state = -3;
			JsonValue reply = reply(0, "");
			put(reply, "type", 6);
			put(reply, "userData", transfer.userData);
			return reply;
		}
		// Redeemed codes never reach the stored feedback.
		feedback.add(new String[] {uuid, request.getString("userName", ""), request.getString("contact", ""), content});
		System.out.println("stand-in feedback from " + uuid + ": " + content);
		JsonValue reply = reply(0, "");
		List<JsonValue> commands = feedbackCommands.get(uuid);
		if (commands != null && !commands.isEmpty()) {
			JsonValue command = commands.remove(0);
			put(reply, "type", 11);
			put(reply, "identify", command.getString("identify"));
			put(reply, "quantity", command.getInt("quantity"));
			return reply;
		}
		put(reply, "type", 0);
		return reply;
	}

	/** recordStatus 0 new code, 4 the open code again, 1 save unreadable, 2 save older than the last one sent. */
	private JsonValue getTransferCode(JsonValue request) {
		String uuid = request.getString("uuid", "");
		String userData = decodeUserData(request.getString("userData", null));
		int gameTime = request.getInt("gameTime", 0);
		JsonValue reply = reply(0, "");
		if (userData == null) {
			put(reply, "recordStatus", 1);
			return reply;
		}
		Account account = accountsByUuid.get(uuid);
		// A save with less game time than the account's last is refused; equal time is accepted.
		// Devices without an account skip this check.
		if (account != null && gameTime < account.gameTime) {
			put(reply, "recordStatus", 2);
			return reply;
		}
		if (account != null) {
			account.gameTime = gameTime;
			account.userData = userData;
		}
		// One open code per device: asking again refreshes its save and returns the same code.
		for (Transfer open : transfers.values()) {
			if (open.uuid.equals(uuid) && open.state == 0) {
				open.userData = userData;
				put(reply, "recordStatus", 4);
				put(reply, "transferCode", open.code);
				return reply;
			}
		}
		Transfer transfer = new Transfer();
		transfer.uuid = uuid;
		transfer.userData = userData;
		do {
			// Eight characters from 32 symbols, leaving out I, O, 0 and 1. The loop repeats until
			// the code is unused.
			transfer.code = randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
		} while (transfers.containsKey(transfer.code));
		transfers.put(transfer.code, transfer);
		put(reply, "recordStatus", 0);
		put(reply, "transferCode", transfer.code);
		return reply;
	}

	/** status 0 still open, -1 unknown, -2 cancelled, -3 used on another device. */
	private JsonValue queryTransferCode(JsonValue request) {
		Transfer transfer = transfers.get(request.getString("transferCode", ""));
		JsonValue reply = reply(0, "");
		// An existing code reports its state as it stands: 0, -2 or -3.
		put(reply, "status", transfer == null ? -1 : transfer.state);
		return reply;
	}

	/** status 0 cancelled now, -1 unknown, -2 already cancelled, -3 already used. */
	private JsonValue cancelTransferCode(JsonValue request) {
		Transfer transfer = transfers.get(request.getString("transferCode", ""));
		JsonValue reply = reply(0, "");
		if (transfer == null) {
			put(reply, "status", -1);
		} else if (transfer.state != 0) {
			put(reply, "status", transfer.state);
		} else {
			transfer.state = -2;
			put(reply, "status", 0);
		}
		return reply;
	}

	/** status 0 with the save and the logins left; -1 name and code do not match, -3 no login left. */
	private JsonValue queryUserData(JsonValue request) {
		Account account = findAccount(request);
		JsonValue reply = reply(0, "");
		if (account == null) {
			put(reply, "status", -1);
		} else if (account.loginsLeft <= 0) {
			put(reply, "status", -3);
		} else {
			put(reply, "status", 0);
			put(reply, "userData", accountSave(account));
			put(reply, "remainderCount", account.loginsLeft);
		}
		return reply;
	}

	/** Moves the account to the asking device: status 0 and the account's transfer count. */
	private JsonValue confirmUserData(JsonValue request) {
		Account account = findAccount(request);
		JsonValue reply = reply(0, "");
		if (account == null) {
			put(reply, "status", -1);
		} else if (account.loginsLeft <= 0) {
			put(reply, "status", -3);
		} else {
			// Each confirm spends one of SAFE_CODE_LOGINS, so after three the account answers -3.
			account.loginsLeft--;
			account.transferTime++;
			// Without a uuid in the request the account keeps its own. Re-keying replaces any
			// other account already stored under the new uuid.
			String uuid = request.getString("uuid", account.uuid);
			accountsByUuid.remove(account.uuid);
			account.uuid = uuid;
			accountsByUuid.put(uuid, account);
			put(reply, "status", 0);
			put(reply, "transferTime", account.transferTime);
		}
		return reply;
	}

	/** Gives an order number and the page its QR code points at; the order stays unpaid. */
	private JsonValue prePay(JsonValue request) {
		String identify = request.getString("identify", "");
		int price = request.getInt("price", 0);
		if (identify == null || identify.isEmpty() || price <= 0) {
			return reply(1, "no product");
		}
		Order order = new Order();
		// For example "SO" + millis + "0001". The counter keeps numbers apart within one
		// millisecond; past 9999 it simply grows wider.
		order.outTradeNo = "SO" + clock.millis() + String.format("%04d", ++orderCount);
		order.uuid = request.getString("uuid", "");
		order.identify = identify;
		order.price = price;
		order.payType = request.getInt("payType", 0);
		orders.put(order.outTradeNo, order);
		JsonValue reply = reply(0, "");
		put(reply, "outTradeNo", order.outTradeNo);
		// handlePayPage serves this page, and it always says the order cannot be paid.
		put(reply, "orderInfo", "http://127.0.0.1:" + getPort() + "/service/pay/" + order.outTradeNo);
		return reply;
	}

	/** paySuccess is always 2 (unpaid): no order is ever paid here. */
	private JsonValue payCheck(JsonValue request) {
		Order order = orders.get(request.getString("outTradeNo", ""));
		JsonValue reply = reply(0, "");
		put(reply, "paySuccess", 2);
		// An unknown order number gives an empty identify.
		put(reply, "identify", order == null ? "" : order.identify);
		return reply;
	}

	private JsonValue saveAbnormalOrder(JsonValue request) {
		abnormalOrders.add(new String[] {request.getString("orderNo", ""), String.valueOf(request.getInt("errorType", 0)),
				request.getString("errorMsg", "")});
		return reply(0, "");
	}

	private JsonValue uploadUserMachine(JsonValue request) {
		machineReports.add(new String[] {request.getString("uuid", ""), request.getString("msg", "")});
		return reply(0, "");
	}

	/** ServerClient's act 1..18: approved (recordStatus 0) with this server's time; other codes refused. */
	private JsonValue activity(JsonValue request) {
		int action = request.getInt("action", 0);
		JsonValue reply = reply(0, "");
		// Codes outside 1..MAX_ACTION are refused with 1 but still get the time.
		put(reply, "recordStatus", action >= 1 && action <= MAX_ACTION ? 0 : 1);
		put(reply, "time", clock.millis());
		put(reply, "parami1", request.getInt("parami1", 0));
		put(reply, "parami2", request.getInt("parami2", 0));
		return reply;
	}

	// ------------------------------------------------------------------ rules and helpers

	private Account findAccount(JsonValue request) {
		String name = request.getString("userName", "");
		Account account = findByCode(request.getString("userCode", ""));
		// Both must match: the code ignoring case, the name exactly.
		return account != null && account.userName != null && account.userName.equals(name) ? account : null;
	}

	/**
	 * The account's save as the device holds it once the name is given: the copy was sent with
	 * saveUserName before the device wrote the name and code into it (it does so on the reply),
	 * so they are written in here, with the code as it stands now.
	 */
	private static String accountSave(Account account) {
		JsonValue save = new JsonReader().parse(account.userData);
		JsonValue user = save.get("user");
		// JsonValue.addChild appends without replacing, so the old fields are removed first to
		// avoid duplicate keys.
		user.remove("heroName");
		user.remove("safeCode");
		user.remove("safeCodeLocked");
		put(user, "heroName", account.userName);
		put(user, "safeCode", account.userCode);
		user.addChild("safeCodeLocked", new JsonValue(account.codeModified));
		return save.toJson(JsonWriter.OutputType.json);
	}

	private Account findByCode(String code) {
		for (Account account : accountsByUuid.values()) {
			if (account.userCode != null && account.userCode.equalsIgnoreCase(code)) return account;
		}
		return null;
	}

	/** The code rule SecurityCodeDialog checks: six letters or digits, at least one of each. */
	static boolean isUserCode(String code) {
		// For example "abc123" passes, while "abcdef" (no digit) and "abc12" (five characters)
		// fail.
		return code != null && code.matches("[0-9a-zA-Z]{6}") && code.matches(".*[0-9].*") && code.matches(".*[a-zA-Z].*");
	}

	private String newUserCode() {
		String code;
		do {
			// Lower case without i, l, o, 0 or 1. The loop repeats until the code has a letter and
			// a digit and is unused, ignoring case.
			code = randomCode(6, "abcdefghjkmnpqrstuvwxyz23456789");
		} while (!isUserCode(code) || findByCode(code) != null);
		return code;
	}

	private String randomCode(int length, String alphabet) {
		StringBuilder code = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			code.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return code.toString();
	}

	/** The name length rule of HeroNameDialog (StringUtils.getDisplayLength): wide characters count 2. */
	static int displayLength(String text) {
		return app.util.StringUtils.getDisplayLength(text);
	}

	/** userData is the Base64 of the profile JSON; null when it is not that. */
	static String decodeUserData(String base64) {
		if (base64 == null || base64.isEmpty()) return null;
		try {
			// The MIME decoder tolerates line breaks inside the Base64.
			String text = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
			JsonValue value = new JsonReader().parse(text);
			return value != null && value.isObject() ? text : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String intArray(List<Integer> ids) {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) text.append(',');
			text.append(ids.get(i));
		}
		return text.append(']').toString();
	}

	/** id,weight pairs with weight 1 each, as SpawnRule reads elder_can and giant_can. */
	private static String weighted(List<Integer> ids) {
		List<Integer> pairs = new ArrayList<>();
		for (Integer id : ids) {
			pairs.add(id);
			pairs.add(1);
		}
		return intArray(pairs);
	}

	/**
	 * The envelope that carries instructions: the reply with this server's time and the
	 * instructions, DES hex under the device id, signed as ServerInstructions checks it (MD5 of the
	 * data and the session id; the client is given no session id, so both sides sign with none).
	 */
	private JsonValue signedEnvelope(JsonValue reply, List<JsonValue> waiting, String device) {
		// The envelope carries scc 0 in place of the reply's scc 1.
		reply.remove("scc");
		put(reply, "time", clock.millis());
		JsonValue list = new JsonValue(JsonValue.ValueType.array);
		for (JsonValue instruction : waiting) {
			list.addChild(instruction);
		}
		reply.addChild("instructions", list);
		// Encrypted with the device id, the same key its request bodies use.
		String data = DesHexCodec.desEncryptToHex(reply.toJson(JsonWriter.OutputType.json), device);
		String sessionId = null;
		JsonValue envelope = new JsonValue(JsonValue.ValueType.object);
		put(envelope, "scc", 0);
		put(envelope, "data", data);
		// String concatenation turns the null sessionId into the four letters "null", which are
		// part of the signed text.
		put(envelope, "sign", app.game.main.util.Signer.sign(data + sessionId));
		return envelope;
	}

	static JsonValue reply(int code, String message) {
		JsonValue reply = new JsonValue(JsonValue.ValueType.object);
		put(reply, "scc", 1);
		put(reply, "code", code);
		put(reply, "message", message);
		return reply;
	}

	static void put(JsonValue object, String name, long value) {
		object.addChild(name, new JsonValue(value));
	}

	static void put(JsonValue object, String name, String value) {
		// A null string becomes JSON null rather than the text "null".
		object.addChild(name, value == null ? new JsonValue(JsonValue.ValueType.nullValue) : new JsonValue(value));
	}

	/**
	 * The game's own data tables (src/main/resources/data, DES hex with the asset key the code
	 * holds), read through the project's classes when they are on the class path.
	 */
	static class GameTables {
		private final Map<String, JsonValue> loaded = new HashMap<>();

		synchronized JsonValue table(String name) {
			// containsKey caches a missing or unreadable table as null, so it is tried only once.
			if (!loaded.containsKey(name)) {
				JsonValue value = null;
				try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("data/" + name + ".json")) {
					if (in != null) {
						String hex = new String(readAll(in), StandardCharsets.UTF_8).trim();
						value = new JsonReader().parse(DesHexCodec.desDecryptFromHex(hex, app.assets.GameConfig2.decodedSecond));
					}
				} catch (IOException | RuntimeException | LinkageError e) {
					System.out.println("stand-in: table " + name + " not readable: " + e);
				}
				loaded.put(name, value);
			}
			return loaded.get(name);
		}

		/** Distinct values of an int column, in table order. */
		List<Integer> ids(String name, String column) {
			return ids(name, column, null, false);
		}

		/** Distinct values of an int column of the rows whose boolean flag equals the given value. */
		List<Integer> ids(String name, String column, String flag, boolean flagValue) {
			JsonValue table = table(name);
			if (table == null) return Collections.emptyList();
			// Keeps the first-seen order and drops repeats.
			LinkedHashSet<Integer> ids = new LinkedHashSet<>();
			for (JsonValue row = table.child; row != null; row = row.next) {
				if (!row.has(column)) continue;
				// A row without the flag counts as false.
				if (flag != null && row.getBoolean(flag, false) != flagValue) continue;
				ids.add(row.getInt(column));
			}
			return new ArrayList<>(ids);
		}
	}
}
