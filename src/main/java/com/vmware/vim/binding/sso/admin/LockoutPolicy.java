/*
 * Describes account lockout settings as a data object: a description, the maximum count of failed
 * logons and two time intervals in seconds. It is filled by the constructor, the public fields or
 * the setters, and read back by the getters or toString. None of these validate the values or
 * relate them to each other. All four properties lack @optional, and @propertyOrder fixes their
 * serialized order.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Lockout policy settings.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminLockoutPolicy")
@data
@propertyOrder({"description", "maxFailedAttempts", "failedAttemptIntervalSec", "autoUnlockIntervalSec"})

public class LockoutPolicy extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Account lockout policy description.
    */
    public String description;
    /**
    * Maximum number of unsuccessful logon attempts per user account.
    */
    public int maxFailedAttempts;
    /**
    * Time interval in seconds after which the failed count can be reset.
    */
    public long failedAttemptIntervalSec;
    /**
    * Time interval in seconds after which a locked user account is unlocked automatically.
    */
    public long autoUnlockIntervalSec;

    // A default instance has a null description and all three numbers at 0.
    public LockoutPolicy() { }

    // The count is an int while both intervals are longs; an int argument for an interval widens
    // silently, but a long argument for the count does not compile.
    public LockoutPolicy(String description,int maxFailedAttempts,long failedAttemptIntervalSec,long autoUnlockIntervalSec) {
        this.description = description;
        this.maxFailedAttempts = maxFailedAttempts;
        this.failedAttemptIntervalSec = failedAttemptIntervalSec;
        this.autoUnlockIntervalSec = autoUnlockIntervalSec;
    }
    @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;    }
    
    @versionClass(version1.class)
    public int getMaxFailedAttempts() {
        return maxFailedAttempts;
    }
    @versionClass(version1.class)
    public void setMaxFailedAttempts(int maxFailedAttempts) {
        this.maxFailedAttempts = maxFailedAttempts;    }
    
    // The value is returned in seconds exactly as stored; no conversion to other units happens
    // here.
    @versionClass(version1.class)
    public long getFailedAttemptIntervalSec() {
        return failedAttemptIntervalSec;
    }
    @versionClass(version1.class)
    public void setFailedAttemptIntervalSec(long failedAttemptIntervalSec) {
        this.failedAttemptIntervalSec = failedAttemptIntervalSec;    }
    
    @versionClass(version1.class)
    public long getAutoUnlockIntervalSec() {
        return autoUnlockIntervalSec;
    }
    @versionClass(version1.class)
    public void setAutoUnlockIntervalSec(long autoUnlockIntervalSec) {
        this.autoUnlockIntervalSec = autoUnlockIntervalSec;    }
    
    public String toString() {
        StringBuilder objString = new StringBuilder(160);

        objString.append("com.vmware.vim.binding.sso.admin.LockoutPolicy");
        objString.append(":\n");
        objString.append("description = ");
        objString.append(this.description);
        objString.append(",\n");
        objString.append("maxFailedAttempts = ");
        objString.append(this.maxFailedAttempts);
        objString.append(",\n");
        objString.append("failedAttemptIntervalSec = ");
        // Longs append in decimal, so a failedAttemptIntervalSec of 900 prints as
        // "failedAttemptIntervalSec = 900"; a default instance prints 0 for each number.
        objString.append(this.failedAttemptIntervalSec);
        objString.append(",\n");
        objString.append("autoUnlockIntervalSec = ");
        objString.append(this.autoUnlockIntervalSec);
        objString.append("\n");
        objString.append("inherited from ");
        // The inherited text goes last, after a newline, so these four property lines always come
        // before it.
        objString.append(super.toString());

        return objString.toString();
    }
}
