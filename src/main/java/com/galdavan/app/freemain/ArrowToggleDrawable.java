/*
 * Draws three stroked straight lines. Their endpoints slide along precomputed curves as a progress
 * value from 0 to 1 changes, so the icon animates. Each Line takes its start point from one
 * PathPair and its end point from another. A PathPair walks the first of its two curves for
 * progress up to 0.5 and the second beyond it. The constructor builds every curve once, scaled to
 * the screen density. draw reuses two shared point arrays, so the lines are drawn one after
 * another, and setMirrored flips the drawing top to bottom around the icon's center.
 */
package com.galdavan.app.freemain;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowToggleDrawable extends Drawable {
    /**
     * Scratch buffers filled by PathPair.getPointAt and possibly rewritten by adjustEnds for each
     * Line. Their contents only mean something inside one drawSegment call.
     */
    private final float[] startPoint = {0, 0};
    private final float[] endPoint = {0, 0};
    private final boolean round;
    /**
     * Half the stroke width in pixels. At density 3 the stroke is 6 px, so this is 3 px.
     */
    private final float halfStroke;
    private final Paint paint;
    private final Rect bounds;
    private Line firstLine;
    private Line secondLine;
    private Line thirdLine;
    /**
     * Working values for adjustEnds, held as fields rather than locals. They carry nothing from
     * one call to the next.
     */
    private float deltaX, deltaY, distance, offsetRatio, strokeRatio;
    private boolean mirrored;
    /**
     * Last value accepted by setProgress. It starts at 0, which puts every endpoint at the start
     * of its first curve.
     */
    private float progress;

    public ArrowToggleDrawable(Resources res) {
        this(res, false);
    }

    public ArrowToggleDrawable(Resources res, boolean roundStrokes) {
        round = roundStrokes;
        // The stroke is 2 dp and the intrinsic size 23.5 dp, both converted with density. At
        // density 2 that gives a 4 px stroke and a 47 px square.
        float density = res.getDisplayMetrics().density;
        float stroke = 2 * density;
        halfStroke = stroke / 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // A round cap extends each line by halfStroke past its endpoints. drawSegment compensates
        // with adjustEnds only when round is set.
        paint.setStrokeCap(roundStrokes ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The cast truncates, so density 1.5 gives 35.25, stored as 35.
        int size = (int) (23.5f * density);
        bounds = new Rect(0, 0, size, size);

        // Curve coordinates are written for density 3 and rescaled by scalePath. Within each
        // PathPair, the end curve starts where the start curve stops, so the walk along the pair
        // is continuous.
        Path firstStart = new Path();
        firstStart.moveTo(5.042f, 20);
        firstStart.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);
        Path firstEnd = new Path();
        firstEnd.moveTo(60.531f, 17.235f);
        firstEnd.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);
        scalePath(firstStart, density);
        scalePath(firstEnd, density);

        PathPair firstLineStart = new PathPair(firstStart, firstEnd);


        Path secondStart = new Path();
        secondStart.moveTo(64.959f, 20);
        secondStart.rCubicTo(4.457f, 16.75f, 1.512f, 37.982f, -22.557f, 42.699f);
        Path secondEnd = new Path();
        secondEnd.moveTo(42.402f, 62.699f);
        secondEnd.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);
        scalePath(secondStart, density);
        scalePath(secondEnd, density);

        PathPair firstLineEnd = new PathPair(secondStart, secondEnd);

        // firstLine joins a point on firstLineStart to the point on firstLineEnd at the same
        // progress.
        firstLine = new Line(firstLineStart, firstLineEnd);


        Path thirdStart = new Path();
        thirdStart.moveTo(5.042f, 35);
        thirdStart.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35, 6.791f);
        Path thirdEnd = new Path();
        thirdEnd.moveTo(35, 6.791f);
        thirdEnd.rCubicTo(16.083f, 0, 26.853f, 16.702f, 26.853f, 28.209f);
        scalePath(thirdStart, density);
        scalePath(thirdEnd, density);

        PathPair secondLineStart = new PathPair(thirdStart, thirdEnd);

        Path fourthStart = new Path();
        fourthStart.moveTo(64.959f, 35);
        fourthStart.rCubicTo(0, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);
        Path fourthEnd = new Path();
        fourthEnd.moveTo(35, 61.416f);
        fourthEnd.rCubicTo(-7.5f, 0, -23.946f, -8.211f, -23.946f, -26.416f);
        scalePath(fourthStart, density);
        scalePath(fourthEnd, density);
        PathPair secondLineEnd = new PathPair(fourthStart, fourthEnd);

        secondLine = new Line(secondLineStart, secondLineEnd);


        Path fifthStart = new Path();
        fifthStart.moveTo(5.042f, 50);
        fifthStart.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);
        Path fifthEnd = new Path();
        fifthEnd.moveTo(9.475f, 17.346f);
        fifthEnd.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);
        scalePath(fifthStart, density);
        scalePath(fifthEnd, density);
        PathPair thirdLineStart = new PathPair(fifthStart, fifthEnd);

        Path sixthStart = new Path();
        sixthStart.moveTo(64.959f, 50);
        sixthStart.rCubicTo(-7.021f, 10.08f, -20.584f, 19.699f, -37.361f, 12.74f);
        Path sixthEnd = new Path();
        sixthEnd.moveTo(27.598f, 62.699f);
        sixthEnd.rCubicTo(-15.723f, -6.521f, -18.8f, -23.543f, -18.8f, -25.642f);
        scalePath(sixthStart, density);
        scalePath(sixthEnd, density);
        PathPair thirdLineEnd = new PathPair(sixthStart, sixthEnd);

        thirdLine = new Line(thirdLineStart, thirdLineEnd);

    }

    /**
     * Scales about the origin by targetDensity / 3, so at density 2 a point at x 60 moves to x 40.
     * At density 3 the path is left as it is.
     */
    private static void scalePath(Path path, float targetDensity) {
        if (targetDensity != 3.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(targetDensity / 3.0f, targetDensity / 3.0f, 0, 0);
            path.transform(matrix);
        }
    }

    /**
     * Sets the progress of the animation of this icon
     *
     * @param progress animation progress, between 0 and 1 inclusive.
     */
    public void setProgress(final float progress) {
        // The check runs before assignment, so a rejected value leaves the previous progress in
        // place.
        if (progress > 1 || progress < 0) {
            throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        }
        this.progress = progress;
        // invalidateSelf asks the host to call draw again with the new state.
        invalidateSelf();
    }

    public void setColor(final int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setMirrored(boolean mirror){
        this.mirrored = mirror;
        invalidateSelf();
    }


    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted and the rest of the square stays see-through, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size comes from the private rect fixed in the constructor, not from the
        // bounds the host sets on the drawable.
        return bounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        // The -1 y scale about the center mirrors the icon top to bottom. For a 47 px icon the
        // integer division puts the pivot at 23. save and restore keep the flip from affecting
        // later drawing on the same canvas.
        if(mirrored){
            canvas.save();
            canvas.scale(1 , -1,this.getIntrinsicWidth() / 2,this.getIntrinsicHeight() / 2);
        }
        // The lines are drawn in sequence because they share startPoint and endPoint.
        firstLine.drawSegment(canvas);
        secondLine.drawSegment(canvas);
        thirdLine.drawSegment(canvas);
        if(mirrored)
            canvas.restore();
    }

    /**
     * Joins two curves so that one progress value covers both in turn. Both lengths are measured
     * once, when the pair is built.
     */
    private static class PathPair {
        private final PathMeasure firstMeasure, secondMeasure;
        private final float firstLength, secondLength;

        private PathPair(Path start, Path end) {
            // forceClosed is false, so each curve is measured as open and its length includes no
            // closing segment.
            firstMeasure = new PathMeasure(start, false);
            secondMeasure = new PathMeasure(end, false);
            firstLength = firstMeasure.getLength();
            secondLength = secondMeasure.getLength();
        }

        private void getPointAt(float progress, float[] point) {
            // Progress 0.25 lands halfway along the first curve (0.25 × 2 × firstLength), and 0.75
            // lands halfway along the second. Exactly 0.5 gives the end of the first curve.
            if (progress <= 0.5f) {
                // Only the position is needed, so the tangent output is null.
                firstMeasure.getPosTan(progress * 2 * firstLength, point, null);
            } else {
                secondMeasure.getPosTan((progress - 0.5f) * 2 * secondLength, point, null);
            }

        }
    }

    /**
     * Non-static because it reads the outer progress, round, paint and shared point buffers.
     */
    private class Line {
        private final PathPair firstPath;
        private final PathPair secondPath;

        private Line(PathPair first, PathPair second) {
            this.firstPath = first;
            this.secondPath = second;
        }

        /**
         * Creates an effect of rounding off the ends of a line when drawing
         * using the lines drawn from the origin to the opposing end point
         */
        private void adjustEnds() {
            // Moves each endpoint toward the other by halfStroke. For start (0,0), end (10,0) and
            // halfStroke 3: distance is 10, offsetRatio 0.7 and strokeRatio 0.3, giving start
            // (3,0) and end (7,0). The round caps then reach back to the original points.
            deltaX = endPoint[0] - startPoint[0];
            deltaY = endPoint[1] - startPoint[1];
            distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            offsetRatio = (distance - halfStroke) / distance;
            strokeRatio = halfStroke / distance;
            // startPoint is computed from the still unchanged endPoint, so endPoint must be
            // updated last.
            startPoint[0] = endPoint[0] - deltaX * offsetRatio;
            startPoint[1] = endPoint[1] - deltaY * offsetRatio;
            endPoint[0] = endPoint[0] - deltaX * strokeRatio;
            endPoint[1] = endPoint[1] - deltaY * strokeRatio;
        }

        private void drawSegment(Canvas canvas) {
            // Both ends use the same progress, so the two endpoints move in step, each along its
            // own pair.
            firstPath.getPointAt(progress, startPoint);
            secondPath.getPointAt(progress, endPoint);
            if (round) {
                adjustEnds();
            }
            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        }
    }
}
