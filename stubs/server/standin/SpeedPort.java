// Stand-in for the maker's speed-test server (stubs/server), from the app's callers:
// GET /speedtest/latency.txt (small), GET /speedtest/random4000x4000.jpg (random bytes, no Range;
// clients drop mid-file) and POST /speedtest/upload.php (a raw POST whose body length differs from
// its Content-Length and whose client reads no reply: read, counted and dropped until the client closes),
// and GET /web/NAME, a small page and its http:// resources from data/web for the plans' web page
// test ({host} and {speed_port} replaced).
// The same port answers FTP, because the server list gives one port for both: a client that says
// nothing within FIRST_WORD_MS waits for a greeting, so it is relayed to the stand-in's FTP server.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class SpeedPort {
	static final int FIRST_WORD_MS = 300;
	/**
	 * Bytes of the download file per connection. A test stops at 10 MiB or 10 s and drops the
	 * connection; a file that ends sooner ends a test on 127.0.0.1 before its first 100 ms sample.
	 */
	static final long DOWNLOAD_BYTES = 1L << 30;
	private static final Map<String, String> WEB_TYPES = Map.of("html", "text/html; charset=utf-8", "css", "text/css",
			"js", "application/javascript", "svg", "image/svg+xml");

	private final StandInServer owner;
	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	/** Body bytes read from upload.php posts so far. */
	final AtomicLong uploaded = new AtomicLong();
	/** Bytes per second each connection's upload is read or download written at, as over a slower link; 0 = no limit. */
	volatile long rate;
	volatile long roundTrip;

	SpeedPort(StandInServer owner, int port) throws IOException {
		this.owner = owner;
		server = new ServerSocket(port, 50, InetAddress.getByName(StandInServer.HOST));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					open.add(s);
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stand-in speed port");
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : open)
			close(s);
		pool.shutdownNow();
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			socket.setSoTimeout(FIRST_WORD_MS);
			in.mark(1);
			try {
				if (in.read() < 0)
					return;
			} catch (SocketTimeoutException e) {
				relayFtp(socket, in);
				return;
			}
			in.reset();
			socket.setSoTimeout(60 * 1000);
			http(socket, in);
		} catch (IOException e) {
			// the client dropped the connection
		} finally {
			close(socket);
		}
	}

	private void http(Socket socket, InputStream in) throws IOException {
		String[] request = readLine(in).split(" ");
		while (!readLine(in).isEmpty()) {
			// headers are not needed
		}
		String path = request.length > 1 ? request[1] : "";
		OutputStream out = socket.getOutputStream();
		if (path.equals("/speedtest/upload.php")) {
			byte[] buffer = new byte[64 * 1024];
			long start = System.currentTimeMillis(), got = 0;
			int len;
			while ((len = in.read(buffer)) >= 0) {
				uploaded.addAndGet(len); // counted, then dropped; the client never reads a reply
				pace(start, got += len);
			}
		} else if (path.equals("/speedtest/latency.txt")) {
			try {
				Thread.sleep(roundTrip);
			} catch (InterruptedException e) {
				throw new IOException("stopped");
			}
			byte[] body = Files.readAllBytes(new File(owner.dataDir(), "latency.txt").toPath());
			out.write(header(200, "text/plain", body.length));
			out.write(body);
		} else if (path.equals("/speedtest/random4000x4000.jpg")) {
			out.write(header(200, "image/jpeg", DOWNLOAD_BYTES));
			byte[] buffer = new byte[64 * 1024];
			long start = System.currentTimeMillis();
			for (long sent = 0; sent < DOWNLOAD_BYTES; sent += buffer.length) {
				ThreadLocalRandom.current().nextBytes(buffer);
				out.write(buffer);
				pace(start, sent + buffer.length);
			}
		} else if (path.startsWith("/web/") && new File(owner.dataDir(), "web/" + new File(path).getName()).isFile()) {
			String name = new File(path).getName();
			byte[] body = new String(Files.readAllBytes(new File(owner.dataDir(), "web/" + name).toPath()), UTF_8)
					.replace("{host}", StandInServer.HOST).replace("{speed_port}", String.valueOf(port())).getBytes(UTF_8);
			out.write(header(200, WEB_TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "text/plain"), body.length));
			out.write(body);
		} else {
			out.write(header(404, "text/plain", 0));
		}
		out.flush();
	}

	/** With a rate set, waits until bytes moved since start are not ahead of it. */
	private void pace(long start, long bytes) throws IOException {
		long rate = this.rate;
		try {
			if (rate > 0)
				Thread.sleep(Math.max(0, start + bytes * 1000 / rate - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new IOException("stopped");
		}
	}

	private static byte[] header(int code, String type, long length) {
		return ("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r' && line.size() < 8192)
				line.write(b);
		}
		if (b < 0 && line.size() == 0)
			throw new IOException("closed");
		return new String(line.toByteArray(), ISO_8859_1);
	}

	/** Passes the control connection both ways; PASV data connections go to the FTP server itself. */
	private void relayFtp(Socket client, InputStream clientIn) throws IOException {
		client.setSoTimeout(0);
		Socket ftp = new Socket(StandInServer.HOST, owner.ftpPort());
		open.add(ftp);
		try {
			pool.execute(() -> pipe(clientIn, ftp, client));
			pipe(ftp.getInputStream(), client, ftp);
		} finally {
			close(ftp);
		}
	}

	private void pipe(InputStream in, Socket to, Socket from) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} catch (IOException e) {
			// either side closed
		} finally {
			close(to);
			close(from);
		}
	}

	private void close(Socket s) {
		open.remove(s);
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
