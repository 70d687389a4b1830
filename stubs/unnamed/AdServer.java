package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/*
 * Stand-in for the ad server that AdLoadTask fetches from: a small HTTP server on 127.0.0.1 that
 * answers every GET with the ad text it is given. The game's /ad resource points at it.
 * main() starts it, then MicroEmulator's Main: java unnamed.AdServer <ad text> <MicroEmulator's arguments>
 */
public final class AdServer {
	public static final int PORT = 18765;
	private final HttpServer server;

	public AdServer(final String adText) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = adText.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new AdServer(args[0]);
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		org.microemu.app.Main.main(rest);
	}
}
