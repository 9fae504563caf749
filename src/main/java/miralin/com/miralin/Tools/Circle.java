/*
 * Draws a thick, anti-aliased arc in a square view; its sweep is set through setAngle. The
 * constructor picks the arc's bounding square from the display density, and onMeasure sizes the
 * view from that square. onDraw then sweeps the arc clockwise from the bottom of the circle.
 */
package miralin.com.miralin.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {


    private static final int XL_SCREEN_RECT_VALUE = 691200;

    // Changer cette valeur permet de changer la taille du bouton suivant les ecrans
    private static final int VALUE_XL_SCREEN_DIMENSION_IN_PIXEL = 500;


    // Constant param
    private static final int START_ANGLE_POINT = 90;


    // Screen size
    private static final String S_SCREEN = "S_SCREEN";
    private static final String M_SCREEN = "M_SCREEN";
    private static final String L_SCREEN = "L_SCREEN";
    private static final String XL_SCREEN = "XL_SCREEN";


    private final Paint paint;
    /**
     * Sweep in degrees. It starts at 0 and is updated each frame by CircleAngleAnimation.
     */
    private float angle;

    private RectF rect = null;
    private String screenSizeValue;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(65);


        if (context != null) {

            float density = getResources().getDisplayMetrics().density;

            float rect_value = -1;
            // Density 2.5 maps to L_SCREEN and gives a 410-pixel square. XL and M both give 500,
            // and S gives 0, which leaves a zero-size arc.
            if (getScreenSizeValue(density).equals(XL_SCREEN)) {
                rect_value = VALUE_XL_SCREEN_DIMENSION_IN_PIXEL;
            } else if (getScreenSizeValue(density).equals(L_SCREEN)) {
                rect_value = VALUE_XL_SCREEN_DIMENSION_IN_PIXEL - 90;
            } else if (getScreenSizeValue(density).equals(M_SCREEN)) {
                rect_value = VALUE_XL_SCREEN_DIMENSION_IN_PIXEL;
            } else if (getScreenSizeValue(density).equals(S_SCREEN)) {
                rect_value = 0;
            }

            // The 65-pixel inset is more than half of the 65-pixel stroke, which is drawn centred
            // on the rectangle's edge, so the left and top of the stroke stay inside the view. A
            // 410 square spans 65 to 475.
            rect = new RectF(55 + 10, 55 + 10, rect_value + 55 + 10, rect_value + 55 + 10);

            angle = 0;


        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In Android, 90 degrees is the bottom of the circle and positive sweeps go clockwise; an
        // angle of 0 draws nothing.
        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A 410 width gives 532 pixels. That covers the 65-pixel inset plus 57 pixels past the
        // right edge, which leaves room for the 32.5-pixel outer half of the stroke. The view is
        // forced to exactly this size in both directions.
        int chosenDimension = Math.round(rect.width() + 122);
        int chosenWidth = chosenDimension, chosenHeight = chosenDimension;

        //MUST CALL THIS
        super.onMeasure(MeasureSpec.makeMeasureSpec(chosenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(chosenWidth, MeasureSpec.EXACTLY));
    }


    public float getAngle() {
        return angle;
    }

    /**
     * Only stores the value; nothing here asks the view to redraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }


    public void setColor(int color) {
        paint.setColor(color);
    }

    public String getScreenSizeValue
            (float density) {

        // Each range includes its upper bound, so exactly 3 gives L_SCREEN. Densities above 4, or
        // at most 0, fall back to L_SCREEN.
        if (density > 3 && density <= 4)
            return XL_SCREEN;

        else if (density > 2 && density <= 3)
            return L_SCREEN;

        else if (density > 1 && density <= 2)
            return M_SCREEN;

        else if (density > 0 && density <= 1)
            return S_SCREEN;

        else
            return L_SCREEN;
    }

}
