package com.rsa.ims.registry.dal.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.registry.dal.ComponentAccess;
import com.rsa.ims.registry.data.Component;

/**
 * The component registry of the server context (bean ComponentAccess over the embedded database):
 * a search by instance and code finds that one component, and a component that another one
 * depends upon cannot be deregistered and keeps its attributes.
 */
public class ComponentRegistryTest {

    private static ComponentAccess registry;
    private static GUID home;

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
        registry = (ComponentAccess) ComponentUtils.getBean( "ComponentAccess" );
        home = HomeInstanceID.get();
    }

    private static Component register( String code, String dependsOn ) throws Exception {
        Component component = new Component( home, code, code + " name", "1.0", Component.LICENSE_NOT_REQUIRED );
        // The attribute is checked again after the refused deregistration.
        component.setAttributes( Collections.singletonMap( "edition", "standard" ) );
        if ( dependsOn != null ) {
            // The dependency names the other component by its code.
            component.setDependsOn( Collections.singleton( dependsOn ) );
        }
        registry.registerComponent( component );
        return component;
    }

    @Test
    public void searchByInstanceAndCodeFindsThatComponentOnly() throws Exception {
        // NanoTime suffixes keep codes unique in the shared database. Neither code contains the
        // other.
        String first = "first-" + System.nanoTime();
        String second = "second-" + System.nanoTime();
        register( first, null );
        register( second, null );

        // Only instance and code are given; the other two criteria are null.
        Component[] found = registry.searchComponents( home, first, null, null );

        assertEquals( 1, found.length );
        assertEquals( first, found[0].getCode() );
    }

    @Test
    public void componentAnotherDependsUponIsKeptWithItsAttributes() throws Exception {
        String base = "base-" + System.nanoTime();
        String addOn = "addon-" + System.nanoTime();
        register( base, null );
        register( addOn, base );

        try {
            // Refused with ObjectInUseException, since the add-on registered above depends on
            // base.
            registry.deregisterComponent( home, base );
            fail( "a component that another one depends upon was deregistered" );
        } catch ( ObjectInUseException e ) {
            // refused, the add-on still depends on it
        }

        // The attribute is still there, so the refusal left the component unchanged.
        assertEquals( "standard", registry.lookupComponent( home, base ).getAttributes().get( "edition" ) );
    }
}
