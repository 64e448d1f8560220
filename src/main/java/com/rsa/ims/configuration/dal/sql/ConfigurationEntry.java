/*
 * Collects the stored ids and values under one configuration name and diffs a new entry against a
 * snapshot entry, turning the differences into insert, update and delete rows. The ids and values
 * lists are parallel and kept the same length by add. compare empties parts of both this entry's
 * lists and the snapshot's, so each pair should be compared only once.
 */
package com.rsa.ims.configuration.dal.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class provide logic for applies the changes to the configuration data
 *
 */
final class ConfigurationEntry {
	private String name;
	private List<String> ids;
	private List<String> values;

	ConfigurationEntry(String aName, Object aId, Object aValue) {
		name = aName;
		ids = new ArrayList<String>();
		values = new ArrayList<String>();

		add(aId, aValue);
	}

	/**
	 * A Collection value adds every element; with no ids each one gets a null id, so the two lists
	 * stay aligned by index.
	 */
	void add (Object aId, Object aValue) {
		if ((aValue != null) && (aValue instanceof Collection<?>)) {
			Collection<String> vc = (Collection<String>) aValue;
			values.addAll(vc);
			if (aId != null) {
				ids.addAll((Collection<String>)aId);
			} else {
				for (int i = 0; i < vc.size(); i++) {
					ids.add(null);
				}
			}
		} else {
			ids.add((String)aId);
			values.add((String)aValue);
		}
	}

	/**
	 * Compares the entry with the same entry in snapshot and 
	 * add new insert, update, or delete rows
	 * @param oldData
	 * @param insert
	 * @param update
	 * @param delete
	 */
	void compare(ConfigurationEntry oldData, List<ConfigurationRow> insert, List<ConfigurationRow> update, List<ConfigurationRow> delete) {
		// An empty entry gets one null value so that it still yields a row.
		if (values.size() == 0) {
			ids.add(null);
			values.add(null);
		}

		if (oldData == null) {
			while (values.size() > 0) {
				insert.add(new ConfigurationRow(name, null, values.remove(0)));
			}
		} else {
			List<String> oldIds = oldData.ids;
			List<String> oldValues = oldData.values;
			//drop values present in both lists, leaving only the changed ones
			for (int i = 0; i < oldValues.size(); i++) {
				int j = values.indexOf(oldValues.get(i));
				if (j > -1) {
					oldIds.remove(i);
					oldValues.remove(i);
					ids.remove(j);
					values.remove(j);
					// Step back because the removal shifted the next old value into slot i.
					i--;
				}
			}
			// Leftovers are paired in order: old [a,b] with ids [1,2] against new [b,c,d] drops b,
			// updates id 1 to c, then inserts d with its own id.
			while ((oldValues.size() > 0) && (values.size() > 0)) {
				update.add(new ConfigurationRow(name, oldIds.remove(0), values.remove(0)));
				oldValues.remove(0);
				ids.remove(0);
			}
			for (int i = 0; i < oldValues.size(); i++) {
				delete.add(new ConfigurationRow(name, oldIds.get(i), oldValues.get(i)));
			}
			for (int i = 0; i < values.size(); i++) {
				insert.add(new ConfigurationRow(name, ids.get(i), values.get(i)));
			}
		}
	}



	public String toString() {
		return "[Name: " + name + ", IDs: " + ids + ", values: " + values + "]";
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ids == null) ? 0 : ids.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}
}
