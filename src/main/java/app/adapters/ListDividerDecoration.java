/*
 * Draws a thin gray divider under each visible RecyclerView row. getItemOffsets reserves a gap
 * below every item, and onDrawOver then paints a line of the same stroke width along each child's
 * decorated bottom edge, which includes that gap.
 */
package app.adapters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final float spacing;
    private final Paint paint;

    public ListDividerDecoration() {
        // Default spacing is 2 pixels of gap and a 2-pixel-wide line.
        this(2.0F);
    }

    public ListDividerDecoration(float theSpacing) {
        super();
        this.spacing = theSpacing;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke width uses the exact float value, while the offset below is floored: a
        // spacing of 2.7 reserves 2 pixels but draws a 2.7-pixel line.
        this.paint.setStrokeWidth(theSpacing);
        this.paint.setColor(Color.GRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, 0, 0, (int) Math.floor(this.spacing));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Draws a horizontal divider line for each child
        for(int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            // The decorated edges include the offsets set in getItemOffsets.
            c.drawLine(layoutManager.getDecoratedLeft(child), layoutManager.getDecoratedBottom(child), layoutManager.getDecoratedRight(child), layoutManager.getDecoratedBottom(child), this.paint);
        }
    }
}
