package com.rsa.ims.smtp.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.smtp.SMTPException;
import com.rsa.ims.smtp.SMTPMessage;

import java.util.concurrent.BlockingQueue;

/**
 * Extends the SMTPServiceImpl class in order to provide instances that operate using a TaskExecutor and a pool of
 * handlers.
 */
public class TaskExecutorSMTPServiceHandler extends SMTPServiceImpl implements Runnable {
    /**
     * Reassigned for each run; a handler is only in use by one task at a time because it leaves
     * the pool while running.
     */
    private SMTPMessage msg;
    private BlockingQueue<TaskExecutorSMTPServiceHandler> pool;

    /**
     * Called by the TaskExecutorAsyncSMTPServiceImpl to set the SMTP message for this task.
     *
     * @param msg SMTP message to be sent.
     */
    void setMsg(final SMTPMessage msg) {
        this.msg = msg;
    }

    /**
     * Called by the TaskExecutorAsyncSMTPServiceImpl to set the pool that supports this task.
     *
     * @param pool the pool of handlers to which this instance returns after each run.
     */
    void setPool(final BlockingQueue<TaskExecutorSMTPServiceHandler> pool) {
        this.pool = pool;
    }

    /**
     * Required method for the Runnable execution in the TaskExecutor.
     *
     * @see java.lang.Runnable#run
     */
    public void run() {
        try {
            // msg must have been set by the dispatcher; a null msg throws a NullPointerException
            // here, which still returns the handler through finally.
            this.sendMail(msg.getFrom(), msg.getTo(), msg.getCc(), msg.getHeaders(), msg.getSubject(), msg.getContent(),
                          msg.getContentType(), msg.getAttachments(), false, msg.getAuditSuccess(), msg.getAuditFailure());
        } catch (InvalidArgumentException e) {
        } //  Delivery failures are not propagated
        catch (SMTPException e) {
        } //  Delivery failures are not propagated
        finally {
            //  Returns the instance to the handler pool for later reuse
            this.pool.offer(this);
        }
    }
}
