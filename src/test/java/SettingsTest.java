/*
 * parse reads timeout, name and level in that order, and a comma or a slash ends each entry, mixed
 * freely; reset puts back 10000, an empty name and 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void parseReadsEntriesEndedByCommaOrSlashAndResetSetsTheDefaults() {
		Settings settings = new Settings();
		settings.parse("2500,neo,340/");
		assertEquals(2500, settings.timeout);
		assertEquals("neo", settings.name);
		assertEquals(340, settings.level);
		settings.parse("100/trinity/7/");
		assertEquals(100, settings.timeout);
		assertEquals("trinity", settings.name);
		assertEquals(7, settings.level);
		// A trailing comma ends the last entry just as a slash does.
		settings.parse("5000/morpheus,120,");
		assertEquals(5000, settings.timeout);
		assertEquals("morpheus", settings.name);
		assertEquals(120, settings.level);
		settings.reset();
		assertEquals(10000, settings.timeout);
		assertEquals("", settings.name);
		assertEquals(0, settings.level);
	}
}
