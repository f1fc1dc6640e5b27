/*
 * Receives the finished thread, which MyThread passes in after its run.
 */
package com.taldelia.waagent.waLockFeature.intruders;

public interface ThreadCompletionListener {
        void notifyOnThreadCompletion(final Thread thread);
    }
