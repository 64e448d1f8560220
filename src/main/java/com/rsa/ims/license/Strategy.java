/*
 * Declares a license strategy entry: ids, name, class name and version, and a string-keyed data
 * map.
 */
package com.rsa.ims.license;

import java.util.Map;

public interface Strategy {

	public String getClassName();

	public String getClassVersion();

	public Map<String, String> getData();

	public String getId();

	public String getName();
	
	public String getReferenceId();
}
