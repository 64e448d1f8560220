/**
 * Bindings of the token service's own WS-Trust extension: the AdviceSet a requestor may put into
 * a RequestSecurityToken, each Advice naming its source and the attributes it gives.
 */
@XmlSchema(namespace = "http://www.rsa.com/names/2009/12/std-ext/WS-Trust1.3/Advice", elementFormDefault = XmlNsForm.QUALIFIED)
package com.rsa.riat.xml.ws.security.trust.impl.bindings.ext;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
