/*
 * Passes Hazelcast cluster membership changes on to a PeerLocationMaintainer as socket addresses.
 * Events about the local member are ignored, so this node is never reported to the maintainer as
 * its own peer.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.core.Member;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.vmware.vim.sso.replication.config.peer.PeerLocationMaintainer;

public class PeerMaintainerListener implements MembershipListener
{

    private final PeerLocationMaintainer _maintainer;

    public PeerMaintainerListener( PeerLocationMaintainer maintainer )
    {
        _maintainer = maintainer;
    }

    @Override
    public void memberAdded( MembershipEvent event )
    {
        // The event type check runs only when assertions are enabled; without them, any event that
        // reaches this method is forwarded.
        assert event.getEventType() == MembershipEvent.MEMBER_ADDED;
        Member member = event.getMember();
        if ( !member.localMember() )
        {
            _maintainer.peerAdded( event.getMember().getInetSocketAddress() );
        }
    }

    @Override
    public void memberRemoved( MembershipEvent event )
    {
        assert event.getEventType() == 3;
        Member member = event.getMember();
        if ( !member.localMember() )
        {
            _maintainer.peerRemoved( event.getMember().getInetSocketAddress() );
        }
    }

}
