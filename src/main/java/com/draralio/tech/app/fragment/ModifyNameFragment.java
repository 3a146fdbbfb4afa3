/*
 * Dialog for changing the nickname. Confirm trims the entered text, and an empty result is
 * rejected with a toast. Otherwise the name is sent through UserRest.modifyUserName. On success it
 * updates the stored user's name through User.updateUserNameAvatar, tells the optional
 * OnChangeListener, and closes itself.
 */
package com.draralio.tech.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draralio.tech.app.R;
import com.draralio.tech.common.util.ToastUtil;
import com.draralio.tech.provider.net.entity.ModifyInfoEntity;
import com.draralio.tech.provider.net.entity.user.User;
import com.draralio.tech.provider.net.entity.user.UserEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

/**
 * 修改昵称对话框
 */
public class ModifyNameFragment extends DialogFragment {
    /**
     * Optional; when it is null the new name is still saved, but no one else is told.
     */
    private OnChangeListener mListener;

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_name, container, false);
        EditText etName = view.findViewById(R.id.et_user_name);
        // The text is trimmed first, so a name made only of spaces becomes empty and is rejected.
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> modifyName(etName.getText().toString().trim()));
        return view;
    }

    private void modifyName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), "昵称不能为空");
            return;
        }
        // The dialog stays open while the request runs and closes only on success.
        UserRest.instance().modifyUserName(name, new NSubscriber<ModifyInfoEntity>(getContext()) {
            @Override
            protected void onSuccess(ModifyInfoEntity entity) {
                // A new UserEntity with only the username set is what gets handed to
                // User.updateUserNameAvatar.
                UserEntity user = new UserEntity();
                user.setUsername(name);
                User.updateUserNameAvatar(user);
                if (mListener != null) {
                    mListener.change(name);
                }
                // Uses the state-loss-allowing dismiss because this reply can arrive after the
                // host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Receives the trimmed name after the server has accepted it.
     */
    public interface OnChangeListener {
        void change(String name);
    }
}
