/*
 * Keeps one shared instance that owns a single login dialog fragment and opens it on request. Each
 * request tags the dialog with a ClickType, which carries a numeric code and the prompt text for
 * the action that needed a login. Callers get the instance, then call a showLoginDialog overload
 * with a FragmentManager. The fragment object is created once and reused for every later request.
 * ClickType equality compares only the numeric code.
 */
package com.draralio.tech.app.utils;

import android.support.v4.app.FragmentManager;

import com.draralio.tech.app.fragment.LoginFragment;

import java.io.Serializable;

/**
 * 关于登录的操作
 */
public class LoginUtil {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private volatile static LoginUtil instance;
    /**
     * Created lazily on the first showLoginDialog call and then reused, so both overloads drive
     * the same dialog.
     */
    private LoginFragment loginFragment;


    /**
     * Code 0 is also what reset assigns, so a reset ClickType compares equal to this constant.
     */
    public static ClickType DEFAULT = new ClickType(0, "微信登录");
    public static ClickType WATCH_AWARD = new ClickType(200,"登录后，即可领取");
    public static ClickType CLICK_TYPE_COMMENT = new ClickType(100, "一秒登录，发表你的观点");
    public static ClickType CLICK_TYPE_FOLLOW = new ClickType(101, "登录后关注喜欢的作者");
    public static ClickType CLICK_TYPE_COLLECTION = new ClickType(102, "登录后收藏喜欢的视频");
    public static ClickType CLICK_TYPE_ASK = new ClickType(103, "一秒登录，向大家提问");
    public static ClickType CLICK_TYPE_DOWNLOAD = new ClickType(104, "登录后下载喜欢的视频");
    public static ClickType CLICK_TYPE_RED_COLLAR = new ClickType(105, "登录后每天来领红包");
    public static ClickType CLICK_TYPE_GET_MORE = new ClickType(106, "登录后体验更多功能");
    public static final ClickType CLICK_TYPE_PRAISE = new ClickType(107, "登录后才能发表你的意见");

    /**
     * Non-static inner class, so creating it needs an outer instance; getLoginSuccessEvent
     * supplies one and leaves clickType null.
     */
    public class LoginSuccessEvent {
        public ClickType clickType;
    }

    private LoginUtil() {
    }

    public static LoginUtil getInstance() {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }

    public void showLoginDialog(FragmentManager fragmentManager) {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        // Returns early while the fragment is already attached or showing, so repeated taps never
        // stack a second copy.
        if (loginFragment.isAdded() || loginFragment.isVisible()) {
            return;
        }

        // Checked after the fragment is created, so a null manager leaves the reusable fragment in
        // place but shows nothing.
        if (fragmentManager == null) {
            return;
        }
        loginFragment.setClickType(DEFAULT);
        loginFragment.show(fragmentManager, "logindialog");
    }

    public void showLoginDialog(FragmentManager fragmentManager, ClickType clickType) {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        if (loginFragment.isAdded() || loginFragment.isVisible()) {
            return;
        }

        if (fragmentManager == null) {
            return;
        }
        loginFragment.setClickType(clickType);
        loginFragment.show(fragmentManager, "logindialog");
    }

    public LoginSuccessEvent getLoginSuccessEvent() {
        return new LoginSuccessEvent();
    }

    public static class ClickType implements Serializable{
        private int type;
        private String text;
        private boolean isNeedCallback;
        private Object object; //扩展数据

        public ClickType(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public boolean isNeedCallback() {
            return isNeedCallback;
        }

        /**
         * Returns this so calls chain, e.g. new ClickType(100,
         * text).setNeedCallback(true).addExtra(data).
         */
        public ClickType setNeedCallback(boolean needCallback) {
            isNeedCallback = needCallback;
            return this;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Object getExtra() {
            return object;
        }

        public ClickType addExtra(Object o) {
            object = o;
            return this;
        }

        public void reset(){
            text = "";
            type = 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ClickType)) {
                return false;
            }
            ClickType o = (ClickType) obj;
            // Text, callback flag and extra are ignored here: new ClickType(100, "x") equals
            // CLICK_TYPE_COMMENT.
            return this.type == o.type;
        }
    }

    public interface OnShowLoginDialogListener {
        void showLoginDialog(ClickType clickType);
    }
}
