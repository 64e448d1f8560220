/*
 * Builds JDBC connection settings from a configuration map whose keys start with PREFIX: user and
 * password go to the superclass, and DatabaseMetadata turns the database type, host, port and
 * instance into a driver class name, a URL and connection properties. Equality and the hash cached
 * at construction cover the driver, URL, read-write flag and the superclass's state, but not the
 * connection properties.
 */
package com.rsa.ims.connectionpool.jca.jdbc;

import com.rsa.ims.common.DatabaseConnectionParameters;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.connectionpool.jca.common.ConnectionRequestInfoImpl;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class JdbcConnectionRequestInfo extends ConnectionRequestInfoImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Also read by ManagedConnectionFactoryImpl, which asks the configuration service for entries
     * under this prefix; each key is the prefix plus a name, for example "ims.jdbc-slot.host".
     */
    static final String PREFIX = "ims.jdbc-slot.";

    private final String url;
    private final Properties connectionProperties;
    private final String driver;
    private final boolean readWrite;

    private final int hashCode;

    public JdbcConnectionRequestInfo(Map<String, Object> config) {
        super((String) config.get(PREFIX + "user"),
                (String) config.get(PREFIX + "password"));
        // The Boolean and Integer values are unboxed, so a missing read_write, type or port entry
        // throws NullPointerException, and a value of another type throws ClassCastException.
        this.readWrite = (Boolean) config.get(PREFIX + "read_write");

        int type = (Integer) config.get(PREFIX + "type");
        String host = (String) config.get(PREFIX + "host");
        int port = (Integer) config.get(PREFIX + "port");
        String instance = (String) config.get(PREFIX + "instance");

        this.driver = DatabaseMetadata.getJdbcDriver(type);
        // The port is passed as its decimal text, so 1234 becomes "1234", and the last argument is
        // null.
        DatabaseConnectionParameters connectionParams = DatabaseMetadata.getConnectionParameters(
                type, host, Integer.toString(port), instance, null);
        this.url = connectionParams.getURL();
        this.connectionProperties = connectionParams.getProperties();

        hashCode = new HashCodeBuilder(303, 808909).append(driver).append(url)
                .append(readWrite).appendSuper(super.hashCode()).toHashCode();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored Properties object itself, so changes a caller makes, such as the user and
     * password that createManagedConnection sets, remain in this instance.
     */
    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public String getDriver() {
        return driver;
    }

    public boolean isReadWrite() {
        return readWrite;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JdbcConnectionRequestInfo)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        JdbcConnectionRequestInfo other = (JdbcConnectionRequestInfo) obj;
        return new EqualsBuilder()
                .append(driver, other.driver)
                .append(url, other.url)
                .append(readWrite, other.readWrite).isEquals();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("driver", driver).append("url", url)
                .append("readWrite", readWrite)
                .appendSuper(super.toString()).toString();
    }

}
