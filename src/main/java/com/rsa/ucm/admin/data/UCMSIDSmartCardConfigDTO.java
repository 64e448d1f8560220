package com.rsa.ucm.admin.data;

import java.io.Serializable;

/**
 * This Object is used to store SID smart card property values.
 */

public class UCMSIDSmartCardConfigDTO implements Serializable {

	/**
	 * default serial version uid
	 */
	private static final long serialVersionUID = 4932440241346845578L;

	/**
	 * All five fields take part in equals and hashCode.
	 */
	private String caUrl;
	private String middlewareUrl;
	private String middlewarePatchUrl;
	private String middlewareInstructions;
	private String middlewarePatchInstructions;
	
	/**
	 * @return Returns the {@link UCMSIDSmartCardConfigDTO#caUrl}
	 */
	public String getCaUrl() {
		return caUrl;
	}

	/**
	 * @param caUrl
	 *            Set the {@link UCMSIDSmartCardConfigDTO#caUrl}
	 */
	public void setCaUrl(String caUrl) {
		this.caUrl = caUrl;
	}


	/**
	 * @return Returns the {@link UCMSIDSmartCardConfigDTO#middlewareUrl}
	 */
	public String getMiddlewareUrl() {
		return middlewareUrl;
	}

	/**
	 * @param middlewareUrl
	 *            Sets the {@link UCMSIDSmartCardConfigDTO#middlewareUrl}
	 */
	public void setMiddlewareUrl(String middlewareUrl) {
		this.middlewareUrl = middlewareUrl;
	}


	/**
	 * @return Returns the middlewarePatchUrl
	 */
	public String getMiddlewarePatchUrl() {
		return middlewarePatchUrl;
	}

	/**
	 * @param middlewarePatchUrl
	 *            Sets the {@link    UCMSIDSmartCardConfigDTO#middlewarePatchUrl}
	 */
	public void setMiddlewarePatchUrl(String middlewarePatchUrl) {
		this.middlewarePatchUrl = middlewarePatchUrl;
	}


	/**
	 * @return Returns the {@link UCMSIDSmartCardConfigDTO#middlewareInstructions}
	 *         property value
	 */
	public String getMiddlewareInstructions() {
		return middlewareInstructions;
	}

	/**
	 * @param middlewareInstructions
	 *            Sets the {@link UCMSIDSmartCardConfigDTO#middlewareInstructions}
	 */
	public void setMiddlewareInstructions(String middlewareInstructions) {
		this.middlewareInstructions = middlewareInstructions;
	}


	/**
	 * @return Returns the {@link UCMSIDSmartCardConfigDTO#middlewarePatchInstructions
	 * }
	 */
	public String getMiddlewarePatchInstructions() {
		return middlewarePatchInstructions;
	}


	/**
	 * @param middlewarePatchInstructions
	 *            Sets the {@link UCMSIDSmartCardConfigDTO#middlewarePatchInstructions
	 *}
	 */
	public void setMiddlewarePatchInstructions(String middlewarePatchInstructions) {
		this.middlewarePatchInstructions = middlewarePatchInstructions;
	}


	/**
	 * This method checks the string values of smartcard parameters using equals()
	 * method.If values are not equal fails
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equal only when the classes match exactly and every field is non-null and equal in both
		// objects.
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		UCMSIDSmartCardConfigDTO that = (UCMSIDSmartCardConfigDTO)obj;

		if (!areStringsEqual(caUrl, that.caUrl))
			return false;
		if (!areStringsEqual(middlewareInstructions, that.middlewareInstructions))
			return false;
		if (!areStringsEqual(middlewarePatchInstructions, that.middlewarePatchInstructions))
			return false;
		if (!areStringsEqual(middlewarePatchUrl, that.middlewarePatchUrl))
			return false;
		if (!areStringsEqual(middlewareUrl, that.middlewareUrl))
			return false;

		return true;
	}

	/**
	 * Returns false when either string is null, so two nulls are not equal; an object with any
	 * null field is not even equal to an equal copy of itself.
	 */
	private boolean areStringsEqual(String old, String newString) {

		if (old != null && newString!= null)
			if (old.equals(newString))
				return true;

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Null fields hash as 0, so objects with null fields still hash consistently even though
		// equals rejects them.
		int hash = 7;
		hash = 31 * hash + (null == caUrl ? 0 : caUrl.hashCode());
		hash = 31 * hash + (null == middlewareInstructions ? 0 : middlewareInstructions.hashCode());
		hash = 31 * hash + (null == middlewarePatchInstructions ? 0 : middlewarePatchInstructions.hashCode());
		hash = 31 * hash + (null == middlewarePatchUrl ? 0 : middlewarePatchUrl.hashCode());
		hash = 31 * hash + (null == middlewareUrl ? 0 : middlewareUrl.hashCode());
		return hash;
	}
	
	
}
