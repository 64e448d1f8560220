package com.rsa.authmgr.admin.principalmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AMPrincipalAttributeValueDTO;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class AMPrincipalDTO implements Serializable {

    static final long serialVersionUID=-313562233081507354L;

    /**
     * The initial value for the row_version column
     */
    public static final long ROW_VERSION_INITIAL_VALUE = -1L;

    /** 
     * Concurrency detection column of Authentication Manager. Initially 
     * assigned to value -1 for newly created object.
     */
    private long rowVersion = ROW_VERSION_INITIAL_VALUE;
    
    private String defaultShell;

    private String guid;

    private Date pwModifiedDate;
    
    private boolean clearWindowsLoginPassword;

    private boolean staticPasswordSet;

    private String staticPassword;

    private String windowsPassword;

    private boolean clearBadPasscodes;
    
    private int badPasscodes;
    
    private boolean isDefaultUserIdShellAllowed = true;
    
    /* new attributes for radius  */
    private String radiusProfileGuid;

    private Collection<AMPrincipalAttributeValueDTO> radiusAttrValues = null;

    /* Is there any visible Radius Attribute values for this principal? */
    private boolean isRadiusAttributeValuesVisible = true;
  
    /** Creates a new instance of AMPrincipalDTO */
    public AMPrincipalDTO() {
        clearBadPasscodes = false;
        this.staticPasswordSet=false;
        this.clearWindowsLoginPassword=false;
    }

    /** returns the default shell field */
    public String getDefaultShell() {
        return this.defaultShell;
    }

    /** sets the default shell field */
    public void setDefaultShell(String defaultShell) {

        this.defaultShell = defaultShell;
    }


    public boolean isStaticPasswordSet() {
        return this.staticPasswordSet;
    }

    public void setStaticPasswordSet(boolean staticPasswordSet) {
        this.staticPasswordSet = staticPasswordSet;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    public boolean isClearBadPasscodes() {
        return clearBadPasscodes;
    }

    public void setClearBadPasscodes(boolean clearBadPasscodes) {
        this.clearBadPasscodes = clearBadPasscodes;
    }
    
    /**
     * Returns the new principal static password.
     * @return New principal static password.
     */
    public String getStaticPassword() {
        return this.staticPassword;
    }

    /**
     * Sets the principal static password.
     * @param staticPassword The principal static password.
     */
    public void setStaticPassword(String staticPassword) {
        this.staticPassword = staticPassword;
    }

    /**
     * Get the principal's new Windows login password.
     * @return The principal's new Windows login password.
     */
    public String getWindowsPassword() {
        return this.windowsPassword;
    }

    /**
     * Sets the principal's Windows login password; a null password marks
     * the Windows login password to be cleared.
     * @param windowsPassword The principal's Windows login password.
     */
    public void setWindowsPassword(String windowsPassword) {
        this.windowsPassword = windowsPassword;
        this.clearWindowsLoginPassword=(null==windowsPassword);
    }

    /**
     * Get the value for ROW_VERSION column.
     * 
     * @return Value of ROW_VERSION column.
     */
    public long getRowVersion() {
        return this.rowVersion;
    }

    /**
     * Set the value for ROW_VERSION column.
     * 
     * @param rowVersion
     *            Value for the ROW_VERSION column.
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
    
    public Date getPwModifiedDate() {
        return pwModifiedDate;
    }
    
    public void setPwModifiedDate(Date pwModifiedDate) {
        
        this.pwModifiedDate = pwModifiedDate;
    }
    
    public void setDefaultUserIdShellAllowed(boolean isDefaultUserIdShellAllowed) {
        this.isDefaultUserIdShellAllowed = isDefaultUserIdShellAllowed;
    }

    public boolean isDefaultUserIdShellAllowed() {
        return isDefaultUserIdShellAllowed;
    }
    
    public int getBadPasscodes() {
        return badPasscodes;
    }

    public void setBadPasscodes(int badPasscodes) {
        this.badPasscodes = badPasscodes;
    }
    
    /**
     * Whether the principal's Windows password is to be cleared.
     */
    public boolean isClearWindowsLoginPassword() {
        return clearWindowsLoginPassword;
    }

    public void setClearWindowsLoginPassword(boolean clearWindowsLoginPassword) {
        this.clearWindowsLoginPassword = clearWindowsLoginPassword;
    }

    public String getRadiusProfileGuid() {
        return radiusProfileGuid;
    }

    public void setRadiusProfileGuid(String radiusProfileGuid) {
        this.radiusProfileGuid = radiusProfileGuid;
    }

    public Collection<AMPrincipalAttributeValueDTO> getRadiusAttrValues() {
        return radiusAttrValues;
    }

    public void setRadiusAttrValues(
            Collection<AMPrincipalAttributeValueDTO> radiusAttrValues) {
        this.radiusAttrValues = radiusAttrValues;
    }

    /**
     * @return the isRadiusAttributeValuesVisible
     */
    public boolean isRadiusAttributeValuesVisible() {
        return isRadiusAttributeValuesVisible;
    }

    /**
     * @param isRadiusAttributeValuesVisible the isRadiusAttributeValuesVisible to set
     */
    public void setRadiusAttributeValuesVisible(boolean isRadiusAttributeValuesVisible) {
        this.isRadiusAttributeValuesVisible = isRadiusAttributeValuesVisible;
    }
}
