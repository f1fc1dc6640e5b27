/*
 * Wraps a pattern-lock view for one of two flows, chosen by the constructor. In creation, the user
 * draws a pattern of at least four dots twice, and the matching string goes to the creation
 * listener. In authentication, a drawing is checked against the pattern returned by
 * AuthenticationSaving, and the result goes to the authentication listener. Only the listener for
 * the chosen flow is set; the other stays null. Drawings are compared as strings from
 * PatternLockUtils.patternToString.
 */
package com.taldelia.waagent;

import android.content.Context;
import android.content.SharedPreferences;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.PatternAuthenticationListener;
import com.taldelia.waagent.waLockFeature.PatternCreationListener;

import java.util.List;

public class MyPatternLock {

    private static final String PATTERN_KEY = "PATTERN_KEY_TRIAL";
    private PatternLockView patternLockView;
    private Context context;
    private SharedPreferences sharedPreferences;
    private PatternAuthenticationListener patternAuthenticationListener;
    private PatternCreationListener patternCreationListener;
    /**
     * Holds the first valid drawing during creation; null means the next valid drawing counts as
     * the first. Nothing resets it after a mismatch, so retries are compared with that first
     * drawing.
     */
    private String firstTry = null;


    private MyPatternLock(Context context, PatternLockView patternLockView) {
        this.context = context;
        this.patternLockView = patternLockView;
        patternLockView.setTactileFeedbackEnabled(false);

        // This preferences file is used only by clearPattern and isSavedPatternBefore. The pattern
        // checked during authentication comes from AuthenticationSaving instead.
        sharedPreferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);

    }

    public MyPatternLock(Context context, PatternLockView patternLockView, PatternAuthenticationListener patternAuthenticationListener) {
        this(context, patternLockView);
        this.patternAuthenticationListener = patternAuthenticationListener;
    }

    public MyPatternLock(Context context, PatternLockView patternLockView, PatternCreationListener patternCreationListener) {
        this(context,patternLockView);
        this.patternCreationListener = patternCreationListener;
    }

    /**
     * clearPattern empties only this class's own preferences file, not the pattern kept by
     * AuthenticationSaving.
     */
    public void startCreatingAuthentication() {
        clearPattern();
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                boolean isAPattern = isAValidPattern(pattern);

                if(isAPattern){
                    // The first valid drawing is stored and reported to onFirstTry. A later
                    // drawing is compared with it: a match sends its string to onSuccess, and a
                    // mismatch switches the view to WRONG mode and calls onFailed.
                    if(firstTry==null) {
                        firstTry = getPatternAsString(pattern);
                        patternCreationListener.onFirstTry();
                        // firstTry already holds the drawing as a string, so clearing the dot list
                        // does not affect it.
                        pattern.clear();

                    }
                    else
                        if(firstTry.equals(getPatternAsString(pattern))){
                            patternCreationListener.onSuccess(getPatternAsString(pattern));
                        }
                        else{
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                            patternCreationListener.onFailed();
                        }

                }else {// not a valid pattern
                    // A drawing that is too short leaves firstTry untouched, so it counts neither
                    // as a first try nor as a mismatch.
                    informUserMinimumDots();
                    pattern.clear();
                    patternLockView.invalidate();
                }
            }

            @Override
            public void onCleared() {

            }
        });
    }

    public void listenToAuthentication() {

        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {

                // If the saved pattern is an empty string, drawings are ignored and neither
                // callback fires.
                if(getSavedPatternAsString().length()>0) {
                    String savedPatternString = getSavedPatternAsString();

                    // Creation stores the same string encoding, so a drawing matches only when it
                    // has the identical dot sequence.
                    if (PatternLockUtils.patternToString(patternLockView, pattern).equals(savedPatternString))
                        patternAuthenticationListener.onSuccess();
                    else
                        patternAuthenticationListener.onFailed();
                    pattern.clear();

                }
            }

            @Override
            public void onCleared() {

            }
        });
    }

    private void informUserMinimumDots() {
        GeneralUtilsParent.toastLong(context, R.string.minimum_pattern_dots_limit);
    }

    private String getSavedPatternAsString() {

        return new AuthenticationSaving(context).getSavedPattern();
    }

    public void clearPattern(){
        sharedPreferences.edit().clear().apply();
    }

    private boolean isAValidPattern(List<PatternLockView.Dot> pattern) {
        // Needs more than three dots: a three-dot drawing fails and a four-dot drawing passes.
        return pattern.size() > 3;
    }

    private boolean isSavedPatternBefore() {

        return sharedPreferences.contains(PATTERN_KEY);
    }

    private String getPatternAsString(List<PatternLockView.Dot> pattern) {

        return PatternLockUtils.patternToString(patternLockView, pattern);
    }
}
