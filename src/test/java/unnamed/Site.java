package unnamed;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: serves pages on 127.0.0.1 from a path map. A path missing from the map answers
 * 404, "/secret.html" answers 401, and a request for stop_path first presses Stop Download.
 */
class Site {

	static String stop_path;

	Map<String, String> pages = new HashMap<String, String>();
	HttpServer server;
	String root;

	Site() throws Exception {
		// Port 0 takes any free port; root records the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Stop is pressed before the reply is sent, so the run sees the abort while this page
			// loads.
			if (path.equals(stop_path))
				PageSuckerTest.press(Main.sucker.button_stop_download);
			String page = pages.get(path);
			byte[] body = (page == null ? "no" : page).getBytes("ISO-8859-1");
			// Missing pages still get a body, "no", with 404, or with 401 for /secret.html.
			exchange.sendResponseHeaders(page != null ? 200 : path.equals("/secret.html") ? 401 : 404, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
