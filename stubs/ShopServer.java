// 替身：商铺服务器，只有 app 调用的接口
// 用法：java stubs/ShopServer.java 用户文件 证书.p12 证书密码 上传目录
import com.sun.net.httpserver.*;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.stream.Collectors;

import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.*;

public class ShopServer {

	static Map<String, Map<String, String>> users = new HashMap<>();
	static Map<String, Map<String, String>> tokens = new HashMap<>();// token -> 资料

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] u = line.split(" ");
			users.put(u[0], new HashMap<>(Map.of("password", u[1], "im_username", u[2], "im_password", u[3],
					"mobile", u[4])));
		}
		char[] password = args[2].toCharArray();
		KeyStore keys = KeyStore.getInstance(new File(args[1]), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(body, UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
				}
			}
			Map<String, String> user = tokens.get(ex.getRequestHeaders().getFirst("token"));
			Map<String, String> reply = new HashMap<>();
			if (path.equals("/api/login")) {
				user = users.get(form.get("username"));
				if (user == null || !user.get("password").equals(form.get("password"))) {
					reply = Map.of("msg", "账号或密码错误");
				} else {
					String token = UUID.randomUUID().toString();
					tokens.put(token, user);
					reply = Map.of("token", token, "mobile", user.get("mobile"), "im_username",
							user.get("im_username"), "im_password", user.get("im_password"));
				}
			} else if (user == null) {
				reply = Map.of("msg", "请先登录");
			} else if (path.equals("/api/upload")) {
				// multipart 里只有一个文件
				String text = new String(body, ISO_8859_1);
				Path file = Files.createTempFile(Path.of(args[3]), "", ".png");
				Files.write(file, Arrays.copyOfRange(body, text.indexOf("\r\n\r\n") + 4, text.lastIndexOf("\r\n--")));
				reply = Map.of("path", file.toString());
			} else {
				for (String key : path.endsWith("/shop") ? List.of("contact", "tel")
						: path.endsWith("/shoperInfo") ? List.of("mobile") : List.<String>of()) {
					if (form.containsKey(key)) {
						user.put(key, form.get(key));
						reply.put(key, form.get(key));
					}
				}
			}
			byte[] bytes = reply.entrySet().stream().map(e -> "\"" + e.getKey() + "\":\"" + e.getValue()
					.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").collect(Collectors.joining(",", "{", "}")).getBytes(UTF_8);
			ex.sendResponseHeaders(reply.containsKey("msg") ? 403 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
	}
}
