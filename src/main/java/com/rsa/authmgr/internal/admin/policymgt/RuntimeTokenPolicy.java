package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

import java.util.Date;

public interface RuntimeTokenPolicy 
{
	public void validateData() throws InvalidRuntimePolicyException;
	
	public RuntimeProtectedSecretPolicy getRuntimePinPolicy();
	
	public RuntimeProtectedSecretPolicy getRuntimePinPolicyForPinAddedTokens();
	
	public RuntimeProtectedSecretPolicy getRuntimeFixedPasscodePolicy();
	
	public boolean isUnlimitedIncorrectPasscodes();
	
	public int getEventMediumWinSize();
	
	public int getEventSmallWinSize();
	
	public boolean isUseConfigEventWinSize();
	
	public int getIncorrectPasscodeCount();
	
    public GUID getId();
    
    public GUID getRealmGuid();

    public boolean isRealmDefault();
    
    public Date getLastUpdatedOn();
    
    //Not exactly a "fixed passcode" policy requirement,
    //but rather an overall security requirement with regard
    //to the composition of an EA code.
    public boolean isCharAllowedInEaCode();
    public boolean isNumericsAllowedInEaCode();
    public boolean isPuncAllowedInEaCode();
    
}
