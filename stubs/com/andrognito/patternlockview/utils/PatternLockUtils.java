/*
 * Stand-in for the pattern lock view library: a pattern as text, one digit (row * 3 + column)
 * per dot in the order drawn.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * 3 + dot.getColumn());
        }
        return builder.toString();
    }
}
