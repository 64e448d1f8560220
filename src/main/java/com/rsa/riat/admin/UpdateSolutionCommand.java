/*
 * Applies one batch of modifications to a single solution principal and its stored certificate. It
 * first loads the principal and its certificate into a SolutionDTO baseline. It rejects null or
 * unlisted modification names, then splits CERTIFICATE changes from attribute changes. The helper
 * methods check how CERT_DN, EnhancedTrustMode and CERTIFICATE changes fit together against the
 * baseline and the whole batch. Certificate changes are written through the CertificateManager
 * before the attribute changes, plus any derived CERT_DN, go to PrincipalAdministration.update
 * with the row version. Library and certificate exceptions are translated into command exceptions,
 * and the helpers read solutionModification directly.
 */
package com.rsa.riat.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.admin.data.UpdateSolutionDTO;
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

public final class UpdateSolutionCommand extends TargetableCommand {

    private static final GUID DEFAULT_IDENTITY_SOURCE = Converter.DEFAULT_IDENTITY_SOURCE;

	private static final long serialVersionUID = 642193754322116998L;
	
	/**
	 * The requested change set. isReadyToCallExecute requires it to hold at least one
	 * modification.
	 */
	private UpdateSolutionDTO solutionModification;

    @CompositeValidator(excludeFields = "")
    public void setSolutionModification(UpdateSolutionDTO solutionModification) {
        this.solutionModification = solutionModification;
    }

    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException, DuplicateSolutionCertificateException, DuplicateDataException, ConcurrentUpdateException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateSolutionCertificateException,DataNotFoundException,
            DuplicateDataException, ConcurrentUpdateException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
    	
    	PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
    	// Sized to the batch. It receives the non-certificate modifications and possibly one
    	// derived CERT_DN change.
    	List<Modification> modBizs = new ArrayList<Modification>(solutionModification.getModifications().length);
    	// Set from each certificate modification in turn, so only the last one's result is
    	// appended. It stays null when there is none or when the last one is a delete.
    	Modification modCertDN = null;
    	
    	 try {
    		 
    		 // A malformed GUID string raises UnknownGUIDTypeException, which is reported as
    		 // INVALID_GUID.
    		 GUID solutionGuid = GUID.parse2(solutionModification.getGuid());
    		 Principal prinBiz = principalAdmin.lookup(DEFAULT_IDENTITY_SOURCE, solutionGuid);
             CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);
             
        	 // Snapshot of the stored state before any change. The rule helpers compare the batch
        	 // against it.
        	 SolutionDTO origSolution = Converter.convert(prinBiz);
        	 Converter.populateCertificate(certManager, solutionGuid, origSolution);
		 
		 
	    	// Every modification is checked against the allowed names before anything is written;
	    	// certificate changes are written to the certificate store after the rule checks,
	    	// before the principal update runs.
	    	List<ModificationDTO> certMods = new ArrayList<ModificationDTO>();
	    	for (ModificationDTO modCmd : solutionModification.getModifications()) {
	    		
	            // One null entry rejects the whole batch before anything is written.
	            if (modCmd == null) {
	                throw new InvalidArgumentException("Invalid modification", "INSUFFICIENT_DATA");
	            }
	            
	            if (!Converter.ALLOWED_MODIFICATIONS.contains(modCmd.getName())) {
	                throw new InvalidArgumentException("Invalid modification", "INVALID_ARGUMENT", modCmd.getName());
	            }
	            
	            if (modCmd.getName().equals("CERTIFICATE")) {
	            	certMods.add(modCmd);
	            } else {
	            	// Non-certificate changes are copied as they are, keeping operation, name and
	            	// values.
	            	modBizs.add(new Modification(modCmd.getOperation(), modCmd.getName(), modCmd.getValues()));
	            }
	     	}
	    		    	
	    	for(Modification modificateDto : modBizs){
	    		
	    		// Any CERT_DN operation other than 3 must pass three checks. Setting a subject
	    		// name must be allowed, the value must be non-empty, and it must be unique in the
	    		// identity source apart from this solution itself.
	    		if(modificateDto.getName().equalsIgnoreCase("CERT_DN") && modificateDto.getOperation() != 3){
	    			boolean canSet = allowSubjectNameSet(origSolution);
	    			if(!canSet){
	    				throw new InvalidArgumentException("Solution subjectName is not needed. Certificate is used.", "SOLUTION_INVALID_FIELDS");
	    			}
	    			if(modificateDto.getValue() == null || modificateDto.getValue().equals("")){
	    				throw new InvalidArgumentException("Invalid solution subjectName argument.", "SOLUTION_INVALID_FIELDS");
	  	    		}
	    			boolean result = principalAdmin.isCertDNUnique(DEFAULT_IDENTITY_SOURCE, (String)modificateDto.getValues()[0], solutionGuid);
	    			if(!result){
  	    				throw new com.rsa.common.DuplicateSolutionCertificateException("Invalid solution subject name, must be unique",
	  	                		  "SOLUTION_INVALID_CERTDN");
	    			}
	    		}else if(modificateDto.getName().equalsIgnoreCase("EnhancedTrustMode")){
	    			// Only a true value needs a certificate, and setting the mode to false passes
	    			// without a check.
	    			if((Boolean)modificateDto.getValue()){
	    				boolean validCert = verifyCertExistAndValid(solutionGuid);
	    				if(!validCert){
	    					throw new InvalidArgumentException("Need to have certificate if enhanced trust mode is set to true", "SOLUTION_MISSING_CERT");
	    				}
	    			}
	    		}
	    	}
	    	
	    	// Certificates are stored only after every attribute rule has passed. For example,
	    	// [replace, delete] stores the new certificate, deletes it, and leaves modCertDN null.
	    	for (ModificationDTO certMod : certMods) {
	    		modCertDN = handleCertificateModification(origSolution, prinBiz.getGuid(), certMod);
	    	}
	    	
	    	// Keeps the principal's CERT_DN in step with the subject of the certificate just
	    	// stored.
	    	if(modCertDN != null){
	    		modBizs.add(modCertDN);
	    	}
	    	Modification[] modifications = modBizs.toArray(new Modification[modBizs.size()]);
	    	// The row version lets the principal store detect a concurrent change, which surfaces
	    	// as ConcurrentUpdateException.
	    	principalAdmin.update(DEFAULT_IDENTITY_SOURCE, solutionModification.getRowVersion(), solutionGuid, modifications);
			
		} catch (CertificateEncodingException e) {
			throw new InvalidArgumentException("Invalid solution certificate", "CERT_ENCODING_FAILURE");
		} catch (com.rsa.common.InsufficientPrivilegeException ipex) {
			throw new InsufficientPrivilegeException(ipex);
		} catch (com.rsa.common.DataNotFoundException dex) {
			throw new DataNotFoundException(dex);
		} catch (GUID.UnknownGUIDTypeException ugex) {
			throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DuplicateSolutionCertificateException e) {
			throw new DuplicateSolutionCertificateException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (UnexpectedDataStoreException e) {
			throw new UnexpectedDataStoreException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidArgumentException("Invalid solution certificate",e.getLocalizedMessage());
		} catch (CertificateException e) {
			throw new InvalidArgumentException("Invalid solution certificate",e.getLocalizedMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidArgumentException("Invalid solution certificate",e.getLocalizedMessage());
		} catch (CertPathBuilderException e) {
			throw new InvalidArgumentException("Invalid solution certificate",e.getLocalizedMessage());
		} catch (InvalidCertificateException e) {
			throw new com.rsa.command.exception.InvalidCertificateException(e);
		}
    }
    
    /**
     * Finds the principal's stored certificate by REF_ID plus Converter.PURPOSE_FILTER and acts on
     * only the first match. It returns the CERT_DN change from addOrReplaceCertificate, or null
     * for a delete or an unmatched operation code.
     */
    private Modification handleCertificateModification(SolutionDTO origSolution, GUID principalGUID, ModificationDTO modCmd) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, 
    InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DuplicateDataException, UnexpectedDataStoreException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException,
    CertPathBuilderException, InvalidCertificateException {
    	CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);
    	Modification mod = null;
    	Filter refIdFilter = Filter.equal("REF_ID", principalGUID.getId());
    	StoredCertificate[] results = certManager.trustedSearch(Filter.and(refIdFilter, Converter.PURPOSE_FILTER));
    	
    	switch(modCmd.getOperation()){
    	    // Operation 1 replaces the stored certificate if one exists, otherwise creates one.
    	    case 1:
    	    	mod = addOrReplaceCertificate(modCmd, (results != null && results.length != 0) ? results[0] : null, origSolution, principalGUID, certManager);
    	    	break;
    	    // Operation 2 needs an existing stored certificate. Without one it fails with
    	    // INVALID_ARGUMENT.
    	    case 2:
    	    	if(results != null && results.length != 0){
    	    		mod = addOrReplaceCertificate(modCmd, results[0], origSolution, principalGUID, certManager);
    	    	} else{
    	    		throw new InvalidArgumentException("Invalid value for certificate modification", "INVALID_ARGUMENT");
    	    	}
    	    	break;
    	    // A delete is allowed only when ableToDeleteCert is true. With no stored certificate
    	    // the delete passes silently, and null is returned, so CERT_DN is left unchanged.
    	    case 3:
    	    	boolean ableToDelete = ableToDeleteCert(origSolution);
    	    	if(!ableToDelete){
    	    		throw new InvalidArgumentException("Invalid value for certificate modification. Can't delete certificate unless solution subjectname is provided", "INVALID_ARGUMENT");
    	    	}
    	    	if(results != null && results.length > 0){
    	    		certManager.trustedDelete(results[0].getGuid());
    	    	}
    	}

		return mod;
    }
    
    /**
     * Requires a non-empty value array whose first element is an X509Certificate.
     */
    private void validateCertificateModification(ModificationDTO modCmd) throws InvalidArgumentException {
		if (modCmd.getValues() == null || modCmd.getValues().length < 1 ||
				modCmd.getValues()[0] == null || !(modCmd.getValues()[0] instanceof X509Certificate))
			throw new InvalidArgumentException("Invalid value for certificate modification",
					"INVALID_ARGUMENT");
	}
    
	/**
	 * Returns true when any EnhancedTrustMode entry in the batch is true, or when the stored
	 * solution already has the mode on. For example, stored on plus a batch setting it off still
	 * returns true.
	 */
	private boolean needCheckTrustStore(SolutionDTO originalSol) {
		  
		ModificationDTO []modifications = solutionModification.getModifications();
		  for(ModificationDTO modificate : modifications){
			  if(modificate.getName().equalsIgnoreCase("EnhancedTrustMode")){
				  boolean enhancedTrust = (Boolean) modificate.getValues()[0];
				  if(enhancedTrust){
					  return true;
				  }
			  }
		  }
		  
		  if(originalSol.isEnhancedTrustMode()){
			  return true;
		  }
		  
		  return false;
	}
	
	/**
	 * A certificate can be deleted only if the batch also sets CERT_DN and enhanced trust ends up
	 * off. A batch value overrides the stored one, so stored true with the batch setting false and
	 * CERT_DN "x" gives true.
	 */
	private boolean ableToDeleteCert(SolutionDTO originalSolution){
		ModificationDTO []modifications = solutionModification.getModifications();
		boolean setSubjectName = false;
		boolean enhancedTrustMode = originalSolution.isEnhancedTrustMode();
        for(ModificationDTO modificate : modifications){
        	if(modificate.getName().equalsIgnoreCase("CERT_DN") && modificate.getOperation() != 3){
        		setSubjectName = true;
        	}
        	if(modificate.getName().equalsIgnoreCase("EnhancedTrustMode")){
				enhancedTrustMode = (Boolean) modificate.getValues()[0];
			}
        }
        
        return setSubjectName && !enhancedTrustMode;
	}
	
	/**
	 * Returns true at once if the batch deletes the certificate. Otherwise it is true only when
	 * the stored solution has no certificate, even if the batch adds one.
	 */
	private boolean allowSubjectNameSet(SolutionDTO originalSolution){
		ModificationDTO []modifications = solutionModification.getModifications();
		boolean hasCertMod = false;
        for(ModificationDTO mod : modifications){
        	if(mod.getName().equalsIgnoreCase("CERTIFICATE")){
        		if(mod.getOperation() == 3){
        			hasCertMod = true;
        			return true;
        		}
        	}
        }
        
        if(originalSolution.getCertificate() == null && hasCertMod == false){
        	return true;
        }
        
        return false;
	}
	
	/**
	 * Checks the certificate's value and subject, and validates its chain when enhanced trust is
	 * on or being turned on. It then derives the subject-name value and rejects it if another
	 * principal already uses it. The existing record is updated, or a new PRINCIPAL_CERT record is
	 * added for the principal. It returns a replace (operation 2) CERT_DN modification carrying
	 * the derived value.
	 */
	private Modification addOrReplaceCertificate(ModificationDTO modCmd, StoredCertificate result, SolutionDTO origSolution,GUID principalGuid, CertificateManager certManager) throws InvalidArgumentException, UnexpectedDataStoreException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException, CertPathBuilderException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, InvalidCertificateException{
		PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		validateCertificateModification(modCmd);
		X509Certificate cert = (X509Certificate) modCmd.getValues()[0];
		SolutionUtil.validateCertificateSubject(cert);
		if (needCheckTrustStore(origSolution)) {
			List<X509Certificate> certificates = new ArrayList<X509Certificate>();
			certificates.add(cert);
			certManager.trustedValidatePartialOrCompleteChain(certificates);
		}
		
		String certDN = SolutionUtil.constructCertDNValue(cert);
		
		// Uniqueness is checked before the certificate is stored.
		if(!principalAdmin.isCertDNUnique(DEFAULT_IDENTITY_SOURCE, certDN, principalGuid)){
			throw new com.rsa.common.DuplicateSolutionCertificateException("Cert DN is not unique", "SOLUTION_INVALID_CERTDN");
		}
		
		// Updating the found record keeps its identity, and only the bytes and name change.
		if(null != result){
			result.setCertificateBytes(cert.getEncoded());
			result.setName(certDN);
			certManager.trustedUpdate(result);
		} else{
			StoredCertificate sc = new StoredCertificate();
			sc.setName(certDN);
			sc.setReferenceGuid(principalGuid);
			sc.setPurpose(CertificatePurpose.PRINCIPAL_CERT);
			sc.setCertificateBytes(cert.getEncoded());
			certManager.trustedAdd(sc);
		}
		
		return new Modification(2, "CERT_DN", certDN);
	}
	
	/**
	 * An add or replace of CERTIFICATE in the batch counts as present. That certificate is
	 * validated later in addOrReplaceCertificate. Otherwise exactly one stored certificate must
	 * exist and pass chain validation, and zero or several matches return false.
	 */
	private boolean verifyCertExistAndValid(GUID solutionGuid) throws InvalidArgumentException{
		for(ModificationDTO modification : this.solutionModification.getModifications()){
			if(modification.getName().equalsIgnoreCase("CERTIFICATE")){
				if(modification.getOperation() != 3)
					return true;
			}
		}
		
		CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);
    	Filter refIdFilter = Filter.equal("REF_ID", solutionGuid.getId());
    	StoredCertificate[] results = certManager.trustedSearch(Filter.and(refIdFilter, Converter.PURPOSE_FILTER));
    	if(results != null && results.length == 1){
    		byte[] certBytes = results[0].getCertificateBytes();
    		try {
				X509Certificate cert = X509CertificateUtils.bytesToCertificate(certBytes);
				List<X509Certificate> certificates = new ArrayList<X509Certificate>();
				certificates.add(cert);
				certManager.trustedValidatePartialOrCompleteChain(certificates);
				return true;
			} catch (UnexpectedDataStoreException e1) {
				// Any failure while decoding or validating the stored certificate is reported as
				// SOLUTION_INVALID_CERT with the cause's message appended.
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			} catch (NoSuchAlgorithmException e1) {
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			} catch (CertificateException e1) {
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			} catch (InvalidAlgorithmParameterException e1) {
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			} catch (CertPathBuilderException e1) {
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			} catch (com.rsa.common.InvalidArgumentException e1) {
				throw new InvalidArgumentException("Certificate for the solution is not valid" + e1.getLocalizedMessage(), "SOLUTION_INVALID_CERT");
			}
    		
    	}
		
		return false;
	}
	
    @Override
    protected boolean hasReturnResult() {
        // The command produces no result to copy back to the caller.
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        return solutionModification != null &&
                solutionModification.getModifications() != null &&
                solutionModification.getModifications().length > 0;
    }

    /**
     * Clears the request, so isReadyToCallExecute is false until a new change set is supplied.
     */
    public void reset() {
        solutionModification = null;
    }

	public UpdateSolutionDTO getSolutionModification() {
		return solutionModification;
	}
}
