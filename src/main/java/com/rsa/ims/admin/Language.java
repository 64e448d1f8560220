package com.rsa.ims.admin;

/**
 * A language in which security questions are offered (a row of IMS_LANGUAGES): its locale id
 * (such as "en_US"), display name, country and variant.
 */
public class Language {

	/**
	 * languageId holds the locale id, such as "en_US". Country and variant are kept as separate
	 * fields next to it.
	 */
	private String languageId;
	private String languageName;
	private String country;
	private String variant;

	public String getLanguageId() {
		return this.languageId;
	}

	public void setLanguageId(final String argLanguageId) {
		this.languageId = argLanguageId;
	}

	public String getLanguageName() {
		return this.languageName;
	}

	public void setLanguageName(final String argLanguageName) {
		this.languageName = argLanguageName;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(final String argCountry) {
		this.country = argCountry;
	}

	public String getVariant() {
		return this.variant;
	}

	public void setVariant(final String argVariant) {
		this.variant = argVariant;
	}

}
