// Stand-in for Google Play services (not rebuilt): a listener of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
