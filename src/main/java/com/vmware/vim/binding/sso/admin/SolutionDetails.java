package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Solution user details.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminSolutionDetails")
@data
@propertyOrder({"description", "certificate"})
public class SolutionDetails extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Solution description.
    */
    public String description;
    /**
    * The solution's certificate, PEM encoded.
    */
    public String certificate;

    public SolutionDetails() { }

    public SolutionDetails(String description,String certificate) {
        this.description = description;
        this.certificate = certificate;
    }
    @optional @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @optional @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;
    }
    // Unlike description, the certificate accessors carry no optional mark, yet nothing here
    // rejects a null.
    @versionClass(version1.class)
    public String getCertificate() {
        return certificate;
    }
    @versionClass(version1.class)
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String toString() {
        // 120 is a starting capacity only. The builder grows for a long certificate.
        StringBuilder objString = new StringBuilder(120);
        objString.append("com.vmware.vim.binding.sso.admin.SolutionDetails");
        objString.append(":\n");
        objString.append("description = ");
        objString.append(this.description);
        objString.append(",\n");
        objString.append("certificate = ");
        // The certificate is written in full, so a PEM value spreads its own line breaks through
        // the output.
        objString.append(this.certificate);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
