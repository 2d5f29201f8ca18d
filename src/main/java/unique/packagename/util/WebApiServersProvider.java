/*
 * Builds web API addresses by appending a method path to a base server chosen in reset(), which
 * the constructor calls. The stored setting is tried first, then the configured parameter.
 */
package unique.packagename.util;

import unique.packagename.VippieApplication;
import unique.packagename.version.VParametersManager;

/**
 * Serves the stored web_server_url, else VIPPIE_WEB_SERVER; the switch methods leave it unchanged.
 */
public class WebApiServersProvider implements IWebApiServersProvider {
	private String currentServer = "";
	
	public WebApiServersProvider() {
		reset();
	}

	@Override
	public String getServer() {
		// A stored text "null" is treated as no server, so the URI becomes just the method.
		if ("null".equals(currentServer)) return "";
		return currentServer;
	}

	@Override
	public void switchToNext(String statusCode) {

	}

	@Override
	public void switchToTempProxy() {
	}

	@Override
	public void reset() {
		currentServer = VippieApplication.getSettings().getEditor().get("web_server_url").getValue();
		// The fallback lookup passes a null context.
		if (StringUtils.isNullOrEmpty(currentServer)) currentServer = VParametersManager.getStringParameter(VParametersManager.VParameter.VIPPIE_WEB_SERVER, null);
	}

	@Override
	public String createUri(String method) {
		validateMethod(method);
		return getServer() + method;
	}

	protected void validateMethod(String method) {
		// Rejects a method beginning with http or www, so callers pass only a path to append to
		// the server.
		if (method.startsWith("http") || method.startsWith("www")) {
			throw new IllegalArgumentException(
					"method can't contain full wa address");
		}
	}
}
