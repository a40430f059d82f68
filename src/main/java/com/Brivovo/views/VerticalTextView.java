/*
 * Shows a string as a column by adding one TextView per character to a vertical LinearLayout. Each
 * setText call clears and rebuilds those children, so colour must be set before setText to take
 * effect.
 */
package com.Brivovo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalTextView extends LinearLayout {
    private String text;
    private int size;
    private int color;
    private Context context;
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Kept so addText can create child TextViews later.
        this.context=context;
    }
    public VerticalTextView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.context=context;
    }

    /**
     * Stores the text and rebuilds the column at once; null leaves the layout empty.
     */
    public void setText(String text) {
        this.text = text;
        addText();
    }

    // one TextView per character, stacked vertically
    private void addText() {
        removeAllViews();
        if(this.text!=null){
            char[] chars=this.text.toCharArray();
            for (int i=0;i<chars.length;i++){
                TextView textView=new TextView(context);
                textView.setTextColor(this.color);
                textView.setText(this.text.substring(i,i+1));
                this.addView(textView);
            }
        }
    }
    /**
     * Only stored; existing character views keep their old colour until setText runs again.
     */
    public void setTextColor(int color) {
        this.color=color;
    }
    public void setTextSize(int size) {
         this.size=size;
    }
}
