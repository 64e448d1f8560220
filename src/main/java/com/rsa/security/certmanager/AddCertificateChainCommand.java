package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a certificate chain to the certificate manager.
 */
public class AddCertificateChainCommand extends TargetableCommand {
    /**
     * Commands are serialized when sent to a target, so this value must stay stable across both
     * ends.
     */
    private static final long serialVersionUID = 9113792561371741923L;
    /**
     * The array is used as given; the constructor and setter keep the caller's reference.
     */
    private X509Certificate[] certificateChain;
    /**
     * Holds the typed GUID strings of the certificates this run newly added, in the order the
     * manager returned them. It stays null until performExecute or copyResult sets it.
     */
    private String[] guids;

    /**
     * Constructs an empty command.
     */
    public AddCertificateChainCommand(){}

    /**
     * Constructs a command to add the passed certificate chain to the certificate manager.
     * @param certificateChain The X.509 certificate chain to add to the certificate manager.
     */
    public AddCertificateChainCommand(X509Certificate[] certificateChain) {
        // A null chain is accepted here; it fails later in Arrays.asList during execution.
        this.certificateChain = certificateChain;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InsufficientPrivilegeException,
    InvalidArgumentException, DuplicateDataException,
    InvalidCertificateException, CommandException, SystemException {
        // Overridden only to widen the declared exceptions for callers; the work is done by the
        // superclass.
        super.execute(); 
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget cmdTarget)
    throws InsufficientPrivilegeException, InvalidArgumentException,
    DuplicateDataException, InvalidCertificateException,
    CommandException, SystemException {
        // Like execute(), this override only widens the declared exceptions; the superclass does
        // the work.
        super.execute(cmdTarget);
    }

    /** 
     * {@inheritDoc}
     */

    protected void performExecute() throws CommandException, SystemException {
        // The manager is looked up by bean name at execution time, so the command holds no
        // reference to it while serialized.
        CertificateManager certManager = (CertificateManager)ComponentUtils.getBean("CertManager");
        try {
            // Arrays.asList wraps the array without copying, so the order of certificates in the
            // array is the order validated.
            List<X509Certificate> chain = Arrays.asList(certificateChain);
            // Only certificates not already present are returned, so the GUID array can be shorter
            // than the chain or empty.
            GUID[] newlyAddedCerts = certManager.validateAndAddCertChain(chain);
            // Sized to the returned GUIDs, so a chain whose certificates all exist already yields
            // an empty array, not null.
            guids = new String[newlyAddedCerts.length];
            for (int i=0; i < newlyAddedCerts.length; i++) {
                guids[i] = newlyAddedCerts[i].getTypedGuid();
            }
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            // Each com.rsa.common exception is rethrown as the command-layer exception of the same
            // simple name, with the original as cause.
            throw new InvalidArgumentException(e); 
        }
        catch (com.rsa.common.InvalidCertificateException e) {
            throw new InvalidCertificateException(e); 
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e); 
        }
        catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e); 
        } 
        catch (CertificateExpiredException e) {
            // These two catches must stay ahead of CertificateException, their superclass, or Java
            // rejects them as unreachable.
            throw new InvalidCertificateException(e.getMessage(), "CERT_EXPIRED");
        } catch (CertificateNotYetValidException e) {
            throw new InvalidCertificateException(e.getMessage(), "CERT_NOT_YET_VALID");
        } catch (CertificateException e) {
            throw new InvalidCertificateException(e.getMessage(), "CERT_ENCODING_FAILURE");
        } catch (CertPathBuilderException e) {
            // Path-building and algorithm failures all map to the same reason code, so callers
            // cannot tell them apart.
            throw new InvalidArgumentException(e.getMessage(), "CERT_CHAIN_VALIDATION_FAILED");
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidArgumentException(e.getMessage(), "CERT_CHAIN_VALIDATION_FAILED");
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidArgumentException(e.getMessage(), "CERT_CHAIN_VALIDATION_FAILED");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clears the result along with the input, so a reused command never reports GUIDs from an
        // earlier run.
        certificateChain = null;
        guids = null;
    }

    /**
     * {@inheritDoc}
     */
    protected void copyResult(TargetableCommand tc) {
        // Throws ClassCastException if tc is any other command type.
        AddCertificateChainCommand acc = (AddCertificateChainCommand)tc;
        // The result array is cloned so this command and the executed copy do not share it; a null
        // result in the source would throw here.
        guids = acc.guids.clone();
    }

    /**
     * Gets the X.509 certificate chain to add to the certificate manager.
     * @return the X.509 certificate chain to add to the certificate manager.
     */
    public X509Certificate[] getCertificateChain() {
        return certificateChain;
    }

    /**
     * Sets the X.509 certificate chain to add the certificate manager.
     * @param certificateChain the X.509 certificate chain to add to the certificate manager.
     */
    @NullValidator
    public void setCertificateChain(X509Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    /**
     * Gets the GUIDs of the certificates in the chain that were newly added to the certificate manager.
     * @return The GUIDs of the certificates in the chain that were newly added to the certificate manager.
     */
    public String[] getGuids() {
        // Returns the internal array, not a copy. It is null before the command has run.
        return guids;
    }

    /**
     * Sets the GUIDs of the certificates in the chain.
     * @param guids The GUIDs of the certificates in the chain.
     */
    public void setGuids(String[] guids) {
        this.guids = guids;
    }

}
