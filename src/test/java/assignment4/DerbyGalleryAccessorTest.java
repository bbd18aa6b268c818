/*
 * Tests the Derby-backed accessor end to end. Each test makes its records under fresh unique ids
 * and deletes them in a finally block, even when an assertion fails. This matters because
 * testerPassesOnEmptyStoreAndRefusesOneWithAnImage needs an empty store, and the tester refuses a
 * store that still holds an image. Two helpers build the test records: data makes the image bytes,
 * and storeComment uses a fixed author and timestamp.
 */
package assignment4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * Runs against the shared Derby store, which every test leaves as empty as it found it.
 */
public class DerbyGalleryAccessorTest {

	/**
	 * Every test, and every cleanup in a finally block, goes through this accessor.
	 */
	private final GalleryAccessor accessor = DerbyGalleryAccessor.Factory.getInstance();

	/**
	 * Makes ten bytes counting up from first, so data(3) gives 3 through 12. The cast wraps any
	 * value above 127.
	 */
	private static byte[] data(int first) {
		byte[] data = new byte[10];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (first + i);
		return data;
	}

	/**
	 * Returns the stored image so the caller can remove it by id later.
	 */
	private Image storeImage(Id galleryId, int first) throws IOException {
		Image image = new Image(Id.createUniqueId(), galleryId, data(first));
		accessor.storeImage(image);
		return image;
	}

	private Comment storeComment(Id subjectId, String text) throws IOException {
		Comment comment = new Comment(Id.createUniqueId(), subjectId, "author", "2026-12-12 10:00", text);
		accessor.storeComment(comment);
		return comment;
	}

	@Test
	public void testerPassesOnEmptyStoreAndRefusesOneWithAnImage() throws IOException {
		GalleryAccessorTester.testAccessor(accessor);
		Image image = storeImage(Id.createUniqueId(), 0);
		try {
			// The image stored above makes the tester throw IllegalStateException. The finally
			// block still removes the image, so later tests start from an empty store.
			assertThrows(IllegalStateException.class, () -> GalleryAccessorTester.testAccessor(accessor));
		} finally {
			accessor.removeImage(image.getId());
		}
	}

	@Test
	public void testerRefusesAnAccessorThatGivesEveryCommentTheFirstOnesText() throws IOException {
		List<Image> images = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		// The proxy passes each call on to the real accessor. Along the way it records every image
		// and comment the tester stores, so the finally block can delete them.
		GalleryAccessor mixingTexts = (GalleryAccessor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GalleryAccessor.class }, (proxy, method, args) -> {
					if (method.getName().equals("storeImage")) images.add((Image) args[0]);
					if (method.getName().equals("storeComment")) comments.add((Comment) args[0]);
					Object result;
					try {
						result = method.invoke(accessor, args);
					} catch (InvocationTargetException e) {
						// Rethrows the accessor's own exception instead of the reflection wrapper,
						// so the tester sees the IOException itself.
						throw e.getCause();
					}
					if (!method.getName().equals("retrieveComment")) return result;
					Comment comment = (Comment) result;
					// Keeps every field of the retrieved comment except the text, which is swapped
					// for the first stored comment's text. A text mismatch is therefore the only
					// thing that can make the tester throw.
					return new Comment(comment.getId(), comment.getSubjectId(), comment.getAuthor(), comment.getTimestamp(), comments.get(0).getText());
				});
		try {
			assertThrows(IllegalStateException.class, () -> GalleryAccessorTester.testAccessor(mixingTexts));
		} finally {
			for (Image image : images) accessor.removeImage(image.getId());
			for (Comment comment : comments) accessor.removeComment(comment.getId());
		}
	}

	@Test
	public void imageIsStoredRetrievedAndRemovedWithItsComments() throws IOException {
		Id galleryId = Id.createUniqueId();
		Image image = storeImage(galleryId, 3);
		Comment onImage = storeComment(image.getId(), "on the image");
		Comment onGallery = storeComment(galleryId, "on the gallery");
		try {
			Image retrieved = accessor.retrieveImage(image.getId());
			assertEquals(image.getId(), retrieved.getId());
			assertEquals(galleryId, retrieved.getGalleryId());
			assertArrayEquals(data(3), retrieved.getData());

			accessor.removeImage(image.getId());
			// After the image is removed, the comment whose subject is the image is gone too. The
			// comment whose subject is the gallery id stays.
			assertThrows(IOException.class, () -> accessor.retrieveImage(image.getId()));
			assertThrows(IOException.class, () -> accessor.retrieveComment(onImage.getId()));
			assertEquals("on the gallery", accessor.retrieveComment(onGallery.getId()).getText());
		} finally {
			accessor.removeImage(image.getId());
			accessor.removeComment(onGallery.getId());
		}
	}

	@Test
	public void commentIsStoredRetrievedAndRemoved() throws IOException {
		Id subjectId = Id.createUniqueId();
		Comment comment = new Comment(Id.createUniqueId(), subjectId, "alice", "2026-12-12 10:00", "nice");
		accessor.storeComment(comment);
		try {
			Comment retrieved = accessor.retrieveComment(comment.getId());
			assertEquals(comment.getId(), retrieved.getId());
			assertEquals(subjectId, retrieved.getSubjectId());
			assertEquals("alice", retrieved.getAuthor());
			assertEquals("2026-12-12 10:00", retrieved.getTimestamp());
			assertEquals("nice", retrieved.getText());

			accessor.removeComment(comment.getId());
			assertThrows(IOException.class, () -> accessor.retrieveComment(comment.getId()));
		} finally {
			accessor.removeComment(comment.getId());
		}
	}

	@Test
	public void listingsGiveTheIdsOfTheirGalleryOrSubjectOnly() throws IOException {
		Id gallery1 = Id.createUniqueId();
		Id gallery2 = Id.createUniqueId();
		Image image1 = storeImage(gallery1, 0);
		Image image2 = storeImage(gallery1, 1);
		Image image3 = storeImage(gallery2, 2);
		Comment comment = storeComment(image1.getId(), "first");
		try {
			Id[] galleries = accessor.listGalleries();
			// Compares as sets because the order of the listing is not fixed. The length check
			// then catches duplicate gallery ids, which a set would merge into one.
			assertEquals(new HashSet<>(Arrays.asList(gallery1, gallery2)), new HashSet<>(Arrays.asList(galleries)));
			assertEquals(2, galleries.length);
			assertEquals(new HashSet<>(Arrays.asList(image1.getId(), image2.getId())), new HashSet<>(Arrays.asList(accessor.listImages(gallery1))));
			// An array with one element can be compared directly, since its order cannot vary.
			assertArrayEquals(new Id[] { image3.getId() }, accessor.listImages(gallery2));
			assertArrayEquals(new Id[] { comment.getId() }, accessor.listComments(image1.getId()));
			assertArrayEquals(new Id[0], accessor.listComments(image2.getId()));
			assertArrayEquals(new Id[0], accessor.listImages(Id.createUniqueId()));

			accessor.removeImage(image3.getId());
			// gallery2 drops out of the listing once its only image is removed.
			assertArrayEquals(new Id[] { gallery1 }, accessor.listGalleries());
		} finally {
			accessor.removeImage(image1.getId());
			accessor.removeImage(image2.getId());
			accessor.removeImage(image3.getId());
		}
	}

	@Test
	public void uninstallBreaksTheCallsAndInstallMendsThem() throws Exception {
		// The cast requires the factory to return a DerbyGalleryAccessor.
		DerbyGalleryAccessor derby = (DerbyGalleryAccessor) accessor;
		// After uninstall, reads and writes both fail with IOException. install sits in a finally
		// block so the store is restored even if an assertion fails.
		derby.uninstall();
		try {
			assertThrows(IOException.class, () -> accessor.listGalleries());
			assertThrows(IOException.class, () -> storeImage(Id.createUniqueId(), 0));
		} finally {
			derby.install();
		}
		assertArrayEquals(new Id[0], accessor.listGalleries());
		// Calling install a second time, on a store that is already installed, throws
		// SQLException.
		assertThrows(SQLException.class, derby::install);
	}

	@Test
	public void storeCommentRefusesTextLongerThanItsColumn() {
		// A text of 101 characters must be refused. Because the store call throws, nothing is left
		// behind to clean up.
		char[] text = new char[101];
		Arrays.fill(text, 'x');
		assertThrows(IOException.class, () -> storeComment(Id.createUniqueId(), new String(text)));
	}
}
