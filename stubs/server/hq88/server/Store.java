package hq88.server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): its state, in
 * memory. Tables of records seeded from stubs/server/data*.json (each top-level key is a table,
 * e.g. "users", "courses", "products"; record keys are the JSON keys the app reads), the tickets
 * of logged-in users, security codes sent for registration and the files it serves ("/files/..."
 * to bytes).
 */
public class Store {

	/** One record: JSON keys to values (strings, Long/Double numbers, lists, maps). */
	public static class Rec extends LinkedHashMap<String, Object> {
		public String str(String key) {
			Object v = get(key);
			return v == null ? "" : String.valueOf(v);
		}

		public int num(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(String.valueOf(v));
		}

		public Rec with(String key, Object value) {
			put(key, value);
			return this;
		}

		/** A copy without the given keys (e.g. a user without "password"). */
		public Rec without(String... keys) {
			Rec copy = new Rec();
			copy.putAll(this);
			for (String k : keys) {
				copy.remove(k);
			}
			return copy;
		}
	}

	public final Map<String, List<Rec>> tables;
	public final Map<String, String> tickets = new HashMap<String, String>(); // user uuid -> ticket
	public final Map<String, String> securityCodes = new HashMap<String, String>(); // mobile -> code
	public final Map<String, byte[]> files = new HashMap<String, byte[]>(); // "/files/..." -> bytes

	private Store(Map<String, List<Rec>> tables) {
		this.tables = tables;
	}

	/** Loads every data*.json in the folder; a table named in several files holds all their records. */
	static Store load(File dir) throws IOException {
		Map<String, List<Rec>> tables = new LinkedHashMap<String, List<Rec>>();
		File[] data = dir.listFiles((d, name) -> name.startsWith("data") && name.endsWith(".json"));
		java.util.Arrays.sort(data);
		for (File f : data) {
			Map<String, List<Rec>> part = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
					.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
							new TypeToken<LinkedHashMap<String, List<Rec>>>() {}.getType());
			for (Map.Entry<String, List<Rec>> e : part.entrySet()) {
				tables.computeIfAbsent(e.getKey(), k -> new ArrayList<Rec>()).addAll(e.getValue());
			}
		}
		Store s = new Store(tables);
		// Every picture the data names is served: a small PNG of one colour.
		for (List<Rec> table : tables.values()) {
			for (Rec r : table) {
				for (Object v : r.values()) {
					if (v instanceof String && ((String) v).startsWith("/files/") && ((String) v).matches(".*\\.(png|jpg)")) {
						s.files.put((String) v, png(new Color(v.hashCode() & 0xffffff)));
					}
				}
			}
		}
		return s;
	}

	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The table, created empty when the data has none. */
	public List<Rec> table(String name) {
		List<Rec> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Rec>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of the table whose key has the value (compared as text), or null. */
	public Rec find(String table, String key, Object value) {
		for (Rec r : table(table)) {
			if (r.str(key).equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	/** All records of the table whose key has the value (compared as text). */
	public List<Rec> where(String table, String key, Object value) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec r : table(table)) {
			if (r.str(key).equals(String.valueOf(value))) {
				out.add(r);
			}
		}
		return out;
	}

	public Rec add(String table, Rec r) {
		table(table).add(r);
		return r;
	}

	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A fresh ticket for the user; the user's earlier ticket is stale from now on. */
	public String newTicket(String userUuid) {
		String ticket = uuid();
		tickets.put(userUuid, ticket);
		return ticket;
	}

	/** The user whose current ticket this is, or null (unknown user or stale ticket). */
	public Rec userByTicket(String userUuid, String ticket) {
		if (ticket.isEmpty() || !ticket.equals(tickets.get(userUuid))) {
			return null;
		}
		return find("users", "uuid", userUuid);
	}

	/** The user of that login name, or null. */
	public Rec user(String username) {
		return find("users", "username", username);
	}
}
