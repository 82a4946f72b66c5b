package dk.quarorex.mobilapp.stubs;

/**
 * Starts the stand-ins once (the web service and the FTP exchange server with its gateway) and
 * points the app at them through its settings: mobilapp.service, mobilapp.ftp.host and
 * mobilapp.ftp.port.
 */
public final class Stubs {
	public static UnitData data;
	public static WebService service;
	public static ExchangeServer exchange;

	private Stubs() {
	}

	public static synchronized void start() throws Exception {
		if (data == null) {
			data = new UnitData();
			service = new WebService(data);
			exchange = new ExchangeServer(data);
		}
		System.setProperty("mobilapp.service", service.base());
		System.setProperty("mobilapp.ftp.host", "127.0.0.1");
		System.setProperty("mobilapp.ftp.port", String.valueOf(exchange.port()));
	}
}
