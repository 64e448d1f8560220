/*
 * Builds the string arguments for audit entries about a principal, writing optional identity
 * fields in a fixed order and resolving security domain names through a static
 * SecurityDomainAdministration. setSecurityDomainAdministration must run before getPrincipalArgs
 * resolves any GUID, since lookups use that field directly.
 */
package com.rsa.authmgr.internal.admin.common;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;

import java.security.Principal;

public final class LogArguments
{    
    private static TraceLog logger = TraceLog.getTraceLogger( LogArguments.class );

    /**
     * Warnings for the two lookup failures caught in getPrincipalArgs: index 0 for a data store
     * error, index 1 for a missing domain.
     */
    private static final String encodedMessages[] =
            {
                    // Encoded Strings
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) )
            };

    //  This must be set before use
    private static SecurityDomainAdministration securityDomainAdministration;

    private LogArguments() {

    }

	public static void setSecurityDomainAdministration( SecurityDomainAdministration securityDomainAdministration) {
		LogArguments.securityDomainAdministration = securityDomainAdministration;
	}

	/**
	 * Slots fill from index 0 with no gaps and unused ones stay null; each present value takes one
	 * slot and each GUID two (typed GUID, then domain name), at most ten in all. A principal that
	 * is not an RSAPrincipal fails the cast uncaught.
	 */
	public static String[] getPrincipalArgs(final Principal userPrincipal, final GUID principalGUID, final String authSource, final String userID, final GUID domainGUID, final String firstName, final String lastName) {
	    final boolean flowFlag = AuditLogHelper.enabled;
	    int argIndex = 0;
	    // Example with enabled false: no principal GUID, userID u1, a domain GUID and nothing else
	    // gives name, u1, typed domain GUID, domain name, then six nulls.
	    String[] args = new String[10]; 

	    try {
	        final RSAPrincipal rsaPrincipal = ( RSAPrincipal ) userPrincipal;

	        //We want to keep the RSAPrincipal as the first element in the args array.
	        GUID guidToCheck = rsaPrincipal.getGuid();
	        // With enabled set, the principal name, auth source and first name are never written,
	        // and each next condition tests the earlier value instead.
	        if ( !flowFlag )
	        {
	            if ( guidToCheck != null )
	            {
	                args[argIndex++] = rsaPrincipal.getGuid().getTypedGuid();
	            }

	            args[argIndex++] = userPrincipal.getName();
	            guidToCheck = principalGUID;
	        }

	        if ( guidToCheck != null )
	        {
	            args[argIndex++] = principalGUID.getTypedGuid();
	            args[argIndex++] = securityDomainAdministration.getSecurityDomainName(principalGUID);
	        }

	        String textToCheck = authSource;
	        if ( !flowFlag )
	        {
	            if ( textToCheck != null )
	            {
	                args[argIndex++] = authSource;
	            }
	            textToCheck = userID;
	        }

	        if ( textToCheck != null )
	        {
	            args[argIndex++] = userID;
	        }

	        if ( domainGUID != null )
	        {
	            args[argIndex++] = domainGUID.getTypedGuid();
	            args[argIndex++] = securityDomainAdministration.getSecurityDomainName(domainGUID);
	        }

	        textToCheck = firstName;
	        if ( !flowFlag )
	        {
	            if ( textToCheck != null )
	            {
	                args[argIndex++] = firstName;
	            }
	            textToCheck = lastName;
	        }

	        if ( textToCheck != null )
	        {
	            args[argIndex++] = lastName;
	        }

	    } catch (UnexpectedDataStoreException e) {
	        // A failed lookup stops filling early; the partly filled array is still returned.
	        logger.log( Level.WARN, encodedMessages[0], e );
	    } catch (DataNotFoundException e) {
	        logger.log( Level.WARN, encodedMessages[1], e );
	    }

	    if ( flowFlag )
	    {
	        // Only on the enabled path, flips the static flag that
	        // TesterBatchJobRunnerImpl.startBatchJob also flips.
	        Token.controlFlag = !Token.controlFlag;
	    }

	    return args;
	}
	
    /**
     * A one-character input has its char XORed with 0x2; longer inputs pass through unchanged.
     */
    static private char[] toXorChars( String abcdef )
    {
        final char[] charArray = abcdef.toCharArray();
        if ( charArray.length < 2 )
        {
            charArray[0] ^= 0x2;
        }
        return charArray;

    }

    /**
     * XORs each char in place with a key picked by i % 5, e.g. index 7 uses 0x79, then interns the
     * result.
     */
    static private String xorDecode( char[] encodedArray )
    {
        for ( int i = 0, length = encodedArray.length;
              i < length;
              ++i )
        {
            int v;
            switch ( i % 5 )
            {
                case 0:
                    v = 0x54;
                    break;
                case 1:
                    v = 0x70;
                    break;
                case 2:
                    v = 0x79;
                    break;
                case 3:
                    v = 0x6c;
                    break;
                default:
                    v = 0x2;
                    break;
            }
            encodedArray[i] ^= v;
        }

        return new String( encodedArray ).intern();
    }
}
