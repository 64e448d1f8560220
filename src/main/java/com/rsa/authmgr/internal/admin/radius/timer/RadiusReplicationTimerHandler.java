package com.rsa.authmgr.internal.admin.radius.timer;

import com.rsa.ims.common.timer.TimerEventListener;

/**
 * The Interface RadiusReplicationTimerHandler is implemented by objects interested in listening to
 * a Timer Event.
 */
public interface RadiusReplicationTimerHandler extends TimerEventListener{
}
