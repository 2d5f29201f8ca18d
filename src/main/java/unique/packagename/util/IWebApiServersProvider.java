package unique.packagename.util;

/**
 * The web API base URL, with failover hooks.
 */
public interface IWebApiServersProvider {

	String getServer();

	void switchToNext(String statusCode);

	void switchToTempProxy();

	void reset();

	/** The server followed by the method path, e.g. "/hello.ashx". */
	String createUri(String method);
}
