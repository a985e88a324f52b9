// Stand-in for Play Core 1's tasks (the in-app review service is not rebuilt here): the outcome of a
// review request.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract boolean isSuccessful();

    public abstract ResultT getResult();
}
