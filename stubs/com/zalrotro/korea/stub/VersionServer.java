// Stand-in for the version server (hosts updates.example and appversion.example) that Main_Activity and
// Start_Activity ask for version.main.txt: serves one version text over HTTP on this machine. The hosts
// file stubs/hosts, given to the JVM as jdk.net.hosts.file, points those hosts at 127.0.0.1.
// Run: java stubs/com/zalrotro/korea/stub/VersionServer.java [TEXT, default version102] [PORT, default 80]
package com.zalrotro.korea.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {

	private final HttpServer server;

	public VersionServer(String text, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every path gets the same text with status 200.
		server.createContext("/", exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String text = args.length > 0 ? args[0] : "version102";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new VersionServer(text, port);
		System.out.println("version server: \"" + text + "\" on 127.0.0.1:" + port);
	}
}
