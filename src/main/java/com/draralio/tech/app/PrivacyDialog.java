/*
 * Modal privacy consent dialog that cannot be cancelled by back or by touching outside. Agreeing
 * stores consent, enables sensitive device access, starts the sharing SDK, reruns the
 * consent-dependent part of AppInit, then dismisses and notifies the listener. The first refusal
 * only rewrites the title, body and button labels into a second prompt, and the next refusal
 * dismisses. The listener hears every refusal, including the first.
 */
package com.draralio.tech.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mob.MobSDK;
import com.draralio.tech.app.activity.WebActivity;
import com.draralio.tech.app.utils.ShareUtil;
import com.draralio.tech.common.util.FSDevice;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.preference.PreferenceItem;

public class PrivacyDialog extends Dialog {
    private onDialogListener onDialogListener;
    /**
     * When true, the title and the upper body text are replaced at creation with a guest-mode
     * notice.
     */
    private boolean showAgain;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAgree;
    private TextView tvDisAgree;
    /**
     * Set on the first refusal so that the second one dismisses instead of prompting again.
     */
    private boolean firstDisagree;

    public void setOnDialogLisenter(PrivacyDialog.onDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


    public PrivacyDialog(Context context) {
        super(context, R.style.Dialog_transparent_p);
    }

    public PrivacyDialog(Context context, boolean showAgain) {
        super(context, R.style.Dialog_transparent_p);
        this.showAgain = showAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_dialog_privacy);
        tvTitle = findViewById(R.id.text_privacy);
        tvContent = findViewById(R.id.text_content1);
        if (showAgain) {
            tvTitle.setText("温馨提示");
            tvContent.setText("亲爱的用户，您正在使用游客模式登录，只能使用受限的功能，为了向您推荐个性化的信息或服务，在您同意并授权的基础上，我们可能会收集您的关注、点赞、评论以及相关设备等信息。 请您在使用前务必仔细阅读");
        }
        // This local view is separate from the tvContent field, which holds the upper text view;
        // the clickable policy sentence goes into this one.
        TextView tvContent = findViewById(R.id.text_content);
        // A transparent highlight means tapping the link leaves no coloured background.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        SpannableString spannableString = new SpannableString("请您在使用前务必仔细阅读《前排视频隐私政策》，并充分理解协议条款内容。");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.clearFocus();
                WebActivity.start(widget.getContext(), "https://static.example/privacy/policy.html", "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 12, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        // Without the link movement method the clickable span would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree = findViewById(R.id.text_agree);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored first so that the next process start reads this consent in App.onCreate.
                Preference.instance().putBoolean(PreferenceItem.PRIVACY_IS_AGREE, true);
                App.setPrivacyAgree(true);
                FSDevice.setSensitiveEnable(true);
                MobSDK.submitPolicyGrantResult(true);
                ShareUtil.init(getContext(), getContext().getResources().getString(R.string.mob_app_id), getContext().getResources().getString(R.string.mob_app_secret));
                // A fresh AppInit runs only the consent-dependent step; full init is not repeated,
                // so the lifecycle callback is not registered again.
                AppInit appInit = new AppInit(App.getInstance());
                appInit.initAfterPrivacyAgree();
                dismiss();
                if (onDialogListener != null) {
                    onDialogListener.onAgree();
                }
            }
        });
        tvDisAgree = findViewById(R.id.text_degree);
        tvDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.onDisagree();
                }
                if (!firstDisagree) {
                    onFirstDisAgree();
                } else {
                    dismiss();
                }
            }
        });
    }

    private void onFirstDisAgree() {
        firstDisagree = true;
        // Writes to the upper text view held in the field, not to the policy-link view.
        tvTitle.setText("温馨提示");
        tvContent.setText("需同意《前排视频隐私政策》后我们才能继续为你提供完整服务，否则您将只能使用受限的功能");
        tvAgree.setText("同意并继续");
        tvDisAgree.setText("游客模式");
    }

    public interface onDialogListener {
        void onAgree();

        void onDisagree();

    }
}
