package com.rsa.ims.common.xmldb.impl;

import java.io.Writer;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Specialized XML writer that puts nested elements on their own lines and
 * indents them. Used by {@link DatasetXMLWriter}.
 */
public class DataWriter extends XMLWriter {

    /**
     * Construct a new instance of this class.
     */
    public DataWriter() {
    }

    /**
     * Construct a new instance of this class.
     *
     * @param xmlreader The reader that will be used to get source events from
     */
    public DataWriter(XMLReader xmlreader) {
        super(xmlreader);
    }

    /**
     * Construct a new instance of this class.
     *
     * @param writer        Where to send output via a Writer
     */
    public DataWriter(Writer writer) {
        super(writer);
    }

    /**
     * Construct a new instance of this class.
     *
     * @param xmlreader     The reader that will supply events
     * @param writer        Where to send output via a Writer
     */
    public DataWriter(XMLReader xmlreader, Writer writer) {
        super(xmlreader, writer);
    }

    /**
     * Return the indentation step size (0 = no indentation).
     */
    public int getIndentStep() {
        return indentStep;
    }

    /**
     * Set the indentation step size (0 = no indentation).
     */
    public void setIndentStep(int indentStep) {
        // Any value of 0 or less turns indentation off, because doIndent only indents for a
        // positive step.
        this.indentStep = indentStep;
    }

    /**
     * Clears the indent state as well as the base writer, so a reused writer starts again at depth
     * 0 with an empty stack.
     */
    @Override
    public void reset() {
        depth = 0;
        // XMLWriter.startDocument calls reset, so each new document begins with this state
        // cleared.
        state = SEEN_NOTHING;
        stateStack = new Stack();
        super.reset();
    }

    /**
     * Write a start tag that elements will be nested in.
     *
     * @param namespaceURI  Namespace URI to use
     * @param localName     Local name to use
     * @param qualifiedName Qualified name to use
     * @param atts          Attributes to be included
     *
     * @exception SAXException    if a character output error occurs
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qualifiedName, Attributes atts)
        throws SAXException {

        // Saves the parent's state so endElement can restore it; each start must be matched by an
        // end or the stack and depth get out of step.
        stateStack.push(SEEN_ELEMENT);
        state = SEEN_NOTHING;

        // The root element stays on the first line; every deeper start tag begins on a new line.
        if (depth > 0) {
            // The String form of characters is not overridden in this class, so the newline is
            // written without changing state.
            super.characters("\n", false);
        }
        // The start tag is indented at the parent's depth, because depth is raised only after the
        // tag is written.
        doIndent();

        super.startElement(namespaceURI, localName, qualifiedName, atts);
        // Children are now one step deeper. With a step of 2, the root's children get 2 spaces and
        // its grandchildren get 4.
        ++depth;
    }

    /**
     * Write an end tag that terminates an element.
     *
     * @param namespaceURI  Namespace URI to use
     * @param localName     Local name to use
     * @param qualifiedName Qualified name to use
     *
     * @exception SAXException    if a character output error occurs
     */
    @Override
    public void endElement(String namespaceURI, String localName,
                           String qualifiedName) throws SAXException {
        // Decremented first, so the closing tag gets the same indent as its start tag.
        --depth;

        // Only an element whose last child was an element gets its end tag on its own indented
        // line; text-only or empty content closes inline, for example "<a>x</a>".
        if (state == SEEN_ELEMENT) {
            super.characters("\n", false);
            doIndent();
        }
        super.endElement(namespaceURI, localName, qualifiedName);

        // After this end tag, the parent's last-seen state is set to what was pushed, which is
        // always SEEN_ELEMENT, so the parent's own end tag goes on a new line.
        state = stateStack.pop();
    }

    /**
     * Write an empty element with the specified name and attributes.
     *
     * @param namespaceURI  Namespace URI to use
     * @param localName     Local name to use
     * @param qualifiedName Qualified name to use
     * @param atts          Attributes to be included on this element
     *
     * @exception SAXException    if a character output error occurs
     */
    @Override
    public void emptyElement(String namespaceURI, String localName,
                             String qualifiedName, Attributes atts)
        throws SAXException {

        // An empty element has no children, so it only marks the parent's state and pushes nothing
        // onto the stack.
        state = SEEN_ELEMENT;

        if (depth > 0) {
            // As in startElement, an empty element at depth 0 stays on the current line.
            super.characters("\n", false);
        }
        // Unlike startElement, depth is not changed here, because nothing will be nested inside.
        doIndent();

        super.emptyElement(namespaceURI, localName, qualifiedName, atts);
    }

    /**
     * Writes output representing uninterpreted character data.
     *
     * @param buffer        Character array
     * @param offset        Starting offset
     * @param length        Number of characters to write
     *
     * @exception SAXException    if a character output error occurs
     */
    @Override
    public void characters(char[] buffer, int offset, int length)
        throws SAXException {

        // Once text is seen, the enclosing end tag is written inline without a newline or indent.
        state = SEEN_DATA;
        // XMLWriter escapes the text and forwards it to the next handler.
        super.characters(buffer, offset, length);
    }

    private void doIndent()
        throws SAXException {
        // Nothing is written at depth 0, or when the step is 0 or less.
        if ((indentStep > 0) && (depth > 0)) {
            // For example, a step of 2 at depth 3 gives 6 spaces.
            int length = indentStep * depth;
            char[] indentedChars = new char[length];
            for (int i = 0; i < length; ++i) {
                indentedChars[i] = ' ';
            }
            // Goes through this class's characters(), so indenting also sets state to SEEN_DATA;
            // endElement still checks state before it indents.
            characters(indentedChars, 0, length);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Constants and variables.

    // Context
    private static final Object SEEN_NOTHING = new Object();
    private static final Object SEEN_ELEMENT = new Object();
    private static final Object SEEN_DATA = new Object();
    private Object state = SEEN_NOTHING;
    /**
     * Holds one entry per open element, and is empty again once every start has had its end.
     */
    private Stack stateStack = new Stack();

    // Formatting
    private int indentStep = 0;
    /**
     * Number of elements currently open. doIndent multiplies it by indentStep.
     */
    private int depth = 0;
}
