package unique.packagename.service.cloud;

/**
 * Told how sending the push token to the web API went; may be called off the UI thread.
 */
public interface CloudMessagingRegistrationListener {

	void onRegistered();

	void onUnRegistered();

	void onFailed();
}
