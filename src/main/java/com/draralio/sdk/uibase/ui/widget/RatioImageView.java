/*
 * An image view that can set its height from its measured width and a width-to-height ratio. The
 * ratio comes from the ratio layout attribute or is set in code; without a positive ratio the view
 * measures like a plain image view.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.draralio.sdk.uibase.R;

public class RatioImageView extends AppCompatImageView {
    /**
     * Width divided by height; the default -1, or any value not above zero, turns the rule off.
     */
    private float ratio = -1.0f;
    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(ratio > 0) {
            // Height is width over ratio, truncated: a width of 301 with ratio 1.5 gives 200.67,
            // which is measured as 200.
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Asks for a new measure pass so the new ratio takes effect.
        requestLayout();
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Keeps the current -1 when the attribute is absent from the layout.
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, ratio);
        ta.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, ratio);
        ta.recycle();
    }
}
