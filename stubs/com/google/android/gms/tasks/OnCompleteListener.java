// Stand-in for Google Play services (not rebuilt): a listener of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
