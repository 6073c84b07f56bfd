/*
 * Part of the stand-in for Google Play services, which this build cannot reach.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
