package com.draralio.tech.app.eventbus;

import com.draralio.tech.provider.net.entity.CpListEntity;

/**
 * A creator was followed (isFollow) or unfollowed on the server.
 */
public class FollowEvent {
    public boolean isFollow;
    public CpListEntity.Cp cp;
}
