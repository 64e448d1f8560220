package com.rsa.riat.tools.internal;

import com.rsa.tools.common.CLUException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * File helpers of the configuration utility: text, properties and XML files,
 * copies and owner-only permissions.
 */
public final class FileUtils {

    private static final String ENCODING = "UTF-8";

    private FileUtils() {
    }

    /**
     * Sets the permissions of a file for its owner alone: everybody else loses
     * all access.
     */
    public static void chmod(File file, boolean readable, boolean writable, boolean executable) {
        // All access for everyone is cleared before the owner bits are set. With ownerOnly true,
        // setReadable and the others change only the owner bit, so applying them first and then
        // clearing with ownerOnly false would wipe the owner's access too.
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setReadable(readable, true);
        file.setWritable(writable, true);
        file.setExecutable(executable, true);
    }

    /**
     * Copies a file, replacing the destination.
     */
    public static void copy(File src, File dst) throws IOException {
        // The source is opened before the destination, so a missing source throws before the
        // destination is created or truncated.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                // A non-empty buffer makes read return at least one byte or -1 at end of stream,
                // so the loop stops only at end of file.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // The timestamp is set after both streams are closed, so no later write to the destination
        // can change it again.
        dst.setLastModified(src.lastModified());
    }

    /**
     * @return the text of a file
     */
    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Bytes that are not valid UTF-8 are decoded to replacement characters rather than
            // raising an error.
            BufferedReader r = new BufferedReader(new InputStreamReader(in, ENCODING));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Writes the text to a file, replacing it.
     */
    public static void writeFile(File file, String text) throws IOException {
        // Closing the writer flushes its buffered characters. Without the close in finally, the
        // end of the text could be lost.
        Writer w = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
        try {
            w.write(text);
        } finally {
            w.close();
        }
    }

    /**
     * Properties.load(InputStream) decodes the bytes as ISO 8859-1 and accepts backslash-u
     * escapes.
     */
    public static Properties readPropertiesFile(File file) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    /**
     * Sets properties in a properties file: the line of each key already there
     * gets the new value, other keys are added at the end; other lines and
     * comments stay. A missing file is created.
     */
    public static void updatePropertiesFile(File file, Map<String, String> values) throws IOException {
        // The caller's map is copied so that removing matched keys leaves it intact. LinkedHashMap
        // keeps the caller's order for the keys appended at the end.
        Map<String, String> pending = new LinkedHashMap<String, String>(values);
        List<String> lines = new ArrayList<String>();
        if (file.exists()) {
            // The limit -1 keeps trailing empty strings, and the pattern accepts both LF and CRLF.
            // For example, "a=1\nb=2\n" splits into "a=1", "b=2" and "", and the last one is
            // dropped below so that every run does not add a blank line.
            for (String line : readFile(file).split("\r?\n", -1)) {
                lines.add(line);
            }
            if (!lines.isEmpty() && lines.get(lines.size() - 1).length() == 0) {
                lines.remove(lines.size() - 1);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String key = keyOf(lines.get(i));
            // A key is removed from pending when its first line is rewritten, so later duplicate
            // lines for the same key keep their old values.
            if (key != null && pending.containsKey(key)) {
                lines.set(i, entry(key, pending.remove(key)));
            }
        }
        for (Map.Entry<String, String> e : pending.entrySet()) {
            lines.add(entry(e.getKey(), e.getValue()));
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Lines are always joined with the platform separator, so CRLF files become LF files
            // on other platforms and the reverse.
            sb.append(line).append(System.getProperty("line.separator"));
        }
        writeFile(file, sb.toString());
    }

    /** @return the key of a "key=value" line, or null for a comment or blank line */
    private static String keyOf(String line) {
        // Comment and blank lines give null before any parsing.
        String t = line.trim();
        if (t.length() == 0 || t.startsWith("#") || t.startsWith("!")) {
            return null;
        }
        Properties p = new Properties();
        try {
            // The line is parsed by Properties itself, so escapes and the "=", ":" or whitespace
            // separators are read exactly as load reads them. For example, "a\=b : c" has key
            // "a=b".
            p.load(new java.io.StringReader(t));
        } catch (IOException e) {
            return null;
        }
        return p.isEmpty() ? null : (String) p.keySet().iterator().next();
    }

    /** @return a "key=value" line, escaped as a properties file needs */
    private static String entry(String key, String value) {
        // A null value is written as an empty value, "key=".
        return escape(key, true) + "=" + escape(value == null ? "" : value, false);
    }

    /**
     * Keys escape separators, comment marks and every space. Values escape only a leading space,
     * because load drops leading whitespace from a value. For example, key "a b" becomes "a\ b"
     * and value " x" becomes "\ x".
     */
    private static String escape(String s, boolean isKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '=':
            case ':':
            case '#':
            case '!':
                if (isKey) {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            case ' ':
                if (isKey || i == 0) {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parses an XML file; external entities are not resolved.
     *
     * @throws CLUException if the file cannot be read or parsed
     */
    public static Document readXml(File file) throws CLUException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return f.newDocumentBuilder().parse(file);
        } catch (Exception e) {
            // Every failure, including a parser that rejects one of the features, is wrapped with
            // the absolute path.
            throw new CLUException("Unable to read " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Writes an XML document to a file, replacing it.
     *
     * @throws CLUException if the file cannot be written
     */
    public static void writeXmlToFile(Document doc, File file) throws CLUException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Only the encoding is set, so no indentation is added and the existing whitespace
            // nodes of the document are written as they are.
            t.setOutputProperty(OutputKeys.ENCODING, ENCODING);
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            throw new CLUException("Unable to write " + file.getAbsolutePath(), e);
        }
    }
}
