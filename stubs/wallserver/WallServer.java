// Stands in for the wallpaper web service that the app reads at WallApp.MAIN_URL (gethash, getcat,
// getimage). It serves FOLDER/<catid>/<ID>.jpg or .png, one wallpaper a file, on loopback only.
// Run: java stubs/wallserver/WallServer.java PORT FOLDER
package wallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WallServer {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", exchange -> {
			try {
				handle(exchange, folder);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + args[0] + "/");
	}

	private static void handle(HttpExchange exchange, File folder) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/api/action/getimage/")) {
			image(exchange, folder, path.substring("/api/action/getimage/".length()).split("/"));
			return;
		}
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		List<File> walls = walls(new File(folder, query.getOrDefault("catid", "")));
		String json;
		if ("gethash".equals(query.get("action"))) {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (File wall : walls) {
				digest.update((wall.getName() + ":" + wall.length() + ":" + wall.lastModified() + "\n")
						.getBytes("UTF-8"));
			}
			StringBuilder hash = new StringBuilder();
			for (byte b : digest.digest()) {
				hash.append(String.format("%02x", b));
			}
			json = "{\"hash\":\"" + hash + "\"}";
		} else if ("getcat".equals(query.get("action"))) {
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < walls.size(); i++) {
				list.append(i > 0 ? "," : "").append("{\"ID\":\"").append(id(walls.get(i)))
						.append("\",\"Position\":").append(i + 1).append("}");
			}
			json = "{\"walls\":[" + list + "]}";
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json", json.getBytes("UTF-8"));
	}

	/** The walls of one category folder, their names sorted as text. */
	private static List<File> walls(File category) {
		List<File> walls = new ArrayList<>();
		File[] files = category.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().matches("[^.]+\\.(jpg|png)")) {
				walls.add(file);
			}
		}
		walls.sort((a, b) -> a.getName().compareTo(b.getName()));
		return walls;
	}

	private static String id(File wall) {
		return wall.getName().substring(0, wall.getName().indexOf('.'));
	}

	/** segments: hash H id ID, then w W and/or h H. */
	private static void image(HttpExchange exchange, File folder, String[] segments) throws IOException {
		Map<String, String> args = new HashMap<>();
		for (int i = 0; i + 1 < segments.length; i += 2) {
			args.put(segments[i], segments[i + 1]);
		}
		String id = args.getOrDefault("id", "");
		String w = args.getOrDefault("w", "");
		String h = args.getOrDefault("h", "");
		if (!(id + w + h).equals(args.get("hash"))) {
			send(exchange, 403, "text/plain", new byte[0]);
			return;
		}
		File wall = null;
		File[] categories = folder.listFiles();
		for (File category : categories == null ? new File[0] : categories) {
			for (File file : walls(category)) {
				if (id(file).equals(id)) {
					wall = file;
				}
			}
		}
		if (wall == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage source = ImageIO.read(wall);
		int width = source.getWidth();
		int height = source.getHeight();
		if (!w.isEmpty() && !h.isEmpty()) {
			width = Integer.parseInt(w);
			height = Integer.parseInt(h);
		} else if (!w.isEmpty()) {
			width = Integer.parseInt(w);
			height = Math.round((float) source.getHeight() * width / source.getWidth());
		} else if (!h.isEmpty()) {
			height = Integer.parseInt(h);
			width = Math.round((float) source.getWidth() * height / source.getHeight());
		}
		BufferedImage scaled = new BufferedImage(Math.max(1, width), Math.max(1, height),
				BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(source, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(scaled, "jpg", jpeg);
		// Not image/*: the JVM's URLConnection.getContent would give an image producer, not a stream.
		send(exchange, 200, "application/octet-stream", jpeg.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
