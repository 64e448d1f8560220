package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;
import com.rsa.ims.common.TimestampHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * PasswordHistory represents the password history of an entity. This class allows easy access to the password history
 * independent of the underlying storage.
 * 
 *
 */
public class PasswordHistory implements Serializable {

	/* The list of entries. */
	private List<Entry> entries = new LinkedList<>();

	/**
	 * The owner of this history.
	 */
	private GUID principalGuid;

	/**
	 * Constructs a container to hold password history entries.
	 * @param principalGuid the guid of the principal to which this history is related
	 */
	public PasswordHistory(GUID principalGuid) {
		// A null guid is accepted; nothing here checks it.
		this.principalGuid = principalGuid;
	}

	/**
	 * Constructs an empty history; the owner is set afterwards through {@link #setPrincipalGuid(GUID)}.
	 */
	public PasswordHistory() {
	}

	/**
	 * Set the guid of the principal to which this history is related
	 */
	public void setPrincipalGuid(GUID principalGuid) {
		this.principalGuid = principalGuid;
	}

	/**
	 * Get the guid of the principal representing this password history
	 */
	public GUID getPrincipalGuid() {
		return principalGuid;
	}

	/**
	 * Entry represents a password history entry. This class provides access to all the data stored for a password
	 * history entry.
	 */
	public static class Entry implements Serializable {

		/* The password text. */
		private String password;

		/* The date the password was in history. */
		private Date dateinHistory;

		/**
		 * May change after construction through setGuid.
		 */
		private GUID guid;

		/**
		 * Constructs a password history entry.
		 * @param password password assigned.
		 * @param dateinHistory time updated.
		 * @param guid guid of the entry.
		 */
		public Entry(String password, Date dateinHistory, GUID guid) {
			this.password = password;
			this.dateinHistory = dateinHistory;
			this.guid = guid;
		}

		/**
		 * Get the date of the password entry
		 * @return date of the entry
		 */
		public Date getDateinHistory() {
			return dateinHistory;
		}

		/**
		 * Gets the password text.
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * Set the guid of the entry
		 */
		public final void setGuid(GUID guid) {
			this.guid = guid;
		}

		/**
		 * Get the guid of the entry
		 */
		public final GUID getGuid() {
			return guid;
		}

	}

	/**
	 * Determines if the history needs to be truncated, based on the number of entries it currently holds and how many
	 * it can hold.
	 * @param maxEntries the number of entries it should be able to hold.
	 * @return whether the history needs to be truncated. This method returns false if the container is empty.
	 */
	public boolean mustTruncate(int maxEntries) {
		// Only a non-empty history can need truncating, so a negative maxEntries still gives false
		// when the history is empty.
		if (entries.size() == 0) {
			return false;
		}
		// With 5 entries and a maxEntries of 3 this returns true, and with 3 entries it returns
		// false.
		return entries.size() > maxEntries;
	}

	/**
	 * Gets the current Timestamp to use when storing a Password in the current history List.
	 * @return the Timestamp for storing a new history entry
	 */
	public Timestamp getTimestampForHistory() {

		// Normalized through TimestampHelper, so new entries match the stored precision when
		// compared with truncation timestamps.
		return TimestampHelper.normalize(new Date());
	}

	/**
	 * Gets the Timestamp of the history entry at offset position from the end of the history.
	 * @param offset the position from the end of the list to return the timestamp.
	 * @return A Timestamp that is used in truncation to find the beginning of the truncated list
	 */
	public Timestamp getTruncationTimestamp(int offset) {
		// Entries are ordered oldest to newest. With 5 entries and an offset of 2 this reads index
		// 3, the second newest. An offset of 0 or above the size throws IndexOutOfBoundsException.
		int histSize = entries.size();
		return TimestampHelper.normalize(entries.get(histSize - offset).getDateinHistory());
	}

	/**
	 * Direct access to the password history entries.
	 * @return List of history entry.
	 */
	public List<Entry> getEntries() {
		// Returns the live list, so changes made by the caller alter this history.
		return entries;
	}

	/**
	 * Replaces the password history entries.
	 * @param entries entries ordered oldest to newest.
	 */
	public void setEntries(List<Entry> entries) {
		// The list is kept as given, not copied. It must be ordered oldest to newest, and must
		// accept add if appendEntry is used: an unmodifiable list makes appendEntry throw
		// UnsupportedOperationException, and a null list makes most methods here throw
		// NullPointerException.
		this.entries = entries;
	}

	/**
	 * Get the date of the newest entry.
	 * @return the date the last entry was recorded, or null when the history is empty.
	 */
	public Date getLastSequence() {
		if (entries.isEmpty()) {
			return null;
		}
		// The newest entry is the last one, because entries are kept oldest to newest.
		return entries.get(entries.size() - 1).getDateinHistory();
	}

	/**
	 * Get the guid of the newest entry.
	 * @return the guid of the last entry, or null when the history is empty.
	 */
	public GUID getLastEntryGuid() {
		// Null rather than an exception on an empty history, so callers must check the result
		// before using it.
		if (entries.isEmpty()) {
			return null;
		}
		return entries.get(entries.size() - 1).getGuid();
	}

	/**
	 * Iterator for entries within a specific historySize.
	 * @return List of history entries.
	 */
	public Iterator validEntryIterator(int historySize) {
		int iterStart;
		// With 5 entries and a historySize of 3 this starts at index 2 and yields the newest 3.
		// With a historySize of 0 or less the start reaches the size and nothing is yielded.
		if (this.entries.size() <= historySize) {
			// All the entries are valid, start the iterator at the beginning
			iterStart = 0;
		} else {
			// Some of the oldest entries are not valid, so start the iterator at the oldest valid entry
			iterStart = this.entries.size() - historySize;
		}
		// A ListIterator over the live list, so removing through it alters this history; the raw
		// type yields Entry objects.
		return this.entries.listIterator(iterStart);
	}

	/**
	 * Appends a new entry to the collection.
	 * @param password
	 *            password to include in the entry that represents this history.
	 * @param cal
	 *            the date of the entry.
	 * @param guid
	 *            a guid to assign to this history item.
	 */
	public void appendEntry(String password, Date cal, GUID guid) {
		// Dates are not checked for order: an entry older than the current last one still goes at
		// the end, and getLastSequence then returns that older date.
		Entry entry = new Entry(password, cal, guid);
		// Added at the end, which keeps the oldest-to-newest order that truncation and
		// validEntryIterator depend on.
		entries.add(entry);

	}
}
