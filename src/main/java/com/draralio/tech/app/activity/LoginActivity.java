package com.draralio.tech.app.activity;

import android.os.Bundle;

import com.draralio.tech.app.utils.LoginUtil;

/**
 * 登录页: opened by the SDK's login callback, shows the login dialog.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUtil.getInstance().showLoginDialog(getSupportFragmentManager());
    }
}
