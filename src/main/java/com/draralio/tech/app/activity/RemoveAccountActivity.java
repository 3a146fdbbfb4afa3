/*
 * Shows a single button. Tapping it asks the server to remove the account, and only on success
 * clears the local User and closes the screen.
 */
package com.draralio.tech.app.activity;

import android.os.Bundle;

import com.draralio.tech.app.R;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.entity.user.User;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

/**
 * 注销账号: 确认后经服务器注销，清除本地用户并关闭
 */
public class RemoveAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_account);
        findViewById(R.id.btn_remove_account).setOnClickListener(v ->
                UserRest.instance().removeAccount(new NSubscriber<BaseEntity>(this) {
                    @Override
                    protected void onSuccess(BaseEntity entity) {
                        // Cleared before finish, so the local user is gone by the time this screen
                        // closes.
                        User.getInstance().clear();
                        finish();
                    }
                }));
    }
}
