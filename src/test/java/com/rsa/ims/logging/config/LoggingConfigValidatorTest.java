package com.rsa.ims.logging.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.rsa.common.InvalidConfigurationException;

/**
 * Changes to the ims.logging configuration section are checked before they are stored: values
 * outside their ranges and values of the wrong type are refused, naming the setting.
 */
public class LoggingConfigValidatorTest {

    /**
     * A fresh map on each call, so each refusal below changes exactly one value.
     */
    private static Map<String, Object> valid() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put( "ims.logging.system.datastore", "file" );
        values.put( "ims.logging.trace.file.name", "imsTrace.log" );
        // 10240 is accepted and 10241 refused, so 10240 is the top of the range.
        values.put( "ims.logging.trace.file.rotation_size", 10240 );
        // Level 4 is accepted and 5 is refused.
        values.put( "ims.logging.level.trace", 4 );
        values.put( "ims.logging.system.use_os_logger", Boolean.TRUE );
        values.put( "ims.logging.system.events", Arrays.asList( "A", "B" ) );
        return values;
    }

    @Test
    public void sectionWithValuesInRangeIsAccepted() throws Exception {
        new LoggingConfigValidator().validate( "instance", valid() );
    }

    @Test
    public void outOfRangeOrMistypedValueIsRefusedByName() {
        assertRefused( "ims.logging.system.datastore", "syslog", "INVALID_CONFIGURATION_VALUE" );
        assertRefused( "ims.logging.trace.file.name", "", "INVALID_CONFIGURATION_VALUE" );
        assertRefused( "ims.logging.trace.file.rotation_size", 10241, "INVALID_CONFIGURATION_VALUE" );
        assertRefused( "ims.logging.level.trace", 5, "INVALID_CONFIGURATION_VALUE" );
        // A value of the wrong type gets its own message key, apart from out-of-range values.
        assertRefused( "ims.logging.system.use_os_logger", "yes", "INVALID_CONFIGURATION_DATA_TYPE" );
        // Every element of the events list must be a String.
        assertRefused( "ims.logging.system.events", Arrays.asList( (Object) 1 ), "INVALID_CONFIGURATION_DATA_TYPE" );
    }

    private static void assertRefused( String name, Object value, String key ) {
        Map<String, Object> values = valid();
        values.put( name, value );
        try {
            new LoggingConfigValidator().validate( "instance", values );
            fail( name + "=" + value + " accepted" );
        } catch ( InvalidConfigurationException e ) {
            assertEquals( key, e.getMessageKey() );
            // The first message parameter names the refused setting.
            assertEquals( name, e.getParameters()[0] );
        }
    }
}
