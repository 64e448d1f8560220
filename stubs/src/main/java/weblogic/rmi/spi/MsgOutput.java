/*
 * Stand-in for weblogic.rmi.spi.MsgOutput, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.spi;

import java.io.IOException;

/**
 * Writes the result of a remote call.
 */
public interface MsgOutput {

    void writeObject(Object value, Class<?> type) throws IOException;
}
