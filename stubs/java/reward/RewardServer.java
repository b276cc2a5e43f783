// Stand-in for the reward (gift code) server that NewPopEM asks at http://reward.example/server/cdkey.php.
// Answers from a codes file, one code a line: code, last valid date (yyyy-MM-dd), then type1 number1 type2 number2 type3 number3.
// Run on its own: java -cp target/classes reward.RewardServer <port> stubs/codes.txt
package reward;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RewardServer {
	private final Map<String, String[]> codes = new HashMap<>();
	private final Set<String> used = new HashSet<>();
	public final HttpServer http;

	public RewardServer(int port, String codesFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(codesFile))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 8 && !fields[0].startsWith("#")) {
				codes.put(fields[0], fields);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/server/cdkey.php", exchange -> {
			byte[] body = (answer(parameter(exchange.getRequestURI().getRawQuery(), "cdkey")) + "\n")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	private static String parameter(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	synchronized String answer(String code) {
		String[] f = codes.get(code);
		if (f == null) {
			return "{\"retcode\":101}";
		}
		if (used.contains(code)) {
			return "{\"retcode\":102}";
		}
		if (LocalDate.now().isAfter(LocalDate.parse(f[1]))) {
			return "{\"retcode\":103}";
		}
		used.add(code);
		return String.format("{\"retcode\":104,\"data\":{\"type1\":\"%s\",\"number1\":\"%s\",\"type2\":\"%s\","
				+ "\"number2\":\"%s\",\"type3\":\"%s\",\"number3\":\"%s\"}}", f[2], f[3], f[4], f[5], f[6], f[7]);
	}

	public static void main(String[] args) throws IOException {
		RewardServer server = new RewardServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("reward server on 127.0.0.1:" + server.http.getAddress().getPort());
	}
}
