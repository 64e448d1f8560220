/*
 * Reverts the Tomcat server.xml changes during uninstall. It first resets the listener setting
 * through Utils.updateListener. It then parses the file again and strips the Executor named
 * castleThreadPool and any HTTPS Connector that uses that executor. Matching elements are gathered
 * first and removed afterwards, and the file is rewritten only when something was removed. Any
 * exception is rethrown as a CLUExitException with TOMCAT_REVERT_CONFIGURATION_ERROR.
 */
package com.rsa.riat.tools.uninstall;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RevertTomcatConfig extends AbstractUninstallAction {

    @Override
    public void execute() throws CLUExitException {
        info("revert-server");
        try {
            // restore the listener setting in server.xml
            Utils.updateListener(arguments.getServerXmlFile(), false);

            // now go through looking for the executor and connector
            // config that should be removed
            boolean modified = false;
            // The file is parsed only after updateListener returns, so if that call rewrote it,
            // the write below keeps its change.
            Document doc = FileUtils.readXml(arguments.getServerXmlFile());
            Element server = doc.getDocumentElement();

            // Only the first Service element is used as the parent for removal. If there is no
            // Service, item(0) gives null and removeChild throws a NullPointerException, which the
            // generic catch wraps; the same catch wraps the DOMException removeChild throws for an
            // element under another parent.
            Node service = server.getElementsByTagName("Service").item(0);

            // getElementsByTagName searches the whole subtree, so matches are found at any depth.
            // These NodeLists are live, which is why removal waits until both loops have finished.
            NodeList executorList = server.getElementsByTagName("Executor");
            NodeList connectorList = server.getElementsByTagName("Connector");

            List<Element> elementsToRemove = new ArrayList<Element>();
            for(int i = 0; i < executorList.getLength(); i++) {
                Element executor = (Element)executorList.item(i);
                if("castleThreadPool".equals(executor.getAttribute("name"))) {
                    elementsToRemove.add(executor);
                }
            }

            Element connector;
            for(int i = 0; i < connectorList.getLength(); i++) {
                connector = (Element)connectorList.item(i);
                // The scheme check ignores case, so "HTTPS" also qualifies, but the executor name
                // must match exactly; a missing attribute reads as an empty string, so that
                // connector is kept.
                if("https".equalsIgnoreCase(connector.getAttribute("scheme")) &&
                   "castleThreadPool".equals(connector.getAttribute("executor"))) {
                    elementsToRemove.add(connector);
                }
            }

            for(Element el : elementsToRemove) {
                service.removeChild(el);
                modified = true;
            }

            if(modified) {
                FileUtils.writeXmlToFile(doc, arguments.getServerXmlFile());
            }
        }
        catch(CLUException ex) {
            // Passes on the CLUException's cause rather than the exception itself; its message
            // survives only through the formatted text.
            throw new CLUExitException(
                    ConfigureRIATCmd.format("revert-server-failed", ex.getLocalizedMessage()),
                    ex.getCause(),
                    CLUExitCodes.TOMCAT_REVERT_CONFIGURATION_ERROR
            );
        }
        catch(Exception ex) {
            // Any other exception is kept whole as the cause.
            throw new CLUExitException(
                    ConfigureRIATCmd.format("revert-server-failed", ex.getLocalizedMessage()),
                    ex,
                    CLUExitCodes.TOMCAT_REVERT_CONFIGURATION_ERROR
            );
        }
    }
}
