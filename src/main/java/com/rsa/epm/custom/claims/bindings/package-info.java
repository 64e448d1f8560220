/**
 * Binds this package's JAXB classes to the Claims namespace, with local elements written
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Claims", elementFormDefault = XmlNsForm.QUALIFIED)
package com.rsa.epm.custom.claims.bindings;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
