/*
 * Checks that Image, Comment and Id reject bad input with IllegalArgumentException, and that an Id
 * survives being turned into a string and parsed back.
 */
package assignment4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ValueTypesTest {

	@Test
	public void imageRefusesDataShorterThanTenBytes() {
		// Nine bytes is one short of the ten-byte data that DerbyGalleryAccessorTest's data helper
		// always supplies.
		assertThrows(IllegalArgumentException.class, () -> new Image(Id.createUniqueId(), Id.createUniqueId(), new byte[9]));
	}

	@Test
	public void commentRefusesEmptyTimestampOrText() {
		assertThrows(IllegalArgumentException.class, () -> new Comment(Id.createUniqueId(), Id.createUniqueId(), "a", "", "text"));
		assertThrows(IllegalArgumentException.class, () -> new Comment(Id.createUniqueId(), Id.createUniqueId(), "a", "now", ""));
	}

	@Test
	public void idParsesUuidsOnly() {
		Id id = Id.createUniqueId();
		// Parsing an id's toString gives an equal Id.
		assertEquals(id, Id.parse(id.toString()));
		assertThrows(IllegalArgumentException.class, () -> Id.parse("not a uuid"));
	}
}
