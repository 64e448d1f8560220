/*
 * Contract for running an EditorCallback inside a configuration edit session.
 */
package com.rsa.ims.container.weblogic;

public interface ConfigurationEditor {
    boolean doInEditSession(EditorCallback callback) throws ConfigurationEditorException;
}
