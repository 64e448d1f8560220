package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * References to the objects of the group check service.
 */
@versionClass(version1.class)
@wsdlName("SsoGroupcheckServiceContent")
@data
@propertyOrder({"aboutInfo", "sessionManager", "groupCheckService"})
public class ServiceContent extends DynamicDataImpl {
    // Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
    private static final long serialVersionUID = 1L;
    /**
    * What the server tells about itself.
    */
    public AboutInfo aboutInfo;
    /**
    * The session manager.
    */
    public ManagedObjectReference sessionManager;
    /**
    * The group check service.
    */
    public ManagedObjectReference groupCheckService;

    // Leaves all three fields null until the setters fill them.
    public ServiceContent() { }

    // Arguments come in the same order as @propertyOrder. The references are stored as given, with
    // no copy and no null check.
    public ServiceContent(AboutInfo aboutInfo,ManagedObjectReference sessionManager,ManagedObjectReference groupCheckService) {
        this.aboutInfo = aboutInfo;
        this.sessionManager = sessionManager;
        this.groupCheckService = groupCheckService;
    }
    @versionClass(version1.class)
    public AboutInfo getAboutInfo() {
        return aboutInfo;
    }
    @versionClass(version1.class)
    public void setAboutInfo(AboutInfo aboutInfo) {
        this.aboutInfo = aboutInfo;
    }
    @versionClass(version1.class)
    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }
    @versionClass(version1.class)
    public void setSessionManager(ManagedObjectReference sessionManager) {
        this.sessionManager = sessionManager;
    }
    @versionClass(version1.class)
    public ManagedObjectReference getGroupCheckService() {
        return groupCheckService;
    }
    @versionClass(version1.class)
    public void setGroupCheckService(ManagedObjectReference groupCheckService) {
        this.groupCheckService = groupCheckService;
    }

    // Fields are printed in @propertyOrder order, one per line, with the base class text last. A
    // null field prints as "null", since StringBuilder.append(Object) writes that for null.
    public String toString() {
        // 160 is only an initial capacity; longer text still fits.
        StringBuilder objString = new StringBuilder(160);
        objString.append("com.vmware.vim.binding.sso.groupcheck.ServiceContent");
        objString.append(":\n");
        objString.append("aboutInfo = ");
        objString.append(this.aboutInfo);
        objString.append(",\n");
        objString.append("sessionManager = ");
        objString.append(this.sessionManager);
        objString.append(",\n");
        objString.append("groupCheckService = ");
        objString.append(this.groupCheckService);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
