package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * What the server tells about itself.
 */
@versionClass(version1.class)
@wsdlName("SsoAboutInfo")
@data
@propertyOrder({"version", "build", "apiRevision", "clusterId", "deploymentId"})
public class AboutInfo extends DynamicDataImpl {
    // Under Java serialization, changing this value makes instances written by earlier builds of
    // this class unreadable.
    private static final long serialVersionUID = 1L;
    /**
    * Product version.
    */
    public String version;
    /**
    * Product build.
    */
    public String build;
    /**
    * API revision.
    */
    public String apiRevision;
    /**
    * Identifier of the cluster (home instance) of the server.
    */
    public String clusterId;
    /**
    * Identifier of the deployment.
    */
    public String deploymentId;

    // Leaves all five fields null. None of the accessors is marked @optional, so every field is
    // expected to be set before the object is used.
    public AboutInfo() { }

    // Values are stored as given. Nothing here rejects null or empty strings.
    public AboutInfo(String version,String build,String apiRevision,String clusterId,String deploymentId) {
        this.version = version;
        this.build = build;
        this.apiRevision = apiRevision;
        this.clusterId = clusterId;
        this.deploymentId = deploymentId;
    }
    @versionClass(version1.class)
    public String getVersion() {
        return version;
    }
    @versionClass(version1.class)
    public void setVersion(String version) {
        this.version = version;
    }
    @versionClass(version1.class)
    public String getBuild() {
        return build;
    }
    @versionClass(version1.class)
    public void setBuild(String build) {
        this.build = build;
    }
    @versionClass(version1.class)
    public String getApiRevision() {
        return apiRevision;
    }
    @versionClass(version1.class)
    public void setApiRevision(String apiRevision) {
        this.apiRevision = apiRevision;
    }
    @versionClass(version1.class)
    public String getClusterId() {
        return clusterId;
    }
    @versionClass(version1.class)
    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }
    @versionClass(version1.class)
    public String getDeploymentId() {
        return deploymentId;
    }
    @versionClass(version1.class)
    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    // StringBuilder appends the text "null" for a null String, so unset fields show as "version =
    // null" and so on. The final line holds the superclass's own text.
    public String toString() {
        // 240 is only a starting capacity. Longer output makes the builder grow and does not cut
        // the text.
        StringBuilder objString = new StringBuilder(240);
        objString.append("com.vmware.vim.binding.sso.AboutInfo");
        objString.append(":\n");
        objString.append("version = ");
        objString.append(this.version);
        objString.append(",\n");
        objString.append("build = ");
        objString.append(this.build);
        objString.append(",\n");
        objString.append("apiRevision = ");
        objString.append(this.apiRevision);
        objString.append(",\n");
        objString.append("clusterId = ");
        objString.append(this.clusterId);
        objString.append(",\n");
        objString.append("deploymentId = ");
        objString.append(this.deploymentId);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
