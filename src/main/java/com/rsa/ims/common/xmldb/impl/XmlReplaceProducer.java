/*
 * Parses a DbUnit XML data set with SAX and streams it to an IDataSetConsumer, passing each cell's
 * text through a chain of MatchAndReplace rewrites first. produce builds a SAX reader with this
 * object as content, entity and error handler. The element callbacks then drive the consumer in
 * document order: startDataSet, startTable with metadata built from the collected column names,
 * one row call per row element, endTable and endDataSet. The _active* fields carry the current
 * table, row and text between callbacks. setConsumer and setReplacements take effect only if
 * called before produce.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.xmldb.MatchAndReplace;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dbunit.dataset.Column;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.DefaultTableMetaData;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableMetaData;
import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.stream.DefaultConsumer;
import org.dbunit.dataset.stream.IDataSetConsumer;
import org.dbunit.dataset.stream.IDataSetProducer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReplaceProducer extends DefaultHandler implements IDataSetProducer, //
  ContentHandler, ErrorHandler {

	/**
	 * This consumer discards every event until setConsumer replaces it.
	 */
	private static final IDataSetConsumer EMPTY_CONSUMER = new DefaultConsumer();

	private static final String DATASET = "dataset";

	private static final String TABLE = "table";

	private static final String NAME = "name";

	private static final String COLUMN = "column";

	private static final String ROW = "row";

	private static final String VALUE = "value";

	private static final String NULL = "null";

	private static final String NONE = "none";

	//Set to true to debug replace
	private boolean debug = "true".equalsIgnoreCase( //
	  System.getProperty("rsa.dbrefresh.debug", "false"));

	private final InputSource _inputSource;

	private boolean _validating = false;

	private IDataSetConsumer _consumer = EMPTY_CONSUMER;

	private String _activeTableName;

	private ITableMetaData _activeMetaData;

	/**
	 * Non-null only from a table start until its metadata is sent. It doubles as the flag that
	 * tells row start and table end whether startTable is still due.
	 */
	private List _activeColumnNames;

	/**
	 * Non-null only inside a column or value element, so characters drops whitespace text found
	 * between other elements.
	 */
	private StringBuffer _activeCharacters;

	private List _activeRowValues;

	/**
	 * Holds the reference passed to setReplacements without copying it, so later changes to that
	 * list affect values parsed afterwards.
	 */
	private List replacements;

	public XmlReplaceProducer(InputSource source) {
		_inputSource = source;
	}

	/**
	 * @param debug whether to print each value after replacement
	 */
	public XmlReplaceProducer(InputSource source, boolean debug) {
		this(source);
		// An explicit flag overrides the rsa.dbrefresh.debug system property read by the field
		// initializer.
		this.debug = debug;
	}

	private void debug(String message) {
		if (debug) {
			System.out.println(message);
		}
	}

	private ITableMetaData createMetaData(String tableName, List columnNames) {
		Column[] columns = new Column[columnNames.size()];
		for (int i = 0; i < columns.length; i++) {
			String columnName = (String) columnNames.get(i);
			// Every column gets DataType.UNKNOWN, so typing is left to the consumer.
			columns[i] = new Column(columnName, DataType.UNKNOWN);
		}
		return new DefaultTableMetaData(tableName, columns);
	}

	// IDataSetProducer interface --------------------------------------

	/**
	 * Sets whether this producer is to be validating.
	 * @param validating True for validating, false for not. Default is false.
	 */
	public void setValidating(boolean validating) {
		_validating = validating;
	}

	public void setConsumer(IDataSetConsumer consumer) throws DataSetException {
		_consumer = consumer;
	}

	public void produce() throws DataSetException {
		try {
			// Create & initialize parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(_validating);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(this);
			// resolveEntity ignores the ids and always returns the DbUnit dataset DTD from the
			// class path.
			xmlReader.setEntityResolver(this);
			xmlReader.setErrorHandler(this);

			// Parse document
			xmlReader.parse(_inputSource);
		} catch (ParserConfigurationException e) {
			throw new DataSetException(e);
		} catch (SAXException e) {
			// A DataSetException thrown by the consumer in startElement is wrapped in a
			// SAXException there and unwrapped here, so the caller sees the original exception.
			Exception cause = e.getException() == null ? e : e.getException();
			throw new DataSetException(cause);
		} catch (IOException e) {
			throw new DataSetException(e);
		}
	}

	// EntityResolver interface --------------------------------------

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		InputStream in = this.getClass().getClassLoader().getResourceAsStream(
		  "org/dbunit/dataset/xml/dataset.dtd");
		return new InputSource(in);
	}

	// ContentHandler interface --------------------------------------

	public void startElement(String namespaceUri, String localName, String qName,
	  Attributes attributes) throws SAXException {
		try {
			if (qName.equals(DATASET)) {

				_consumer.startDataSet();

			} else if (qName.equals(TABLE)) {

				_activeTableName = attributes.getValue(NAME);
				_activeColumnNames = new LinkedList();

			} else if (qName.equals(COLUMN)) {

				_activeCharacters = new StringBuffer();

			} else if (qName.equals(ROW)) {

				// Column elements come before the first row, so metadata is built and startTable
				// is sent at that row. Later rows find the list null and skip this step.
				if (_activeColumnNames != null) {
					_activeMetaData = createMetaData(_activeTableName, _activeColumnNames);
					_consumer.startTable(_activeMetaData);
					_activeColumnNames = null;
				}

				_activeRowValues = new LinkedList();

			} else if (qName.equals(VALUE)) {

				_activeCharacters = new StringBuffer();

			} else if (qName.equals(NULL)) {

				// Values are positional: null and none each take one slot, holding null or
				// ITable.NO_VALUE, in column order.
				_activeRowValues.add(null);

			} else if (qName.equals(NONE)) {

				_activeRowValues.add(ITable.NO_VALUE);
			}

		} catch (DataSetException e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String namespaceUri, String localName, String qName)
	  throws SAXException {
		try {

			if (qName.equals(DATASET)) {

				_consumer.endDataSet();

			} else if (qName.equals(TABLE)) {

				// A table with no rows still gets startTable here before endTable, so the consumer
				// still sees its columns.
				if (_activeColumnNames != null) {
					_activeMetaData = createMetaData(_activeTableName, _activeColumnNames);
					_consumer.startTable(_activeMetaData);
					_activeColumnNames = null;
				}
				_consumer.endTable();

				_activeTableName = null;
				_activeMetaData = null;

			} else if (qName.equals(COLUMN)) {

				debug(_activeCharacters.toString());

				_activeColumnNames.add(_activeCharacters.toString());
				_activeCharacters = null;

			} else if (qName.equals(ROW)) {

				// Example: with 3 columns and a row of 2 values, the array has length 3 and slot 2
				// gets ITable.NO_VALUE. With 4 values and 3 columns, all 4 values are passed on.
				Object[] values = new Object[Math.max(_activeRowValues.size(),
				  _activeMetaData.getColumns().length)];
				for (int i = 0; i < values.length; i++) {
					values[i] = i >= _activeRowValues.size() ? ITable.NO_VALUE : _activeRowValues
					  .get(i);
				}
				_consumer.row(values);

				_activeRowValues = null;

			} else if (qName.equals(VALUE)) {

				debug(_activeCharacters.toString());

				// Only value text goes through fixup; column names and null or none slots are not
				// rewritten. The debug line above prints the text before fixup.
				_activeRowValues.add(fixup(_activeCharacters.toString()));

				_activeCharacters = null;

			} else if (qName.equals(NULL)) {

			} else if (qName.equals(NONE)) {

			}

		} catch (DataSetException e) {
			throw new SAXException(e);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one text node in several chunks, so the chunks are appended
		// rather than assigned.
		if (_activeCharacters != null) {
			_activeCharacters.append(ch, start, length);
		}
	}

	// ErrorHandler interface --------------------------------------

	public void error(SAXParseException exception) throws SAXException {
		// Recoverable errors, including validation errors when validating is on, abort the parse.
		// Warnings and fatal errors keep the DefaultHandler behaviour.
		throw exception;
	}

	public void setReplacements(List replacements) {
		this.replacements = replacements;
	}

	private String fixup(String value) {

		String result = value;

		if (this.replacements != null) {
			int size = this.replacements.size();
			for (int i = 0; i < size; i++) {
				// Every element must be a MatchAndReplace, or the cast fails.
				MatchAndReplace replace = (MatchAndReplace) this.replacements
				  .get(i);
				// Each replacement receives the previous one's output, so the order of the list
				// matters.
				result = replace.replaceAll(result);
			}
		}

		return result;
	}
}
