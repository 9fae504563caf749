/*
 * ScrollView that overshoots focus-driven scrolls by scrollOffset pixels (200 unless set), pushing
 * the target child further into view.
 */
package miralin.com.miralin.Tools;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private int scrollOffset = 200;
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        // A delta of 50 gives 250, -30 gives -230, and 0 stays 0.
        int factor = (int) Math.signum(delta); // direction of the scroll
        return delta + scrollOffset * factor;
    }
}
