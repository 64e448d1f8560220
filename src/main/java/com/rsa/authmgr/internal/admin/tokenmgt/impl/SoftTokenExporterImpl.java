/*
 * Serves as the soft-token export entry point, mostly by passing each call to an injected
 * collaborator. Device listing and adapter lookup go to softTokenAdapters, and the search for
 * issuable tokens narrows a token search by the adapter's seed length, then keeps only the tokens
 * the caller may access. Bulk issuing goes to an SDTID exporter picked by the factory, or to the
 * CTKIP or TSF exporter. Export files are read or deleted only after an access check for the job,
 * and device type and profile checks go to the export helper. Every collaborator arrives through a
 * setter, so all of them must be set before the methods are called.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.filemgt.FileDataAdministration;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenCtkipExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExportEventHandler;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExportHelper;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenSdtidExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenTsfExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.List;

public class SoftTokenExporterImpl implements SoftTokenExporter{

    private TokenAdministration tokenAdministration;
    private SoftTokenSdtidExporterFactory sdtidExporterFactory;
    private SoftTokenCtkipExporter ctkipExporter;
    private Authorization authorization;
    private SoftTokenAdapters softTokenAdapters;
    private SoftTokenTsfExporter tsfExporter;
    private FileDataAdministration fileDataAdministration;
    private SoftTokenExportHelper softTokenExportHelper;
    
    private static final TraceLog traceLog = TraceLog.getTraceLogger(SoftTokenExporterImpl.class);
    /**
     * Messages and search attribute names used below are taken by index from this table. Each
     * entry is built when the class loads by passing a literal through encodeChars and then
     * decodeString.
     */
    private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};
	
	@Override
	public List<SoftTokenDeviceInfo> getSupportedDevices()
	{
		return softTokenAdapters.getListOfSoftTokenDeviceInfo();
	}
	
	@Override
	public SoftTokenDeviceAdapter getAdapter(final String dt)
	{
		return softTokenAdapters.getAdapter(dt);
	}

	@Override
	public Token[] searchForIssuableTokens(Filter filterParam, String scope, String deviceType) throws InvalidArgumentException {
	    // A missing scope or device type raises the unchecked SystemException, while an unknown
	    // device type raises the declared InvalidArgumentException, with the type appended to its
	    // message.
	    if (scope == null) {
	        throw new SystemException(strings[10]);
	    }
	    if (deviceType == null) {
	        throw new SystemException(strings[9]);
	    }
	        
	    SoftTokenDeviceAdapter deviceAdapter = getAdapter(deviceType);
	    if (deviceAdapter == null) {
	        throw new InvalidArgumentException(strings[15]+deviceType, strings[11]);
	    }
	    
		// The adapter's seed length becomes a search term, so only tokens whose seed length
		// matches the device are returned; an adapter reporting 16 matches only 16-length tokens.
		int seedLength = deviceAdapter.getDeviceInfo().getSeedLength();
	    Filter softTokenScope = Filter.and(
	    		Filter.equal(strings[18], 4),
	    		Filter.present(strings[16]),
	    		Filter.equal(strings[14], seedLength));
	    // The caller's filter is ANDed onto the fixed scope, so it can only narrow the result,
	    // never widen it.
	    if (filterParam != null) {
	    		softTokenScope = Filter.and(softTokenScope, filterParam);
	    }
	    
	    Token[] retVal = null;
	    Token[] rawTokens = null;
	    List<Token> allowedTokens = new ArrayList<Token>();
	    try {
			rawTokens = tokenAdministration.searchToken(softTokenScope, scope, strings[13], 0);
		    // Each found token is checked on its own, and the allowed ones keep the order in which
		    // the search returned them.
		    for (Token rawTokenAtIndex: rawTokens) {
		        if (checkTokenAccess(rawTokenAtIndex))
		        	allowedTokens.add(rawTokenAtIndex);
		    }
		    retVal = allowedTokens.toArray(new Token[allowedTokens.size()]);
	    } catch (OutOfMemoryError e) {
	    		// running out of memory on a too large result is reported as an invalid argument
	    		throw new InvalidArgumentException(strings[17], strings[12], e);
	    }
		return retVal;
	}
	
	/**
	 * Access is checked against a resource built from the token's security domain id, so tokens in
	 * domains the caller cannot reach are dropped from search results.
	 */
	boolean checkTokenAccess(Token token)
    {
		return authorization.checkAccess(strings[4], new ResourceData(strings[3], token.getSecurityDomainId()));
    }
	
	@Override
	public GUID issueBulkSdtidTokens(Token [] tokens, IssueSoftTokenRequest sdtidName,
		SoftTokenExportEventHandler issuanceRequest)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException {

		SoftTokenSdtidExporter exporter;
		
		// distribution requests name the device type by its plugin module name
		if (sdtidName instanceof DistributeSoftTokenRequest) {
			DistributeSoftTokenRequest distRequest = (DistributeSoftTokenRequest) sdtidName;
			// The factory maps the plugin module's seed length to an exporter: 16 selects the AES
			// exporter and 8 the SID exporter. Any other length, or an unknown module name, raises
			// SystemException.
			exporter = sdtidExporterFactory.getExporter(distRequest.getDeviceTypePluginModuleName());
			return (exporter.issueSoftwareTokens(tokens, sdtidName, issuanceRequest));
		} else {
			// Plain issue requests pick the exporter by the request's own device type instead of a
			// plugin module name.
			exporter = sdtidExporterFactory.getExporter(sdtidName.getDeviceType());
			return (exporter.issueSoftwareTokens(tokens, sdtidName, issuanceRequest));
		}
	}
	
	@Override
	public GUID issueBulkCTKIPCredentials(Token [] tokens, DistributeSoftTokenRequest ctkipName,
			String destDir, SoftTokenExportEventHandler issuanceRequest)
                    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException {
		// The request, destination directory and event handler pass through unchanged; the CTKIP
		// exporter produces the job id.
		return ctkipExporter.issueCTKIPCredentials(tokens, ctkipName, destDir, issuanceRequest);
	}
	
	@Override
	public GUID issueBulkTSF(Token [] tokens, DistributeSoftTokenRequest ctkipName,
			SoftTokenExportEventHandler issuanceRequest)
	        throws InvalidArgumentException, DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException, SystemException
	{
		// Delegates as is; the TSF exporter creates the job and returns its id.
		return tsfExporter.issueBulkTSF(tokens, ctkipName, issuanceRequest);
	}
	
	@Override
	public FileData getSoftTokenFile(GUID jobId) throws InvalidArgumentException, InsufficientPrivilegeException,
			DataNotFoundException
	{
		try {
			// The access check runs first, so a denied caller never reaches the lookup. Each
			// failure is logged at ERROR only when that level is enabled and is then rethrown
			// unchanged; the not-found case logs neither the job id nor the cause.
			fileDataAdministration.checkAccessForFileOperation(jobId, strings[6]);
			FileData fd = fileDataAdministration.lookup(jobId);
			return fd;
		} catch (InvalidArgumentException e) {
			if (traceLog.isEnabled(Level.ERROR)) traceLog.log(Level.ERROR, strings[7] + jobId.getId(), e);
			throw e;
		} catch (InsufficientPrivilegeException e) {
			if (traceLog.isEnabled(Level.ERROR)) traceLog.log(Level.ERROR, strings[5] + jobId.getId(), e);
			throw e;
		} catch (DataNotFoundException e) {
			if (traceLog.isEnabled(Level.ERROR)) traceLog.log(Level.ERROR, strings[8]);
			throw e;
		}
	}
	
	
	@Override
	public void deleteSoftTokenFile(GUID jobId) throws InsufficientPrivilegeException, DataNotFoundException
	{
		try {
			// The access check runs before the delete, so nothing is removed for a caller without
			// rights.
			fileDataAdministration.checkAccessForFileOperation(jobId, strings[0]);
			fileDataAdministration.delete(jobId);
		} catch (DataNotFoundException e) {
			if (traceLog.isEnabled(Level.ERROR)) traceLog.log(Level.ERROR, strings[1] + jobId.getId(), e);
			throw e;
		} catch (ObjectInUseException e) {
			// ObjectInUseException is not declared by this method, so a file still in use is
			// reported as the unchecked SystemException, with the original as its cause.
			throw new SystemException(strings[2], e);
		}
	}

  @Override
  public SoftTokenDeviceType lookupAndValidateRequestedDeviceType(DistributeSoftTokenRequest sdtidName)
          throws InvalidArgumentException
  {
    // Validation and lookup are done entirely by the export helper, which also raises
    // InvalidArgumentException.
    return softTokenExportHelper.lookupAndValidateRequestedDeviceType(sdtidName);
  }
	
  @Override
  public SoftTokenProfile lookupAndValidateRequestedProfile(DistributeSoftTokenRequest sdtidName)
          throws InvalidArgumentException
  {
    return softTokenExportHelper.lookupAndValidateRequestedProfile(sdtidName);
  }
  
  /**
   * Injection setters follow, one for each collaborator field; none of them checks for null.
   */
  public void setCtkipExporter(SoftTokenCtkipExporter ctkipExporter) {
      this.ctkipExporter = ctkipExporter;
  }
  
  public void setSdtidExporterFactory(SoftTokenSdtidExporterFactory sdtidExporterFactory) {
      this.sdtidExporterFactory = sdtidExporterFactory;
  }
  
  public void setTsfExporter(SoftTokenTsfExporter tsfExporter) {
      this.tsfExporter = tsfExporter;
  }

  public void setTokenAdministration(TokenAdministration tokenAdministration) {
      this.tokenAdministration = tokenAdministration;
  }

  public void setAuthorization(Authorization authorization) {
      this.authorization = authorization;
  }

  public void setSoftTokenAdapters(SoftTokenAdapters softTokenAdapters) {
      this.softTokenAdapters = softTokenAdapters;
  }
  
  public void setFileDataAdministration(FileDataAdministration fileDataAdministration) {
      this.fileDataAdministration = fileDataAdministration;
  }
  
  public void setSoftTokenExportHelper(SoftTokenExportHelper softTokenExportHelper) {
      this.softTokenExportHelper = softTokenExportHelper;
  }

  /**
   * Returns the literal's characters unchanged, unless there are fewer than two, in which case the
   * first one is XORed with 2 before decodeString applies its own key.
   */
  private static char[] encodeChars(String string) {
    char[] charArray = string.toCharArray();

    // strings shorter than two characters get an extra mask on their first character
    if (charArray.length < 2) {
      charArray[0] = (char) (charArray[0] ^ 2);
    }
    return charArray;
  }

  private static String decodeString(char[] encodedCharArray) {
    for (int charNum = 0, numChars = encodedCharArray.length; charNum < numChars; charNum++) {
      int key;
    
      // The key repeats every five positions: positions 0 to 4 use 0x25, 0x7d, 0x62, 0x75 and
      // 0x02. Position 7 gives 7 % 5 = 2, so its key is 0x62.
      switch(charNum % 5) {
      case 0:
        key = 0x25;
        break;
      case 1:
        key = 0x7d;
        break;
      case 2:
        key = 0x62;
        break;
      case 3:
        key = 0x75;
        break;
      default:
        key = 0x02;
        break;
      } // end switch
      // Works in place on the given array. Because XOR with the same key undoes itself, running
      // the same loop twice restores the input.
      encodedCharArray[charNum] = (char) (encodedCharArray[charNum] ^ key);
    }
      
    String decodedString = new String(encodedCharArray);
    
    // The "intern()" method is used to reuse strings that hold the same values,
    // reducing our footprint in memory.
    return decodedString.intern();
  }
}
