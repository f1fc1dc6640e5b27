/*
 * Base thread that runs the subclass's doRun and then passes itself to every registered completion
 * listener. The finally block makes the notification happen even when doRun throws.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class MyThread extends Thread {

        /**
         * A copy-on-write set ignores duplicate listeners and lets listeners be added or removed
         * while notification is iterating.
         */
        private final Set<ThreadCompletionListener> listeners
                = new CopyOnWriteArraySet<ThreadCompletionListener>();
        public final void addCompletionListener(ThreadCompletionListener listener) {
            listeners.add(listener);
        }
        public final void removeListener(ThreadCompletionListener listener) {
            listeners.remove(listener);
        }
        private void notifyListeners() {
            for (ThreadCompletionListener listener : listeners) {
                listener.notifyOnThreadCompletion(this);
            }
        }
        @Override
        public void run() {
            try {
                doRun();
            } finally {
                notifyListeners();
            }
        }
        public abstract void doRun();
    }
