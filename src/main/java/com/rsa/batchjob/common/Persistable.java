/*
 * Lets an object be written to one string and rebuilt from it.
 */
package com.rsa.batchjob.common;

import com.rsa.common.SystemException;

public interface Persistable {
    public String toSerializableString();
    
    public void initFromSerializableString(String data) throws SystemException;
}
