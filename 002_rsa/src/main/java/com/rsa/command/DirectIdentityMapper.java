package com.rsa.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;

/**
 * A direct IdentityMapper implementation.
 *
 * <p>This implementation contains a reference to the admin bean used to
 * retrieve the Principal instance and directly maps
 * the java.security.Principal to an IMS user-profile whose UID equals
 * the java.security.Principal's getName().  If no such user-profile exists
 * or if it is ambiguous, then return null.
 */
public class DirectIdentityMapper implements IdentityMapper {

    private PrincipalAdministration     principalAdmin  = null;

    /**
    * Constructs a new instance.
    *
    */
    public DirectIdentityMapper() { }

    /**
    * Sets the admin bean to use when retrieving Principal instances.
    *
    * @param admin the remote PrincipalAdministration object.
    */
    public void setPrincipalAdmin( PrincipalAdministration admin ) {
        principalAdmin = admin;
    }

    public Principal mapIdentity( java.security.Principal jsPrin ) {
        String        name;
        Principal[]   principals;

        // A null jsPrin throws NullPointerException; only a null name is treated as "no mapping".
        name = jsPrin.getName();
        if( name == null )
            return null;
        try {
            // The mapping must be unambiguous: zero matches and more than one match both yield
            // null.
            principals = principalAdmin.trustedSearchByUID( name, false );
            if( principals.length != 1 )
                return null;
            else
                return principals[0];
        }
        catch( DataNotFoundException e ) {
            // Not found is a normal outcome and maps to null rather than an error.
            return null;
        }
    }
}
