/*
 * Moves a Circle's sweep in a straight line from its angle when the animation is built to newAngle
 * as interpolated time runs from 0 to 1. For example, going from 0 to 360 at time 0.25 sets 90
 * degrees.
 */
package miralin.com.miralin.Tools;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAngleAnimation extends Animation {

    private Circle circle;

    private float oldAngle;
    private float newAngle;

    public CircleAngleAnimation(Circle circle, int newAngle) {
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        this.setStartOffset(500);
        circle.setAngle(angle);
        circle.requestLayout();
    }

}
