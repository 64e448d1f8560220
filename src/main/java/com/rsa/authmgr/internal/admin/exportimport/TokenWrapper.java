package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Map;

/**
 *    NOTE: This class bundles together a token and its device
 *    type family name and version. It is used ONLY in the context of exporting and 
 *    importing tokens and should not be used in any other context. 
 */

public class TokenWrapper implements Serializable {
    /**
     * Changing this id makes token data written by earlier builds fail to deserialize.
     */
    private static final long serialVersionUID = 5327533679493739748L;

    /**
     * The token plus the device type family name and version, profile name and authcode travel
     * together, so on import the token can be linked again by name rather than by the exporting
     * system's ids.
     */
    private Token token;

    private String deviceTypeFamilyName;

    private String deviceTypeVersion;

    private String profileName;

    /**
     * The referenced object is serialized along with this wrapper, so its class must be
     * serializable too.
     */
    private CTKIPAuthcode ctkipAuthcode;

    /**
     * Maps attribute GUIDs to names so that on import the attributes can be matched by name; the
     * map is stored as given, without copying.
     */
    private Map<GUID, String> attributeGuidToNameMap;

    /**
     * @return the token
     */
    public Token getToken() {
        return token;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(final Token token) {
        this.token = token;
    }

    /**
     * @return the deviceTypeFamilyName
     */
    public String getDeviceTypeFamilyName() {
        return deviceTypeFamilyName;
    }

    /**
     * @param deviceTypeFamilyName
     *            the deviceTypeFamilyName to set
     */
    public void setDeviceTypeFamilyName(final String deviceTypeFamilyName) {
        this.deviceTypeFamilyName = deviceTypeFamilyName;
    }

    /**
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * @param profileName
     *            the profileName to set
     */
    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    /**
     * @return the deviceTypeVersion
     */
    public String getDeviceTypeVersion() {
        return deviceTypeVersion;
    }

    /**
     * @param deviceTypeVersion
     *            the deviceTypeVersion to set
     */
    public void setDeviceTypeVersion(final String deviceTypeVersion) {
        this.deviceTypeVersion = deviceTypeVersion;
    }

    public void setAttributeGuidToNameMap(Map<GUID, String> attributeGuidToNameMap) {
        this.attributeGuidToNameMap = attributeGuidToNameMap;
    }

    public Map<GUID, String> getAttributeGuidToNameMap() {
        return attributeGuidToNameMap;
    }

    /**
     * @return the ctkipAuthcode
     */
    public CTKIPAuthcode getCtkipAuthcode() {
        return ctkipAuthcode;
    }

    /**
     * @param ctkipAuthcode
     *            the ctkipAuthcode to set
     */
    public void setCtkipAuthcode(CTKIPAuthcode ctkipAuthcode) {
        this.ctkipAuthcode = ctkipAuthcode;
    }

}
