package com.rsa.ims.admin.data;

import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;

import java.io.Serializable;

/**
 * Carries what one principal move needs: the principal data, the identity source used, and whether
 * the related async tasks run immediately.
 */
public class PrincipalMoveRequestData implements Serializable {

    private static final long serialVersionUID = 4085014121804265272L;

    private PrincipalDataAccessDTO principalData;

    /**
     * Defaults to false until it is set.
     */
    private boolean processImmediately;

    private IdentitySource identitySource;

    /**
     * Returns true if principal move related async tasks need to be processed immediately.
     * 
     * @return the processImmediately
     */
    public boolean isProcessImmediately() {
        return processImmediately;
    }

    /**
     * Set true if principal move related async tasks need to be processed immediately.
     * 
     * @param processImmediately the processImmediately flag to set
     */
    public void setProcessImmediately(final boolean processImmediately) {
        this.processImmediately = processImmediately;
    }

    /**
     * Returns PrincipalData which contains principal specific details needed for move
     * 
     * @return the PrincipalData to retrieve
     */
    public PrincipalDataAccessDTO getPrincipalData() {
        return principalData;
    }

    /**
     * Sets required principal details needed for move.
     * 
     * @param principalData the PrincipalData to set
     */
    public void setPrincipalData(final PrincipalDataAccessDTO principalData) {
        this.principalData = principalData;
    }

    /**
     * Sets identity source being used for the move req
     * @param source identity source
     */
    public void setIdentitySource(final IdentitySource source) {
        this.identitySource = source;
    }
    
    /**
     * Gets identity source being used for this move req
     * @return identity source being used for this move req
     */
    public IdentitySource getIdentitySource() {
        return this.identitySource;
    }
    
}
