package com.vmware.vim.sso.replication;

import java.io.Serializable;

/**
 * Handler is the visitor type used to dispatch on the concrete response.
 */
public interface Response<Handler> extends Serializable
{
   /**
    * @return - the name of the queue to which the response can be sent back.
    */
   String queueName();


   /**
    * Id of the request this response answers, used to match replies.
    */
   long getRequestId();


   /**
    * Resolve an {@link Response} visitor with its handler.
    * @param handler - the visitor to be resolved.
    */
   void handledBy(Handler handler);
}
