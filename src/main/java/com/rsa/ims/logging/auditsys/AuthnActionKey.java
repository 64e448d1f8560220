/*
 * Defines the fixed set of authentication audit actions as commons-lang Enum constants. Each pairs
 * a unique name with an id from 13001 onward and a @Description title and message template. The
 * constants register themselves by name when the class initialises, so iterator and getEnum see
 * all of them afterwards. AbstractAuditLogger passes these keys into AuthnLogEvent.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

import org.apache.commons.lang.enums.Enum;

/**
 * Enum defining actions that can be performed that can be audit logged.
 * 
 */
public class AuthnActionKey extends ActionKey {
    /**
     * Kept fixed so serialized keys still match this class; commons-lang resolves a deserialized
     * key back to the registered constant with the same name.
     */
    private static final long serialVersionUID = -5473560082540388556L;

    /**
     * Authentication action IDs start at 13000. The constants below take START+1 through START+10,
     * giving 13001 to 13010.
     */
    private static final int START = 13000;
    
    @Description(title = "Principal session logout", message = "User \u201C{0}\u201D attempted to log out of security domain \u201C{1}\u201D in identity source \u201C{2}\u201D")
    public static final AuthnActionKey AUTHN_LOGOUT_EVENT = new AuthnActionKey("AUTHN_LOGOUT_EVENT", START+1);

    /**
     * Unlike the other user templates, this one skips {2} and uses {6}, so placeholder positions
     * are not uniform across these keys.
     */
    @Description(
    			title = "Principal authentication",
    			message = "User \u201C{0}\u201D attempted to authenticate using authenticator \u201C{6}\u201D. The user belongs to security domain \u201C{1}\u201D"
    		)
    public static final AuthnActionKey AUTHN_LOGIN_EVENT = new AuthnActionKey("AUTHN_LOGIN_EVENT", START+2);
    
    @Description(title = "Principal lockout", message = "User \u201C{0}\u201D from security domain \u201C{1}\u201D in identity source \u201C{2}\u201D is locked out")
    public static final AuthnActionKey AUTHN_LOCKOUT_EVENT = new AuthnActionKey("AUTHN_LOCKOUT_EVENT", START+3);

    @Description(title = "Register new device for principal", message = "A new device was saved to the RBA device history for user \u201C{0}\u201D from security domain \u201C{1}\u201D in identity source \u201C{2}\u201D.")
    public static final AuthnActionKey ADD_DEVICE_BINDING = new AuthnActionKey("ADD_DEVICE_BINDING", START+4);

    @Description(title = "OC Admin session logout", message = "Operations Console admin \u201C{0}\u201D attempted to log out of Operations Console")
    public static final AuthnActionKey OC_ADMIN_LOGOUT_EVENT = new AuthnActionKey("OC_ADMIN_LOGOUT_EVENT", START+5);

    @Description(title = "OC Admin authentication", message = "Operations Console admin \u201C{0}\u201D attempted to authenticate to Operations Console")
    public static final AuthnActionKey OC_ADMIN_LOGIN_EVENT = new AuthnActionKey("OC_ADMIN_LOGIN_EVENT", START+6);
        
    /**
     * Uses only placeholder {9}; no other position appears in this template.
     */
    @Description(title = "Authentication request", message = "The authentication request was routed through \u201C{9}\u201D.")	
    public static final AuthnActionKey PROXY_LOGIN_EVENT = new AuthnActionKey("PROXY_LOGIN_EVENT", START+7);

    @Description(title = "Device elements not bound for principal", message = "User \u201C{0}\u201D from security domain \u201C{1}\u201D in identity source \u201C{2}\u201D must provide an identity confirmation before he can achieve a higher assurance level for this device. If the user has not already configured an identity confirmation method then you may need to take action, see the Administrator's guide for more details.")
    public static final AuthnActionKey DEVICE_ELEMENTS_NOT_BOUND = new AuthnActionKey("DEVICE_ELEMENTS_NOT_BOUND", START+8);

    @Description(title = "Principal password change", message = "User \u201C{0}\u201D from security domain \u201C{1}\u201D in identity source \u201C{2}\u201D changed the password")
    public static final AuthnActionKey CHANGE_PASSWORD_SUCCESS = new AuthnActionKey("CHANGE_PASSWORD_SUCCESS", START+9);

    /**
     * Shares the placeholders {0} to {2} with CHANGE_PASSWORD_SUCCESS; the two keys differ only in
     * id and wording.
     */
    @Description(title = "Principal password change failed", message = "User \u201C{0}\u201D from security domain \u201C{1}\u201D in identity source \u201C{2}\u201D failed to change the password")
    public static final AuthnActionKey CHANGE_PASSWORD_AUTHN_FAIL = new AuthnActionKey("CHANGE_PASSWORD_AUTHN_FAIL", START+10);
    
    
    /**
     * Protected constructor, not to be used by application code.
     * 
     * @param key
     *            The key
     * @param id
     *            The ID
     */
    protected AuthnActionKey(String key, int id) {
        // Goes through the two-argument ActionKey constructor, so every authentication key reports
        // isExternal as false. Commons-lang rejects a second constant with an already registered
        // name with an IllegalArgumentException.
        super(key, id);
    }

    public static Iterator<?> iterator() {
        // Walks the constants in declaration order, which here is also ascending id order.
        return Enum.iterator(AuthnActionKey.class);
    }

    public final static AuthnActionKey getEnum(String value) {
        // Looks the key up by exact name, for example "AUTHN_LOGIN_EVENT"; an unknown or null name
        // gives null rather than an exception.
        return (AuthnActionKey) Enum.getEnum(AuthnActionKey.class, value);
    }

    public final Class<?> getEnumClass() {
        // Fixes the registry class to AuthnActionKey, so registration and lookup are keyed on this
        // class even for a subclass instance.
        return AuthnActionKey.class;
    }
}
