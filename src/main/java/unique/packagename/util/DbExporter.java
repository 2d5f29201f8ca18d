/*
 * Copies an application database file to the root of external storage under the same file name.
 * `dump` builds the source path from the data directory and the database name, copies it with file
 * channels, logs any exception, and always logs a final message. `generateFileName` builds a
 * timestamped ".sqlite" path on external storage.
 */
package unique.packagename.util;

import android.os.Environment;

import com.voipswitch.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

public final class DbExporter {

    private static final String OUTPUT_FILE_DATE_FORMAT = "yyyy.MM.dd_hh.mm.ss";
    private static final String DUMP_FILE_EXTENSION = ".sqlite";

    private static final int STRINGBUFFER_SIZE = 100;

    private DbExporter() {
    }

    public static void dump(String dbName) {
        try {
            new Date(System.currentTimeMillis());

            File folder = Environment.getExternalStorageDirectory();
            File dataDir = Environment.getDataDirectory();
            String databasePath = new StringBuffer("/data/com.callmyanmar").append("/databases/").append(dbName).toString();

            Log.d("Exporting database: " + databasePath + " to: " + folder.toString() + "/" + dbName);

            // The copy is attempted only when the external storage root is writable; otherwise
            // only the final message is logged.
            if (folder.canWrite()) {
                File currentDB = new File(dataDir, databasePath);
                File backupDB = new File(folder, dbName);

                // The target file is created before the source is checked, so an empty target can
                // be left behind when the source database does not exist.
                if (!backupDB.exists()) {
                    backupDB.createNewFile();
                }

                // Returning here still runs the outer finally block, so the final message is
                // logged.
                if (!currentDB.exists()) return;

                FileChannel channelSrc = null, channelDest = null;
                try {
                    channelSrc = new FileInputStream(currentDB).getChannel();
                    channelDest = new FileOutputStream(backupDB).getChannel();
                    // Copies the whole source, from position 0 through its current size;
                    // `FileOutputStream` has already truncated any earlier target contents.
                    channelDest.transferFrom(channelSrc, 0, channelSrc.size());
                } finally {
                    if (channelSrc != null) channelSrc.close();
                    if (channelDest != null) channelDest.close();
                }
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            Log.d("Exporting database finished!");
        }
    }

    @SuppressWarnings("unused")
    private static String generateFileName(Date date, String dbName) {
        SafeSimpleDateFormat sdf = new SafeSimpleDateFormat(OUTPUT_FILE_DATE_FORMAT);
        sdf.setDateFormatSymbols(new DateFormatSymbols(Locale.ENGLISH));
        Date currentDate = new Date(System.currentTimeMillis());

        // The result has the form external-root/formatted-time.dbName.sqlite; for example, dbName
        // "calls.db" ends in ".calls.db.sqlite".
        StringBuffer sb = new StringBuffer(STRINGBUFFER_SIZE);
        // Path to SDCARD
        sb.append(Environment.getExternalStorageDirectory() + "/");
        // Formatted date
        sb.append(sdf.format(currentDate));
        sb.append(".");
        sb.append(dbName);
        // Extension
        sb.append(DUMP_FILE_EXTENSION);

        return sb.toString();
    }
}
