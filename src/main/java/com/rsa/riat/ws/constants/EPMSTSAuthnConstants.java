/*
 * Declares an empty public class that has no fields, methods or behaviour.
 */
package com.rsa.riat.ws.constants;

public class EPMSTSAuthnConstants {

}
