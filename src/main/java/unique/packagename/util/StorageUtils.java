package unique.packagename.util;

import java.io.File;

import unique.packagename.VippieApplication;

public class StorageUtils {

	/** The folder of that name under the app's external files dir, made when missing. */
	public static File getFolder(String subFolder) {
		File folder = new File(VippieApplication.getContext().getExternalFilesDir(null), subFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
