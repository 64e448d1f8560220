package com.rsa.authmgr.internal.admin.batchjob.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.common.GUID;
import java.util.Map;
import javax.persistence.Transient;

/**
 * Batch Job Results.
 */
public class BatchJobResults extends DataObjectWithGeneratedGuid {
    private Map<String,String> attributes;
    private GUID fileDataId;
    private GUID batchJobId;

    public Map<String,String> getAttributes() {
        return attributes;
    }

    public GUID getFileDataId() {
        return fileDataId;
    }

    /**
     * The map is kept as given, not copied, so later changes by the caller show in this object.
     */
    public void setAttributes(Map<String,String> attributes) {
        this.attributes = attributes;
    }

    public void setFileDataId(GUID fileDataId) {
        this.fileDataId = fileDataId;
    }

    public void setBatchJobId(GUID batchJobId) {
        this.batchJobId = batchJobId;
    }

    /**
     * The natural key is the string form of the generated id, so it is null until an id has been
     * assigned.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        return (getId() == null ? null : getId().getId());
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return "BatchJobResults";
    }
}
