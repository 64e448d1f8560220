package com.rsa.ims.consoleintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.consoleintegration.service.data.ComponentConfigurationsDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;

/**
 * Console integration in the server context (bean "ConsoleIntegration", its repository in the
 * server's configuration): a management console is registered, then a product for it; the installed
 * components list then names the product's deploy URL as installed. The configurations of a product
 * that is not registered are refused with status 12 (unknown component).
 */
public class ConsoleRegistrationTest {

    /**
     * The context is shared with the other tests in this JVM, so the data below must not collide
     * with theirs.
     */
    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void testRegisteredProductIsListedAsInstalled() throws Exception {
        ConsoleIntegration integration = (ConsoleIntegration) ComponentUtils.getBean( "ConsoleIntegration" );

        ManagementConsoleDTO console = new ManagementConsoleDTO();
        console.setName( "ims" );
        console.setVersion( "7.1" );
        // A nanoTime suffix keeps deploy URLs unique across runs and across tests using the same
        // database.
        console.setDeployURL( "http://localhost/console-" + System.nanoTime() );
        // Status 0 means the registration was accepted.
        assertEquals( 0, integration.regIMSConsole( console ).getStatus() );

        ConsoleExtensionDTO product = new ConsoleExtensionDTO();
        product.setName( "reports" );
        product.setVersion( "1.0" );
        product.setDeployURL( "http://localhost/reports-" + System.nanoTime() );
        // 7.0 is not above the 7.1 of the console registered above.
        product.setMinimalMcVersion( "7.0" );
        assertEquals( 0, integration.regProduct( product ).getStatus() );

        String installed = integration.getInstalledComponents();
        // The product is listed as its deploy URL followed by ",,1". The list itself is the
        // failure message.
        assertTrue( installed, installed != null && installed.contains( product.getDeployURL() + ",,1" ) );
    }

    @Test
    public void testConfigurationsOfAnUnregisteredProductAreRefused() throws Exception {
        ConsoleIntegration integration = (ConsoleIntegration) ComponentUtils.getBean( "ConsoleIntegration" );

        // This product is never registered, so its configurations must be refused with status 12.
        ConsoleExtensionDTO product = new ConsoleExtensionDTO();
        product.setName( "audit" );
        product.setVersion( "1.0" );
        product.setDeployURL( "http://localhost/audit-" + System.nanoTime() );
        ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
        // One menu, so there is a configuration to refuse.
        menu.setConfigurationData( "<Menus><RSAMenu location=\"audit.jsp\"/></Menus>" );
        ComponentConfigurationsDTO configurations = new ComponentConfigurationsDTO();
        configurations.setMenuConfigurations( new ConsoleConfigurationDTO[] { menu } );

        assertEquals( 12, integration.regAllConfigurations( product, configurations ).getStatus() );
    }
}
