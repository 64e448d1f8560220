package com.rsa.ims.logging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text of a log event keeps a comma inside a message argument apart from the field separators.
 */
public class BasicLogEventDetailsTest {

    @Test
    public void commaInArgumentIsEscapedWithBackslashBeforeIt() {
        BasicLogEventDetails details = new BasicLogEventDetails(Level.INFO, "MSG_ID", "action", "reason",
                new String[] { "Smith, John" }, "audit.admin.component");
        assertTrue(details.toString(), details.toString().endsWith(",Smith\\, John"));
    }
}
