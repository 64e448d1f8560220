/*
 * Turns classpath resources into database work without executing anything itself. SQL script
 * resources become a list of statement strings, and XML dataset resources become rows grouped by
 * table. Each result is passed to a caller-supplied IMSCallback. processSqlResource and
 * batchProcessSqlResource share generateSqlStatementCollection and differ only in passing
 * statements one at a time or as one array. getInsertSql builds the parameterised INSERT for a
 * TableMetadata, and the escape methods quote names per database type.
 */
package com.rsa.riat.tools.internal;

import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.Level;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility for reading sql and xml files and executing delegated commands with the data.
 */
public class DbUtils {

    private DbUtils() {
        //not used
    }

    /**
     * Reads a resource that contains a sequence of sql statements that are delimited by the ';' character on a separate
     * line or at the end of a line, or the characters 'go' or 'run'. Comments are allowed but must start at the
     * beginning of the line, and can use -- (double hyphen) to start the comment. A line "@/resource" reads the
     * statements of that classpath resource in its place. The statements are then passed to the callback function for
     * execution.
     */
    public static void processSqlResource(final String file, final Map<String, String> replacements,
            final List<String> exclusions, final IMSCallback<String> callback) {
        // All statements are parsed before the first callback, so a missing resource, including an
        // included one, fails before any statement is performed.
        final List<String> sqls = generateSqlStatementCollection(file, replacements, exclusions);
        for (final String sql : sqls) {
            callback.perform(sql);
        }
    }

    /**
     * Reads a resource as processSqlResource does. The statements are then passed to the callback function as one
     * batch.
     */
    public static void batchProcessSqlResource(final String file, final Map<String, String> replacements,
            final List<String> exclusions, final IMSCallback<String[]> callback) {
        final List<String> sqls = generateSqlStatementCollection(file, replacements, exclusions);
        // The array keeps script order, with each included resource's statements placed at its @
        // line.
        callback.perform(sqls.toArray(new String[sqls.size()]));
    }

    /**
     * Parses one resource line by line and returns its statements in order, recursing for @
     * includes with the same replacements and exclusions. Lines are trimmed first. Text of a
     * statement not yet terminated when input ends, or when an exit or quit line is reached, is
     * not returned.
     */
    private static List<String> generateSqlStatementCollection(final String file,
            final Map<String, String> replacements, final List<String> exclusions) {
        if (ConfigureRIATCmd.TRACE_LOG.isEnabled(Level.INFO)) {
            ConfigureRIATCmd.TRACE_LOG.log(Level.INFO, "Processing SQL file: " + file);
        }
        ConfigureRIATCmd.actionLog(Level.INFO, "Processing SQL file: " + file);
        // Names are resolved through Class.getResourceAsStream on Utils, so a name without a
        // leading slash is looked up relative to the Utils package.
        final InputStream is = Utils.class.getResourceAsStream(file);
        if (is == null) {
            throw new RuntimeException("Failed to get classpath resource " + file);
        }
        try {
            final Scanner scanner = new Scanner(is);
            StringBuilder buffer = new StringBuilder();

            final List<String> sqls = new ArrayList<String>();

            while (scanner.hasNext()) {
                final String line = scanner.nextLine().trim();
                final String strLower = line.toLowerCase(Locale.ENGLISH);
                // Only lines that start with -- are comments; a -- later in a line stays part of
                // the statement.
                if (strLower.startsWith("--")) {
                    continue;
                }
                // Any line starting with commit is dropped, whatever follows it on that line.
                if (strLower.startsWith("commit")) {
                    continue;
                }
                // exit or quit ends only the resource being read. When that resource was included,
                // the including resource carries on after its @ line.
                if (strLower.startsWith("exit") || strLower.startsWith("quit")) {
                    break;
                }
                // followed by a . such as for drop table foo;
                // .
                if (strLower.equals(".")) {
                    continue;
                }
                // Included statements are added at once, ahead of any statement still being
                // collected in buffer.
                if (strLower.startsWith("@")) {
                    sqls.addAll(generateSqlStatementCollection(line.substring(1).trim(), replacements, exclusions));
                    continue;
                }
                // The length check keeps a line that is just ; out of this branch; such a line
                // only closes the statement. For example, the lines CREATE TABLE t ( and id INT);
                // give CREATE TABLE t ( id INT).
                final boolean endOfLine = strLower.length() > 1 && strLower.endsWith(";");
                if (endOfLine) {
                    buffer.append(line, 0, line.length() - 1);
                }
                // go and run end a statement only when they stand alone on a trimmed line; inside
                // a line they are ordinary text.
                if (endOfLine || strLower.equals(";") || strLower.equalsIgnoreCase("go") || strLower.equalsIgnoreCase("run")) {
                    String sql = buffer.toString();
                    buffer = new StringBuilder();

                    // Each key is a regular expression for replaceAll, and each value is a
                    // replacement string in which $ and \ are special. A key is skipped when the
                    // statement text, as replaced so far, contains any exclusion string.
                    if (replacements != null) {
                        for (final String key : replacements.keySet()) {
                            boolean exclude = false;
                            if (exclusions != null) {
                                for (final String ex : exclusions) {
                                    if (sql.contains(ex)) {
                                        exclude = true;
                                        break;
                                    }
                                }
                            }
                            if (!exclude) {
                                sql = sql.replaceAll(key, replacements.get(key));
                            }
                        }
                    }
                    // A statement that is blank after replacement, such as one from a ; directly
                    // after another terminator, is dropped.
                    if (!StringUtils.isEmpty(sql.trim())) {
                        sqls.add(sql);
                    }
                } else {
                    // Non-terminating lines are joined, each followed by one space, so a
                    // multi-line statement becomes single-line text.
                    buffer.append(line).append(" ");
                }

            }

            return sqls;
        } finally {
            try {
                // A failure to close the stream is ignored here, whereas the XML reader logs it.
                is.close();
            } catch (final IOException e) {
            }
        }
    }

    /**
     * Reads an xml resource that contains dataset of table rows. The callback function is a delegate to wrap the
     * calling logic. Values that contain any of the exclusions are left without replacements.
     */
    public static void processXmlResource(final String file,
            final IMSCallback<Map<TableMetadata, List<String[]>>> callback, final Map<String, String> replacements,
            final List<String> exclusions) throws Exception {
        if (ConfigureRIATCmd.TRACE_LOG.isEnabled(Level.INFO)) {
            ConfigureRIATCmd.TRACE_LOG.log(Level.INFO, "Processing XML file: " + file);
        }
        ConfigureRIATCmd.actionLog(Level.INFO, "Processing XML file: " + file);
        final InputStream is = Utils.class.getResourceAsStream(file);
        if (is == null) {
            throw new RuntimeException("Failed to get classpath resource " + file);
        }
        try {
            final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // external entities are not resolved
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            final Document doc = docBuilder.parse(is);
            final Element dataSet = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so table elements at any depth are
            // read, in document order.
            final NodeList tables = dataSet.getElementsByTagName("table");

            // LinkedHashMap hands the tables to the callback in document order.
            final Map<TableMetadata, List<String[]>> map = new LinkedHashMap<TableMetadata, List<String[]>>();

            for (int i = 0; i < tables.getLength(); i++) {
                final Element table = (Element) tables.item(i);
                final NodeList columns = table.getElementsByTagName("column");

                final TableMetadata tableMetadata = new TableMetadata(table.getAttribute("name"));

                for (int j = 0; j < columns.getLength(); j++) {
                    final Node column = columns.item(j);
                    // The column order read here is the order in which each row's values are
                    // stored.
                    tableMetadata.addColumn(column.getTextContent());
                }

                final NodeList rows = table.getElementsByTagName("row");

                // If an equal TableMetadata key is already present, this table's rows are appended
                // to the earlier list; equality is whatever TableMetadata defines.
                List<String[]> args = map.get(tableMetadata);

                if (args == null) {
                    args = new ArrayList<String[]>();
                }

                for (int j = 0; j < rows.getLength(); j++) {
                    // Only element children are read as values, in order; text and whitespace
                    // nodes between them are skipped. A row must not have more value elements than
                    // the table has columns.
                    final NodeList values = rows.item(j).getChildNodes();

                    // Columns without a matching value element stay null, as do values written as
                    // a null element.
                    final String[] columnValues = new String[columns.getLength()];

                    for (int k = 0, l = 0; k < values.getLength(); k++) {
                        final Node value = values.item(k);

                        if (value.getNodeType() == Node.ELEMENT_NODE) {
                            if ("null".equalsIgnoreCase(value.getNodeName())) {
                                columnValues[l++] = null;
                            } else {
                                // The value is the node value of the element's first child,
                                // normally its text.
                                String nodeValue = value.getChildNodes().item(0).getNodeValue();
                                // Replacement works as for SQL statements: keys are regexes
                                // applied with replaceAll, and a key is skipped when the value
                                // contains any exclusion.
                                if (replacements != null) {
                                    for (final String key : replacements.keySet()) {
                                        boolean exclude = false;
                                        if (exclusions != null) {
                                            for (final String ex : exclusions) {
                                                if (nodeValue.indexOf(ex) > -1) {
                                                    exclude = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!exclude) {
                                            nodeValue = nodeValue.replaceAll(key, replacements.get(key));
                                        }
                                    }
                                }
                                columnValues[l++] = nodeValue;
                            }
                        }
                    }

                    args.add(columnValues);
                }

                map.put(tableMetadata, args);
            }

            // The callback receives the whole dataset once, after every table has been parsed.
            callback.perform(map);
        } finally {
            try {
                is.close();
            } catch (final IOException e) {
                ConfigureRIATCmd.TRACE_LOG.log(Level.ERROR, "Error closing file: " + file, e);
                ConfigureRIATCmd.actionLog(Level.ERROR, "Error closing file: " + file, e);
            }
        }

    }

    /**
     * Builds a parameterised INSERT with one ? per column; table T with columns A and B gives
     * INSERT INTO T (A,B) VALUES (?,?). Each trailing comma is overwritten with ), so the table
     * needs at least one column.
     */
    public static String getInsertSql(final TableMetadata table) {
        final StringBuilder buffer = new StringBuilder();

        buffer.append("INSERT INTO ").append(table.getName()).append(" (");

        for (final String column : table.getColumns()) {
            buffer.append(column).append(",");
        }

        buffer.setCharAt(buffer.length() - 1, ')');
        buffer.append(" VALUES (");

        for (final String column : table.getColumns()) {
            buffer.append("?,");
        }

        buffer.setCharAt(buffer.length() - 1, ')');

        return buffer.toString();
    }

    /**
     * Wraps the name in double quotes, or in [ ] for MSSQL, unless needEscape finds it blank,
     * finds a DB2 type, or finds it already wrapped. For example, my user on ORACLE becomes "my
     * user".
     */
    public static String escapeDbString(final String dbString, final DatabaseType dbType) {
        final String DOUBLEQUOTE = "\"";
        String escaptedString = null;
        if (needEscape(dbString, dbType)) {
            if (dbType != DatabaseType.MSSQL) {
                escaptedString = DOUBLEQUOTE + dbString + DOUBLEQUOTE;
            } else {
                escaptedString = "[" + dbString + "]";
            }
        } else {
            escaptedString = dbString;
        }
        return escaptedString;
    }

    /**
     * Only ORACLE names are escaped; for every other type the value is returned as given.
     */
    public static String escapeRSAUser(final String rsauserString, final DatabaseType dbType) {
        if (dbType == DatabaseType.ORACLE) {
            return escapeDbString(rsauserString, dbType);
        }
        return rsauserString;
    }

    /**
     * A name counts as already wrapped when it starts with the opening mark and the closing mark
     * sits at the last position. For MSSQL the first ] must be the last character, so [a] is kept
     * as is, but [a]b] is wrapped again.
     */
    private static boolean needEscape(final String dbString, final DatabaseType dbType) {
        boolean isNeedEscape = true;
        if (StringUtils.isBlank(dbString)) {
            return false;
        }
        if (dbType == DatabaseType.DB2) {
            return false;
        }
        if (dbType == DatabaseType.MSSQL) {
            if (StringUtils.indexOf(dbString, "[") == 0 && StringUtils.indexOf(dbString, "]") == dbString.length() - 1) {
                isNeedEscape = false;
            }
        } else {
            if (StringUtils.indexOf(dbString, "\"") == 0
                    && StringUtils.lastIndexOf(dbString, "\"") == dbString.length() - 1) {
                isNeedEscape = false;
            }
        }
        return isNeedEscape;
    }
}
