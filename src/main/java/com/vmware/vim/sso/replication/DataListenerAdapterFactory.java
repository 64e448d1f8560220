/*
 * Creates the adapter through which data-listener calls reach the replica at the given socket
 * address; ClusterView uses one adapter per peer it adds.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;

import java.net.InetSocketAddress;

public interface DataListenerAdapterFactory {

    DataListenerAdapterInterface newDataListenerAdapter(final InetSocketAddress address);

}
