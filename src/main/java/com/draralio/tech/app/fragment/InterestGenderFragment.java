/*
 * Shows the first interest step, where two radio groups are filled from string arrays, one for
 * gender and one for age range. The next button is enabled only once both groups have a checked
 * option. The host context receives every click, but only if it implements InterestCallback. On
 * next it gets the chosen age and gender texts plus the "from" value from the arguments; skip and
 * back are passed on as separate calls. onAttach must run before any click, since every click goes
 * through the callback it stores.
 */
package com.draralio.tech.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draralio.tech.app.R;
import com.draralio.tech.app.activity.InterestTagActivity;
import com.draralio.tech.app.utils.listener.InterestCallback;

/**
 * 兴趣选择第一步：性别和年龄段
 */
public class InterestGenderFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set only in onAttach, and only when the host context implements InterestCallback; otherwise
     * it stays null.
     */
    private InterestCallback mCallback;
    private RadioGroup mGenderGroup;
    private RadioGroup mAgeGroup;
    private Button mBtnNext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InterestCallback) {
            mCallback = (InterestCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest_gender, container, false);
        mGenderGroup = view.findViewById(R.id.rg_gender);
        mAgeGroup = view.findViewById(R.id.rg_age);
        mBtnNext = view.findViewById(R.id.btn_next);
        // Each string of the array becomes one RadioButton, added in array order, so the options
        // shown follow the resource.
        addOptions(mGenderGroup, R.array.interest_gender);
        addOptions(mAgeGroup, R.array.interest_age);
        mGenderGroup.setOnCheckedChangeListener(this);
        mAgeGroup.setOnCheckedChangeListener(this);
        mBtnNext.setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        return view;
    }

    private void addOptions(RadioGroup group, int arrayId) {
        // RadioGroup gives each added button an id of its own
        for (String text : getResources().getStringArray(arrayId)) {
            RadioButton button = new RadioButton(getContext());
            button.setText(text);
            group.addView(button);
        }
    }

    /**
     * Looks up the checked button by the id the group reports and returns its label, such as the
     * age option the user tapped.
     */
    private String checkedText(RadioGroup group) {
        RadioButton button = group.findViewById(group.getCheckedRadioButtonId());
        return button.getText().toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups share this listener, so next is enabled only while each group has a checked
        // id; NO_ID means nothing is checked there yet.
        mBtnNext.setEnabled(mGenderGroup.getCheckedRadioButtonId() != View.NO_ID
                && mAgeGroup.getCheckedRadioButtonId() != View.NO_ID);
    }

    @Override
    public void onClick(View v) {
        // Read from the fragment arguments under InterestTagActivity.EXTRA_FROM and passed on
        // unchanged with next.
        int from = getArguments().getInt(InterestTagActivity.EXTRA_FROM);
        if (v == mBtnNext) {
            // Age is passed first and gender second, matching the parameter order of
            // onTagFragment.
            mCallback.onTagFragment(checkedText(mAgeGroup), checkedText(mGenderGroup), from);
        } else if (v.getId() == R.id.tv_skip) {
            mCallback.onGenderCancel();
        } else {
            // Any other registered click, which here is the back text, goes to onBack.
            mCallback.onBack();
        }
    }
}
