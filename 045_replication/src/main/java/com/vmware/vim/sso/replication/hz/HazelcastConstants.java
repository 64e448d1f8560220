package com.vmware.vim.sso.replication.hz;

/**
 * Various constants which are used to fit Hazelcast usage to specific needs of this replication mechanism.
 */
final class HazelcastConstants {
   
   // passed when registering item listeners: the item itself is not delivered to the listener
   static final boolean ITEM_NOT_DELIVERED = false;
}
