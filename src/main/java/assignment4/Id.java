package assignment4;

import java.io.Serializable;
import java.util.UUID;

/**
 * Shared utility for unique identification of objects, backed by a UUID. 
 */
public final class Id implements Serializable, Comparable<Id> {

	private static final long serialVersionUID = 1L;
	
	private final UUID uuid;
	
	private Id(UUID uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Checks for equality between this Id and the provided object.
	 * @param rhs - the other object which might be an id.
	 */
	@Override
	public boolean equals(Object rhs) {
		// Also returns false for null.
		if (!(rhs instanceof Id)) return false;
		return this.uuid.equals(((Id)rhs).uuid);
	}
	
	/**
	 * Retrieves the hash code used for fast indexing of this Id. 
	 */
	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	/**
	 * Retrieves a string representation of this Id.
	 */
	@Override
	public String toString() {
		return uuid.toString();
	}
	
	/**
	 * Parses the provided string as an Id instance.
	 * @param rhs - the string to parse
	 * @return the id represented by the string
	 */
	public static Id parse(String rhs) {
		// Accepts any string UUID.fromString accepts and throws IllegalArgumentException
		// otherwise; toString gives the 36-character form stored in the database.
		return new Id(UUID.fromString(rhs));
	}
	
	/**
	 * Parses the provided UUID as an Id instance.
	 * @param uuid - the UUID to parse
	 * @return the Id represented by the UUID
	 */
	public static Id parse(UUID uuid) {
		return new Id(uuid);
	}

	/**
	 * Creates a new unique Id instance. 
	 * @return the newly created unique Id
	 */
	public static Id createUniqueId() {
		return new Id(UUID.randomUUID());
	}

	/**
	 * Implements the comparable interface to enable sorting...
	 */
	@Override
	public int compareTo(Id rhs) {
		// Orders by the UUID's own compareTo, not by the string form.
		return uuid.compareTo(rhs.uuid);
	}
}
