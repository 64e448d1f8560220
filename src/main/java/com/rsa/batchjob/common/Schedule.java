/*
 * Contract for a serializable schedule that computes its next trigger instant and keeps a start
 * and an optional expiration bound.
 */
package com.rsa.batchjob.common;

import java.io.Serializable;
import java.util.Date;

public interface Schedule extends Serializable {
    static final long serialVersionUID = 8474408822348470690L;
    
    public Date calculateNextTriggerTime();

    public Date getStartTime();
    
    public void setStartTime(Date startTime);
    
    public Date getExpirationTime();
  
    public void setExpirationTime(Date expirationTime);
}
