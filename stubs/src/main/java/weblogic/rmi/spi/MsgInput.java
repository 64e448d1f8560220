/*
 * Stand-in for weblogic.rmi.spi.MsgInput, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.spi;

import java.io.IOException;

/**
 * Reads the arguments of a remote call.
 */
public interface MsgInput {

    Object readObject(Class<?> type) throws IOException, ClassNotFoundException;
}
