// Stand-in for the maker's servers (not reachable here), written from the app's callers: the app
// server ("TestJson": getJson and app/...), the speed-test HTTP server and the FTP server, all on
// 127.0.0.1. Data comes from stubs/server/data; uploads and the FTP files live in a temp folder.
//
//   StandInServer s = StandInServer.start(0, 0, 0);   // app, speed-test and FTP port, 0 = any free
//   AppState.app_server_url = s.appUrl();
//   ... s.uploadDir() holds what public_log uploads sent ...
//   s.stop();
package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public final class StandInServer {
	public static final String HOST = "127.0.0.1";
	/** The FTP account with a password; an empty user name logs in as "anonymous". */
	public static final String FTP_USER = "ftptest";
	public static final String FTP_PASSWORD = "ftp123";

	private final File dataDir;
	private final File workDir;
	private final File uploadDir;
	private final File ftpRoot;
	private FtpServer ftp;
	private int ftpPort;
	private AppServer app;
	private SpeedPort speed;

	private StandInServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		workDir = Files.createTempDirectory("standin").toFile();
		uploadDir = new File(workDir, "uploads");
		ftpRoot = new File(workDir, "ftp");
		uploadDir.mkdirs();
		new File(ftpRoot, "CMDI_TEST").mkdirs();
	}

	/** Starts all three on 127.0.0.1, data from stubs/server/data (system property standin.data). */
	public static StandInServer start(int appPort, int speedPort, int ftpPort) throws IOException {
		String base = System.getProperty("basedir", ".");
		File data = new File(System.getProperty("standin.data", base + "/stubs/server/data")).toPath().normalize().toFile();
		StandInServer s = new StandInServer(data);
		try {
			s.startFtp(ftpPort);
			s.speed = new SpeedPort(s, speedPort);
			s.app = new AppServer(s, appPort);
		} catch (IOException | RuntimeException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	private void startFtp(int port) throws IOException {
		for (int mb : new int[] { 1, 2, 4, 50 }) {
			try (RandomAccessFile f = new RandomAccessFile(new File(ftpRoot, "CMDI_TEST/" + mb + "M.rar"), "rw")) {
				f.setLength(mb * 1024L * 1024L);
			}
		}
		File usersFile = new File(workDir, "ftp-users.properties");
		usersFile.createNewFile();
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(usersFile);
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		for (String name : new String[] { FTP_USER, "anonymous" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword(name.equals(FTP_USER) ? FTP_PASSWORD : null);
			user.setHomeDirectory(ftpRoot.getAbsolutePath());
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			try {
				userManager.save(user);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(userManager);
		// commons-net's login("", "") sends "USER " with no name, which the stock USER command
		// refuses: an empty name is taken as "anonymous" (whose PASS needs no password).
		CommandFactoryFactory commands = new CommandFactoryFactory();
		final Command user = new CommandFactoryFactory().createCommandFactory().getCommand("USER");
		commands.addCommand("USER", (session, context, request) -> user.execute(session, context,
				request.getArgument() == null ? new DefaultFtpRequest("USER anonymous") : request));
		CommandFactory commandFactory = commands.createCommandFactory();
		factory.setCommandFactory(commandFactory);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		ftp = factory.createServer();
		try {
			ftp.start();
		} catch (Exception e) {
			throw new IOException(e);
		}
		Listener started = factory.getListener("default");
		ftpPort = started.getPort();
	}

	/** The value for AppState.app_server_url, e.g. http://127.0.0.1:8080 */
	public String appUrl() {
		return "http://" + HOST + ":" + app.port();
	}

	public int appPort() {
		return app.port();
	}

	/** The port in the server list: speed-test HTTP, and FTP for a client that waits for a greeting. */
	public int speedPort() {
		return speed.port();
	}

	public int ftpPort() {
		return ftpPort;
	}

	/** Bytes of upload.php bodies received so far (what the clients sent). */
	public long uploadedBytes() {
		return speed.uploaded.get();
	}

	/**
	 * Reads each upload.php body and writes each download at this many bytes per second, and answers
	 * latency.txt after this round trip, as over a slower link (0 = no limit): on the loopback a
	 * transfer ends before the app's first sample, and a latency can measure 0 ms.
	 */
	public void limitRate(long bytesPerSecond, long roundTripMs) {
		speed.rate = bytesPerSecond;
		speed.roundTrip = roundTripMs;
	}

	/** Where each public_log upload is stored as public_log-N.json (the request as sent). */
	public File uploadDir() {
		return uploadDir;
	}

	/** The FTP home: CMDI_TEST/1M.rar, 2M.rar, 4M.rar, 50M.rar and whatever clients upload. */
	public File ftpRoot() {
		return ftpRoot;
	}

	File dataDir() {
		return dataDir;
	}

	/** Stops all three and deletes the temp folder (uploads and FTP files); again does nothing. */
	public synchronized void stop() {
		if (!workDir.exists())
			return;
		if (app != null)
			app.stop();
		if (speed != null)
			speed.stop();
		if (ftp != null)
			ftp.stop();
		delete(workDir);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** args: APPPORT SPEEDPORT FTPPORT (0 = any free port); runs until the process is ended. */
	public static void main(String[] args) throws Exception {
		int[] ports = new int[3];
		for (int i = 0; i < args.length && i < 3; i++)
			ports[i] = Integer.parseInt(args[i]);
		StandInServer s = start(ports[0], ports[1], ports[2]);
		System.out.println("stand-in for the maker's server, data " + s.dataDir.getAbsolutePath());
		System.out.println("app server   " + s.appUrl() + "   (run the app with -Dapp.server=" + s.appUrl() + ")");
		System.out.println("speed test   http://" + HOST + ":" + s.speedPort() + "/speedtest/  (also FTP)");
		System.out.println("FTP          ftp://" + HOST + ":" + s.ftpPort() + "  user " + FTP_USER + " / " + FTP_PASSWORD
				+ ", or an empty user; files " + Arrays.toString(new File(s.ftpRoot, "CMDI_TEST").list()));
		System.out.println("uploads      " + s.uploadDir.getAbsolutePath() + "  (kept after the end)");
		Thread.currentThread().join();
	}
}
