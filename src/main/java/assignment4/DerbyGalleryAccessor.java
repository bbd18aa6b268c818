/*
 * Stores images and comments in an embedded Derby database through JDBC, implementing
 * GalleryAccessor with one private instance that the nested Factory hands out. Each data method
 * opens its own connection from the fixed URL, runs one statement, and closes the statement and
 * then the connection in a finally block; SQL failures reach callers as IOException. Rows are
 * keyed by the text form of Id, and a comment's subjectid holds the id of whatever it refers to,
 * so removeImage deletes the image's comments before the image row. Loading Factory first loads
 * the driver and then attempts install, in that textual order of its static blocks.
 */
package assignment4;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DerbyGalleryAccessor implements GalleryAccessor {

	/**
	 * Built when the outer class initializes; the constructor only builds the URL, so no database
	 * work happens here, and Factory.getInstance returns this same object.
	 */
	private static DerbyGalleryAccessor SINGLETON = new DerbyGalleryAccessor();

	private static final String DATABASE = "db_5dv076";
	/**
	 * Table and column names shared by the CREATE statements in install and by every query, so a
	 * rename here must stay consistent across both; the two "id" columns live in different tables.
	 */
	private static final String TABLE_IMAGE = "galleryimage";
	private static final String TABLE_COMMENT = "gallerycomment";
	private static final String COLUMN_IMAGE_ID = "id";
	private static final String COLUMN_IMAGE_GALLERYID = "galleryid";
	private static final String COLUMN_IMAGE_DATA = "data";
	private static final String COLUMN_COMMENT_ID = "id";
	private static final String COLUMN_COMMENT_SUBJECTID = "subjectid";
	private static final String COLUMN_COMMENT_AUTHOR = "author";
	private static final String COLUMN_COMMENT_TIMESTAMP = "timestamp";
	private static final String COLUMN_COMMENT_TEXT = "text";
	
	/**
	 * Holds no create flag, so data methods fail with SQLException, and thus IOException, if the
	 * database does not exist yet; only install appends ";create=true".
	 */
	private final String url;
	
	private DerbyGalleryAccessor() {
		this.url = "jdbc:derby:" + DATABASE;
	}
	
	@Override
	public void storeImage(Image image) throws IOException {
		// The whole table is selected only to obtain an updatable result set whose insert row
		// receives the new values; a second image with the same id breaks the primary key and ends
		// as IOException.
		String query = "SELECT * FROM " + TABLE_IMAGE;
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			// Insert-row operations need CONCUR_UPDATABLE; a read-only result set would reject
			// moveToInsertRow.
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = statement.executeQuery(query);
			rs.moveToInsertRow();
			// Id.toString yields the 36-character UUID text, which fills the CHAR(36) column
			// exactly and is the same form the lookups quote back.
			rs.updateString(COLUMN_IMAGE_ID, image.getId().toString());
			rs.updateString(COLUMN_IMAGE_GALLERYID, image.getGalleryId().toString());
			rs.updateBytes(COLUMN_IMAGE_DATA, image.getData());
			rs.insertRow();
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			// Closing the statement also closes its result set; each close has its own try so a
			// failing statement close still lets the connection close.
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}

	@Override
	public Image retrieveImage(Id imageId) throws IOException {
		// The id text is quoted into the WHERE clause in the same UUID form storeImage wrote, so a
		// stored image matches exactly.
		String query = "SELECT * FROM " + TABLE_IMAGE + " WHERE " + COLUMN_IMAGE_ID + "='" + imageId + "'";
		Connection connection = null;
		Statement statement = null;
		Image image = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = statement.executeQuery(query);
			// No row means the image is absent, which the interface reports as IOException; this
			// throw passes through the finally block and is not caught by the SQLException
			// handler.
			if (!rs.first()) throw new IOException();
			// Turns a galleryid that UUID parsing rejects, or data the Image constructor rejects
			// (fewer than 10 bytes, e.g. 9), into IOException.
			try {
				Id galleryId = Id.parse(rs.getString(COLUMN_IMAGE_GALLERYID));
				byte[] data = rs.getBytes(COLUMN_IMAGE_DATA);
				image = new Image(imageId, galleryId, data);
			} catch (Exception e) {
				throw new IOException();
			}
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
		// Reaching here means a row was read, since every failure path above throws, so the result
		// is never null.
		return image;
	}

	@Override
	public void removeImage(Id imageId) throws IOException {
		// Deletes comments whose subject is this image first, one removeComment call and
		// connection per id; any exception in this phase is dropped so the image delete below
		// still runs.
		try {
			Id[] commentIds = this.listComments(imageId);
			for (Id commentId:commentIds) this.removeComment(commentId);  
		} catch (Exception e) {}
		// remove image
		String query = "DELETE FROM " + TABLE_IMAGE + " WHERE " + COLUMN_IMAGE_ID + "='" + imageId + "'";
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// Deleting an id that has no row affects zero rows without an error, so removing an
			// absent image returns normally.
			statement.execute(query);
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}
	
	@Override
	public void storeComment(Comment comment) throws IOException {
		// Same insert pattern as storeImage; author, timestamp and text go to NOT NULL
		// VARCHAR(100) columns, so a null author or a value over 100 characters is refused by the
		// database and surfaces as IOException.
		String query = "SELECT * FROM " + TABLE_COMMENT;
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = statement.executeQuery(query);
			rs.moveToInsertRow();
			rs.updateString(COLUMN_COMMENT_ID, comment.getId().toString());
			rs.updateString(COLUMN_COMMENT_SUBJECTID, comment.getSubjectId().toString());
			rs.updateString(COLUMN_COMMENT_AUTHOR, comment.getAuthor());
			rs.updateString(COLUMN_COMMENT_TIMESTAMP, comment.getTimestamp());
			rs.updateString(COLUMN_COMMENT_TEXT, comment.getText());
			rs.insertRow();
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}
	
	@Override
	public Comment retrieveComment(Id commentId) throws IOException {
		// Mirrors retrieveImage: a missing row, an unparsable subjectid, or an empty timestamp or
		// text rejected by the Comment constructor all end as IOException.
		String query = "SELECT * FROM " + TABLE_COMMENT + " WHERE " + COLUMN_COMMENT_ID + "='" + commentId + "'";
		Connection connection = null;
		Statement statement = null;
		Comment comment = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = statement.executeQuery(query);
			if (!rs.first()) throw new IOException();
			try {
				Id subjectId = Id.parse(rs.getString(COLUMN_COMMENT_SUBJECTID));
				String author = rs.getString(COLUMN_COMMENT_AUTHOR);
				String timestamp = rs.getString(COLUMN_COMMENT_TIMESTAMP);
				String text = rs.getString(COLUMN_COMMENT_TEXT);
				comment = new Comment(commentId, subjectId, author, timestamp, text);
			} catch (Exception e) {
				throw new IOException();
			}
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
		return comment;
	}

	@Override
	public void removeComment(Id commentId) throws IOException {
		// Removes at most one row because id is the primary key; an unknown id deletes nothing and
		// does not throw.
		String query = "DELETE FROM " + TABLE_COMMENT + " WHERE " + COLUMN_COMMENT_ID + "='" + commentId + "'";
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			statement.execute(query);
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}

	@Override
	public Id[] listGalleries() throws IOException {
		// Galleries exist only as galleryid values on image rows, so a gallery appears once
		// however many images it has and vanishes with its last image; without ORDER BY the order
		// is unspecified.
		String query = "SELECT DISTINCT " + COLUMN_IMAGE_GALLERYID + " FROM " + TABLE_IMAGE;
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = statement.executeQuery(query);
			ArrayList<Id> idList = new ArrayList<Id>();
			try {
				while (rs.next()) {
					// Read by position because the query selects a single column.
					Id id = Id.parse(rs.getString(1));
					idList.add(id);
				}
			} catch (Exception e) {
				throw new IOException();
			}
			// An empty result yields a zero-length array rather than null, which the emptiness
			// checks of callers depend on.
			Id[] rval = new Id[idList.size()];
			idList.toArray(rval);
			return rval;
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}

	@Override
	public Id[] listImages(Id galleryId) throws IOException {
		// Only the id column of each matching row is read; a gallery id with no images returns an
		// empty array.
		String query = "SELECT * FROM " + TABLE_IMAGE + " WHERE " + COLUMN_IMAGE_GALLERYID + "='" + galleryId + "'";
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = statement.executeQuery(query);
			ArrayList<Id> idList = new ArrayList<Id>();
			try {
				while (rs.next()) {
					Id id = Id.parse(rs.getString(COLUMN_IMAGE_ID));
					idList.add(id);
				}
			} catch (Exception e) {
				throw new IOException();
			}
			Id[] rval = new Id[idList.size()];
			idList.toArray(rval);
			return rval;
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}

	@Override
	public Id[] listComments(Id subjectId) throws IOException {
		// Any id can be a subject, an image or a gallery alike, since subjectid is compared as
		// plain text.
		String query = "SELECT " + COLUMN_COMMENT_ID + " FROM " + TABLE_COMMENT + " WHERE " + COLUMN_COMMENT_SUBJECTID + "='" + subjectId + "'";
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = statement.executeQuery(query);
			ArrayList<Id> idList = new ArrayList<Id>();
			try {
				while (rs.next()) {
					Id id = Id.parse(rs.getString(1));
					idList.add(id);
				}
			} catch (Exception e) {
				throw new IOException();
			}
			Id[] rval = new Id[idList.size()];
			idList.toArray(rval);
			return rval;
		} catch (SQLException e) {
			throw new IOException();
		} finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {}
			try { if (connection != null) connection.close(); } catch (SQLException e) {}
		}
	}

	/**
	 * Thread safe singleton factory for the DerbyGalleryAccessor. 
	 *
	 */
	public static class Factory {
	
		/*
		 * Loads the necessary Derby driver which is thread safe singleton. 
		 */
		static {
			// Loads the embedded driver class by name; any reflection failure becomes
			// IllegalStateException, which aborts Factory's static initialization so getInstance
			// cannot be reached.
			try {
				Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			} catch (java.lang.InstantiationException e) {
				throw new IllegalStateException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e.getMessage());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
		
		static {
			// installs the gallery database if it isn't already done...
			try { SINGLETON.install(); } catch (Exception e) {}; 
		}
		
		/**
		 * It is not necessary to construct too many instances of the derby gallery accessor
		 * so this class is nested within the full accessor...
		 */
		private Factory() {
			// Intentionally empty just to prevent anyone from creating instances of this class.
		}
		
		/**
		 * Retrieves the single-ton instance of the derby gallery accessor.
		 * @return
		 */
		public static GalleryAccessor getInstance() {
			// The first call initializes Factory, so the driver load and install attempt have run
			// before this returns.
			return SINGLETON;
		}
	}
	
	/**
	 * Opening with ";create=true" creates the database if absent, then the image table and then
	 * the comment table; the CHAR(36) id columns fit the UUID text exactly. If the image table
	 * already exists its CREATE throws and the comment table statement is never run.
	 */
	public void install() throws IOException, SQLException {
		/*
		 * Setup the constants to create the sql tables needed for the database
		 */
		final String createImage =
	    		  "CREATE TABLE " + TABLE_IMAGE + "\n"
	    		+ "(\n"
	    		+ "  " + COLUMN_IMAGE_ID        + " CHAR(36) NOT NULL PRIMARY KEY,\n"     // String representation of ID
	    		+ "  " + COLUMN_IMAGE_GALLERYID + " CHAR(36) NOT NULL,\n"                 // String representation of ID
	    		+ "  " + COLUMN_IMAGE_DATA      + " BLOB NOT NULL\n"
	    		+ ")";
		final String createComment =
	    		  "CREATE TABLE " + TABLE_COMMENT + "\n"
	    		+ "(\n"
	    		+ "  " + COLUMN_COMMENT_ID        + " CHAR(36) NOT NULL PRIMARY KEY,\n"     // String representation of ID
	    		+ "  " + COLUMN_COMMENT_SUBJECTID + " CHAR(36) NOT NULL,\n"                 // String representation of ID
	    		+ "  " + COLUMN_COMMENT_AUTHOR    + " VARCHAR(100) NOT NULL,\n"             // String containing the authors name
	    		+ "  " + COLUMN_COMMENT_TIMESTAMP + " VARCHAR(100) NOT NULL,\n"             // String containing timestamp
	    		+ "  " + COLUMN_COMMENT_TEXT      + " VARCHAR(100) NOT NULL\n"              // String containing the comment text...
	    		+ ")";
	    Connection connection = null;
		Statement statement = null;
	    try {
	    	/* 
	    	 * The ";create=true" flag in the connection url creates the database
	    	 * if it doesn't exist yet; the tables are created afterwards.
	    	 */
			connection = DriverManager.getConnection(url + ";create=true");
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	    	statement.execute(createImage);
	    	statement.execute(createComment);
	    } catch (SQLException e) {
	    	// Unlike the data methods, the SQLException is passed on unchanged; Factory's static
	    	// block discards it, which lets startup proceed when the tables already exist.
	    	throw e;
	    } finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {};
			try { if (connection != null) connection.close(); } catch (SQLException e) {};
	    }
	}

	/**
	 * Drops the image table before the comment table, leaving the database itself in place; if the
	 * first drop fails, the second is not attempted and the error is rethrown.
	 */
	public void uninstall() throws IOException, SQLException {
		/*
		 * Setup the constants to drop the sql tables needed for the database
		 */
	    final String dropImage   = "DROP TABLE " + TABLE_IMAGE;
	    final String dropComment = "DROP TABLE " + TABLE_COMMENT;
	    Connection connection = null;
		Statement statement = null;
	    try {
			connection = DriverManager.getConnection(url);
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	    	statement.execute(dropImage);
	    	statement.execute(dropComment);
	    } catch (SQLException e) {
	    	throw e;
	    } finally {
			try { if (statement != null) statement.close(); } catch (SQLException e) {};
			try { if (connection != null) connection.close(); } catch (SQLException e) {};
	    }
	}

}
