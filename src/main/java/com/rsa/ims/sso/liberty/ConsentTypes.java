/*
 * Publishes the Liberty consent identifiers as shared URI constants, parsed once when the class is
 * initialized.
 */
package com.rsa.ims.sso.liberty;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Has only static members.
 */
public final class ConsentTypes {

    public static final URI OBTAINED;
    public static final URI OBTAINED_PRIOR;
    public static final URI OBTAINED_CURRENT_IMPLICIT;
    public static final URI OBTAINED_CURRENT_EXPLICIT;
    public static final URI UNAVAILABLE;
    public static final URI INAPPLICABLE;

    static {
        try {
            OBTAINED                    = new URI("urn:liberty:consent:obtained");
            OBTAINED_PRIOR              = new URI("urn:liberty:consent:obtained:prior");
            OBTAINED_CURRENT_IMPLICIT   = new URI("urn:liberty:consent:obtained:current:implicit");
            OBTAINED_CURRENT_EXPLICIT   = new URI("urn:liberty:consent:obtained:current:explicit");
            UNAVAILABLE                 = new URI("urn:liberty:consent:unavailable");
            INAPPLICABLE                = new URI("urn:liberty:consent:inapplicable");
        } catch (URISyntaxException e) {
            // The checked URISyntaxException has to be wrapped inside a static block. A failure
            // aborts class initialization, so no constant is ever seen as null.
            throw new RuntimeException("Failed to parse well known uri!", e);
        }
    }
}
