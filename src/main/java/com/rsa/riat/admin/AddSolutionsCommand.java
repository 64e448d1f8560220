package com.rsa.riat.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.admin.utils.SolutionUtil;
import com.rsa.security.certmanager.CertificatePurpose;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The command for adding multiple solutions.
 *
 */
public final class AddSolutionsCommand
extends TargetableCommand {
    private static final long serialVersionUID = -5413449392246459615L;

    /**
     * Input batch; performExecute only runs once isReadyToCallExecute has seen a non-null,
     * non-empty array, so a batch of zero solutions never reaches the add loop.
     */
    private SolutionDTO[] solutions;
    /**
     * Typed GUIDs of the created principals, index-aligned with solutions; filled in by
     * performExecute or copied back from a remote run by copyResult.
     */
    private String[] guids;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // Only the guids are copied back from the executed instance; the solutions stay as the
        // caller set them.
        final AddSolutionsCommand results = (AddSolutionsCommand)tc;
        this.guids = results.getGuids();
    }


    /**
     * Executes the command.
     *
     * @throws CommandException if any error occurs
     * @throws InsufficientPrivilegeException if the issuer does not have sufficient
     *              privileges
     * @throws InvalidArgumentException if any error occurs
     * @throws DuplicateDataException if any error occurs
     * @throws DataNotFoundException if any error occurs
     * @throws ObjectInUseException if any error occurs
     */
    @Override
    public void execute() throws CommandException, InsufficientPrivilegeException,
            InvalidArgumentException, DuplicateSolutionCertificateException,
            DuplicateDataException, DataNotFoundException, ObjectInUseException {
        super.execute();
    }


    /**
     * Executes the command for the given target.
     *
     * @throws CommandException if any error occurs
     * @throws InsufficientPrivilegeException if the issuer does not have sufficient
     *              privileges
     * @throws InvalidArgumentException if any error occurs
     * @throws DuplicateDataException if any error occurs
     * @throws DataNotFoundException if any error occurs
     * @throws ObjectInUseException if any error occurs
     */
    @Override
    public void execute(final CommandTarget cmdTarget) throws CommandException,
            InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateSolutionCertificateException, DuplicateDataException, DataNotFoundException,
            ObjectInUseException {
        super.execute(cmdTarget);
    }



    /**
     * Returns a list of guids.
     *
     * @return the list of guids
     */
    public String[] getGuids() {
        return this.guids;
    }

    /**
     * Returns a list of solutions.
     *
     * @return the list of solutions
     */
    @CompositeValidator(excludeFields = "")
    public SolutionDTO[] getSolutions() {
        return this.solutions;
    }


    /**
     * {@inheritDoc}
     */
     @Override
    protected boolean hasReturnResult() {
         return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // A null or empty array means there is nothing to add, so the command is not ready to
        // execute.
        return (null != this.solutions) && (0 < this.solutions.length);
    }


     /**
      * {@inheritDoc}
      */
     @Override
    protected void performExecute() throws CommandException {
        final PrincipalAdministration principalAdmin =
                (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

        // Ensure number of solutions does not exceed the limit
        if (this.solutions.length > principalAdmin.getMaxBatchSize()) {
            throw new InvalidArgumentException(
                    "Too many solutions to add. Limit: "
                       + principalAdmin.getMaxBatchSize(),
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED",
                    Integer.toString(principalAdmin.getMaxBatchSize()));
        }
        final CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);


        try {
            // The array is sized to the batch before the loop, so after a failure part way
            // through, the entries for solutions not yet reached stay null.
            this.guids = new String[this.solutions.length];
            for (int i = 0; i < this.solutions.length; i++) {
                final Principal principal = Converter.convert(this.solutions[i]);
                // The principal is added before its certificate is checked, so a certificate that
                // fails validation or storage throws after that principal already exists.
                final GUID guid = principalAdmin.add(principal.getSecurityDomain(),
                        principal.getIdentitySource(), principal);
                // The index i ties each GUID to the solution at the same position in the input.
                this.guids[i] = guid.getTypedGuid();

                // add cert
                final X509Certificate cert = this.solutions[i].getCertificate();
                if (cert != null) {
                    // The subject is checked for every supplied certificate, but chain validation
                    // against trusted certificates only happens in enhanced trust mode.
                    SolutionUtil.validateCertificateSubject(cert);
                    if (this.solutions[i].isEnhancedTrustMode()) {
                        final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
                        certificates.add(cert);
                        certManager.trustedValidatePartialOrCompleteChain(certificates);
                    }
                    final StoredCertificate sc = new StoredCertificate();
                    sc.setName(SolutionUtil.constructCertDNValue(cert));
                    // The stored certificate is linked to the new principal by its GUID; lookup
                    // and delete find it again by REF_ID together with the PRINCIPAL_CERT purpose.
                    sc.setReferenceGuid(guid);
                    sc.setPurpose(CertificatePurpose.PRINCIPAL_CERT);
                    sc.setCertificateBytes(cert.getEncoded());
                    certManager.trustedAdd(sc);
                }
            }
        }
        catch (final CertificateEncodingException cee) {
            throw new InvalidArgumentException("Invalid solution certificate",
                        "CERT_ENCODING_FAILURE");
        }
        catch (final com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (final com.rsa.common.InvalidArgumentException ide) {
            throw new InvalidArgumentException(ide);
        }
        catch (final com.rsa.common.InvalidCertificateException ice) {
            throw new com.rsa.command.exception.InvalidCertificateException(ice);
        }
        catch (final com.rsa.common.DuplicateSolutionCertificateException dsce) {
            throw new DuplicateSolutionCertificateException(dsce);
        }
        catch (final com.rsa.common.DuplicateDataException doe) {
            throw new DuplicateDataException(doe);
        }
        catch (final com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);            
        }
        catch (final com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);            
        }
        catch (final UnexpectedDataStoreException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidArgumentException("Invalid solution certificate",
            		e.getLocalizedMessage());
        } catch (CertificateException e) {
            throw new InvalidArgumentException("Invalid solution certificate",
            		e.getLocalizedMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidArgumentException("Invalid solution certificate",
            		e.getLocalizedMessage());
        } catch (CertPathBuilderException e) {
            throw new InvalidArgumentException("Invalid solution certificate",
            		e.getLocalizedMessage());
        }
    }


    /**
     * Clears the solutions and the resulting guids.
     */
    public void reset() {
        this.solutions = null;
        this.guids = null;
    }


    /**
     * Sets the list of guids.
     *
     * @param guids
     *            the list of guids
     */
    public void setGuids(final String[] guids) {
        this.guids = guids;
    }



    /**
     * Sets list of Solutions.
     *
     * @param solutions
     *            the list of solutions
     */
    public void setSolutions(final SolutionDTO[] solutions) {
        this.solutions = solutions;
    }
}
