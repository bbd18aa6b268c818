/*
 * Gets the accessor from the Derby factory and uses it in a fixed order. The two images and the
 * comment are stored first, so the listing and retrieval calls have something to print. Removal
 * comes last, so every read sees the stored records.
 */
package assignment4;

import java.io.IOException;
import java.util.Arrays;

/**
 * Example: stores two images in one gallery and a comment on one of them, prints them back as
 * the accessor lists and retrieves them, then removes what it stored.
 */
public class GalleryExample {

	public static void main(String[] args) throws IOException {
		GalleryAccessor accessor = DerbyGalleryAccessor.Factory.getInstance();
		Id galleryId = Id.createUniqueId();
		Image image1 = new Image(Id.createUniqueId(), galleryId, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		Image image2 = new Image(Id.createUniqueId(), galleryId, new byte[] { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 });
		Comment comment = new Comment(Id.createUniqueId(), image1.getId(), "alice", "2026-12-12 10:00", "A fine picture");
		accessor.storeImage(image1);
		accessor.storeImage(image2);
		accessor.storeComment(comment);

		System.out.println("galleries: " + Arrays.toString(accessor.listGalleries()));
		System.out.println("images in " + galleryId + ": " + Arrays.toString(accessor.listImages(galleryId)));
		System.out.println("comments on " + image1.getId() + ": " + Arrays.toString(accessor.listComments(image1.getId())));
		Image image = accessor.retrieveImage(image1.getId());
		System.out.println("image " + image.getId() + " in gallery " + image.getGalleryId() + ": " + Arrays.toString(image.getData()));
		Comment retrieved = accessor.retrieveComment(comment.getId());
		System.out.println("comment " + retrieved.getId() + " by " + retrieved.getAuthor() + " at " + retrieved.getTimestamp() + ": " + retrieved.getText());

		// Only the two images are removed here; the comment is never passed to removeComment.
		accessor.removeImage(image1.getId());
		accessor.removeImage(image2.getId());
	}
}
