/*
 * Read access to the user's profile fields, and an editor whose login change commit() saves.
 */
package unique.packagename.features.profile;

/**
 * The signed-in user's profile.
 */
public interface IUserProfile {

	String getLogin();

	String getPhone();

	String getName();

	String getEmail();

	Editor edit();

	interface Editor {
		Editor setLogin(String login);

		void commit();
	}
}
