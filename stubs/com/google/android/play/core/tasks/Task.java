// Stand-in for Play Core 1's tasks (the in-app review service is not rebuilt here): the outcome of a
// review request, already known when it is handed out, so listeners are called at once.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) listener.onFailure(new Exception("review request failed"));
        return this;
    }
}
