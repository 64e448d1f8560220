package com.rsa.authmgr.admin.servermgt.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Server configuration parameters are compared by their values.
 */
public class ServerConfigParametersDTOTest {

    private static ServerConfigParametersDTO parameters() {
        ServerConfigParametersDTO dto = new ServerConfigParametersDTO();
        dto.setNumberOfRetries( 3 );
        dto.setTimeBetweenRetries( 5 );
        dto.setAuthenticationServiceName( "authsvc" );
        dto.setAuthenticationServicePort( 5500 );
        dto.setAllowedRetries( new String[] { "1", "3", "5" } );
        return dto;
    }

    @Test
    public void parametersWithTheSameValuesAreEqual() {
        assertEquals( parameters(), parameters() );
        assertEquals( parameters().hashCode(), parameters().hashCode() );
    }
}
