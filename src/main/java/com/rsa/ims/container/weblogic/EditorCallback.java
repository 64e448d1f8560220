/*
 * Edit-session work; returning true makes the editor save and activate, false undo.
 */
package com.rsa.ims.container.weblogic;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public interface EditorCallback {
    boolean edit(MBeanServerConnection connection, ObjectName editSession, ObjectName server)
            throws ConfigurationEditorException;
}
