/*
 * A serializable request that is run against a data-listener adapter on the receiving side and
 * returns the response to send back.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;

import java.io.Serializable;

public interface DataListenerRequest extends Serializable {

    DataListenerResponse execute(final DataListenerAdapterInterface target);

}
