/*
 * Copies a DbUnit dataset XML document to a new file. It acts as the SAX handler for its own
 * parser and sends each element back out through a DataWriter. Column names and per-row values are
 * held in maps keyed by column position. Each row is written only when its closing tag arrives,
 * with every non-null value passed through the overridable fixupValue hook. Elements before the
 * dataset element are skipped, and a CDATA section inside a value makes that value be written as
 * CDATA. produce drives the whole parse.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.common.SystemException;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.LexicalHandler;

/**
 * This class re-writes a DB Unit dataset file through a DataWriter, writing column and row values into the new dataset file. It
 * keeps track of the column and row values on its own, and adds a fixupValue() hook method for database specific replacements.
 * 
 */
public class DatasetXMLWriter extends DefaultHandler2 implements LexicalHandler {

    private static final String TAG_DATASET = "dataset";
    private static final String TAG_TABLE = "table";
    private static final String TAG_COLUMN = "column";
    private static final String TAG_ROW = "row";
    private static final String TAG_VALUE = "value";
    private static final String TAG_NULL = "null";

    /**
     * True between the dataset start and end tags; elements outside it are ignored.
     */
    private boolean startDataset = false;
    /**
     * True inside a table element; row, column, value and null tags are tracked only while it is
     * set.
     */
    private boolean startTable = false;
    /**
     * Set by startCDATA and consumed when the next value element ends, marking that value to be
     * written as CDATA.
     */
    private boolean startCDATA = false;
    /**
     * Collects text only while a column or value element is open; it is null at all other times,
     * so stray text is dropped.
     */
    private StringBuffer activeCharacters;

    private String currentTableName = null;
    /**
     * Keyed by zero-based column position in declaration order; the row value and CDATA maps use
     * the same keys, and a null row value means the column is written as a null element.
     */
    private Map<Integer, String> currentColumnNames;
    private Map<Integer, String> currentRowValues;
    private Map<Integer, Boolean> currentRowCDATAFlags;
    /**
     * Position of the column or value currently open; reset to -1 at each table and row start so
     * the first column or value gets index 0.
     */
    private int currentColumnIndex = -1;

    private DataWriter writer;

    private boolean validating = false;

    private EntityResolver resolver;

    private InputSource inputSource;

    /**
     * The handler acts as its own entity resolver, and parsing is non-validating.
     */
    public DatasetXMLWriter(InputSource xmlSource) {
        this.inputSource = xmlSource;
        this.resolver = this;
        this.validating = false;
    }

    /**
     * Causes data to be re-generated from xmlSource to a file specified by <code>newFile</code>
     * 
     * @throws Exception
     */
    public void produce(String newFile) throws Exception {

        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setValidating(this.validating);
            // External general and parameter entities are turned off, so the parser does not fetch
            // outside content named in the input.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(this);
            xmlReader.setErrorHandler(this);
            xmlReader.setEntityResolver(this.resolver);
            // Registering as lexical handler is what delivers the startCDATA callbacks used to
            // keep CDATA sections.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this);

            this.writer = new DataWriter(xmlReader, new FileWriter(newFile));
            this.writer.setIndentStep(2);
            this.writer.setContentHandler(this);
            this.writer.setErrorHandler(this);
            this.writer.setEntityResolver(resolver);
            this.writer.setProperty("http://xml.org/sax/properties/lexical-handler", this);
            // The document start is written before parsing begins and the end after the parse
            // returns, so the handler callbacks emit everything in between.
            this.writer.startDocument();

            xmlReader.parse(this.inputSource);
            this.writer.endDocument();

        } catch (ParserConfigurationException e) {
            String message = "Can't load xml bootstrap data.";
            throw new SystemException(message, e);
        } catch (SAXException e) {
            int lineNumber = -1;
            if (e instanceof SAXParseException) {
                lineNumber = ((SAXParseException) e).getLineNumber();
            }
            Exception exception = e;
            // Prefers the wrapped exception when there is one, so its message is the one reported.
            exception = (e.getException() == null) ? exception : e.getException();
            if (lineNumber >= 0) {
                String message = "Line " + lineNumber + ": " + exception.getMessage();
                throw new SystemException(message, e);
            } else {
                String message = "Can't parse xml bootstrap data.";
                throw new SystemException(message, e);
            }
        } catch (IOException e) {
            String message = "Can't find xml bootstrap data.";
            throw new SystemException(message, e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Everything before the dataset element is skipped, and the dataset tag itself is written
        // without its attributes.
        if (!startDataset && qName.equals(TAG_DATASET)) {
            startDataset = true;
            writer.startElement(TAG_DATASET);
        } else if (!startDataset) {
            return;
        } else if (qName.equals(TAG_TABLE)) {
            startTable = true;
            // Each attribute's value overwrites currentTableName, so it ends up holding the value
            // of the last attribute, e.g. the name attribute when that is the only one.
            for (int i = 0; i < attributes.getLength(); i++)
                currentTableName = attributes.getValue(attributes.getQName(i));
            // The table element is copied with all its original attributes, and the per-table maps
            // are started fresh.
            writer.startElement("", TAG_TABLE, "", attributes);
            currentColumnIndex = -1;
            currentColumnNames = new HashMap<Integer, String>();
            currentRowValues = new HashMap<Integer, String>();
            currentRowCDATAFlags = new HashMap<Integer, Boolean>();

        } else if (startTable) {
            if (qName.equals(TAG_COLUMN)) {
                activeCharacters = new StringBuffer();
                // Column and value elements both advance the index, so the n-th value in a row
                // lines up with the n-th declared column.
                currentColumnIndex++;
            } else if (qName.equals(TAG_ROW)) {
                writer.startElement(TAG_ROW);
                currentColumnIndex = -1;
            } else if (qName.equals(TAG_VALUE)) {
                activeCharacters = new StringBuffer();
                currentColumnIndex++;
            } else if (qName.equals(TAG_NULL)) {
                // A null element takes a position without collecting any text.
                currentColumnIndex++;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals(TAG_DATASET) && startDataset) {
            startDataset = false;
            currentTableName = null;
            writer.endElement(TAG_DATASET);
        } else if (!startDataset) {
            return;
        } else if (qName.equals(TAG_TABLE) && startTable) {
            startTable = false;
            currentColumnNames = null;
            currentRowValues = null;
            currentRowCDATAFlags = null;
            writer.endElement(TAG_TABLE);
        } else if (startTable) {

            if (qName.equals(TAG_COLUMN)) {
                // The column name is written straight out and its row slot is seeded with an empty
                // string, so in the first row a column with no value element is written as an
                // empty value.
                String columnName = activeCharacters.toString();
                writer.dataElement(TAG_COLUMN, columnName, false);
                currentColumnNames.put(currentColumnIndex, columnName);
                currentRowValues.put(currentColumnIndex, new String(""));
                currentRowCDATAFlags.put(currentColumnIndex, Boolean.FALSE);
                activeCharacters = null;
            } else if (qName.equals(TAG_ROW)) {

                // Values are emitted in column order 0 to size-1; fixupValue sees the raw text and
                // the column name, and the CDATA flag chooses how the result is written.
                for (int i = 0; i < currentColumnNames.size(); ++i) {
                    if (currentRowValues.get(i) == null) { // NULL
                        writer.emptyElement("null");
                    } else {
                        writer.dataElement(TAG_VALUE, fixupValue(currentRowValues.get(Integer.valueOf(i)).toString(), currentColumnNames.get(Integer.valueOf(i)).toString()), currentRowCDATAFlags.get(
                                Integer.valueOf(i)).booleanValue());
                    }
                }
                writer.endElement(TAG_ROW);
                // After each row every slot is reset to null, so in later rows a column with no
                // value element is written as a null element.
                for (int i = 0; i < currentColumnNames.size(); ++i) {
                    currentRowValues.put(i, null);
                    currentRowCDATAFlags.put(i, Boolean.FALSE);
                }

            } else if (qName.equals(TAG_VALUE)) {
                currentRowValues.put(currentColumnIndex, activeCharacters.toString());
                // Records whether a CDATA section began since the last value ended, then clears
                // the flag for the next value.
                currentRowCDATAFlags.put(currentColumnIndex, startCDATA);
                startCDATA = false;
                activeCharacters = null;
            } else if (qName.equals(TAG_NULL)) {
                // The CDATA flag is cleared so a null column never carries a stale flag into the
                // row output.
                currentRowValues.put(currentColumnIndex, null);
                currentRowCDATAFlags.put(currentColumnIndex, false);
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Text may arrive in several chunks for one element, so it is appended rather than
        // replaced.
        if (activeCharacters != null) {
            activeCharacters.append(ch, start, length);
        }
    }

    /**
     * Hook for subclasses to rewrite a column's value before it is written; the default returns it
     * unchanged, and it is not called for null values.
     */
    protected String fixupValue(String originalValue, String currentColumnName) {
        return originalValue;
    }

    // Implement the LexicalHandler interface:

    @Override
    public void startCDATA() throws SAXException {
        startCDATA = true;
    }

    @Override
    public void endCDATA() throws SAXException {
        // Not needed.
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        // Don't need any of this
    }

    @Override
    public void endDTD() throws SAXException {
        // Don't need any of this
    }

    @Override
    public void startEntity(String name) throws SAXException {
        // Don't need any of this
    }

    @Override
    public void endEntity(String name) throws SAXException {
        // Don't need any of this
    }

    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
        // Ignore any comments we might run into as well.
    }

    /**
     * These getters expose the live per-table state during parsing; the maps are null outside a
     * table element.
     */
    public Map<Integer, String> getCurrentColumnNames() {
        return currentColumnNames;
    }

    public Map<Integer, Boolean> getCurrentRowCDATAFlags() {
        return currentRowCDATAFlags;
    }

    public Map<Integer, String> getCurrentRowValues() {
        return currentRowValues;
    }

    public String getCurrentTableName() {
        return currentTableName;
    }

}
