/*
 * Contract for lending out DOM document builders and taking them back.
 */
package com.rsa.riat.utils;

import javax.xml.parsers.DocumentBuilder;

public interface DocumentBuilderPool {

	public DocumentBuilder getDocumentBuilder();

	public boolean releaseDocumentBuilder(DocumentBuilder db);
}
