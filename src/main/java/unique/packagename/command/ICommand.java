package unique.packagename.command;

import android.content.Context;

/**
 * A command pushed by the server as an event.
 */
public interface ICommand {

	void processCommand(Context context, String number, String body);
}
