/*
 * Reads realm setting definitions from the AM_REALM_DEFAULT_SETTINGS table with Spring JDBC, and
 * loads the stored settings of a realm through the inherited search. Each definition row carries a
 * setting type name and an XML fragment. parseDefaultXMLValue runs three XPath queries on that
 * fragment to get a pipe-separated value list and min and max bounds. Parse or XPath errors are
 * logged, and the affected bounds then become zero.
 */
package com.rsa.authmgr.internal.admin.realmmgt.dal.sql;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettings;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettingsAccess;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettingsDefinition;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RealmSettingsAccessSQL extends DataObjectAccessSql<RealmSettings> implements RealmSettingsAccess {
    private static TraceLog logger = TraceLog.getTraceLogger(RealmSettingsAccessSQL.class);

    public static final String AM_REALM_DEFAULT_SETTINGS = "AM_REALM_DEFAULT_SETTINGS"; //$NON-NLS-1$
    public static final String REALM_SETTING_NAME_COLUMN = "REALM_SETTING_NAME"; //$NON-NLS-1$
    public static final String SETTING_DEFAULT_VALUE_COLUMN = "SETTING_DEFAULT_VALUE"; //$NON-NLS-1$
    public static final String SETTING_TYPE_COLUMN = "SETTING_TYPE"; //$NON-NLS-1$

    /*
    * A query to get the default values for RealmSettings
    */
    public static final String SELECT_DEFAULT_REALM_SETTING_VALUE_SQL = "select  " //$NON-NLS-1$
            + REALM_SETTING_NAME_COLUMN + ", " + SETTING_DEFAULT_VALUE_COLUMN + ", " + SETTING_TYPE_COLUMN + "   from "
            + AM_REALM_DEFAULT_SETTINGS + " where " + REALM_SETTING_NAME_COLUMN + " = ?"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /*
     * A query to get all the default values for RealmSettings
     */
    public static final String SELECT_ALL_REALM_SETTINGS_VALUE_SQL = "select  " //$NON-NLS-1$
            + REALM_SETTING_NAME_COLUMN + ", " + SETTING_DEFAULT_VALUE_COLUMN + ", " + SETTING_TYPE_COLUMN + "   from " //$NON-NLS-1$//$NON-NLS-2$
            + AM_REALM_DEFAULT_SETTINGS;

    /*
    * Constants for XPath expressions
    */
    public static final String XPATH_EXPR_ALL_VALUES = "/setting/@values"; //$NON-NLS-1$
    /**
     * Queries run against a document whose root element is setting; for example, <setting
     * values="a|b" min="1" max="9"/> yields values a|b, min 1 and max 9.
     */
    public static final String XPATH_EXPR_MIN_VALUE = "/setting/@min"; //$NON-NLS-1$
    public static final String XPATH_EXPR_MAX_VALUE = "/setting/@max"; //$NON-NLS-1$

    /**
     * A literal pipe for StringTokenizer, which treats each character of this string as a
     * delimiter.
     */
    public static final String DEFAULT_VALUES_SEPARATOR = "|"; //$NON-NLS-1$

    // encoded string table, decoded once at class load
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * Binds the generic access base to the RealmSettings entity class.
     */
    protected RealmSettingsAccessSQL() {
        super(RealmSettings.class);
    }

    @Override
    public List<RealmSettingsDefinition> getAllRealmSettingsDefintion() {
        SqlRowSet rs = getJdbcTemplate().queryForRowSet(SELECT_ALL_REALM_SETTINGS_VALUE_SQL);
        List<RealmSettingsDefinition> settingsDefinitionList = new ArrayList<RealmSettingsDefinition>(10);

        // Builds one definition per table row, in the order the database returns them; an empty
        // table gives an empty list.
        while (rs.next()) {
            RealmSettingsDefinition settingsDefinition = new RealmSettingsDefinition();
            settingsDefinition.setSettingName(rs.getString(REALM_SETTING_NAME_COLUMN));
            // valueOf throws IllegalArgumentException if the stored type text names no
            // RealmSettingType constant, which stops the whole listing.
            settingsDefinition.setType(RealmSettingsListDTO.RealmSettingType.valueOf(rs.getString(SETTING_TYPE_COLUMN)));
            // The default-value column must be non-null here, since trim is called on it directly
            // before the XML is parsed.
            DefaultXMLValue defaultValue = parseDefaultXMLValue(rs.getString(SETTING_DEFAULT_VALUE_COLUMN).trim());
            settingsDefinition.setDefaultValues(defaultValue.getValues());
            settingsDefinition.setMinValue(defaultValue.getMinValue());
            settingsDefinition.setMaxValue(defaultValue.getMaxValue());
            settingsDefinitionList.add(settingsDefinition);
        }

        return settingsDefinitionList;
    }

    @Override
    public RealmSettingsDefinition getRealmSettingsDef(String settingName) {
        SqlRowSet rs = getJdbcTemplate().queryForRowSet(SELECT_DEFAULT_REALM_SETTING_VALUE_SQL, new Object[] {settingName});

        RealmSettingsDefinition settingsDefinition = new RealmSettingsDefinition();
        String defaultValueStr = "";

        // When several rows share the name, each one overwrites the previous, so the last row
        // returned wins.
        while (rs.next()) {
            settingsDefinition.setSettingName(rs.getString(REALM_SETTING_NAME_COLUMN));
            settingsDefinition.setType(RealmSettingsListDTO.RealmSettingType.valueOf(rs.getString(SETTING_TYPE_COLUMN)));
            defaultValueStr = rs.getString(SETTING_DEFAULT_VALUE_COLUMN);
        }
        // Parsing happens once after the loop, using the default-value text of the last row read.
        DefaultXMLValue defaultValue = parseDefaultXMLValue(defaultValueStr.trim());
        settingsDefinition.setDefaultValues(defaultValue.getValues());
        settingsDefinition.setMinValue(defaultValue.getMinValue());
        settingsDefinition.setMaxValue(defaultValue.getMaxValue());

        return settingsDefinition;
    }

    @Override
    public List<RealmSettings> getAllRealmSettings(GUID realmId) {
        // a null realm id has no settings
        if (realmId == null)
            return Collections.emptyList();

        // The realm id is matched by its string form, and the field name comes from the decoded
        // string table.
        Filter filter = Filter.equal(STRINGS[2], realmId.toString());

        // The raw cast relies on the base class returning RealmSettings elements.
        return (List) search(filter, 0);
    }

    private DefaultXMLValue parseDefaultXMLValue(String value) {
        DefaultXMLValue defaultValue = new DefaultXMLValue();

        // Each of the three XPath calls parses the XML again. An absent attribute evaluates to an
        // empty string, so a missing max or min becomes 0; for example, <setting values="x"/>
        // gives max 0 and min 0.
        defaultValue.setMaxValue(parseLongValue(evaluateXPath(value, XPATH_EXPR_MAX_VALUE)));
        defaultValue.setMinValue(parseLongValue(evaluateXPath(value, XPATH_EXPR_MIN_VALUE)));
        defaultValue.setValues(splitValues(evaluateXPath(value, XPATH_EXPR_ALL_VALUES)));
        return defaultValue;
    }

    private String evaluateXPath(String xml, String expression) {
        try {
            // Factories are created fresh on every call, so nothing is cached or shared between
            // threads.
            XPath xpath = XPathFactory.newInstance().newXPath();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // no DOCTYPE allowed, so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            // String evaluation returns the attribute text, or an empty string when the attribute
            // is absent.
            return xpath.evaluate(expression, document);
        } catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
            // Do nothing. Just log and return null;.
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR, STRINGS[0] + expression + STRINGS[1] + xml, e);
            }
        }

        // Reached only after an exception; parseLongValue treats this null as blank and turns it
        // into 0.
        return null;
    }

    private long parseLongValue(String longValue) {
        // Blank or null text maps to 0; otherwise Long.valueOf throws NumberFormatException for
        // text such as 1.5 or abc.
        if (StringUtils.isBlank(longValue))
            longValue = "0";//$NON-NLS-1$
        return Long.valueOf(longValue);
    }

    private String[] splitValues(String values) {
        // For example, a||b gives two values, a and b, because StringTokenizer skips the empty
        // token between adjacent separators.
        StringTokenizer strToken = new StringTokenizer(values, DEFAULT_VALUES_SEPARATOR);
        List<String> stringList = new ArrayList<String>(10);
        while (strToken.hasMoreTokens()) {
            stringList.add(strToken.nextToken());
        }
        // Copies the tokens into an exactly sized array; input with no tokens gives a zero-length
        // array.
        return stringList.toArray(new String[stringList.size()]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Carries the three results of parseDefaultXMLValue until they are copied onto a
     * RealmSettingsDefinition.
     */
    private static class DefaultXMLValue {
        private String[] values;
        private long minValue;
        private long maxValue;

        public long getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(long maxValue) {
            this.maxValue = maxValue;
        }

        public long getMinValue() {
            return minValue;
        }

        public void setMinValue(long minValue) {
            this.minValue = minValue;
        }

        public String[] getValues() {
            return values;
        }

        public void setValues(String[] values) {
            this.values = values;
        }
    }
}
