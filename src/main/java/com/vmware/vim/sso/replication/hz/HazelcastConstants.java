package com.vmware.vim.sso.replication.hz;

/**
 * Various constants which are used to fit Hazelcast usage to specific needs of this replication mechanism.
 */
final class HazelcastConstants {
   
   // passed when registering item listeners: the item itself is not delivered to the listener
   static final boolean ITEM_NOT_DELIVERED = false;

   // a queue's item listener hears of an item when it is stored, before the queue hands it out:
   // the listener waits this long (ms) for it
   static final long ITEM_WAIT_MILLIS = 5000;
}
