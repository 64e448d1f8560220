package com.rsa.authmgr.admin.puk.data;

import com.rsa.authmgr.internal.admin.puk.impl.PUKBatchJobRunner;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.GUID;
import com.rsa.webservice.encoding.SerializeAsAnyType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;

/**
 * This object is the batch job instance. It exposes all attributes and methods common to all batch
 * jobs, along with an array of PUKDTO objects called puks.
 * 
 */
@SerializeAsAnyType
public class PUKBatchJobDTO extends BatchJob implements Externalizable
{
    private static final long serialVersionUID = 6012199049130821477L;

    /**
     * name of the batch job category
     */
    private static final String BATCH_JOB_CATEGORY = "ImportPUK";
    
    /**
     * PUK records carried by this batch job
     */
    private PUKDTO[] puks;
    
    /**
     * Whether existing PUK records are replaced
     */
    private Boolean replaceRecords;
    

    /**
     * Calls super.setCategory directly, because this class overrides setCategory to do nothing.
     * This is the only place the category is set, so it always stays "ImportPUK".
     */
    public PUKBatchJobDTO()
    {
        super.setCategory(BATCH_JOB_CATEGORY);
        // Both start as null. writeExternal needs puks set before it is called.
        this.puks = null;
        this.replaceRecords = null;
    }


    public PUKDTO[] getPuks()
    {
        return puks;
    }


    public void setPuks(PUKDTO[] puks)
    {
        this.puks = puks;
    }


    public Boolean getReplaceRecords()
    {
        return replaceRecords;
    }


    public void setReplaceRecords(Boolean replaceRecords)
    {
        this.replaceRecords = replaceRecords;
    }


    /**
     * Asks this batch job what custom batch job Runner it needs. e.g. PUKBatchJobRunner
     * 
     * @return Returns the simple class name of the BatchJobRunner e.g. "PUKBatchJobRunner"
     */
    @Override
    public String retrieveBatchJobRunnerClassName()
    {
        // The runner is named by simple class name only, not the fully qualified one.
        return PUKBatchJobRunner.class.getSimpleName();
    }
    
    
    /**
     * Ignores every later category change, so this job cannot be moved out of the "ImportPUK"
     * category.
     */
    @Override
    protected void setCategory(String category)
    {
        return;
    }


    /**
     * Must read fields in exactly the order and with the same primitive widths that writeExternal
     * writes them. Any change to one method has to be mirrored in the other.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        //Read puks
        int length = input.readInt();
        // The PUK count is read as an int, matching output.writeInt in writeExternal.
        this.puks = new PUKDTO[length];
        // Each entry holds eight strings in fixed order, then the key set version as a short.
        for(int i=0;i<length;i++)
        {
            PUKDTO puk = new PUKDTO();
            puk.setAuthenticationKey((String)input.readObject());
            puk.setDefaultPUK((String)input.readObject());
            puk.setKeyEncryptionKey((String)input.readObject());
            puk.setMacKey((String)input.readObject());
            puk.setSecurityDomainAID((String)input.readObject());
            puk.setSmartChipSerialNumber((String)input.readObject());
            puk.setTokenSerialNumber((String)input.readObject());
            puk.setTypedGUID((String)input.readObject());
            // The key set version is the only primitive in each PUK entry. It comes after the
            // eight strings, as written.
            puk.setKeySetVersion(input.readShort());
            this.puks[i] = puk;
        }
        
        //Read remaining fields in the class
        this.setAge(input.read());
        this.setCompleteDate((Date)input.readObject());
        this.setCreationTime((Date)input.readObject());
        this.setDescription((String)input.readObject());
        this.setErrorKey((String)input.readObject());
        this.setErrorMessage((String)input.readObject());
        // Uses the setter as spelled on the base class.
        this.setErrroParams((Object[])input.readObject());
        this.setFinishedNumber(input.readInt());
        this.setId((GUID)input.readObject());
        this.setName((String)input.readObject());
        // placeholder value, skipped
        input.readObject();
        this.setNotificationEmails((String)input.readObject());
        this.setPrincipal((GUID)input.readObject());
        this.setPrincipalUid((String)input.readObject());
        this.setResult((Serializable)input.readObject());
        this.setResultLocation((String)input.readObject());
        this.setScheduleId((GUID)input.readObject());
        // The Boolean is read as an object, so null survives the round trip.
        this.setReplaceRecords((Boolean)input.readObject());
        // Status is read as a byte, matching output.write in writeExternal.
        this.setStatus(input.readByte());
        this.setTotalNumber(input.readInt());
    }


    /**
     * Field order here defines the stream format that readExternal relies on. The puks array must
     * be non-null, because its length is written first.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        //Write out the size of the puks array then write each individual puk
        output.writeInt(this.puks.length);
        for(PUKDTO puk : this.puks)
        {
            output.writeObject(puk.getAuthenticationKey());
            output.writeObject(puk.getDefaultPUK());
            output.writeObject(puk.getKeyEncryptionKey());
            output.writeObject(puk.getMacKey());
            output.writeObject(puk.getSecurityDomainAID());
            output.writeObject(puk.getSmartChipSerialNumber());
            output.writeObject(puk.getTokenSerialNumber());
            output.writeObject(puk.getTypedGUID());
            // writeShort keeps only the low 16 bits of the key set version.
            output.writeShort(puk.getKeySetVersion());
        }
        
        //Write out all the other fields
        output.write(this.getAge());
        output.writeObject(this.getCompleteDate());
        output.writeObject(this.getCreationTime());
        output.writeObject(this.getDescription());
        output.writeObject(this.getErrorKey());
        output.writeObject(this.getErrorMessage());
        output.writeObject(this.getErrroParams());
        output.writeInt(this.getFinishedNumber());
        output.writeObject(this.getId());
        output.writeObject(this.getName());
        // A fixed slot that readExternal reads and discards. It must stay so both sides remain
        // aligned.
        output.writeObject("");
        output.writeObject(this.getNotificationEmails());
        output.writeObject(this.getPrincipal());
        output.writeObject(this.getPrincipalUid());
        output.writeObject(this.getResult());
        output.writeObject(this.getResultLocation());
        output.writeObject(this.getScheduleId());
        // Written as an object so a null replaceRecords is preserved.
        output.writeObject(this.getReplaceRecords());
        // One byte only; readExternal reads it back with readByte.
        output.write(this.getStatus());
        output.writeInt(this.getTotalNumber());
    }


    /**
     * Runs this import job only on the primary instance.
     */
    @Override
    public InstanceRestriction getInstanceRestriction()
    {
        return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }
}
