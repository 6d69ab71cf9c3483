/*
 * Draws one text label and, while the public Selected flag is true, a coloured underline beneath
 * it. A one-time layout listener derives text size, spacing and start position from the measured
 * size. Text width is estimated as text size times character count, and setText and draw both use
 * that estimate.
 */
package com.eldaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eldaro.R;

public class TextViewLine extends View {

    private Paint paint;
    public boolean Selected = false;
    private int textSize;//文本大小
    private int viewWidth, viewHeight;//控件的宽度 高度
    private String mText = "全部";
    private int textColor, textColorSelected;

    private float startOffset, drawStartX;//距离左侧的距离——文字起始位置
    private float tabDistance;//Tab两个文字的间隔
    private float drawEndX;//文字结束位置

    public TextViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#eeeeee"));

        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first means sizes are computed only once, so later size
                // changes are not picked up.
                TextViewLine.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = TextViewLine.this.getMeasuredWidth();
                viewHeight = TextViewLine.this.getMeasuredHeight();
                // Integer maths: a height of 100 gives a text size of 40.
                textSize = viewHeight * 8 / 20;
                // A width of 300 gives a spacing of 20 and a start offset of 10.
                tabDistance = viewWidth / 15;
                startOffset = tabDistance / 2;
                paint.setStrokeWidth(10);
                // drawEndX is set here from the text at layout time, and again by setText.
                drawStartX = startOffset;
                drawEndX = startOffset + measureTextLength(mText);
            }
        });

        textColorSelected = getResources().getColor(R.color.bluelight);
        textColor = getResources().getColor(R.color.gray);
    }

    public void setText(String text) {
        mText = text;
        // Before layout, startOffset and textSize are still zero, so drawEndX is 0 until the
        // listener runs.
        drawEndX = startOffset + measureTextLength(mText);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setTextSize(textSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (Selected) {
            paint.setColor(textColorSelected);
            // The underline sits on the bottom edge and reaches a third of the spacing past each
            // end of the text.
            canvas.drawLine(drawStartX - tabDistance / 3, viewHeight, drawEndX + tabDistance / 3, viewHeight, paint);
        } else {
            paint.setColor(textColor);
        }
        // Baseline example: height 100 and text size 40 give 30 + 40 - 5 = 65.
        canvas.drawText(mText, drawStartX, (viewHeight - textSize) / 2 + textSize - 5, paint);
    }

    /**
     * Assumes every character is one text size wide, so "全部" at size 40 gives 80.
     */
    public int measureTextLength(String title) {//估算文本长度
        return textSize * title.length();
    }
}
