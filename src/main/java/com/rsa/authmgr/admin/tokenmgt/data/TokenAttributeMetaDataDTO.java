/*
 * Carries two arrays, the default name-value pairs and the metadata strings; the getters and
 * setters hand out and store the array references themselves, so callers share them.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

public class TokenAttributeMetaDataDTO implements Serializable {

	private static final long serialVersionUID = -1506332622910135481L;
	
	private NameValuePair[] defaultValues;
	private String[]metaData;
	public NameValuePair[] getDefaultValues() {
		return defaultValues;
	}
	public String[] getMetaData() {
		return metaData;
	}
	public void setDefaultValues(NameValuePair[] defaultValues) {
		this.defaultValues = defaultValues;
	}
	public void setMetaData(String[] metaData) {
		this.metaData = metaData;
	}
	
}
