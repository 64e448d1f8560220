package com.rsa.ims.authn.dal;

/**
 * PasswordDictionary is the stored record of one password dictionary: its name and notes.
 * The words themselves are read through {@link PasswordDictionaryAccess}.
 */
public class PasswordDictionary extends DomainObject {

	/**
	 * The name of the dictionary.
	 */
	private String name;

	/**
	 * Free text about the dictionary.
	 */
	private String notes;

	/**
	 * Get the name of the dictionary.
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the dictionary.
	 * @param name the name to set.
	 */
	public void setName(String name) {
		// Kept exactly as given, with no trimming, length or null check.
		this.name = name;
	}

	/**
	 * Get the notes of the dictionary.
	 * @return the notes.
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Set the notes of the dictionary.
	 * @param notes the notes to set.
	 */
	public void setNotes(String notes) {
		// Notes may be null or empty; nothing here requires them.
		this.notes = notes;
	}
}
