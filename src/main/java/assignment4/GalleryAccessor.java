package assignment4;

import java.io.IOException;

/**
 * Abstracts the interface required to save and retrieve image galleries, 
 * images and comments from persistent storage. 
 *
 */
public interface GalleryAccessor {

	/**
	 * Stores the provided image on persistent storage
	 * @param image - a unique image with generated id tied to its associated gallery (by id)
	 * @throws IOException - if anything goes wrong when attempting 
	 * to store the image on persistent storage. 
	 */
	public void storeImage(Image image) throws IOException;
	
	/**
	 * Retrieves the image with the specified id. 
	 * @param imageId - the id of the image to retrieve
	 * @return the image specified
	 * @throws IOException - if the image with the specified id doesn't exist 
	 * or if anything goes wrong while retrieving the image from persistent storage. 
	 */
	public Image retrieveImage(Id imageId) throws IOException;
	
	/**
	 * Removes the image with the specified id.
	 * @param imageId - the id of the image to remove
	 * @throws IOException - if anything goes wrong with applying the changes on persistent storage. 
	 */
	public void removeImage(Id imageId) throws IOException;
	
	/**
	 * Stores the provided comment on persistent storage.
	 * @param comment - a unique comment with generated id tied to its associated subject (by id)
	 * @throws IOException - if anything goes wrong with storing the comment. 
	 */
	public void storeComment(Comment comment) throws IOException;
	
	/**
	 * Retrieves the comment with the specified id.
	 * @param commentId - the id of the comment to retrieve
	 * @return the comment requested
	 * @throws IOException - if the comment doesn't exist or if the retrieval  
	 * from persistent storage fails.
	 */
	public Comment retrieveComment(Id commentId) throws IOException;
	
	/**
	 * Removes the comment with the specified Id. 
	 * @param commentId - the id of the comment to remove.
	 * @throws IOException - if anything goes wrong while applying changes to persistent storage
	 */
	public void removeComment(Id commentId) throws IOException;

	/**
	 * Creates a list of all available galleries.
	 * @return the list of available galleries.
	 * @throws IOException if anything goes wrong while loading from persistent storages.
	 */
	public Id[] listGalleries() throws IOException;
	
	/**
	 * Retrieves a listing of all available images for the specified gallery.
	 * @param galleryId - the id of the gallery to list.
	 * @return the list of available images, empty if no images are available.
	 * @throws IOException if anything goes wrong while loading from persistent store
	 */
	public Id[] listImages(Id galleryId) throws IOException;
	
	/**
	 * Creates a list of comment Ids tied to the provided subject id.
	 * @param subjectId - the id of the subject to list comments for
	 * @return the list of available comments for the subject
	 * @throws IOException if anything goes wrong while loading from persistent storage.
	 */
	public Id[] listComments(Id subjectId) throws IOException;
}
