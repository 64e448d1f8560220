/*
 * Copies dataset XML in the table/column/row/value layout to a file with two-space indentation,
 * passing each non-null value through fixupValue with its column name. produce builds a SAX parser
 * that reports to this object and a DataWriter that writes the output, then parses; startElement,
 * characters and endElement track the current table, its column names and the current row's cells
 * by zero-based position. Column headers are written at once, but each row is buffered and written
 * only at its end tag, so cells come out in column order. writer exists only after produce has
 * started, so the handler methods depend on being called from that parse.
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

public class DatasetXMLWriter extends DefaultHandler2 implements LexicalHandler {
  private static final String TAG_DATASET = "dataset";
  private static final String TAG_TABLE = "table";
  private static final String TAG_COLUMN = "column";
  private static final String TAG_ROW = "row";
  private static final String TAG_VALUE = "value";
  private static final String TAG_NULL = "null";

  /**
   * Elements outside the first dataset element are neither interpreted nor written, and column,
   * row, value and null count only inside a table.
   */
  private boolean startDataset = false;
  private boolean startTable = false;
  /**
   * Set by startCDATA and consumed at the next value end tag, so a value read from a CDATA section
   * is written back as CDATA.
   */
  private boolean startCDATA = false;

  /**
   * Non-null only inside a column or value element; text anywhere else, including whitespace
   * between tags, is dropped.
   */
  private StringBuffer activeCharacters;

  private String currentTableName = null;
  private Map<Integer,String> currentColumnNames = null;
  private Map<Integer,String> currentRowValues = null;
  private Map<Integer,Boolean> currentRowCDATAFlags = null;
  /**
   * Shared position counter: column tags advance it while headers are read, each row start resets
   * it to -1, and every value or null tag advances it, so the third cell of a row lands at
   * position 2 like the third column.
   */
  private int currentColumnIndex = -1;

  private DataWriter writer;

  private boolean validating = false;
  private EntityResolver resolver;
  private InputSource inputSource;

  public DatasetXMLWriter(InputSource inputSource ) {
    this.inputSource = inputSource;
    resolver=this;
    validating = false;
  }

  /**
   * The reader's own startDocument and endDocument reach this handler, which does not override
   * them; the output document is opened and closed by the explicit writer calls around parse.
   */
  public void produce(String outputFile)
  throws Exception {
    try{
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setValidating(validating);
      // do not resolve external entities from the input
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      XMLReader reader = parser.getXMLReader();
      reader.setContentHandler(this);
      reader.setErrorHandler(this);
      reader.setEntityResolver(resolver);
      // Registering as lexical handler is what delivers startCDATA, on which the CDATA flags
      // depend.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);

      writer = new DataWriter(reader, new FileWriter(outputFile));
      writer.setIndentStep(2);
      writer.setContentHandler(this);
      writer.setErrorHandler(this);
      writer.setEntityResolver(resolver);
      writer.setProperty("http://xml.org/sax/properties/lexical-handler", this);

      writer.startDocument();
      reader.parse(inputSource);
      writer.endDocument();

    }catch(ParserConfigurationException pce){
      throw new SystemException("Can't load xml bootstrap data.", pce);
    }catch(SAXException se){
      int lineNumber = -1;

      if(se instanceof SAXParseException)
        lineNumber = ((SAXParseException)se).getLineNumber();

      Exception excp = se.getException() == null ? se : se.getException();

      if(lineNumber >= 0){
        String msg = "Line " + lineNumber + ": " + excp.getMessage();

        throw new SystemException(msg, se);
      }

      throw new SystemException("Can't parse xml bootstrap data.", se);
    }catch(IOException ie){
      throw new SystemException("Can't find xml bootstrap data.", ie);
    }
  }

  public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException{
    if(!startDataset && qualifiedName.equals(TAG_DATASET)){
      startDataset = true;

      writer.startElement(TAG_DATASET);
    }else if(startDataset){
      if(qualifiedName.equals(TAG_TABLE)){
        startTable = true;

        // grab the table name
        for(int index = 0; index < atts.getLength(); index++)
          currentTableName = atts.getValue(atts.getQName(index));

        // The loop above overwrites on each attribute, so the table name is the value of the last
        // attribute; the attributes are copied to the output unchanged.
        writer.startElement("", TAG_TABLE, "", atts);

        // reset and start a new table
        currentColumnIndex = -1;
        // New maps per table, so column positions from an earlier table never leak into the next.
        currentColumnNames = new HashMap<Integer,String>();
        currentRowValues = new HashMap<Integer,String>();
        currentRowCDATAFlags = new HashMap<Integer,Boolean>();
      }else if(startTable){
        if(qualifiedName.equals(TAG_COLUMN)){
          activeCharacters = new StringBuffer();

          currentColumnIndex++;
        }else if(qualifiedName.equals(TAG_ROW)){
          // The row start tag is written now, but its cells wait in the maps until the row ends.
          writer.startElement(TAG_ROW);

          // reset and start a new row
          currentColumnIndex = -1;
        }else if(qualifiedName.equals(TAG_VALUE)){
          activeCharacters = new StringBuffer();

          currentColumnIndex++;
        }else if(qualifiedName.equals(TAG_NULL)){
          // A null element occupies a position without collecting any text.
          currentColumnIndex++;
        }
      }
    }
  }

  public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException{
    if(qualifiedName.equals(TAG_DATASET) && startDataset){
      startDataset = false;
      currentTableName = null;

      writer.endElement(TAG_DATASET);
    }else if(startDataset){
      if(qualifiedName.equals(TAG_TABLE) && startTable){
        startTable = false;
        currentColumnNames = null;
        currentRowValues = null;
        currentRowCDATAFlags = null;

        writer.endElement(TAG_TABLE);
      }else if(startTable){
        if(qualifiedName.equals(TAG_COLUMN)){
          // Each header is written at once and its position is seeded with an empty, non-CDATA
          // value, so a position the first row leaves out is written as an empty value element.
          String charVal = activeCharacters.toString();

          writer.dataElement(TAG_COLUMN, charVal, false);

          currentColumnNames.put(currentColumnIndex, charVal);
          currentRowValues.put(currentColumnIndex, new String(""));
          currentRowCDATAFlags.put(currentColumnIndex, new Boolean(false));

          activeCharacters = null;
        }else if(qualifiedName.equals(TAG_ROW)){
          // Only positions 0 to column count minus 1 are written; with three columns, a fourth
          // value in a row is dropped.
          for(int currentIndex = 0; currentIndex < currentColumnNames.size(); currentIndex++){
            if(currentRowValues.get(currentIndex) == null)
              writer.emptyElement(TAG_NULL);
            else
              writer.dataElement(TAG_VALUE, fixupValue(currentRowValues.get(currentIndex).toString(), currentColumnNames.get(currentIndex).toString()), currentRowCDATAFlags.get(currentIndex).booleanValue());
          }

          writer.endElement(TAG_ROW);

          // Resetting to null means that, from the second row on, a position without its own value
          // element is written as a null element.
          for(int currentIndex = 0; currentIndex < currentColumnNames.size(); currentIndex++){
            currentRowValues.put(currentIndex, null);
            currentRowCDATAFlags.put(currentIndex, false);
          }
        }else if(qualifiedName.equals(TAG_VALUE)){
          // The CDATA flag is cleared here rather than in endCDATA, so it covers only the value it
          // was set for.
          currentRowValues.put(currentColumnIndex, activeCharacters.toString());
          currentRowCDATAFlags.put(currentColumnIndex, startCDATA);
          startCDATA = false;

          activeCharacters = null;
        }else if(qualifiedName.equals(TAG_NULL)){
          currentRowValues.put(currentColumnIndex, null);
          currentRowCDATAFlags.put(currentColumnIndex, false);
        }
      }
    }
  }

  public void characters(char[] ch, int start, int length) throws SAXException{
    if(activeCharacters != null){
      activeCharacters.append(ch, start, length);
    }
  }

  public void comment(char[] ch, int start, int length) throws SAXException{
  }

  /**
   * Called once per non-null cell when a row is written; returns the text unchanged here, and
   * overriding it rewrites values per column.
   */
  protected String fixupValue(String charVal, String column){
    return charVal;
  }

  public void startCDATA() throws SAXException{
    startCDATA = true;
  }

  public void endCDATA() throws SAXException{
  }

  public void startDTD(String name, String publicId, String systemId) throws SAXException{
  }

  public void endDTD() throws SAXException{
  }

  public void startEntity(String name) throws SAXException{
  }

  public void endEntity(String name) throws SAXException{
  }

  /**
   * The three getters return the live maps, not copies; they are null outside a table.
   */
  public Map<Integer,String> getCurrentColumnNames() {
    return currentColumnNames;
  }

  public Map<Integer, Boolean> getCurrentRowCDATAFlags() {
    return currentRowCDATAFlags;
  }

  public Map<Integer, String> getCurrentRowValues() {
    return currentRowValues;
  }

  /**
   * Unlike the maps, the name stays set after its table ends and is cleared only when the dataset
   * ends.
   */
  public String getCurrentTableName() {
    return currentTableName;
  }
}
