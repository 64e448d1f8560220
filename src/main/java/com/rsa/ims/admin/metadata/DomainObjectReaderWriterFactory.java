package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;

/**
 * Builds readers and writers for each storage form: SQL result sets, prepared statements,
 * directory attributes and key/value maps. Each one is driven by a DomainObjectMetadata. Every
 * method except the map writer also takes an identity source, because field mapping depends on
 * that source's configuration.
 */
public interface DomainObjectReaderWriterFactory {

	/**
	 * Build a <code>ResultSetDomainObjectReader</code> which will update <code>DomainObject</code> data with data from a <code>ResultSet</code>
	 *
	 * The <code>ResultSetDomainObjectReader</code> will execute in context of <code>identitySource</code>, and utilize <code>metadata</code> to guide its operation
	 *
	 * @param identitySource | Input. The identity source instance used to guide metadata scope
	 * @param metadata | Input. The metadata definition to drive the operation of the builder result
	 * @param predefinedEvaluators | Input. A listing of <code>Evaluator</code> instances which serve to define hard-coded transformations referenced by the IDS overlay [specificFieldMap].
	 * 					In combination with other data directives, contextual queries are represented by the <code>Evaluator</code> attribute values contained in <code>predefinedEvaluators</code>
	 * @return A <code>ResultSetDomainObjectReader</code> instance
	 * @throws DomainObjectReaderWriterException If an error occurs
	 */
	public ResultSetDomainObjectReader buildResultSetReader(IdentitySource identitySource, DomainObjectMetadata metadata, List<String> predefinedEvaluators) throws DomainObjectReaderWriterException;

	/**
	 * Build a <code>BasicAttributesDomainObjectReader</code> which will update <code>DomainObject</code> data with data from a <code>BasicAttributes</code> object
	 *
	 * The <code>BasicAttributesDomainObjectReader</code> will execute in context of <code>identitySource</code>, and utilize <code>metadata</code> to guide its operation
	 *
	 * @param identitySource | Input. The identity source instance used to guide metadata scope
	 * @param metadata | Input. The metadata definition to drive the operation of the builder result
	 * @param predefinedEvaluators | Input. A listing of <code>Evaluator</code> instances which serve to define hard-coded transformations referenced by the IDS overlay [specificFieldMap].
	 * 					In combination with other data directives, contextual queries are represented by the <code>Evaluator</code> attribute values contained in <code>predefinedEvaluators</code>
	 * @return A <code>BasicAttributesDomainObjectReader</code> instance
	 * @throws DomainObjectReaderWriterException If an error occurs
	 */
	public BasicAttributesDomainObjectReader buildBasicAttributesReader(IdentitySource identitySource, DomainObjectMetadata metadata, List<String> predefinedEvaluators) throws DomainObjectReaderWriterException;

	/**
	 * Build a <code>ResultSetDomainObjectWriter</code> which will write <code>DomainObject</code> data to a <code>PreparedStatement</code>
	 *
	 * The <code>ResultSetDomainObjectWriter</code> will execute in context of <code>identitySource</code>, and utilize <code>metadata</code> to guide its operation
	 *
	 * @param identitySource | Input. The identity source instance used to guide metadata scope
	 * @param metadata | Input. The metadata definition to drive the operation of the builder result
	 * @param predefinedEvaluators | Input. A listing of <code>Evaluator</code> instances which serve to define hard-coded transformations referenced by the IDS overlay [specificFieldMap].
	 * 					In combination with other data directives, contextual queries are represented by the <code>Evaluator</code> attribute values contained in <code>predefinedEvaluators</code>
	 * @return A <code>ResultSetDomainObjectWriter</code> instance
	 * @throws DomainObjectReaderWriterException If an error occurs
	 */
	public ResultSetDomainObjectWriter buildResultSetWriter(IdentitySource identitySource, DomainObjectMetadata metadata, List<String> predefinedEvaluators) throws DomainObjectReaderWriterException;

	/**
	 * Build a <code>BasicAttributesDomainObjectWriter</code> which will write <code>DomainObject</code> data to a <code>BasicAttributes</code> object
	 *
	 * The <code>BasicAttributesDomainObjectWriter</code> will execute in context of <code>identitySource</code>, and utilize <code>metadata</code> to guide its operation
	 *
	 * @param identitySource | Input. The identity source instance used to guide metadata scope
	 * @param metadata | Input. The metadata definition to drive the operation of the builder result
	 * @param predefinedEvaluators | Input. A listing of <code>Evaluator</code> instances which serve to define hard-coded transformations referenced by the IDS overlay [specificFieldMap].
	 * 					In combination with other data directives, contextual queries are represented by the <code>Evaluator</code> attribute values contained in <code>predefinedEvaluators</code>
	 * @return A <code>BasicAttributesDomainObjectWriter</code> instance
	 * @throws DomainObjectReaderWriterException If an error occurs
	 */
	public BasicAttributesDomainObjectWriter buildBasicAttributesWriter(IdentitySource identitySource, DomainObjectMetadata metadata, List<String> predefinedEvaluators) throws DomainObjectReaderWriterException;
	
	/**
	 * Build a <code>KeyValueMapDomainObjectWriter</code> which will write <code>DomainObject</code> data to a key/value <code>Map</code>
	 *
	 * The <code>KeyValueMapDomainObjectWriter</code> will utilize <code>metadata</code> to guide its operation
	 *
	 * @param metadata | Input. The metadata definition to drive the operation of the builder result
	 * @param predefinedEvaluators | Input. A listing of <code>Evaluator</code> instances which serve to define hard-coded transformations referenced by the IDS overlay [specificFieldMap].
	 * 					In combination with other data directives, contextual queries are represented by the <code>Evaluator</code> attribute values contained in <code>predefinedEvaluators</code>
	 * @return A <code>KeyValueMapDomainObjectWriter</code> instance
	 * @throws DomainObjectReaderWriterException If an error occurs
	 */
	public KeyValueMapDomainObjectWriter buildKeyValueMapWriter(DomainObjectMetadata metadata, List<String> predefinedEvaluators) throws DomainObjectReaderWriterException;
}
