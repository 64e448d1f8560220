/*
 * Turns the bytes of a trust package file into a ParsedTrustDTO. The result holds the trust
 * described by the package, applied on top of an optional default trust, plus two confirmation
 * codes: the fingerprints of the package's root certificate and of this deployment's own root
 * certificate. The nested Executive does all the work: it fetches the TrustPackageHandler,
 * RegistrationService and TrustAdministration beans, parses and applies the package, then looks up
 * the local root certificate under the system subject. fileContents and defaultTrust are set
 * before execute, and the result reaches parsedTrust through setParsedTrust only when every step
 * succeeds. Service exceptions are rewrapped as command exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.ParsedTrustDTO;
import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.TrustPackageHandler;
import com.rsa.ims.admin.impl.TrustPackage;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.security.SecurityContext;

import java.io.ByteArrayInputStream;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * This command accepts the contents of a TrustPackage File and parses it into
 * an instance of ParsedTrustDTO. Additionally when a default TrustDTO is
 * provided, it is used as the base trust that the trust package is applied to.
 * 
 * @RemoteMethod
 * <pre>
 * @RemoteParm {Direction.IN, false, "defaultTrust", TrustDTO}
 * @RemoteParm {Direction.IN, false, "fileContents", byte[]}
 * @RemoteParm {Direction.OUT, false, "parsedTrust", ParsedTrustDTO}
 * @RemoteResult {Direction.OUT, true, "stub", ParseTrustPackageCommand}
 * </pre>
 */
public final class ParseTrustPackageCommand extends TargetableCommand {

    private static final long serialVersionUID = -5479955963012341410L;

    /**
     * Raw bytes of the package file; isReadyToCallExecute treats this as the only required input.
     */
    private byte[] fileContents = null;

    /**
     * Optional base trust; when it is null, Executive uses a blank TrustDTO instead.
     */
    private TrustDTO defaultTrust = null;

    private ParsedTrustDTO parsedTrust = null;


    @Override
    protected byte getCmdCategory() {
        return 66;
    }


    @Override
    protected byte getTxOption() {
        return 0;
    }


    @Override
    public void execute() throws DuplicateDataException,
                                 InsufficientPrivilegeException,
                                 InvalidArgumentException,
                                 DataNotFoundException,
                                 CommandException,
                                 SystemException {

        super.execute();
    }


    @Override
    public void execute( CommandTarget target ) throws DuplicateDataException,
                                                       InsufficientPrivilegeException,
                                                       InvalidArgumentException,
                                                       DataNotFoundException,
                                                       CommandException,
                                                       SystemException {

        super.execute( target );
    }


    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
                                           InvalidArgumentException,
                                           DataNotFoundException {

        // All the work is delegated to Executive, which writes the result back through
        // setParsedTrust.
        Executive.performExecute( this );
    }


    @Override
    protected void copyResult( TargetableCommand command ) {
        // Reads the other command's private field directly; the cast raises ClassCastException for
        // any other command type.
        this.parsedTrust = ((ParseTrustPackageCommand) command).parsedTrust;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // Only fileContents is required; defaultTrust may stay null.
        return this.fileContents != null;
    }


    public void reset() {
        this.defaultTrust = null;
        this.fileContents = null;
        this.parsedTrust = null;
    }


    public void setDefaultTrust( TrustDTO defaultTrust ) {
        this.defaultTrust = defaultTrust;
    }


    public TrustDTO getDefaultTrust() {
        return defaultTrust;
    }


    public byte[] getFileContents() {
        return fileContents;
    }


    public void setFileContents( byte[] fileContents ) {
        this.fileContents = fileContents;
    }


    public ParsedTrustDTO getParsedTrust() {
        return parsedTrust;
    }


    public void setParsedTrust( ParsedTrustDTO parsedTrust ) {
        this.parsedTrust = parsedTrust;
    }

    /**
     * Holds the logic for the command.
     */
    private final static class Executive {

        private static void performExecute( final ParseTrustPackageCommand command ) throws InsufficientPrivilegeException,
                                                                                            InvalidArgumentException,
                                                                                            DataNotFoundException {

            // The beans are fetched by class rather than by name, and before the try, so any
            // exception from fetching them escapes the exception mapping below.
            final TrustPackageHandler trustPackageHandler = ComponentUtils.getBean( TrustPackageHandler.class );
            final RegistrationService registry = ComponentUtils.getBean( RegistrationService.class );
            final TrustAdministration trustAdmin = ComponentUtils.getBean( TrustAdministration.class );

            try {
                TrustDTO defaultTrust = command.getDefaultTrust();
                if ( defaultTrust == null ) {
                    // A fresh TrustDTO stands in when no default was given, so the package is
                    // applied onto a trust object in both cases.
                    defaultTrust = new TrustDTO();
                }
                // The DTO is converted to the internal Trust so toTrust can fill it in place. The
                // filled Trust is converted back to a DTO for the result.
                Trust trust = Converter.convert( defaultTrust );
                // The whole byte array is wrapped in an in-memory stream for the handler's parser.
                TrustPackage trustPackage = trustPackageHandler.parse( new ByteArrayInputStream( command.getFileContents() ) );
                trustPackageHandler.toTrust( trustPackage, trust );

                // The fingerprint of the package's root certificate becomes the trusted realm
                // confirmation code. The fingerprint of the deployment's own root certificate,
                // looked up below, becomes the current realm confirmation code.
                X509Certificate rootCertificate = trustPackage.getRootCertificate();

                ParsedTrustDTO dto = new ParsedTrustDTO();
                dto.setTrustedRealmConfirmationCode( X509CertificateUtils.getFingerprint( rootCertificate ) );
                dto.setTrust( Converter.convert( trust ) );

                // look up this deployment's root certificate as the system subject
                X509Certificate certificate = (X509Certificate) SecurityContext.doAs( SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {

                    // PrivilegedAction.run cannot throw checked exceptions, so each lookup failure
                    // is turned into a null return and handled after doAs.
                    public Object run() {
                        try {
                            // The deployment UUID from the registry selects which root certificate
                            // to look up.
                            UUID deploymentUUID = registry.getDeploymentUUID();
                            return trustAdmin.lookupDeploymentRootCertificate( deploymentUUID );

                        } catch ( com.rsa.common.DataNotFoundException e ) {
                            return null;
                        } catch ( com.rsa.common.InsufficientPrivilegeException e ) {
                            return null;
                        } catch ( com.rsa.common.InvalidArgumentException e ) {
                            return null;
                        }
                    }
                } );

                // A null here means the lookup failed inside the privileged block. It is turned
                // into a common-layer DataNotFoundException with code TRUST_NO_REALM_CERT, which
                // the catch below rewraps as the command-layer exception.
                if ( certificate == null ) {
                    throw new com.rsa.common.DataNotFoundException( "Realm Certificate not Found.", "TRUST_NO_REALM_CERT" );
                }
                dto.setCurrentRealmConfirmationCode( X509CertificateUtils.getFingerprint( certificate ) );
                // The result is stored only at this point, so any earlier failure leaves
                // parsedTrust with its previous value.
                command.setParsedTrust( dto );
            } catch ( com.rsa.common.InvalidArgumentException e ) {
                throw new InvalidArgumentException( e );
            } catch ( com.rsa.common.DataNotFoundException e ) {
                throw new DataNotFoundException( e );
            } catch ( GUID.UnknownGUIDTypeException e ) {
                // A GUID.UnknownGUIDTypeException raised by any call in the try block is reported
                // as InvalidArgumentException with code INVALID_GUID.
                throw new com.rsa.command.exception.InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
            }
        }
    }
}
