/*
 * Stand-in for the pattern lock view library: the listener of PatternLockView.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The list is the caller's own copy and may be changed. */
    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
