package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * ReplaceTokenDTO identifies a token to be replaced and its replacement token.
 * Both tokens are identified by their GUIDs.
 * </p> 
 * 
 */

public class ReplaceTokenDTO implements Serializable {

    /**
     * Kept fixed so serialized instances remain compatible.
     */
    private static final long serialVersionUID = -5135691776707968623L;
   /**
    * GUID of the token being replaced; replacementTokenGuid is the new token.
    */
   private String replacingTokenGuid;
private String replacementTokenGuid;

public String getReplacementTokenGuid() {
	return replacementTokenGuid;
}
public void setReplacementTokenGuid(String replacementTokenGuid) {
	this.replacementTokenGuid = replacementTokenGuid;
}
public String getReplacingTokenGuid() {
	return replacingTokenGuid;
}
public void setReplacingTokenGuid(String replacingTokenGuid) {
	this.replacingTokenGuid = replacingTokenGuid;
}
   

}
