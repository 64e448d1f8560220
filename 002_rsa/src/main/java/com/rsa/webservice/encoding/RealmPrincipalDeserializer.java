/*
 * Turns an element's text into a RealmPrincipal by parsing it as a GUID; text that GUID.parse
 * rejects surfaces from makeValue as UnknownGUIDTypeException.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.GUID;
import com.rsa.security.RealmPrincipal;

import javax.xml.namespace.QName;

public class RealmPrincipalDeserializer extends AbstractSimpleDeserializer
{
    private static final long serialVersionUID = -4821783944892289052L;

    public RealmPrincipalDeserializer(Class<?> cls, QName qn)
    {
        super(cls, qn);
    }

    @Override
    public Object makeValue(String val) throws GUID.UnknownGUIDTypeException
    {
        return new RealmPrincipal(GUID.parse(val));
    }

}
