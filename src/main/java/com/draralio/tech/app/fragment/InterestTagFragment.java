/*
 * Runs the second interest step, building one CheckBox for each entry of the interest tag array.
 * Finish is enabled while at least one box is checked. On finish, gender, age and the checked tag
 * texts are submitted through UserRest. Gender, age and "from" arrive in the arguments that
 * newInstance stores. A successful submit tells the host through InterestCallback.onTagFinish,
 * while the skip text calls onTagCancel without submitting anything.
 */
package com.draralio.tech.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draralio.tech.app.R;
import com.draralio.tech.app.activity.InterestTagActivity;
import com.draralio.tech.app.utils.listener.InterestCallback;
import com.draralio.tech.provider.net.entity.BaseEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣选择第二步：兴趣标签，完成后连同性别、年龄提交
 */
public class InterestTagFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private InterestCallback mCallback;
    private ViewGroup mTagGroup;
    private Button mBtnFinish;

    /**
     * Stores the gender step's choices in the arguments under the activity's EXTRA_ keys; onClick
     * later reads gender and age back from them.
     */
    public static InterestTagFragment newInstance(String age, String gender, int from) {
        InterestTagFragment fragment = new InterestTagFragment();
        Bundle args = new Bundle();
        args.putString(InterestTagActivity.EXTRA_AGE, age);
        args.putString(InterestTagActivity.EXTRA_GENDER, gender);
        args.putInt(InterestTagActivity.EXTRA_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InterestCallback) {
            mCallback = (InterestCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest_tag, container, false);
        // Every child of this group is a CheckBox added below, and checkedTags casts each child,
        // so nothing else may be added to it.
        mTagGroup = view.findViewById(R.id.ll_tags);
        mBtnFinish = view.findViewById(R.id.btn_finish);
        for (String tag : getResources().getStringArray(R.array.interest_tags)) {
            CheckBox box = new CheckBox(getContext());
            box.setText(tag);
            box.setOnCheckedChangeListener(this);
            mTagGroup.addView(box);
        }
        mBtnFinish.setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        return view;
    }

    /**
     * Walks the tag group's children in order and collects the label of each checked box; the list
     * is empty when no box is checked.
     */
    private List<String> checkedTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < mTagGroup.getChildCount(); i++) {
            CheckBox box = (CheckBox) mTagGroup.getChildAt(i);
            if (box.isChecked()) {
                tags.add(box.getText().toString());
            }
        }
        return tags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle and rescans all boxes; for example, unchecking the last checked box
        // gives an empty list and disables finish.
        mBtnFinish.setEnabled(!checkedTags().isEmpty());
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();
        if (v == mBtnFinish) {
            // Only success is handled here, so onTagFinish runs just after the server accepts the
            // submit.
            NSubscriber<BaseEntity> subscriber = new NSubscriber<BaseEntity>(getContext()) {
                @Override
                protected void onSuccess(BaseEntity entity) {
                    mCallback.onTagFinish();
                }
            };
            subscriber.setErrorText(getString(R.string.net_error_hint));
            // Gender comes before age in this call, the reverse of onTagFragment; tags are read at
            // click time, so they match the boxes checked then.
            UserRest.instance().submitInterest(args.getString(InterestTagActivity.EXTRA_GENDER),
                    args.getString(InterestTagActivity.EXTRA_AGE), checkedTags(), subscriber);
        } else {
            // Any other click, which is the skip text, leaves without submitting.
            mCallback.onTagCancel();
        }
    }
}
