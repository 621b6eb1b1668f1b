/*
 * Runs HttpClient against a local HTTP server and checks GET, POST, failure statuses and the log
 * lines written. The handler answers every path with the same two-line body. /absent answers 404,
 * and /deplace answers 302 with a Location header. A POST records its body and Content-Type in
 * static fields for the assertions. Each client sends its log messages into a per-test list, which
 * the assertions search for exact messages.
 */
package melmevan.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import melmevan.net.exception.HttpException;

class HttpClientTest {
	static HttpServer server;
	static String url;
	/**
	 * Static because the handler is a lambda in the static start method and runs on the server's
	 * thread.
	 */
	static String received;
	static String receivedType;
	/**
	 * JUnit creates a new instance per test method by default, so each test starts with an empty
	 * log.
	 */
	final List<String> log = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			int status = 200;
			byte[] body = "ligne1\nligne2\n".getBytes();
			if (ex.getRequestURI().getPath().equals("/absent")) {
				status = 404;
			} else if (ex.getRequestURI().getPath().equals("/deplace")) {
				status = 302;
				ex.getResponseHeaders().add("Location", "/ok");
			} else if ("POST".equals(ex.getRequestMethod())) {
				received = new String(ex.getRequestBody().readAllBytes());
				receivedType = ex.getRequestHeaders().getFirst("Content-Type");
			}
			// The body is sent with every status, including 404 and 302.
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		// Built from the port actually bound.
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		// A delay of 0 stops without waiting for exchanges to finish.
		server.stop(0);
	}

	HttpClient client() {
		// The null argument and the lambda log sink are the only setup the tests use.
		HttpClient client = new HttpClient(null);
		client.setLogFile(info -> log.add(info.toString()));
		return client;
	}

	@Test
	void getThenReadResponse() throws Exception {
		HttpClient client = client();
		client.openConnection(url + "/ok");
		client.getData(new HttpClient.RequestBuilder());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.readResponse(out);
		// The line breaks of the body are absent from what readResponse writes.
		assertEquals("ligne1ligne2", out.toString());
		assertTrue(log.contains("HTTP - statut reponse OK"));
	}

	@Test
	void postSendsContentAndMasksLogin() throws Exception {
		HttpClient.RequestBuilder rb = new HttpClient.RequestBuilder().appendFormParameter("a", "1")
				.appendFormParameter("b", "2", true);
		rb.setMediaType("application/x-www-form-urlencoded");
		HttpClient client = client();
		client.openConnection(url + "/post");
		client.postData(rb);
		assertEquals("a=1&b=2", received);
		assertEquals("application/x-www-form-urlencoded", receivedType);
		assertEquals("a=1&b=****", rb.getLoginString());
	}

	@Test
	void failuresCarryTheirStatusAndAreLogged() throws Exception {
		HttpClient client = client();
		for (String path : new String[] { "/absent", "/deplace" }) {
			client.openConnection(url + path);
			// 302 fails like 404 here: the redirect is not followed and the status is kept.
			HttpException e = assertThrows(HttpException.class, () -> client.getData(new HttpClient.RequestBuilder()));
			assertEquals(path.equals("/absent") ? 404 : 302, e.getStatus());
		}
		client.openConnection(url + "/absent");
		assertEquals(404, assertThrows(HttpException.class, () -> client.postData(new HttpClient.RequestBuilder()))
				.getStatus());
		HttpException e = assertThrows(HttpException.class, () -> client.openConnection("pas une url"));
		// An unparsable URL fails with status 0, since no HTTP answer exists.
		assertEquals(0, e.getStatus());
		assertTrue(log.contains("HTTP - Envoi de la requete : Code Erreur :  404"));
		assertTrue(log.contains("HTTP - Envoi de la requete : Code Erreur :  302"));
		assertTrue(log.contains("HTTP - Format URL incorrect"));
	}
}
