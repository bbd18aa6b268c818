package assignment4;

/**
 * Base class for an image. Instances of this class are immutable.
 *
 */
public class Image {

	private final Id id;
	private final Id galleryId;
	private final byte[] data;

	/**
	 * Constructs an Image instance
	 * @param id - unique identifier for this image
	 * @param galleryId - unique identifier of the gallery this image belongs to
	 * @param data - the image data. Must be at least 10 bytes...
	 */
	public Image(Id id, Id galleryId, byte[] data) {
		// Null data throws NullPointerException; fewer than 10 bytes, for example a 9-byte array,
		// throws IllegalArgumentException.
		if (data.length < 10) throw new IllegalArgumentException();
		this.id = id;
		this.galleryId = galleryId;
		// Copied in and out so callers cannot change the stored bytes, which keeps the class
		// immutable.
		this.data = data.clone();
	}

	/**
	 * Retrieves the unique identifier of this image. 
	 * @return
	 */
	public Id getId() {
		return this.id;
	}

	/**
	 * Retrieves the unique identifier of the gallery 
	 * this image belongs to. 
	 * @return
	 */
	public Id getGalleryId() {
		return this.galleryId;
	}

	/**
	 * Retrieves the image data for this image.
	 * @return
	 */
	public byte[] getData() {
		return this.data.clone();
	}
}
