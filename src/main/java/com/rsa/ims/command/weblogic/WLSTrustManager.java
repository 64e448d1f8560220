/*
 * Decides whether a WebLogic SSL peer's certificate chain is accepted by comparing the chain's
 * last certificate against a fixed array of X.509 certificates given at construction. The
 * constructor copies that array and rejects any entry that is not X.509. certificateCallback then
 * picks one of two checks, depending on whether the last certificate is self-issued. A self-issued
 * certificate must match a configured one by subject, serial number and signature bytes. Any other
 * certificate must either match that way or verify against the public key of a configured
 * certificate whose subject is its issuer.
 */
package com.rsa.ims.command.weblogic;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import weblogic.security.SSL.TrustManager;

/**
 * Simple custom trust manager to validate trusted X509 certificates.
 * 
 */
final class WLSTrustManager
        implements TrustManager
{

    private final X509Certificate trusts[];

    public WLSTrustManager( Certificate trusted[] )
    {
        trusts = new X509Certificate[trusted.length];
        int i = 0;
        Certificate certificates[] = trusted;
        int length = trusted.length;
        for ( int index = 0; index < length; index++ )
        {
            Certificate c = certificates[index];
            if ( c instanceof X509Certificate )
            {
                // i counts entries copied; since any non-X.509 entry throws, i always equals index
                // here.
                trusts[i++] = ( X509Certificate ) c;
                continue;
            }
            throw new IllegalArgumentException( (new StringBuilder())
                    .append( "SSL Trusted Certificate not X.509 type" )
                    .append( c ).toString() );
        }

    }

    public boolean certificateCallback( X509Certificate certChain[],
            int validateError )
    {
        // Only the last certificate of the chain is examined; an empty chain throws
        // ArrayIndexOutOfBoundsException.
        X509Certificate top = certChain[certChain.length - 1];
        if ( top.getIssuerX500Principal().equals( top.getSubjectX500Principal() ) )
            return checkRootCert( top );
        else
            return checkServerCert( top );
    }

    private boolean checkRootCert( X509Certificate rootCert )
    {
        X500Principal subject = rootCert.getSubjectX500Principal();
        BigInteger serial = rootCert.getSerialNumber();
        byte sig[] = rootCert.getSignature();
        X509Certificate trustedCerts[] = trusts;
        int length = trustedCerts.length;
        int index = 0;
        // Linear scan that returns true on the first full match and false when none matches,
        // including when the array is empty.
        do
        {
            if ( index >= length )
                break;
            X509Certificate trust = trustedCerts[index];
            if ( trust.getSubjectX500Principal().equals( subject ) && trust.getSerialNumber().equals( serial ) && Arrays.equals( trust.getSignature(), sig ) )
                return true;
            index++;
        } while ( true );
        return false;
    }

    private boolean checkServerCert( X509Certificate serverCert )
    {
        X500Principal issuer = serverCert.getIssuerX500Principal();
        X500Principal subject = serverCert.getSubjectX500Principal();
        BigInteger serial = serverCert.getSerialNumber();
        byte sig[] = serverCert.getSignature();
        X509Certificate trustedCerts[] = trusts;
        int length = trustedCerts.length;
        int index = 0;
        do
        {
            if ( index >= length )
                break;
            X509Certificate trust = trustedCerts[index];
            if ( trust.getSubjectX500Principal().equals( subject ) && trust.getSerialNumber().equals( serial ) && Arrays.equals( trust.getSignature(), sig ) )
                return true;
            // An issuer match alone is not enough: the certificate's signature must also verify
            // with that entry's public key, and a failed verify moves on to the next entry.
            if ( trust.getSubjectX500Principal().equals( issuer ) )
            {
                PublicKey pKey = trust.getPublicKey();
                try
                {
                    serverCert.verify( pKey );
                    return true;
                }
                catch ( Exception ex )
                {
                    // not signed by this trusted certificate, try the next one
                }
            }
            index++;
        } while ( true );
        return false;
    }
}
