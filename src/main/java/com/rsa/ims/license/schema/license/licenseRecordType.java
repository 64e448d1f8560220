package com.rsa.ims.license.schema.license;

import com.altova.types.SchemaDateTime;
import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;
import com.rsa.ims.license.schema.ds.SignatureType;

public class licenseRecordType extends Node {
	private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")) };

	private static final long serialVersionUID = -7283984532507539402L;

	/**
	 * Create a new instance from another licenseRecordType.
	 * @param init A licenseRecordType
	 */
	public licenseRecordType(licenseRecordType init) {
		super(init);
	}

	/**
	 * Create a new instance by wrapping a Node.
	 * @param init A org.w3c.dom.Node
	 */
	public licenseRecordType(org.w3c.dom.Node init) {
		super(init);
	}

	/**
	 * Create a new instance by wrapping a Document.
	 * @param init A org.w3c.dom.Document
	 */
	public licenseRecordType(org.w3c.dom.Document init) {
		super(init);
	}

	/**
	 * Create a new instance backed by a temporary document.
	 *
	 * @param doc A temporary document.
	 * @param storagetype The storage type.
	 * @param storagekey A key designating the storage to be used.
	 * @param namespaceUri The namespace of the storage key
	 */
	public licenseRecordType(com.altova.xml.Document doc, String storagetype,
			String storagekey, String namespaceUri) {
		super(doc, storagetype, storagekey, namespaceUri);
	}


	public void adjustPrefix()
	{
		org.w3c.dom.Node pCur;
		for (pCur = this.getDomFirstChild( 0, null, strings[ 3]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 3], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 0, null, strings[ 12]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 12], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 0, null, strings[ 4]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 4], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 0, null, strings[ 17]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 17], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 0, null, strings[ 10]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 10], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 0, null, strings[ 5]); pCur != null; pCur = this.getDomNextChild( 0, null, strings[ 5], pCur))
		{
			internalAdjustPrefix(pCur, false);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 16]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 16], pCur))
		{
			internalAdjustPrefix(pCur, true);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 6]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 6], pCur))
		{
			internalAdjustPrefix(pCur, true);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 14]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 14], pCur))
		{
			internalAdjustPrefix(pCur, true);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 13]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 13], pCur))
		{
			internalAdjustPrefix(pCur, true);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 7]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 7], pCur))
		{
			internalAdjustPrefix(pCur, true);
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 11]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 11], pCur))
		{
			internalAdjustPrefix(pCur, true);
			(new propertyType(pCur)).adjustPrefix();
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 8]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 8], pCur))
		{
			internalAdjustPrefix(pCur, true);
			(new strategyType(pCur)).adjustPrefix();
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 1], strings[ 2]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 1], strings[ 2], pCur))
		{
			internalAdjustPrefix(pCur, true);
			(new featureType(pCur)).adjustPrefix();
		}

		for (pCur = this.getDomFirstChild( 1, strings[ 9], strings[ 15]); pCur != null; pCur = this.getDomNextChild( 1, strings[ 9], strings[ 15], pCur))
		{
			internalAdjustPrefix(pCur, true);
			(new SignatureType(pCur)).adjustPrefix();
		}

	}

	/**
	 * Get the minimum number of "creationDate" child nodes.
	 * @return The minimum number of "creationDate" child nodes.
	 */
	public static int getcreationDateMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "creationDate" child nodes.
	 * @return The maximum number of "creationDate" child nodes.
	 */
	public static int getcreationDateMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "creationDate" child nodes.
	 * @return The number of "creationDate" child nodes.
	 */
	public int getcreationDateCount() {
		return getDomChildCount( 0, null, strings[ 3]);
	}


	/**
	 * Test if the "creationDate" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasCreationDate() {
		return hasDomChild( 0, null, strings[ 3]);
	}


	/**
	 * Create a new "creationDate" element.
	 * @return A "creationDate" element.
	 */
	public SchemaDateTime createCreationDate() {
		return new SchemaDateTime();
	}

	/**
	 * Get the value of a SchemaDateTime at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaDateTime
	 */
	public SchemaDateTime getCreationDateAt(int index) {
		return new SchemaDateTime(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 3], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingcreationDateCursor()
	{
		return getDomFirstChild( 0, null, strings[ 3]);
	}

	/**
	 * Get the next document element SchemaDateTime
	 * @param pCur A pointer to the current SchemaDateTime.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextCreationDate(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 3], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaDateTime value of the specified document element.
	 */
	public SchemaDateTime creationDateFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaDateTime(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaDateTime
	 * @return The value of the first document element SchemaDateTime.
	 */
	public SchemaDateTime getcreationDate() {
		return getCreationDateAt(0);
	}

	/**
	 * Remove an "creationDate" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeCreationDateAt(int index) {
		removeDomChildAt( 0, null, strings[ 3], index);
	}

	/**
	 * Removes all SchemaDateTime document elements.
	 */
	public void clearCreationDates()
	{
		while (hasCreationDate()) removeCreationDateAt(0);
	}
	/**
	 * Add an "creationDate" child node at the end of the list.
	 * @param addVal The SchemaDateTime value to add.
	 */
	public void addCreationDate(SchemaDateTime addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 3], addVal.toString());
	}

	public void addCreationDate(String value) {
		addCreationDate(new SchemaDateTime(value));
	}

	/**
	 * Insert a new "creationDate" child at the specified index.
	 * @param insVal The "creationDate" value.
	 * @param index The index where to insert.
	 */
	public void insertCreationDate(SchemaDateTime insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 3], index, insVal.toString());
	}

	public void insertCreationDate(String value,
			int index) {
		insertCreationDate(new SchemaDateTime(value), index);
	}

	/**
	 * Replace the "creationDate" child at the specified index.
	 * @param repVal The "creationDate" value.
	 * @param index The index where to replace.
	 */
	public void replaceCreationDate(SchemaDateTime repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 3], index, repVal.toString());
	}

	public void replaceCreationDate(String value,
			int index) {
		replaceCreationDate(new SchemaDateTime(value), index);
	}

	/**
	 * Get the minimum number of "deployment" child nodes.
	 * @return The minimum number of "deployment" child nodes.
	 */
	public static int getdeploymentMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "deployment" child nodes.
	 * @return The maximum number of "deployment" child nodes.
	 */
	public static int getdeploymentMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "deployment" child nodes.
	 * @return The number of "deployment" child nodes.
	 */
	public int getdeploymentCount() {
		return getDomChildCount( 0, null, strings[ 12]);
	}


	/**
	 * Test if the "deployment" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasDeployment() {
		return hasDomChild( 0, null, strings[ 12]);
	}


	/**
	 * Create a new "deployment" element.
	 * @return A "deployment" element.
	 */
	public deploymentType createDeployment() {
		return new deploymentType();
	}

	/**
	 * Get the value of a deploymentType at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the deploymentType
	 */
	public deploymentType getDeploymentAt(int index) {
		return new deploymentType(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 12], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingdeploymentCursor()
	{
		return getDomFirstChild( 0, null, strings[ 12]);
	}

	/**
	 * Get the next document element deploymentType
	 * @param pCur A pointer to the current deploymentType.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextDeployment(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 12], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The deploymentType value of the specified document element.
	 */
	public deploymentType deploymentFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new deploymentType(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element deploymentType
	 * @return The value of the first document element deploymentType.
	 */
	public deploymentType getdeployment() {
		return getDeploymentAt(0);
	}

	/**
	 * Remove an "deployment" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeDeploymentAt(int index) {
		removeDomChildAt( 0, null, strings[ 12], index);
	}

	/**
	 * Removes all deploymentType document elements.
	 */
	public void clearDeployments()
	{
		while (hasDeployment()) removeDeploymentAt(0);
	}
	/**
	 * Add an "deployment" child node at the end of the list.
	 * @param addVal The deploymentType value to add.
	 */
	public void addDeployment(deploymentType addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 12], addVal.toString());
	}

	public void addDeployment(String value) {
		addDeployment(new deploymentType(value));
	}

	/**
	 * Insert a new "deployment" child at the specified index.
	 * @param insVal The "deployment" value.
	 * @param index The index where to insert.
	 */
	public void insertDeployment(deploymentType insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 12], index, insVal.toString());
	}

	public void insertDeployment(String value,
			int index) {
		insertDeployment(new deploymentType(value), index);
	}

	/**
	 * Replace the "deployment" child at the specified index.
	 * @param repVal The "deployment" value.
	 * @param index The index where to replace.
	 */
	public void replaceDeployment(deploymentType repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 12], index, repVal.toString());
	}

	public void replaceDeployment(String value,
			int index) {
		replaceDeployment(new deploymentType(value), index);
	}

	/**
	 * Get the minimum number of "id" child nodes.
	 * @return The minimum number of "id" child nodes.
	 */
	public static int getidMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "id" child nodes.
	 * @return The maximum number of "id" child nodes.
	 */
	public static int getidMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "id" child nodes.
	 * @return The number of "id" child nodes.
	 */
	public int getidCount() {
		return getDomChildCount( 0, null, strings[ 4]);
	}


	/**
	 * Test if the "id" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasId() {
		return hasDomChild( 0, null, strings[ 4]);
	}


	/**
	 * Create a new "id" element.
	 * @return A "id" element.
	 */
	public SchemaID createId() {
		return new SchemaID();
	}

	/**
	 * Get the value of a SchemaID at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaID
	 */
	public SchemaID getIdAt(int index) {
		return new SchemaID(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 4], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingidCursor()
	{
		return getDomFirstChild( 0, null, strings[ 4]);
	}

	/**
	 * Get the next document element SchemaID
	 * @param pCur A pointer to the current SchemaID.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextId(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 4], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaID value of the specified document element.
	 */
	public SchemaID idFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaID(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaID
	 * @return The value of the first document element SchemaID.
	 */
	public SchemaID getid() {
		return getIdAt(0);
	}

	/**
	 * Remove an "id" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeIdAt(int index) {
		removeDomChildAt( 0, null, strings[ 4], index);
	}

	/**
	 * Removes all SchemaID document elements.
	 */
	public void clearIds()
	{
		while (hasId()) removeIdAt(0);
	}
	/**
	 * Add an "id" child node at the end of the list.
	 * @param addVal The SchemaID value to add.
	 */
	public void addId(SchemaID addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 4], addVal.toString());
	}

	public void addId(String value) {
		addId(new SchemaID(value));
	}

	/**
	 * Insert a new "id" child at the specified index.
	 * @param insVal The "id" value.
	 * @param index The index where to insert.
	 */
	public void insertId(SchemaID insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 4], index, insVal.toString());
	}

	public void insertId(String value,
			int index) {
		insertId(new SchemaID(value), index);
	}

	/**
	 * Replace the "id" child at the specified index.
	 * @param repVal The "id" value.
	 * @param index The index where to replace.
	 */
	public void replaceId(SchemaID repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 4], index, repVal.toString());
	}

	public void replaceId(String value,
			int index) {
		replaceId(new SchemaID(value), index);
	}

	/**
	 * Get the minimum number of "licenseCategory" child nodes.
	 * @return The minimum number of "licenseCategory" child nodes.
	 */
	public static int getlicenseCategoryMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "licenseCategory" child nodes.
	 * @return The maximum number of "licenseCategory" child nodes.
	 */
	public static int getlicenseCategoryMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "licenseCategory" child nodes.
	 * @return The number of "licenseCategory" child nodes.
	 */
	public int getlicenseCategoryCount() {
		return getDomChildCount( 0, null, strings[ 17]);
	}


	/**
	 * Test if the "licenseCategory" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasLicenseCategory() {
		return hasDomChild( 0, null, strings[ 17]);
	}


	/**
	 * Create a new "licenseCategory" element.
	 * @return A "licenseCategory" element.
	 */
	public SchemaString createLicenseCategory() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getLicenseCategoryAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 17], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartinglicenseCategoryCursor()
	{
		return getDomFirstChild( 0, null, strings[ 17]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextLicenseCategory(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 17], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString licenseCategoryFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getlicenseCategory() {
		return getLicenseCategoryAt(0);
	}

	/**
	 * Remove an "licenseCategory" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeLicenseCategoryAt(int index) {
		removeDomChildAt( 0, null, strings[ 17], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearLicenseCategories()
	{
		while (hasLicenseCategory()) removeLicenseCategoryAt(0);
	}
	/**
	 * Add an "licenseCategory" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addLicenseCategory(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 17], addVal.toString());
	}

	public void addLicenseCategory(String value) {
		addLicenseCategory(new SchemaString(value));
	}

	/**
	 * Insert a new "licenseCategory" child at the specified index.
	 * @param insVal The "licenseCategory" value.
	 * @param index The index where to insert.
	 */
	public void insertLicenseCategory(SchemaString insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 17], index, insVal.toString());
	}

	public void insertLicenseCategory(String value,
			int index) {
		insertLicenseCategory(new SchemaString(value), index);
	}

	/**
	 * Replace the "licenseCategory" child at the specified index.
	 * @param repVal The "licenseCategory" value.
	 * @param index The index where to replace.
	 */
	public void replaceLicenseCategory(SchemaString repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 17], index, repVal.toString());
	}

	public void replaceLicenseCategory(String value,
			int index) {
		replaceLicenseCategory(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "node" child nodes.
	 * @return The minimum number of "node" child nodes.
	 */
	public static int getnodeMinCount() {
		return 0;
	}

	/**
	 * Get the maximum number of "node" child nodes.
	 * @return The maximum number of "node" child nodes.
	 */
	public static int getnodeMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "node" child nodes.
	 * @return The number of "node" child nodes.
	 */
	public int getnodeCount() {
		return getDomChildCount( 0, null, strings[ 10]);
	}


	/**
	 * Test if the "node" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasNode() {
		return hasDomChild( 0, null, strings[ 10]);
	}


	/**
	 * Create a new "node" element.
	 * @return A "node" element.
	 */
	public SchemaString createNode() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getNodeAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 10], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingnodeCursor()
	{
		return getDomFirstChild( 0, null, strings[ 10]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextNode(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 10], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString nodeFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getnode() {
		return getNodeAt(0);
	}

	/**
	 * Remove an "node" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeNodeAt(int index) {
		removeDomChildAt( 0, null, strings[ 10], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearNodes()
	{
		while (hasNode()) removeNodeAt(0);
	}
	/**
	 * Add an "node" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addNode(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 10], addVal.toString());
	}

	public void addNode(String value) {
		addNode(new SchemaString(value));
	}

	/**
	 * Insert a new "node" child at the specified index.
	 * @param insVal The "node" value.
	 * @param index The index where to insert.
	 */
	public void insertNode(SchemaString insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 10], index, insVal.toString());
	}

	public void insertNode(String value,
			int index) {
		insertNode(new SchemaString(value), index);
	}

	/**
	 * Replace the "node" child at the specified index.
	 * @param repVal The "node" value.
	 * @param index The index where to replace.
	 */
	public void replaceNode(SchemaString repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 10], index, repVal.toString());
	}

	public void replaceNode(String value,
			int index) {
		replaceNode(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "version" child nodes.
	 * @return The minimum number of "version" child nodes.
	 */
	public static int getversionMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "version" child nodes.
	 * @return The maximum number of "version" child nodes.
	 */
	public static int getversionMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "version" child nodes.
	 * @return The number of "version" child nodes.
	 */
	public int getversionCount() {
		return getDomChildCount( 0, null, strings[ 5]);
	}


	/**
	 * Test if the "version" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasVersion() {
		return hasDomChild( 0, null, strings[ 5]);
	}


	/**
	 * Create a new "version" element.
	 * @return A "version" element.
	 */
	public SchemaString createVersion() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getVersionAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 0, null, strings[ 5], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingversionCursor()
	{
		return getDomFirstChild( 0, null, strings[ 5]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextVersion(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(0, null, strings[ 5], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString versionFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getversion() {
		return getVersionAt(0);
	}

	/**
	 * Remove an "version" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeVersionAt(int index) {
		removeDomChildAt( 0, null, strings[ 5], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearVersions()
	{
		while (hasVersion()) removeVersionAt(0);
	}
	/**
	 * Add an "version" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addVersion(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 0, null, strings[ 5], addVal.toString());
	}

	public void addVersion(String value) {
		addVersion(new SchemaString(value));
	}

	/**
	 * Insert a new "version" child at the specified index.
	 * @param insVal The "version" value.
	 * @param index The index where to insert.
	 */
	public void insertVersion(SchemaString insVal,
			int index) {
		insertDomChildAt( 0, null, strings[ 5], index, insVal.toString());
	}

	public void insertVersion(String value,
			int index) {
		insertVersion(new SchemaString(value), index);
	}

	/**
	 * Replace the "version" child at the specified index.
	 * @param repVal The "version" value.
	 * @param index The index where to replace.
	 */
	public void replaceVersion(SchemaString repVal,
			int index) {
		replaceDomChildAt( 0, null, strings[ 5], index, repVal.toString());
	}

	public void replaceVersion(String value,
			int index) {
		replaceVersion(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "customer" child nodes.
	 * @return The minimum number of "customer" child nodes.
	 */
	public static int getcustomerMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "customer" child nodes.
	 * @return The maximum number of "customer" child nodes.
	 */
	public static int getcustomerMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "customer" child nodes.
	 * @return The number of "customer" child nodes.
	 */
	public int getcustomerCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 16]);
	}


	/**
	 * Test if the "customer" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasCustomer() {
		return hasDomChild( 1, strings[ 1], strings[ 16]);
	}


	/**
	 * Create a new "customer" element.
	 * @return A "customer" element.
	 */
	public SchemaString createCustomer() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getCustomerAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 16], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingcustomerCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 16]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextCustomer(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 16], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString customerFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getcustomer() {
		return getCustomerAt(0);
	}

	/**
	 * Remove an "customer" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeCustomerAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 16], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearCustomers()
	{
		while (hasCustomer()) removeCustomerAt(0);
	}
	/**
	 * Add an "customer" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addCustomer(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 1, strings[ 1], strings[ 16], addVal.toString());
	}

	public void addCustomer(String value) {
		addCustomer(new SchemaString(value));
	}

	/**
	 * Insert a new "customer" child at the specified index.
	 * @param insVal The "customer" value.
	 * @param index The index where to insert.
	 */
	public void insertCustomer(SchemaString insVal,
			int index) {
		insertDomChildAt( 1, strings[ 1], strings[ 16], index, insVal.toString());
	}

	public void insertCustomer(String value,
			int index) {
		insertCustomer(new SchemaString(value), index);
	}

	/**
	 * Replace the "customer" child at the specified index.
	 * @param repVal The "customer" value.
	 * @param index The index where to replace.
	 */
	public void replaceCustomer(SchemaString repVal,
			int index) {
		replaceDomChildAt( 1, strings[ 1], strings[ 16], index, repVal.toString());
	}

	public void replaceCustomer(String value,
			int index) {
		replaceCustomer(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "customerAccountId" child nodes.
	 * @return The minimum number of "customerAccountId" child nodes.
	 */
	public static int getcustomerAccountIdMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "customerAccountId" child nodes.
	 * @return The maximum number of "customerAccountId" child nodes.
	 */
	public static int getcustomerAccountIdMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "customerAccountId" child nodes.
	 * @return The number of "customerAccountId" child nodes.
	 */
	public int getcustomerAccountIdCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 6]);
	}


	/**
	 * Test if the "customerAccountId" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasCustomerAccountId() {
		return hasDomChild( 1, strings[ 1], strings[ 6]);
	}


	/**
	 * Create a new "customerAccountId" element.
	 * @return A "customerAccountId" element.
	 */
	public SchemaString createCustomerAccountId() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getCustomerAccountIdAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 6], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingcustomerAccountIdCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 6]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextCustomerAccountId(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 6], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString customerAccountIdFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getcustomerAccountId() {
		return getCustomerAccountIdAt(0);
	}

	/**
	 * Remove an "customerAccountId" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeCustomerAccountIdAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 6], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearCustomerAccountIds()
	{
		while (hasCustomerAccountId()) removeCustomerAccountIdAt(0);
	}
	/**
	 * Add an "customerAccountId" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addCustomerAccountId(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 1, strings[ 1], strings[ 6], addVal.toString());
	}

	public void addCustomerAccountId(String value) {
		addCustomerAccountId(new SchemaString(value));
	}

	/**
	 * Insert a new "customerAccountId" child at the specified index.
	 * @param insVal The "customerAccountId" value.
	 * @param index The index where to insert.
	 */
	public void insertCustomerAccountId(SchemaString insVal,
			int index) {
		insertDomChildAt( 1, strings[ 1], strings[ 6], index, insVal.toString());
	}

	public void insertCustomerAccountId(String value,
			int index) {
		insertCustomerAccountId(new SchemaString(value), index);
	}

	/**
	 * Replace the "customerAccountId" child at the specified index.
	 * @param repVal The "customerAccountId" value.
	 * @param index The index where to replace.
	 */
	public void replaceCustomerAccountId(SchemaString repVal,
			int index) {
		replaceDomChildAt( 1, strings[ 1], strings[ 6], index, repVal.toString());
	}

	public void replaceCustomerAccountId(String value,
			int index) {
		replaceCustomerAccountId(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "product" child nodes.
	 * @return The minimum number of "product" child nodes.
	 */
	public static int getproductMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "product" child nodes.
	 * @return The maximum number of "product" child nodes.
	 */
	public static int getproductMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "product" child nodes.
	 * @return The number of "product" child nodes.
	 */
	public int getproductCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 14]);
	}


	/**
	 * Test if the "product" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasProduct() {
		return hasDomChild( 1, strings[ 1], strings[ 14]);
	}


	/**
	 * Create a new "product" element.
	 * @return A "product" element.
	 */
	public SchemaString createProduct() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getProductAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 14], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingproductCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 14]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextProduct(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 14], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString productFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getproduct() {
		return getProductAt(0);
	}

	/**
	 * Remove an "product" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeProductAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 14], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearProducts()
	{
		while (hasProduct()) removeProductAt(0);
	}
	/**
	 * Add an "product" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addProduct(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 1, strings[ 1], strings[ 14], addVal.toString());
	}

	public void addProduct(String value) {
		addProduct(new SchemaString(value));
	}

	/**
	 * Insert a new "product" child at the specified index.
	 * @param insVal The "product" value.
	 * @param index The index where to insert.
	 */
	public void insertProduct(SchemaString insVal,
			int index) {
		insertDomChildAt( 1, strings[ 1], strings[ 14], index, insVal.toString());
	}

	public void insertProduct(String value,
			int index) {
		insertProduct(new SchemaString(value), index);
	}

	/**
	 * Replace the "product" child at the specified index.
	 * @param repVal The "product" value.
	 * @param index The index where to replace.
	 */
	public void replaceProduct(SchemaString repVal,
			int index) {
		replaceDomChildAt( 1, strings[ 1], strings[ 14], index, repVal.toString());
	}

	public void replaceProduct(String value,
			int index) {
		replaceProduct(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "productId" child nodes.
	 * @return The minimum number of "productId" child nodes.
	 */
	public static int getproductIdMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "productId" child nodes.
	 * @return The maximum number of "productId" child nodes.
	 */
	public static int getproductIdMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "productId" child nodes.
	 * @return The number of "productId" child nodes.
	 */
	public int getproductIdCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 13]);
	}


	/**
	 * Test if the "productId" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasProductId() {
		return hasDomChild( 1, strings[ 1], strings[ 13]);
	}


	/**
	 * Create a new "productId" element.
	 * @return A "productId" element.
	 */
	public SchemaString createProductId() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getProductIdAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 13], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingproductIdCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 13]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextProductId(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 13], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString productIdFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getproductId() {
		return getProductIdAt(0);
	}

	/**
	 * Remove an "productId" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeProductIdAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 13], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearProductIds()
	{
		while (hasProductId()) removeProductIdAt(0);
	}
	/**
	 * Add an "productId" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addProductId(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 1, strings[ 1], strings[ 13], addVal.toString());
	}

	public void addProductId(String value) {
		addProductId(new SchemaString(value));
	}

	/**
	 * Insert a new "productId" child at the specified index.
	 * @param insVal The "productId" value.
	 * @param index The index where to insert.
	 */
	public void insertProductId(SchemaString insVal,
			int index) {
		insertDomChildAt( 1, strings[ 1], strings[ 13], index, insVal.toString());
	}

	public void insertProductId(String value,
			int index) {
		insertProductId(new SchemaString(value), index);
	}

	/**
	 * Replace the "productId" child at the specified index.
	 * @param repVal The "productId" value.
	 * @param index The index where to replace.
	 */
	public void replaceProductId(SchemaString repVal,
			int index) {
		replaceDomChildAt( 1, strings[ 1], strings[ 13], index, repVal.toString());
	}

	public void replaceProductId(String value,
			int index) {
		replaceProductId(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "productVersion" child nodes.
	 * @return The minimum number of "productVersion" child nodes.
	 */
	public static int getproductVersionMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "productVersion" child nodes.
	 * @return The maximum number of "productVersion" child nodes.
	 */
	public static int getproductVersionMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "productVersion" child nodes.
	 * @return The number of "productVersion" child nodes.
	 */
	public int getproductVersionCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 7]);
	}


	/**
	 * Test if the "productVersion" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasProductVersion() {
		return hasDomChild( 1, strings[ 1], strings[ 7]);
	}


	/**
	 * Create a new "productVersion" element.
	 * @return A "productVersion" element.
	 */
	public SchemaString createProductVersion() {
		return new SchemaString();
	}

	/**
	 * Get the value of a SchemaString at the specified index.
	 * @param index The index of the requested value
	 * @return The value of the SchemaString
	 */
	public SchemaString getProductVersionAt(int index) {
		return new SchemaString(getDomNodeValue(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 7], index))));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingproductVersionCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 7]);
	}

	/**
	 * Get the next document element SchemaString
	 * @param pCur A pointer to the current SchemaString.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextProductVersion(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 7], pCur);
	}

	/**
	 * Get the value of the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SchemaString value of the specified document element.
	 */
	public SchemaString productVersionFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SchemaString(getDomNodeValue(resolveNode(pCur)));
	}

	/**
	 * Get the first document element SchemaString
	 * @return The value of the first document element SchemaString.
	 */
	public SchemaString getproductVersion() {
		return getProductVersionAt(0);
	}

	/**
	 * Remove an "productVersion" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeProductVersionAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 7], index);
	}

	/**
	 * Removes all SchemaString document elements.
	 */
	public void clearProductVersions()
	{
		while (hasProductVersion()) removeProductVersionAt(0);
	}
	/**
	 * Add an "productVersion" child node at the end of the list.
	 * @param addVal The SchemaString value to add.
	 */
	public void addProductVersion(SchemaString addVal) {
		if (!addVal.isNull())
			appendDomChild( 1, strings[ 1], strings[ 7], addVal.toString());
	}

	public void addProductVersion(String value) {
		addProductVersion(new SchemaString(value));
	}

	/**
	 * Insert a new "productVersion" child at the specified index.
	 * @param insVal The "productVersion" value.
	 * @param index The index where to insert.
	 */
	public void insertProductVersion(SchemaString insVal,
			int index) {
		insertDomChildAt( 1, strings[ 1], strings[ 7], index, insVal.toString());
	}

	public void insertProductVersion(String value,
			int index) {
		insertProductVersion(new SchemaString(value), index);
	}

	/**
	 * Replace the "productVersion" child at the specified index.
	 * @param repVal The "productVersion" value.
	 * @param index The index where to replace.
	 */
	public void replaceProductVersion(SchemaString repVal,
			int index) {
		replaceDomChildAt( 1, strings[ 1], strings[ 7], index, repVal.toString());
	}

	public void replaceProductVersion(String value,
			int index) {
		replaceProductVersion(new SchemaString(value), index);
	}

	/**
	 * Get the minimum number of "productData" child nodes.
	 * @return The minimum number of "productData" child nodes.
	 */
	public static int getproductDataMinCount() {
		return 0;
	}

	/**
	 * Get the maximum number of "productData" child nodes.
	 * @return The maximum number of "productData" child nodes.
	 */
	public static int getproductDataMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "productData" child nodes.
	 * @return The number of "productData" child nodes.
	 */
	public int getproductDataCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 11]);
	}


	/**
	 * Test if the "productData" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasProductData() {
		return hasDomChild( 1, strings[ 1], strings[ 11]);
	}


	/**
	 * Create a new "productData" element in the owner document.
	 * @return A "productData" element.
	 */
	public propertyType createProductData() {
		return new propertyType(domNode.getOwnerDocument().createElementNS(strings[ 1], strings[ 11]));
	}

	/**
	 * Get the propertyType at the specified index.
	 * @param index The index of the requested value
	 * @return The propertyType
	 */
	public propertyType getProductDataAt(int index) {
		return new propertyType(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 11], index)));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingproductDataCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 11]);
	}

	/**
	 * Get the next document element propertyType
	 * @param pCur A pointer to the current propertyType.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextProductData(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 11], pCur);
	}

	/**
	 * Get the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The propertyType of the specified document element.
	 */
	public propertyType productDataFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new propertyType(resolveNode(pCur));
	}

	/**
	 * Get the first document element propertyType
	 * @return The first document element propertyType.
	 */
	public propertyType getproductData() {
		return getProductDataAt(0);
	}

	/**
	 * Remove an "productData" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeProductDataAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 11], index);
	}

	/**
	 * Removes all propertyType document elements.
	 */
	public void clearProductData()
	{
		while (hasProductData()) removeProductDataAt(0);
	}
	/**
	 * Add an "productData" child node at the end of the list.
	 * @param addVal The propertyType to add.
	 */
	public void addProductData(propertyType addVal) {
		appendDomElement(strings[ 1], strings[ 11], addVal);
	}

	/**
	 * Insert a new "productData" child at the specified index.
	 * @param insVal The "productData" value.
	 * @param index The index where to insert.
	 */
	public void insertProductData(propertyType insVal,
			int index) {
		insertDomElementAt(strings[ 1], strings[ 11], index, insVal);
	}

	/**
	 * Replace the "productData" child at the specified index.
	 * @param repVal The "productData" value.
	 * @param index The index where to replace.
	 */
	public void replaceProductData(propertyType repVal,
			int index) {
		replaceDomElementAt(strings[ 1], strings[ 11], index, repVal);
	}

	/**
	 * Get the minimum number of "strategy" child nodes.
	 * @return The minimum number of "strategy" child nodes.
	 */
	public static int getstrategyMinCount() {
		return 1;
	}

	/**
	 * Get the maximum number of "strategy" child nodes.
	 * @return The maximum number of "strategy" child nodes, or Integer.MAX_VALUE if there is no maximum.
	 */
	public static int getstrategyMaxCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Get the number of "strategy" child nodes.
	 * @return The number of "strategy" child nodes.
	 */
	public int getstrategyCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 8]);
	}


	/**
	 * Test if the "strategy" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasStrategy() {
		return hasDomChild( 1, strings[ 1], strings[ 8]);
	}


	/**
	 * Create a new "strategy" element in the owner document.
	 * @return A "strategy" element.
	 */
	public strategyType createStrategy() {
		return new strategyType(domNode.getOwnerDocument().createElementNS(strings[ 1], strings[ 8]));
	}

	/**
	 * Get the strategyType at the specified index.
	 * @param index The index of the requested value
	 * @return The strategyType
	 */
	public strategyType getStrategyAt(int index) {
		return new strategyType(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 8], index)));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingstrategyCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 8]);
	}

	/**
	 * Get the next document element strategyType
	 * @param pCur A pointer to the current strategyType.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextStrategy(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 8], pCur);
	}

	/**
	 * Get the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The strategyType of the specified document element.
	 */
	public strategyType strategyFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new strategyType(resolveNode(pCur));
	}

	/**
	 * Get the first document element strategyType
	 * @return The first document element strategyType.
	 */
	public strategyType getstrategy() {
		return getStrategyAt(0);
	}

	/**
	 * Remove an "strategy" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeStrategyAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 8], index);
	}

	/**
	 * Removes all strategyType document elements.
	 */
	public void clearStrategies()
	{
		while (hasStrategy()) removeStrategyAt(0);
	}
	/**
	 * Add an "strategy" child node at the end of the list.
	 * @param addVal The strategyType to add.
	 */
	public void addStrategy(strategyType addVal) {
		appendDomElement(strings[ 1], strings[ 8], addVal);
	}

	/**
	 * Insert a new "strategy" child at the specified index.
	 * @param insVal The "strategy" value.
	 * @param index The index where to insert.
	 */
	public void insertStrategy(strategyType insVal,
			int index) {
		insertDomElementAt(strings[ 1], strings[ 8], index, insVal);
	}

	/**
	 * Replace the "strategy" child at the specified index.
	 * @param repVal The "strategy" value.
	 * @param index The index where to replace.
	 */
	public void replaceStrategy(strategyType repVal,
			int index) {
		replaceDomElementAt(strings[ 1], strings[ 8], index, repVal);
	}

	/**
	 * Get the minimum number of "feature" child nodes.
	 * @return The minimum number of "feature" child nodes.
	 */
	public static int getfeatureMinCount() {
		return 0;
	}

	/**
	 * Get the maximum number of "feature" child nodes.
	 * @return The maximum number of "feature" child nodes, or Integer.MAX_VALUE if there is no maximum.
	 */
	public static int getfeatureMaxCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Get the number of "feature" child nodes.
	 * @return The number of "feature" child nodes.
	 */
	public int getfeatureCount() {
		return getDomChildCount( 1, strings[ 1], strings[ 2]);
	}


	/**
	 * Test if the "feature" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasFeature() {
		return hasDomChild( 1, strings[ 1], strings[ 2]);
	}


	/**
	 * Create a new "feature" element in the owner document.
	 * @return A "feature" element.
	 */
	public featureType createFeature() {
		return new featureType(domNode.getOwnerDocument().createElementNS(strings[ 1], strings[ 2]));
	}

	/**
	 * Get the featureType at the specified index.
	 * @param index The index of the requested value
	 * @return The featureType
	 */
	public featureType getFeatureAt(int index) {
		return new featureType(resolveNode(getDomChildAt( 1, strings[ 1], strings[ 2], index)));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingfeatureCursor()
	{
		return getDomFirstChild( 1, strings[ 1], strings[ 2]);
	}

	/**
	 * Get the next document element featureType
	 * @param pCur A pointer to the current featureType.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextFeature(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 1], strings[ 2], pCur);
	}

	/**
	 * Get the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The featureType of the specified document element.
	 */
	public featureType featureFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new featureType(resolveNode(pCur));
	}

	/**
	 * Get the first document element featureType
	 * @return The first document element featureType.
	 */
	public featureType getfeature() {
		return getFeatureAt(0);
	}

	/**
	 * Remove an "feature" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeFeatureAt(int index) {
		removeDomChildAt( 1, strings[ 1], strings[ 2], index);
	}

	/**
	 * Removes all featureType document elements.
	 */
	public void clearFeatures()
	{
		while (hasFeature()) removeFeatureAt(0);
	}
	/**
	 * Add an "feature" child node at the end of the list.
	 * @param addVal The featureType to add.
	 */
	public void addFeature(featureType addVal) {
		appendDomElement(strings[ 1], strings[ 2], addVal);
	}

	/**
	 * Insert a new "feature" child at the specified index.
	 * @param insVal The "feature" value.
	 * @param index The index where to insert.
	 */
	public void insertFeature(featureType insVal,
			int index) {
		insertDomElementAt(strings[ 1], strings[ 2], index, insVal);
	}

	/**
	 * Replace the "feature" child at the specified index.
	 * @param repVal The "feature" value.
	 * @param index The index where to replace.
	 */
	public void replaceFeature(featureType repVal,
			int index) {
		replaceDomElementAt(strings[ 1], strings[ 2], index, repVal);
	}

	/**
	 * Get the minimum number of "Signature" child nodes.
	 * @return The minimum number of "Signature" child nodes.
	 */
	public static int getSignatureMinCount() {
		return 0;
	}

	/**
	 * Get the maximum number of "Signature" child nodes.
	 * @return The maximum number of "Signature" child nodes.
	 */
	public static int getSignatureMaxCount() {
		return 1;
	}

	/**
	 * Get the number of "Signature" child nodes.
	 * @return The number of "Signature" child nodes.
	 */
	public int getSignatureCount() {
		return getDomChildCount( 1, strings[ 9], strings[ 15]);
	}


	/**
	 * Test if the "Signature" child nodes exists.
	 * @return true if the child node exists, otherwise false.
	 */
	public boolean hasSignature() {
		return hasDomChild( 1, strings[ 9], strings[ 15]);
	}


	/**
	 * Create a new "Signature" element in the owner document.
	 * @return A "Signature" element.
	 */
	public SignatureType createSignature() {
		return new SignatureType(domNode.getOwnerDocument().createElementNS(strings[ 9], strings[ 15]));
	}

	/**
	 * Get the SignatureType at the specified index.
	 * @param index The index of the requested value
	 * @return The SignatureType
	 */
	public SignatureType getSignatureAt(int index) {
		return new SignatureType(resolveNode(getDomChildAt( 1, strings[ 9], strings[ 15], index)));
	}

	/**
	 * Get a starting cursor into this document element
	 * @return The cursor value for documents elements.
	 */
	public org.w3c.dom.Node getStartingSignatureCursor()
	{
		return getDomFirstChild( 1, strings[ 9], strings[ 15]);
	}

	/**
	 * Get the next document element SignatureType
	 * @param pCur A pointer to the current SignatureType.
	 * @return The cursor value for the next document element.
	 */
	public org.w3c.dom.Node nextSignature(org.w3c.dom.Node pCur)
	{
		return getDomNextChild(1, strings[ 9], strings[ 15], pCur);
	}

	/**
	 * Get the document element held by a cursor.
	 * @param pCur The document element node.
	 * @return The SignatureType of the specified document element.
	 */
	public SignatureType signatureFromNode(org.w3c.dom.Node pCur) {
		if (pCur == null)
			throw new XmlException(strings[ 0]);
		return new SignatureType(resolveNode(pCur));
	}

	/**
	 * Get the first document element SignatureType
	 * @return The first document element SignatureType.
	 */
	public SignatureType getSignature() {
		return getSignatureAt(0);
	}

	/**
	 * Remove an "Signature" child node at the specified index.
	 * @param index The index to remove
	 */
	public void removeSignatureAt(int index) {
		removeDomChildAt( 1, strings[ 9], strings[ 15], index);
	}

	/**
	 * Removes all SignatureType document elements.
	 */
	public void clearSignatures()
	{
		while (hasSignature()) removeSignatureAt(0);
	}
	/**
	 * Add an "Signature" child node at the end of the list.
	 * @param addVal The SignatureType to add.
	 */
	public void addSignature(SignatureType addVal) {
		appendDomElement(strings[ 9], strings[ 15], addVal);
	}

	/**
	 * Insert a new "Signature" child at the specified index.
	 * @param insVal The "Signature" value.
	 * @param index The index where to insert.
	 */
	public void insertSignature(SignatureType insVal,
			int index) {
		insertDomElementAt(strings[ 9], strings[ 15], index, insVal);
	}

	/**
	 * Replace the "Signature" child at the specified index.
	 * @param repVal The "Signature" value.
	 * @param index The index where to replace.
	 */
	public void replaceSignature(SignatureType repVal,
			int index) {
		replaceDomElementAt(strings[ 9], strings[ 15], index, repVal);
	}

	private org.w3c.dom.Node resolveNode(org.w3c.dom.Node node) {
		return node;
	}

	/**
	 * Turns the encoded text into characters; a single character gets its own mask.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	/**
	 * XORs each character with a five-value repeating key and interns the result.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
