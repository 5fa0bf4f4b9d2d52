/*
 * Shows a horizontal row of page-indicator dots. setCount rebuilds one ImageView per page and
 * marks the first dot as current; setIndex later moves the current image to another dot and shows
 * the normal image on the others. setCount must run before setIndex, because views stays null
 * until then.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytalia.estate.R;

public class PagingMark extends LinearLayout {
    private Context context;
    private ImageView[] views;
    private int markCount;
    private int currentNum;
    boolean isHomeActivity = false;

    public PagingMark(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PagingMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setHomeActivity(boolean homeActivity) {
        isHomeActivity = homeActivity;
    }

    /**
     * Calling this again clears the old dots and resets the current dot to 0. A count of 0 gives
     * an empty row, and a negative count fails when the array is created.
     */
    public void setCount(int num) {
        this.markCount = num;
        this.removeAllViews();
        views = new ImageView[markCount];
        for(int i = 0; i < markCount; i++) {
            views[i] = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in raw pixels, so the gap between dots is not scaled for screen
            // density.
            params.leftMargin = 10;
            views[i].setLayoutParams(params);
            addView(views[i]);
        }
        setImage(0);
    }

    public void initView() {
        currentNum = 0;
    }

    /**
     * Any num outside 0..markCount-1 leaves every dot showing the normal image.
     */
    private void setImage(int num) {
        for(int i = 0; i < markCount; i++) {
            if(i == num) {
                views[i].setImageResource(R.drawable.pager_mark_current);
            } else {
                views[i].setImageResource(R.drawable.pager_mark_normal);
            }
        }
    }

    /**
     * For example, with 3 dots, setIndex(2) shows normal, normal, current.
     */
    public void setIndex(int num) {
        this.currentNum = num;
        setImage(currentNum);
    }
}
