package com.draralio.sdk.ui.configs.callback;

/**
 * The SDK asks the app to sign the user in, and tells it the outcome.
 */
public interface LoginCallback {
    void onNeedLogin();

    void onLoginError();

    void onLogout();

    void onLoginSuccess();
}
