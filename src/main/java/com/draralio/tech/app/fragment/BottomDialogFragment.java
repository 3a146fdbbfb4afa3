/*
 * A dialog pinned to the bottom of the screen with two menu entries and a cancel entry. The caller
 * chains the setters to set the texts, the listener and the outside-touch rule, then calls show.
 * onCreateView copies those fields into the views, and onStart sizes the window and applies the
 * outside-touch rule. Menu taps go to the listener along with this fragment, while cancel
 * dismisses the dialog directly.
 */
package com.draralio.tech.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.draralio.tech.app.R;

/**
 * 底部菜单对话框: 两个菜单项和一个取消项
 */
public class BottomDialogFragment extends DialogFragment {
    private String mFirstMenu;
    private String mSecondMenu;
    private String mCancel;
    private Listener mListener;
    /**
     * false by default, so touches outside keep the dialog open unless
     * setCanceledOnTouchOutside(true) is called before show.
     */
    private boolean mCanceledOnTouchOutside;

    public static BottomDialogFragment newInstance() {
        return new BottomDialogFragment();
    }

    public BottomDialogFragment setFirstMenu(String text) {
        mFirstMenu = text;
        return this;
    }

    public BottomDialogFragment setSecondMenu(String text) {
        mSecondMenu = text;
        return this;
    }

    public BottomDialogFragment setCancel(String text) {
        mCancel = text;
        return this;
    }

    public BottomDialogFragment setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    public BottomDialogFragment setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public void show(FragmentManager manager) {
        // Uses a fixed tag, so every instance is added under the same name.
        show(manager, "BottomDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        TextView first = view.findViewById(R.id.tv_first_menu);
        TextView second = view.findViewById(R.id.tv_second_menu);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        // The setters must run before show, because the texts are read only here, when the view is
        // made.
        first.setText(mFirstMenu);
        second.setText(mSecondMenu);
        cancel.setText(mCancel);
        // Menu taps do not dismiss; the listener gets this fragment so it can call dismiss itself.
        // With no listener set, the menu taps do nothing.
        first.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFirstMenu(this);
            }
        });
        second.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSecondMenu(this);
            }
        });
        cancel.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then. MATCH_PARENT width,
        // WRAP_CONTENT height and BOTTOM gravity make a full-width sheet at the bottom of the
        // screen.
        getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    public interface Listener {
        void onFirstMenu(BottomDialogFragment fragment);

        void onSecondMenu(BottomDialogFragment fragment);
    }
}
