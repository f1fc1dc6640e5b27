/*
 * Stand-in for the pattern lock view library: a 3x3 grid of dots that turns a drag over the
 * dots into the list of dots touched, reported to every listener when the finger lifts.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public static class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;
    }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private static final int SIZE = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The body is empty: when this is enabled, the library gives haptic feedback as each dot is
     * added, and this stub never does.
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    /**
     * Adds the dot under the point when the point lies within a third of a cell of its centre.
     */
    private void hit(float x, float y) {
        // Unlike the library, which also adds an unselected dot lying between the last dot and the
        // new one, this stub adds only the dot under the reported point.
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row][column]) {
            return;
        }
        float dx = x - (getPaddingLeft() + (column + 0.5f) * cellWidth);
        float dy = y - (getPaddingTop() + (row + 0.5f) * cellHeight);
        if (Math.abs(dx) <= cellWidth / 3 && Math.abs(dy) <= cellHeight / 3) {
            selected[row][column] = true;
            pattern.add(new Dot(row, column));
            for (PatternLockViewListener listener : listeners) {
                listener.onProgress(new ArrayList<>(pattern));
            }
            invalidate();
        }
    }

    private void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        viewMode = PatternViewMode.CORRECT;
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                for (PatternLockViewListener listener : listeners) {
                    listener.onComplete(new ArrayList<>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the dots are drawn; the library also draws the lines joining the selected dots.
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        float radius = Math.min(cellWidth, cellHeight) / 8;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (!selected[row][column]) {
                    paint.setColor(Color.GRAY);
                } else {
                    paint.setColor(viewMode == PatternViewMode.WRONG ? Color.RED : Color.rgb(37, 211, 102));
                }
                canvas.drawCircle(getPaddingLeft() + (column + 0.5f) * cellWidth,
                        getPaddingTop() + (row + 0.5f) * cellHeight, radius, paint);
            }
        }
    }
}
