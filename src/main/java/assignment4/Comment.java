package assignment4;

/**
 * Base class for a comment. Instances of this class are immutable.
 *
 */
public class Comment {

	private final Id id;
	private final Id subjectId;
	private final String author;
	private final String timestamp;
	private final String text;

	/**
	 * Constructs a Comment instance.
	 * @param id - unique identifier for this comment
	 * @param subjectId - unique identifier of the subject that this comment refers to
	 * @param author - the name of the user who posted this comment
	 * @param timestamp - time stamp for when the comment was posted. Must be at least 1 character...
	 * @param text - the text that contains the body of the comment. Must be at least 1 character...
	 */
	public Comment(Id id, Id subjectId, String author, String timestamp, String text) {
		// Null timestamp or text fails here with a NullPointerException rather than
		// IllegalArgumentException; an empty string is rejected.
		if (timestamp.length() < 1) throw new IllegalArgumentException();
		if (text.length() < 1) throw new IllegalArgumentException();
		// The id, subject id and author are stored unchecked and may be null; the Derby store
		// later calls toString on both ids and declares author NOT NULL.
		this.id = id;
		this.subjectId = subjectId;
		this.author = author;
		this.timestamp = timestamp;
		this.text = text;
	}

	/**
	 * Retrieves the unique identifier of this comment
	 * @return
	 */
	public Id getId() {
		return this.id;
	}

	/**
	 * Retrieves the unique identifier of the subject that this comment refers to
	 * @return
	 */
	public Id getSubjectId() {
		return this.subjectId;
	}

	/**
	 * Retrieves the name of the author of this comment
	 * @return
	 */
	public String getAuthor() {
		return this.author;
	}

	/**
	 * Retrieves the time stamp of this comment
	 * @return
	 */
	public String getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Retrieves the text body of this comment
	 * @return
	 */
	public String getText() {
		return this.text;
	}
}
