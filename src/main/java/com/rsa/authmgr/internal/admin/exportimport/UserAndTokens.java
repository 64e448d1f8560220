/*
 * Bundles one exported or imported principal with its token wrappers, its AM principal record and
 * its SMS attributes, plus a flag for whether the principal is internal, as one serializable unit.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.ims.admin.Principal;

import java.io.Serializable;

public class UserAndTokens implements Serializable {
    private static final long serialVersionUID = 1L;

    private Principal principal;
    
    private AMPrincipal amPrincipal;

    private TokenWrapper[] tokens;

    /**
     * Defaults to true, which only the no-argument constructor leaves in place; both other
     * constructors set it from their argument.
     */
    private boolean principalInternal = true;
    
    private SMSAttributes smsAttributes;

    /**
     * This form leaves amPrincipal and smsAttributes null; a call that passes no tokens stores an
     * empty array, not null.
     */
    public UserAndTokens(final Principal principal, boolean principalInternal, final TokenWrapper... tokens) {
        this.principal = principal;
        // The array is kept by reference, so a caller that passed its own array shares it with
        // this object and sees later changes.
        this.tokens = tokens;
        this.principalInternal = principalInternal;
    }
    
    public UserAndTokens(final Principal principal, boolean principalInternal, 
    		AMPrincipal amPrincipal, final TokenWrapper... tokens)
    {
        this.principal = principal;
        this.amPrincipal = amPrincipal;
        this.tokens = tokens;
        this.principalInternal = principalInternal;

    }

    public UserAndTokens() {}

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    public Principal getPrincipal() {
        return this.principal;
    }

    public void setTokens(TokenWrapper[] tokens) {
        this.tokens = tokens;
    }

    public TokenWrapper[] getTokens() {
        return this.tokens;
    }

    public boolean isPrincipalInternal() {
        return principalInternal;
    }

    public void setPrincipalInternal(boolean principalInternal) {
        this.principalInternal = principalInternal;
    }

	public AMPrincipal getAmPrincipal() {
		return amPrincipal;
	}

	public void setAmPrincipal(AMPrincipal amPrincipal) {
		this.amPrincipal = amPrincipal;
	}
	
	public SMSAttributes getSmsAttributes() {
		return smsAttributes;
	}

	public void setSmsAttributes(SMSAttributes smsAttributes) {
		this.smsAttributes = smsAttributes;
	}
	

}
