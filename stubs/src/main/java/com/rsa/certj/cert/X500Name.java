/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.X500Name,
 * which Maven Central does not serve. Encoding is done by BouncyCastle.
 */
package com.rsa.certj.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * A distinguished name: relative distinguished names, the most significant first.
 */
public class X500Name {

    private final List<RDN> rdns = new ArrayList<RDN>();

    public X500Name() {
    }

    /**
     * @param name a name in RFC 2253 form ("CN=host,OU=unit,O=org")
     * @throws NameException if the name cannot be parsed
     */
    public X500Name(String name) throws NameException {
        try {
            List<Rdn> parsed = new LdapName(name).getRdns();
            for (Rdn rdn : parsed) {
                X509Name one = new X509Name(rdn.toString());
                RDN r = new RDN();
                addAvas(r, one);
                rdns.add(r);
            }
        } catch (InvalidNameException e) {
            throw new NameException("invalid name " + name, e);
        } catch (IllegalArgumentException e) {
            throw new NameException("invalid name " + name, e);
        }
    }

    X500Name(X509Name name) {
        Vector<?> oids = name.getOIDs();
        Vector<?> values = name.getValues();
        for (int i = 0; i < oids.size(); i++) {
            RDN r = new RDN();
            r.addNameAVA(ava(((DERObjectIdentifier) oids.get(i)).getId(), (String) values.get(i)));
            rdns.add(r);
        }
    }

    private static void addAvas(RDN r, X509Name name) {
        Vector<?> oids = name.getOIDs();
        Vector<?> values = name.getValues();
        for (int i = 0; i < oids.size(); i++) {
            r.addNameAVA(ava(((DERObjectIdentifier) oids.get(i)).getId(), (String) values.get(i)));
        }
    }

    private static AttributeValueAssertion ava(String oid, String value) {
        byte[] bytes = AttributeValueAssertion.oidBytes(oid);
        int type = "2.5.4.3".equals(oid) ? AttributeValueAssertion.COMMON_NAME : AttributeValueAssertion.OTHER;
        return new AttributeValueAssertion(type, bytes, 0, value);
    }

    public void addRDN(RDN rdn) {
        rdns.add(rdn);
    }

    public int getRDNCount() {
        return rdns.size();
    }

    public RDN getRDN(int index) {
        return rdns.get(index);
    }

    /**
     * @param type an attribute type number, such as {@link AttributeValueAssertion#COMMON_NAME}
     * @return the first attribute of that type, or null
     */
    public AttributeValueAssertion getAttribute(int type) {
        for (RDN rdn : rdns) {
            for (int i = 0; i < rdn.getAttributeCount(); i++) {
                if (rdn.getAttribute(i).getAttributeType() == type) {
                    return rdn.getAttribute(i);
                }
            }
        }
        return null;
    }

    /** @return the name in BouncyCastle's form, one attribute to each RDN */
    X509Name toX509Name() {
        Vector<DERObjectIdentifier> oids = new Vector<DERObjectIdentifier>();
        Vector<String> values = new Vector<String>();
        for (RDN rdn : rdns) {
            for (int i = 0; i < rdn.getAttributeCount(); i++) {
                AttributeValueAssertion a = rdn.getAttribute(i);
                oids.add(new DERObjectIdentifier(a.dottedOID()));
                values.add(a.getStringAttribute());
            }
        }
        return new X509Name(oids, values);
    }

    @Override
    public String toString() {
        return toX509Name().toString();
    }
}
