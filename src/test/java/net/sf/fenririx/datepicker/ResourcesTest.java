/*
 * Checks message lookup and icons. A known key gives the bundle's text whatever fallback or format
 * argument is passed. An unknown key gives an error text, or the given fallback. Each icon is 16
 * by 16 and is the same Image on every request.
 */
package net.sf.fenririx.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

public class ResourcesTest extends SwtTestCase {

	@Test
	public void messagesComeFromTheBundleOrTheirFallback() {
		assertEquals("Previous month", UIMessages.getString("WeekSelector.PreviousMonth"));
		assertEquals("Today", UIMessages.getString("DateSelector.CurrentDate", "unused"));
		assertEquals("Error: Message for key \"No.Such\" not found", UIMessages.getString("No.Such"));
		assertEquals("fallback", UIMessages.getString("No.Such", "fallback"));
		assertEquals("Next month", UIMessages.format("DateSelector.NextMonth", "ignored"));
	}

	@Test
	public void iconsAreLoadedOnce() {
		String[] names = { "previous.png", "current.png", "next.png", "cancel_on.png", "cancel_off.png" };
		for (int i = 0; i < names.length; i++) {
			Image image = UIImages.getImage(names[i]);
			assertEquals(new Rectangle(0, 0, 16, 16), image.getBounds());
			// assertSame checks identity, so an icon loaded a second time would fail here.
			assertSame(image, UIImages.getImage(names[i]));
		}
	}
}
