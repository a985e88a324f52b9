// Stand-in for Play Core 1's tasks (the in-app review service is not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
