/*
 * Runs an end-to-end check of any GalleryAccessor whose store must start empty of galleries,
 * images and comments. It stores three images and three comments, checks listings and
 * round-tripped contents field by field, removes everything, and confirms that listings are empty
 * again and that retrievals now fail with IOException. Any mismatch throws IllegalStateException,
 * while IOExceptions from the accessor propagate except where a failure is the expected outcome.
 */
package assignment4;

import java.io.IOException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class GalleryAccessorTester {

	private GalleryAccessorTester() {
		// intentionally empty.
	}

	/**
	 * Compares field by field, with ids through Id.equals on their UUIDs and data byte by byte;
	 * the length check runs first so the loop never indexes past the shorter array.
	 */
	private static boolean equals(Image lhs, Image rhs) {
		if (!lhs.getId().equals(rhs.getId())) return false;
		if (!lhs.getGalleryId().equals(rhs.getGalleryId())) return false;
		byte[] lhsData = lhs.getData();
		byte[] rhsData = rhs.getData();
		if (lhsData.length != rhsData.length) return false;
		for (int i = 0; i < lhsData.length; i++) {
			if (lhsData[i] != rhsData[i]) return false;
		}
		return true;
	}

	/**
	 * Each text field must match exactly with String.equals, so a store that trims or truncates
	 * text fails here.
	 */
	private static boolean equals(Comment lhs, Comment rhs) {
		if (!lhs.getId().equals(rhs.getId())) return false;
		if (!lhs.getSubjectId().equals(rhs.getSubjectId())) return false;
		if (!lhs.getAuthor().equals(rhs.getAuthor())) return false;
		if (!lhs.getTimestamp().equals(rhs.getTimestamp())) return false;
		if (!lhs.getText().equals(rhs.getText())) return false;
		return true;
	}
	
	public static void testAccessor(GalleryAccessor accessor) throws IOException {
		
		// Fresh random ids each run, so the initial emptiness checks only pass when no rows at all
		// remain from a previous run for listGalleries.
		final Id galleryId1 = Id.createUniqueId();
		final Id galleryId2 = Id.createUniqueId();
		final Id galleryId3 = Id.createUniqueId();
		final Id imageId1 = Id.createUniqueId();
		final Id imageId2 = Id.createUniqueId();
		final Id imageId3 = Id.createUniqueId();
		final Id commentId1 = Id.createUniqueId();
		final Id commentId2 = Id.createUniqueId();
		final Id commentId3 = Id.createUniqueId();
		// Each array is exactly 10 bytes, the smallest length Image accepts.
		final byte[] imageData1 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		final byte[] imageData2 = { 0, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
		final byte[] imageData3 = { 0, 1, 2, 3, 4, 3, 2, 1, 0, 1 };
		final String commentData1 = "This is test comment 1";
		final String commentData2 = "This is test comment 2";
		final String commentData3 = "This is test comment 3";
		
		// ensure that the data store is currently empty for galleries, images and comments...
		
		if (accessor.listGalleries().length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId1).length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId2).length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId3).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId1).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId2).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId3).length != 0) throw new IllegalStateException();

		Image image1 = new Image(imageId1, galleryId1, imageData1);
		Image image2 = new Image(imageId2, galleryId1, imageData2);
		Image image3 = new Image(imageId3, galleryId2, imageData3);
		// comment1 refers to a gallery, while comment2 and comment3 refer to image1 and image2,
		// which decides how each one is removed later.
		Comment comment1 = new Comment(commentId1, galleryId1, "author1", "2007-01-03 14:07", commentData1);
		Comment comment2 = new Comment(commentId2, imageId1, "author2", "2007-02-03 14:07", commentData2);
		Comment comment3 = new Comment(commentId3, imageId2, "author3", "2007-03-03 14:07", commentData3);

		accessor.storeImage(image1);
		accessor.storeImage(image2);
		accessor.storeImage(image3);
		accessor.storeComment(comment1);
		accessor.storeComment(comment2);
		accessor.storeComment(comment3);

		Id[] galleryIds = accessor.listGalleries();
		// image1 and image2 share galleryId1 and image3 uses galleryId2, so exactly two galleries
		// are expected; galleryId3 holds no image and must not appear. Either order is accepted.
		if (galleryIds.length != 2) throw new IllegalStateException();
		if (!galleryIds[0].equals(galleryId1) && !galleryIds[0].equals(galleryId2)) throw new IllegalStateException();
		if (!galleryIds[1].equals(galleryId1) && !galleryIds[1].equals(galleryId2)) throw new IllegalStateException();

		Id[] gallery1Images = accessor.listImages(galleryId1);
		if (gallery1Images.length != 2) throw new IllegalStateException();
		if (!gallery1Images[0].equals(imageId1) && !gallery1Images[0].equals(imageId2)) throw new IllegalStateException();
		if (!gallery1Images[1].equals(imageId1) && !gallery1Images[1].equals(imageId2)) throw new IllegalStateException();
		
		Id[] gallery2Images = accessor.listImages(galleryId2);
		if (gallery2Images.length != 1) throw new IllegalStateException();
		if (!gallery2Images[0].equals(imageId3)) throw new IllegalStateException();
		
		Id[] gallery3Images = accessor.listImages(galleryId3);
		// galleryId3 never received an image, so the listing must be empty rather than fail.
		if (gallery3Images.length != 0) throw new IllegalStateException();
		
		Image image1Retrieved = accessor.retrieveImage(imageId1);
		Image image2Retrieved = accessor.retrieveImage(imageId2);
		Image image3Retrieved = accessor.retrieveImage(imageId3);
		Comment comment1Retrieved = accessor.retrieveComment(commentId1);
		Comment comment2Retrieved = accessor.retrieveComment(commentId2);
		Comment comment3Retrieved = accessor.retrieveComment(commentId3);
		
		if (!equals(image1, image1Retrieved)) throw new IllegalStateException();
		if (!equals(image2, image2Retrieved)) throw new IllegalStateException();
		if (!equals(image3, image3Retrieved)) throw new IllegalStateException();
		if (!equals(comment1, comment1Retrieved)) throw new IllegalStateException();
		if (!equals(comment2, comment2Retrieved)) throw new IllegalStateException();
		if (!equals(comment3, comment3Retrieved)) throw new IllegalStateException();
		
		// comment1 is removed explicitly because its subject is a gallery; comment2 and comment3
		// must disappear with removeImage of image1 and image2, as the retrieval checks at the end
		// require.
		accessor.removeComment(commentId1);
		accessor.removeImage(imageId1);
		accessor.removeImage(imageId2);
		accessor.removeImage(imageId3);
		
		// Once every image is removed, no gallery may be listed either, since galleries are only
		// implied by their images.
		if (accessor.listGalleries().length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId1).length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId2).length != 0) throw new IllegalStateException();
		if (accessor.listImages(galleryId3).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId1).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId2).length != 0) throw new IllegalStateException();
		if (accessor.listComments(imageId3).length != 0) throw new IllegalStateException();
		
		// Each retrieval must throw IOException; if it returns, the IllegalStateException thrown
		// next is not an IOException and escapes the empty catch, failing the test.
		try { 
			accessor.retrieveImage(imageId1);
			throw new IllegalStateException();
		} catch (IOException e) { }
		try { 
			accessor.retrieveImage(imageId2);
			throw new IllegalStateException();
		} catch (IOException e) { }
		try { 
			accessor.retrieveImage(imageId3);
			throw new IllegalStateException();
		} catch (IOException e) { }
		try { 
			accessor.retrieveComment(commentId1);
			throw new IllegalStateException();
		} catch (IOException e) { }
		try { 
			// Succeeds only if removing image1 also removed comment2, which was never removed
			// directly.
			accessor.retrieveComment(commentId2);
			throw new IllegalStateException();
		} catch (IOException e) { }
		try { 
			accessor.retrieveComment(commentId3);
			throw new IllegalStateException();
		} catch (IOException e) { }
	}
}
