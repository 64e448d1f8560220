package com.rsa.authmgr.internal.admin.license.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Security block holding the activation expiration, activation count and activated state.
 *
 */
@Entity
@Table(name = "AM_BCO_ACTIVATIONS")
public class BCOActivationSecurityBlock extends SecurityBlock {

    private static final long serialVersionUID = 6806732863549823316L;
    public static final int VERSION = 0x01;
    private static final int NUMBER_OF_INT = 0x02;
    private static final int NUMBER_OF_LONG = 0x01;
    private Date activationExpiration;
    private int numActivations;
    private boolean isActivated;

    public BCOActivationSecurityBlock() {
        super(1);
    }

    public BCOActivationSecurityBlock(final String initVector) {
        super(initVector);
    }

    public BCOActivationSecurityBlock(final BCOActivationSecurityBlock base) {
        super(base);
        this.activationExpiration = base.activationExpiration;
        this.numActivations = base.numActivations;
        this.isActivated = base.isActivated;
    }

    public Date getActivationExpiration() {
        readBlock();
        return activationExpiration;
    }

    public void setActivationExpiration(Date activationExpiration) {
        readBlock();
        setModified(this.activationExpiration != activationExpiration);
        this.activationExpiration = activationExpiration;
    }

    public int getNumActivations() {
        readBlock();
        return numActivations;
    }

    public void setNumActivations(int numActivations) {
        readBlock();
        setModified(this.numActivations != numActivations);
        this.numActivations=numActivations;
    }

    public boolean isActivated(){
        readBlock();
        return isActivated;
    }

    public void setActivated(boolean isActivated) {
        readBlock();
        setModified(this.isActivated ^ isActivated);
        this.isActivated = isActivated;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BCOActivationSecurityBlock)) {
            return false;
        }
        if (assumeEquals(object)) {
            return true;
        }
        final BCOActivationSecurityBlock rhs = (BCOActivationSecurityBlock)object;

        return new EqualsBuilder()
            .appendSuper(super.equals(object))
            .append(activationExpiration, rhs.activationExpiration)
            .append(numActivations, rhs.numActivations)
            .append(isActivated, rhs.isActivated)
            .isEquals();
    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder(66453, 33781)
            .appendSuper(super.hashCode())
            .append(activationExpiration)
            .append(numActivations)
            .append(isActivated)
            .toHashCode();
    }

    @Override
    protected int dataLength() {
        return NUMBER_OF_INT * Integer.SIZE / Byte.SIZE + NUMBER_OF_LONG * Long.SIZE / Byte.SIZE;
    }

    @Override
    protected ByteBuffer packData(final ByteBuffer buffer) {
        if(this.activationExpiration !=null)
            buffer.putLong(this.activationExpiration.getTime());
        else
            buffer.putLong(0);
        buffer.putInt(numActivations);
        buffer.putInt(isActivated ? 1 : 0);
        return buffer;
    }

    @Override
    protected ByteBuffer unpackData(final int version, final ByteBuffer buffer) throws IOException {
        switch (version) {
            case VERSION: {
                Long activationExpirationLong = buffer.getLong();
                if(activationExpirationLong > 0)
                    activationExpiration=new Date(activationExpirationLong);
                else
                    activationExpiration=null;
                numActivations = buffer.getInt();
                isActivated = buffer.getInt() == 0x01;

                return buffer;
            }

            default: {
                throw new IOException("Incompatible version");
            }
        }
    }
}
