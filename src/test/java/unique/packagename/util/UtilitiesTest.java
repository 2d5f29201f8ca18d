/*
 * Checks prefix truncation set up from the parameters, SipNumberConverter's number and
 * display-name conversion, and how the web API provider builds URIs. It also checks that
 * DbExporter copies a database file to external storage.
 */
package unique.packagename.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import unique.packagename.AppTest;
import unique.packagename.VippieApplication;

/** Prefixes from the parameters, number conversion, web API URIs and the database dump. */
public class UtilitiesTest extends AppTest {

	@Test
	public void initTakesOnlyTheNonEmptyPrefixes() {
		// Only "00" is kept as a prefix to truncate.
		assertArrayEquals(new String[] {"00"}, VersionManager.getInstance().PREFIXES_TO_TRUNCATE);
	}

	@Test
	public void convertsNumbers() {
		// "0048500100200" loses its leading "00". A number without it stays the same, and only the
		// prefixed one counts as external.
		assertEquals("48500100200", SipNumberConverter.truncatePrefixesFromNumber("0048500100200"));
		assertEquals("48500100200", SipNumberConverter.truncatePrefixesFromNumber("48500100200"));
		assertTrue(SipNumberConverter.isExternal("0048500100200"));
		assertFalse(SipNumberConverter.isExternal("48500100200"));
		assertFalse(SipNumberConverter.isExternal(""));
		// Display names that are numbers come back as +48500100200 with or without the "00". A
		// non-number name such as "alice" is returned unchanged.
		assertEquals("+48500100200", SipNumberConverter.truncatePrefixesFromDisplayName("0048500100200"));
		assertEquals("+48500100200", SipNumberConverter.truncatePrefixesFromDisplayName("48500100200"));
		assertEquals("alice", SipNumberConverter.truncatePrefixesFromDisplayName("alice"));
	}

	@Test
	public void buildsUrisOnTheStoredOrConfiguredServer() {
		IWebApiServersProvider provider = VippieApplication.getWAServersProvider();
		assertEquals("http://127.0.0.1:8181/hello.ashx", provider.createUri("/hello.ashx"));
		try {
			// createUri accepts only a path. A full address throws IllegalArgumentException.
			provider.createUri("http://127.0.0.1:8181/hello.ashx");
			fail("a full address is refused");
		} catch (IllegalArgumentException expected) {
		}
		VippieApplication.getSettings().getEditor().setSetting("web_server_url", "http://127.0.0.1:9999");
		// A stored web_server_url is used only after reset().
		provider.reset();
		assertEquals("http://127.0.0.1:9999/rates.ashx", provider.createUri("/rates.ashx"));
	}

	@Test
	public void dumpCopiesTheDatabaseFile() throws Exception {
		// The source file sits in the app's databases dir under the data directory.
		File db = new File(Environment.getDataDirectory(), "data/com.callmyanmar/databases/dump.db");
		db.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(db)) {
			out.write("sqlite data".getBytes("UTF-8"));
		}
		try {
			// dump copies the named database to the root of external storage under the same name.
			// The copy is not deleted afterwards.
			DbExporter.dump("dump.db");
			File copy = new File(Environment.getExternalStorageDirectory(), "dump.db");
			assertEquals("sqlite data", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		} finally {
			db.delete();
		}
	}
}
