package com.calrovex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NonScrolGridView extends GridView {

    public NonScrolGridView(Context context) {
        super(context);
    }

    public NonScrolGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrolGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shifting by two keeps the size within the 30 bits MeasureSpec leaves beside its mode bits.
     * Layout params must already be set before measuring.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest AT_MOST height so every row is laid out and the grid never scrolls
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        // Fix the layout height to the full measured content height
        getLayoutParams().height = getMeasuredHeight();
    }
}
