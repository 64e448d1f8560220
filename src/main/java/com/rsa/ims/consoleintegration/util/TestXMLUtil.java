/*
 * Manual check of the domain-object menu merge, run from the command line. It reads a directory
 * and two file names from a resource bundle and parses both files. It merges the second document's
 * root into the first's, then prints the first document as XML. Any failure, including a missing
 * bundle key, is printed as a stack trace.
 */
package com.rsa.ims.consoleintegration.util;

import java.io.File;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class TestXMLUtil {
    
    private TestXMLUtil () {}
    
    public static void main(String[] args) {
        try {
            // The values are joined by plain concatenation, so the directory entry must end with a
            // path separator.
            ResourceBundle bundle = ResourceBundle.getBundle("com.rsa.ims.ui.ConsoleService.client.testfile");
            String dir = bundle.getString("domain_object_menu_directory");
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            
            String imsFile = bundle.getString("domain_object_menu_imsfile");
            String ctFile = bundle.getString("domain_object_menu_ctfile");
            Document imsDoc = docBuilder.parse(new File(dir + imsFile));
            Document ctDoc = docBuilder.parse(new File(dir + ctFile));
            
            // The ims document is the merge target and is changed in place; the ct document only
            // supplies nodes, which are imported into imsDoc.
            XMLUtil.mergeDomainObjMenu(imsDoc.getDocumentElement(), ctDoc.getDocumentElement(), imsDoc);
            String xmlStr = XMLUtil.getXMLString(imsDoc);
            System.out.println("xmlStr: " + xmlStr);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
