/*
 * Builds the folder tree in a fresh temporary directory, then starts one listener on a port the
 * system picks, one user with write permission and case-insensitive names, and an ftplet that
 * passes each uploaded A file in /WAKEUP to Gateway.wakeUp, without its leading A.
 */
package dk.quarorex.mobilapp.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FTP exchange server: Apache FtpServer on 127.0.0.1, user FTP_USER /
 * FTP_PASSWORD, file names matched case-insensitively as on the real server, holding
 * EXCHANGE/&lt;each unit's bruger&gt;, WAKEUP and BILLEDER. The Gateway answers what lands in WAKEUP.
 */
public final class ExchangeServer {
	public final File root;
	private final Listener listener;
	private final FtpServer server;

	public ExchangeServer(UnitData data) throws IOException, JSONException, org.apache.ftpserver.ftplet.FtpException {
		root = Files.createTempDirectory("exchange").toFile();
		new File(root, "WAKEUP").mkdirs();
		new File(root, "BILLEDER").mkdirs();
		for (JSONObject unit : data.units()) {
			new File(root, "EXCHANGE/" + unit.getString("bruger")).mkdirs();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		listener = listenerFactory.createListener();
		factory.addListener("default", listener);

		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		factory.setUserManager(users);

		NativeFileSystemFactory files = new NativeFileSystemFactory();
		files.setCaseInsensitive(true);
		factory.setFileSystem(files);

		final Gateway gateway = new Gateway(data, root);
		factory.setFtplets(Collections.singletonMap("gateway", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadEnd(FtpSession session, FtpRequest request)
					throws org.apache.ftpserver.ftplet.FtpException, IOException {
				String folder = session.getFileSystemView().getWorkingDirectory().getAbsolutePath();
				String name = request.getArgument();
				if (folder.equalsIgnoreCase("/WAKEUP") && name.startsWith("A")) {
					try {
						gateway.wakeUp(name.substring(1));
					} catch (JSONException e) {
						throw new IOException(e);
					}
				}
				return FtpletResult.DEFAULT;
			}
		}));
		server = factory.createServer();
		server.start();
	}

	public int port() {
		return listener.getPort();
	}
}
