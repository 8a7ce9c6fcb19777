/*
 * Stand-in for Firebase Storage's OnPausedListener. The stand-in's uploads are never paused.
 */
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {

    void onPaused(ProgressT snapshot);
}
