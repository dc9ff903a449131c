/*
 * Wraps the X5 WebView so its content never scrolls and keeps a 1x1 transparent EditText as a
 * child view. All three constructors finish by calling init.
 */
package com.talraro.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 webview
 */
public class GameWebView extends WebView {
    public Context mContext;
    public EditText mFocusDistraction;

    public GameWebView(Context context) {
        super(context);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }


    //dont scroll!
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returning false drops every over-scroll request.
        return false;
    }

    //never scroll!
    @Override
    public void scrollTo(int x, int y) {
        // Any scroll request is forced back to the origin.
        super.scrollTo(0, 0);
    }

    public void init(Context context) {
        // Skipped in the layout editor preview, so no child EditText is added there.
        if (this.isInEditMode()) {
            return;
        }
        mContext = context;

        mFocusDistraction = new EditText(context);
        mFocusDistraction.setBackgroundResource(android.R.color.transparent);
        addView(mFocusDistraction);
        // addView has just assigned default layout params, so they are non-null and are shrunk to
        // 1x1 pixels.
        ViewGroup.LayoutParams params = mFocusDistraction.getLayoutParams();
        params.width = 1;
        params.height = 1;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Invalidating on each measure pass also queues a redraw whenever the view is measured.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
