/*
 * Watches a directory tree for file arrivals and deletions by giving each qualifying directory its
 * own inner observer and passing selected events to one listener. startWatching walks the tree
 * depth-first from the root path, skipping hidden and excluded folders, and registers one observer
 * per directory in a map keyed by path. That map is guarded by its own lock because both the walk
 * and the event callbacks change it. Inner observers add watches for newly created directories and
 * drop their own entry when their directory is deleted. They hand move-in and child-delete events
 * to the listener as a File built from their own directory. The shared instance comes from
 * getInstance, and the listener and root path are set afterwards through the setters.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.os.FileObserver;
import android.util.Log;

import com.taldelia.waagent.waLockFeature.intruders.MyThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * RecursiveFileObserver listens for changes to WhatsApp files.
 * It starts listening to changes in existing, and emerging files.
 */

public class RecursiveFileObserver extends FileObserver {
    private final String TAG = "rec_class";
    /**
     * Map to hold References of SingleFileObservers
     */
    private final Map<String, FileObserver> myObservers = new HashMap<String, FileObserver>();
    private String myPath;
    private int mMask;
    private static RecursiveFileObserver _instance;
    private MyEventListener myEventListener;

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
    }

    private RecursiveFileObserver(String path, int mask, MyEventListener myEventListener) {
        super(path, mask);
        myPath = path;
        // Widen the caller's mask so inner observers always see CREATE, DELETE, MOVED_TO and
        // DELETE_SELF, which the recursion and the listener rely on.
        mMask = mask | FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_TO | FileObserver.DELETE_SELF;
        this.myEventListener = myEventListener;
    }

    /**
     * Lazily creates one shared instance with ALL_EVENTS and no listener; later calls return it
     * and ignore path, so change the root with setPath before startWatching.
     */
    public static synchronized RecursiveFileObserver getInstance(String path) {
        if (_instance == null) {
            _instance = new RecursiveFileObserver(path, null);
        }
        return _instance;
    }

    private RecursiveFileObserver(String path, MyEventListener myEventListener) {
        this(path, ALL_EVENTS, myEventListener);
    }

    public void setMyEventListener(MyEventListener myEventListener) {
        this.myEventListener = myEventListener;
    }

    public void setPath(String path) {
        myPath = path;
    }

    /**
     * Stops and replaces any old observer first, so watching a path again never leaves two live
     * watches on it.
     */
    private void startWatching(String path) {
        synchronized (myObservers) {
            FileObserver observer = myObservers.remove(path);

            if (observer != null) {
                observer.stopWatching();
            }

            observer = new SingleFileObserver(path, mMask);
            observer.startWatching();
            myObservers.put(path, observer);
        }
    }

    @Override
    public void startWatching() {

        // The tree walk runs through MyThread, so this method returns at once; this outer
        // observer's own watch is not started, so events arrive only through the inner observers.
        MyThread begin = new MyThread() {
            @Override
            public void doRun() {
                // An explicit stack gives a depth-first walk without recursion; each popped
                // directory is watched before its children are listed.
                Stack<String> stack = new Stack<String>();
                stack.push(myPath);
                while (!stack.isEmpty()) {
                    String parent = stack.pop();
                    startWatching(parent);
                    File path = new File(parent);
                    File[] files = path.listFiles();
                    // listFiles returns null for an unreadable or vanished directory; it is still
                    // watched but has no children to push.
                    if (null == files) continue;
                    for (File f : files) {
                        if (watch(f)) {
                            log("file is watchable -->> " + f.getAbsolutePath());
                            String currentPath = f.getAbsolutePath();
                            stack.push(currentPath);
                        }

                    }
                }
            }
        };
        begin.start();
    }

    /**
     * True only for directories that are not in the exclusion list and are not hidden (name
     * starting with a dot); for example "Media" passes, while ".Statuses" and "Backups" do not.
     */
    private boolean watch(File file) {

        String fileName = file.getName();
        String firstChar = fileName.substring(0, 1);
        return (file.isDirectory()
                && !fileName.equals(".") && !fileName.equals("..") && !fileName.equals("Private")
                && !fileName.equals("Sent") && !fileName.equals("WallPaper")
                && !fileName.equals("WhatsApp Profile Photos")
                && !fileName.equals("WhatsApp Stickers")
                && !firstChar.equals(".")
                && !fileName.equals("Databases")
                && !fileName.equals("Backups"));
    }

    private void stopWatching(String path) {
        synchronized (myObservers) {
            FileObserver observer = myObservers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (myObservers) {
            for (FileObserver observer : myObservers.values()) {
                observer.stopWatching();
            }
            // Cleared after stopping so a later startWatching rebuilds the map from scratch.
            myObservers.clear();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // A null path means the event concerns the root directory itself.
        File file = path == null ? new File(myPath) : new File(myPath, path);
        notify(event, file);
    }

    private void notify(int event, File file) {
        if (myEventListener != null) {
            // Strips flag bits outside ALL_EVENTS so the listener sees plain event codes; with no
            // listener set the event is dropped.
            myEventListener.onEvent(event & FileObserver.ALL_EVENTS, file);
        }
    }

    public interface MyEventListener {
        public void onEvent(int event, File file);
    }

    private class SingleFileObserver extends FileObserver {
        private final String filePath;

        SingleFileObserver(String path, int mask) {
            super(path, mask);
            filePath = path;

        }

        @Override
        public void onEvent(int event, String path) {
            File file = path == null ? new File(filePath) : new File(filePath, path);
            // Masked here so extra flag bits do not hide CREATE or DELETE_SELF.
            switch (event & FileObserver.ALL_EVENTS) {
                case FileObserver.CREATE:
                    // Only the new directory gets a watch; folders already inside it when it
                    // arrived are not walked.
                    if (watch(file)) {
                        RecursiveFileObserver.this.startWatching(file.getAbsolutePath());
                    }
                    break;
                case FileObserver.DELETE_SELF:
                    // Removes by this observer's own path, dropping its map entry once its
                    // directory is gone.
                    RecursiveFileObserver.this.stopWatching(filePath);
                    break;
            }

            // The raw event is compared here, unlike the switch, so only events exactly equal to
            // MOVED_TO, or DELETE naming a child, reach the listener.
            if ((event == FileObserver.MOVED_TO || (event == FileObserver.DELETE && path != null))) {
                RecursiveFileObserver.this.notify(event, file);
            }
        }
    }

    private void log(String message) {
        Log.i(TAG, message);
    }
}
