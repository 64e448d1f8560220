/*
 * Parses an RDN string such as "cn=Smith+ou=Sales" into an ordered list of type/value components
 * when constructed, then caches a hash built from them. parseRDN runs a state machine over
 * ParserState, where each state either looks at the next character to choose a branch or consumes
 * one attribute type or value. Characters are gathered as UTF-8 bytes in a shared buffer through
 * writeUTF8Bytes, which keeps a pending high surrogate in a field between calls. Types, values and
 * value kinds are collected in three parallel lists and combined into RDNComponent objects at the
 * end. Malformed input raises IllegalArgumentException.
 */
package com.rsa.ims.ldap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
    This immutable class represents a Relative Distinguished Name, that is,
    a Distinguished Name sub-element.
*/
public class RDN {
    /**
     * Set once by parseRDN, in the same order as the '+'-separated parts of the input; equals
     * depends on that order.
     */
    private RDNComponentList components;

    /**
     * Cached result of generateHashCode, computed once in the constructor and returned unchanged
     * by hashCode.
     */
    private int hashCode;

    /** While parsing, a high surrogate not yet written; 0 when there is none. */
    private char highSurrogate;


    /**
     * Parsing must come first because generateHashCode iterates the components that parseRDN
     * builds. An empty string never enters the parse loop, so it falls through to the final
     * "Invalid RDN" exception.
     */
    RDN(String rdnString) {
        parseRDN(rdnString);
        generateHashCode();
    }


    public RDNComponentList getComponents() {
        return components;
    }


    /**
     * The cached hashes give a quick rejection first; the components are then compared pairwise in
     * order. XOR hashing ignores order, so "a=1+b=2" and "b=2+a=1" have the same hash but are not
     * equal here. Each pairwise test uses RDNComponent.equals, which compares the type and value
     * case-insensitively.
     */
    public boolean equals(Object obj) {
        if (this.hashCode != obj.hashCode()) {
            return false;
        } else if (!(obj instanceof RDN)) {
            return false;
        } else {
            RDN rdnObj = (RDN) obj;
            // Equal sizes guarantee that rdnObjComp has a next element for every component of this
            // RDN.
            if (rdnObj.components.size() != this.components.size()) {
                return false;
            } else {
                Iterator<RDNComponent> rdnObjComp = rdnObj.components.iterator();
                for (RDNComponent comp : this.components) {
                    if (!comp.equals(rdnObjComp.next())) {
                        return false;
                    }
                }
            }
            return true;
        }
    }


    public int hashCode() {
        return this.hashCode;
    }


    /**
     * XOR is order-independent, so reordered components give the same hash. Two identical
     * components cancel out (x ^ x == 0), so "a=1+a=1" hashes to the starting constant.
     */
    private void generateHashCode() {
        this.hashCode = 1962415258;
        for (RDNComponent comp : this.components) {
            this.hashCode ^= comp.hashCode();
        }
    }


    /**
        Return the RDN string, escaped according to the default character set
        See DN.getDefaultEscapeChars for details
    */
    public String toString() {
        // Uses the escape set returned by DN.getDefaultEscapeChars.
        return toString(DN.getDefaultEscapeChars());
    }


    /**
        Return the RDN string, escaped using the passed character set
        @param escapeChars   The set of characters to escape
        @return              The escaped string
    */
    public String toString(EscapeChars escapeChars) {
        if (escapeChars == null) {
            throw new IllegalArgumentException(
                    "Passing null argument is not allowed");
        }
        // A '+' is appended after every component, for example "CN=a+OU=b+", and the last one is
        // removed below.
        StringBuilder ReturnValue = new StringBuilder();
        for (RDNComponent comp : this.components) {
            ReturnValue.append(comp.toString(escapeChars));
            ReturnValue.append("+");
        }
        // The guard skips trimming when there are no components, so an empty list yields "" and
        // not a negative length.
        if (ReturnValue.length() > 0) {
            ReturnValue.setLength(ReturnValue.length() - 1);
        }
        return ReturnValue.toString();
    }


    /**
     * The IOException catch is required by OutputStream.write; parseRDN only passes a
     * ByteArrayOutputStream, whose write does not throw.
     */
    private void writeUTF8Bytes(OutputStream s, char c) {
        // A high surrogate waits for the next char, so a surrogate pair is written as the 4 UTF-8
        // bytes of its one character.
        if (Character.isHighSurrogate(c) && highSurrogate == 0) {
            highSurrogate = c;
            return;
        }
        // When a high surrogate is pending, the pair is encoded together with the JDK UTF-8
        // charset; otherwise the single char is encoded by EscapeChars.getUTF8Bytes.
        byte[] utf8Bytes = highSurrogate == 0 ? EscapeChars.getUTF8Bytes(c)
                : new String(new char[] { highSurrogate, c }).getBytes(Charset.forName("UTF-8"));
        // The pending surrogate is cleared before writing, so the next call starts without one.
        highSurrogate = 0;
        try {
            s.write(utf8Bytes);
        } catch (IOException e) {
        }
    }


    /**
     * The Determine* states only inspect the next character and switch state. The Get* states
     * consume a type or a value and advance position.
     */
    private static enum ParserState {
        DetermineAttributeType, DetermineValueType, GetHexValue,
        GetQuotedValue, GetTypeByName, GetTypeByOID, GetUnquotedValue
    }

    /**
        Parses the RDN string with a state machine, collecting the type,
        value and value kind of each '+'-separated component.
    */
    private void parseRDN(String rdnString) {
        // Every finished component adds exactly one entry to each of these lists. The final loop
        // indexes all three by rawTypes.size(), so their lengths must match.
        ArrayList<String> rawTypes = new ArrayList<String>();
        ArrayList<String> rawValues = new ArrayList<String>();
        ArrayList<RDNComponent.RDNValueType> rawValueTypes = new ArrayList<RDNComponent.RDNValueType>();
        // Holds the UTF-8 bytes of the type or value being read. It is reset after each one is
        // turned into a String, so later parts do not inherit earlier bytes.
        ByteArrayOutputStream rawData = new ByteArrayOutputStream();

        ParserState state = ParserState.DetermineAttributeType;
        int position = 0;
        // Each pass handles the current state. After the input runs out, the state left over
        // decides whether the whole string is accepted.
        while (position < rdnString.length()) {
            if (state == ParserState.DetermineAttributeType) {
                try {
                    // Reading past the end throws, which here means only spaces remained. For
                    // example, "cn=a+   " fails with the blank-spaces message.
                    while (rdnString.charAt(position) == ' ') {
                        ++position;
                    }
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException(
                            "Invalid RDN: It's entirely blank spaces");
                }
                char c = rdnString.charAt(position);
                if (EscapeChars.isAlpha(c)) {
                    if (rdnString.startsWith("OID.", position)
                            || rdnString.startsWith("oid.", position)) {
                        position += 4;
                        state = ParserState.GetTypeByOID;
                    } else {
                        state = ParserState.GetTypeByName;
                    }
                } else if (EscapeChars.isDigit(c)) {
                    state = ParserState.GetTypeByOID;
                } else {
                    throw new IllegalArgumentException(
                            "Invalid RDN: Invalid character in attribute name: "
                                    + rdnString);
                }

            } else if (state == ParserState.GetTypeByName) {
                // Reads a letter followed by letters, digits or hyphens, then optional spaces,
                // then '='. Reaching the end first, as in "cn" or "cn ", throws
                // IndexOutOfBoundsException, which becomes the unterminated-name error.
                try {
                    char c = rdnString.charAt(position);
                    if (EscapeChars.isAlpha(c)) {
                        writeUTF8Bytes(rawData, c);
                        ++position;
                        c = rdnString.charAt(position);
                        while (EscapeChars.isAlpha(c)
                                || EscapeChars.isDigit(c) || c == '-') {
                            writeUTF8Bytes(rawData, c);
                            ++position;
                            c = rdnString.charAt(position);
                        }
                        while (c == ' ') {
                            ++position;
                            c = rdnString.charAt(position);
                        }
                        if (c == '=') {
                            ++position;
                        } else {
                            throw new IllegalArgumentException(
                                    "Invalid RDN: unterminated attribute name: "
                                            + rdnString);
                        }
                        {
                            // The name is kept as typed; RDNComponent upper-cases it when the
                            // component is built.
                            String tempString = EscapeChars
                                    .getUTF8String(rawData.toByteArray());
                            rawTypes.add(tempString);
                        }
                        rawData.reset();
                        // For "cn=", the '=' ends the string, so an empty string value is recorded
                        // now. The state is set to GetUnquotedValue so the loop exits and the
                        // final check accepts it.
                        if (position >= rdnString.length()) {
                            rawValues.add("");
                            rawValueTypes
                                    .add(RDNComponent.RDNValueType.StringValue);
                            state = ParserState.GetUnquotedValue;
                        } else {
                            state = ParserState.DetermineValueType;
                        }
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid Attribute Name: Name must start with a letter: "
                                        + rdnString);
                    }
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException(
                            "Invalid RDN: unterminated attribute name: "
                                    + rdnString);
                }
            } else if (state == ParserState.GetTypeByOID) {
                // Reads a digit followed by digits and dots, then optional spaces, then '='.
                // Running off the end becomes the unterminated-OID error.
                try {
                    char c = rdnString.charAt(position);
                    if (EscapeChars.isDigit(c)) {
                        writeUTF8Bytes(rawData, c);
                        ++position;
                        c = rdnString.charAt(position);
                        while (EscapeChars.isDigit(c) || c == '.') {
                            writeUTF8Bytes(rawData, c);
                            ++position;
                            c = rdnString.charAt(position);
                        }
                        while (c == ' ') {
                            ++position;
                            c = rdnString.charAt(position);
                        }
                        if (c == '=') {
                            ++position;
                        } else {
                            throw new IllegalArgumentException(
                                    "Invalid RDN: unterminated attribute name: "
                                            + rdnString);
                        }
                        {
                            String OID = EscapeChars
                                    .getUTF8String(rawData.toByteArray());
                            rawData.reset();
                            // The regex split below drops trailing empty strings, so a trailing
                            // period and doubled periods are rejected here first.
                            if (OID.endsWith(".")) {
                                throw new IllegalArgumentException(
                                        "Invalid RDN: OID cannot end with a period: "
                                                + rdnString);
                            }
                            if (OID.indexOf("..") > -1) {
                                throw new IllegalArgumentException(
                                        "Invalid RDN: OIDs cannot have two periods in a row: "
                                                + rdnString);
                            }
                            String[] oidPieces = OID.split("\\.");
                            for (String oidPiece : oidPieces) {
                                // A piece may be "0" but may not start with 0 when it is longer:
                                // "2.05.4" is rejected, "2.0.4" is accepted.
                                if (oidPiece.length() > 1
                                        && oidPiece.charAt(0) == '0') {
                                    throw new IllegalArgumentException(
                                            "Invalid RDN: OIDs cannot have a leading zero: "
                                                    + rdnString);
                                }
                            }
                            rawTypes.add(OID);
                        }
                        state = ParserState.DetermineValueType;
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid Attribute OID: OID must start with a digit: "
                                        + rdnString);
                    }
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException(
                            "Invalid RDN: unterminated attribute OID: "
                                    + rdnString);
                }
            } else if (state == ParserState.DetermineValueType) {
                // Spaces after '=' are skipped, and the first other character picks the value
                // kind. position is not advanced, so the chosen state reads that same character
                // again. If only spaces follow, as in "cn=  ", the catch records an empty string
                // value and the loop ends.
                try {
                    char c = rdnString.charAt(position);
                    while (c == ' ') {
                        ++position;
                        c = rdnString.charAt(position);
                    }
                    if (c == '\"') {
                        state = ParserState.GetQuotedValue;
                    } else if (c == '#') {
                        state = ParserState.GetHexValue;
                    } else {
                        state = ParserState.GetUnquotedValue;
                    }
                } catch (IndexOutOfBoundsException e) {
                    state = ParserState.GetUnquotedValue;
                    rawValues.add("");
                    rawValueTypes.add(RDNComponent.RDNValueType.StringValue);
                }
            } else if (state == ParserState.GetHexValue) {
                // The leading '#' is stored as part of the value, and the hex digits are kept as
                // text, not decoded: "#0A1B" is stored as "#0A1B".
                char c = rdnString.charAt(position);
                if (c == '#') {
                    writeUTF8Bytes(rawData, c);
                    ++position;
                    c = rdnString.charAt(position);
                    // Only complete pairs of hex digits are consumed. In "#ABC" the lone "C" stops
                    // the loop and then fails the end-of-value check below.
                    while ((position + 1 < rdnString.length())
                            && EscapeChars.isHexDigit(rdnString.charAt(position))
                            && EscapeChars.isHexDigit(rdnString.charAt(position + 1))) {
                        writeUTF8Bytes(rawData, rdnString.charAt(position));
                        writeUTF8Bytes(rawData, rdnString.charAt(position + 1));
                        position += 2;
                    }
                    while ((position < rdnString.length())
                            && (rdnString.charAt(position) == ' ')) {
                        ++position;
                    }
                    // At end of input the state stays GetHexValue, which the final check accepts.
                    if (position >= rdnString.length()) {
                        rawValues.add(EscapeChars.getUTF8String(rawData
                                .toByteArray()));
                        rawData.reset();
                        rawValueTypes.add(RDNComponent.RDNValueType.HexValue);
                    } else if (rdnString.charAt(position) == '+') {
                        ++position;
                        rawValues.add(EscapeChars.getUTF8String(rawData
                                .toByteArray()));
                        rawData.reset();

                        state = ParserState.DetermineAttributeType;
                        rawValueTypes.add(RDNComponent.RDNValueType.HexValue);
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid RDN: Invalid characters at end of value: "
                                        + rdnString);
                    }
                } else {
                    throw new IllegalArgumentException(
                            "Invalid RDN: Hex values must start with #: "
                                    + rdnString);
                }

            } else if (state == ParserState.GetQuotedValue) {
                // Reads the text between double quotes. A backslash followed by two hex digits
                // stores one raw byte, so "\C3\A9" forms a two-byte UTF-8 character. A backslash
                // followed by a special character or a space stores that character. For example,
                // "a\2Cb" in quotes becomes "a,b".
                char c = rdnString.charAt(position);
                if (c == '\"') {
                    ++position;
                    c = rdnString.charAt(position);
                    try {
                        while (c != '\"') {
                            if (c == '\\') {
                                try {
                                    ++position;
                                    c = rdnString.charAt(position);
                                    if (EscapeChars.isHexDigit(c)) {
                                        // The two hex digits are read as one unsigned byte value
                                        // (0 to 255), and the cast keeps its low 8 bits.
                                        byte b = (byte) Integer.parseInt(
                                                rdnString.substring(position,
                                                        position + 2), 16);
                                        try {
                                            rawData
                                                    .write(new byte[] { b });
                                        } catch (IOException e) {
                                        }
                                        position += 2;
                                        c = rdnString.charAt(position);
                                    } else if (EscapeChars.isSpecialChar(c)
                                            || c == ' ') {
                                        writeUTF8Bytes(rawData, c);
                                        ++position;
                                        c = rdnString.charAt(position);
                                    } else {
                                        throw new IllegalArgumentException(
                                                "Invalid RDN: Escape sequence \\: "
                                                        + c
                                                        + " is invalid: "
                                                        + rdnString);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    throw new IllegalArgumentException(
                                            "Invalid RDN: Invalid escape sequence: "
                                                    + rdnString);
                                }
                            } else {
                                writeUTF8Bytes(rawData, c);
                                ++position;
                                c = rdnString.charAt(position);
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        throw new IllegalArgumentException(
                                "Invalid RDN: Unterminated quoted value: "
                                        + rdnString);
                    }
                    // Steps past the closing quote and skips spaces after it. Only the end of
                    // input or a '+' may follow.
                    ++position;
                    while ((position < rdnString.length())
                            && (rdnString.charAt(position) == ' ')) {
                        ++position;
                    }
                    if (position >= rdnString.length()) {
                        rawValues.add(EscapeChars.getUTF8String(rawData
                                .toByteArray()));
                        rawData.reset();
                        rawValueTypes
                                .add(RDNComponent.RDNValueType.StringValue);
                    } else if (rdnString.charAt(position) == '+') {
                        ++position;
                        rawValues.add(EscapeChars.getUTF8String(rawData
                                .toByteArray()));
                        rawData.reset();
                        state = ParserState.DetermineAttributeType;
                        rawValueTypes
                                .add(RDNComponent.RDNValueType.StringValue);
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid RDN: Invalid characters at end of value: "
                                        + rdnString);
                    }
                } else {
                    throw new IllegalArgumentException(
                            "Invalid RDN: Quoted values must start with \": "
                                    + rdnString);
                }

            } else if (state == ParserState.GetUnquotedValue) {
                // A leading "\ " or "\#" is handled first, so an escaped space or '#' at the start
                // is kept as a literal. A lone trailing backslash makes charAt(position + 1)
                // throw, which becomes the invalid-escape error.
                try {
                    if (rdnString.charAt(position) == '\\') {
                        if ((rdnString.charAt(position + 1) == ' ')
                                || (rdnString.charAt(position + 1) == '#')) {
                            writeUTF8Bytes(rawData, rdnString
                                    .charAt(position + 1));
                            position += 2;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException(
                            "Invalid RDN: Invalid escape sequence: " + rdnString);
                }
                // Counts the run of unescaped spaces at the end of the buffer. Any other
                // character, escaped ones included, resets it, so "ab\ " keeps its escaped space
                // while "ab  " loses both spaces.
                int trailingSpaces = 0;
                while ((position < rdnString.length())
                        && (rdnString.charAt(position) != '+')) {
                    if (rdnString.charAt(position) == ' ') {
                        ++trailingSpaces;
                        writeUTF8Bytes(rawData, rdnString.charAt(position)); 
                        ++position;
                    } else {
                        trailingSpaces = 0;
                        if (rdnString.charAt(position) == '\\') {
                            try {
                                ++position;
                                // The escape rules match the quoted branch: two hex digits give
                                // one raw byte, and a special character or a space gives itself.
                                // Anything else is rejected.
                                if (EscapeChars.isHexDigit(rdnString.charAt(position))) {
                                    byte b = (byte) Integer.parseInt(rdnString
                                        .substring(position, position + 2), 16);
                                    try {
                                        rawData.write(new byte[] { b });
                                    } catch (IOException e) {
                                    }
                                    position += 2;
                                } else if (EscapeChars
                                        .isSpecialChar(rdnString.charAt(position))
                                        || rdnString.charAt(position) == ' ') {
                                    writeUTF8Bytes(rawData, rdnString
                                            .charAt(position));
                                    ++position;
                                } else {
                                    throw new IllegalArgumentException(
                                            "Invalid RDN: Escape sequence \\"
                                            + rdnString.charAt(position)
                                            + " is invalid: " + rdnString);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                throw new IllegalArgumentException(
                                        "Invalid RDN: Invalid escape sequence: "
                                        + rdnString);
                            }
                        } else if (EscapeChars.isSpecialChar(rdnString
                                .charAt(position))) {
                            throw new IllegalArgumentException(
                                    "Invalid RDN: Unquoted special character '"
                                    + rdnString.charAt(position) + "': "
                                    + rdnString);
                        } else {
                            writeUTF8Bytes(rawData, rdnString.charAt(position));
                            ++position;
                        }
                    }
                }
                // Drop unescaped trailing spaces from the value
                {
                    // Each space is one UTF-8 byte, so cutting trailingSpaces bytes from the end
                    // removes exactly those spaces. For example, 4 bytes "ab  " with a count of 2
                    // leaves "ab".
                    byte[] bytes = rawData.toByteArray();
                    rawData.reset();
                    rawData.write(bytes, 0, bytes.length - trailingSpaces);
                }

                // Stopping at '+' ends this component and starts parsing the next attribute type.
                if (position < rdnString.length()) {
                    if (rdnString.charAt(position) == '+') {
                        ++position;
                        rawValues.add(EscapeChars.getUTF8String(rawData
                                .toByteArray()));
                        rawData.reset();
                        state = ParserState.DetermineAttributeType;
                        rawValueTypes
                                .add(RDNComponent.RDNValueType.StringValue);

                    } else {
                        throw new IllegalArgumentException(
                                "Invalid RDN: invalid trailing character: "
                                        + rdnString);
                    }
                } else {
                    // At end of input the state stays GetUnquotedValue, which the final check
                    // accepts.
                    rawValues.add(EscapeChars.getUTF8String(rawData
                            .toByteArray()));
                    rawData.reset();
                    rawValueTypes.add(RDNComponent.RDNValueType.StringValue);
                }
            }
        }
        // The input is accepted only if parsing ended in a value state. Ending in
        // DetermineAttributeType, as after a trailing '+' in "cn=a+", or in a type state is
        // rejected.
        if (state == ParserState.GetHexValue
                || state == ParserState.GetQuotedValue
                || state == ParserState.GetUnquotedValue) {
            // Joins the parallel lists by index into components, in input order.
            RDNComponent[] componentArray = new RDNComponent[rawTypes.size()];
            for (int i = 0; i < componentArray.length; ++i) {
                componentArray[i] = new RDNComponent(rawTypes.get(i), rawValues
                        .get(i), rawValueTypes.get(i));
            }
            this.components = new RDNComponentList(componentArray);
        } else {
            throw new IllegalArgumentException("Invalid RDN: " + rdnString);
        }
    }

}
