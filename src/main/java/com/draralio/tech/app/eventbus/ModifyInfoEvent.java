/*
 * Carries the changed profile data in one public field.
 */
package com.draralio.tech.app.eventbus;

import com.draralio.tech.provider.net.entity.ModifyInfoEntity;

/**
 * 用户资料（头像）修改后发出的事件
 */
public class ModifyInfoEvent {
    public ModifyInfoEntity data;
}
