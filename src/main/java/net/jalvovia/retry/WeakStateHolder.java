/*
 * Holds a RequestState weakly so the holder does not keep it alive; once the state is collected,
 * both queries report true.
 */
package net.jalvovia.retry;

import java.lang.ref.WeakReference;

/*** 
 * 以弱引用持有请求状态
 * 
 */  
public class WeakStateHolder {  
    private final WeakReference<RequestState> ref;  
  
    public WeakStateHolder(RequestState requestState) {  
        ref = new WeakReference<RequestState>(requestState);  
    }  
  
    public boolean isDone() {  
        RequestState state = ref.get();  
        return state == null || state.isDone();  
    }  
  
    public boolean isCancelled() {  
        RequestState state = ref.get();  
        return state == null || state.isCancelled();  
    }  
  
    /**
     * Clears the reference once the state is done or cancelled, so later calls report finished
     * without it.
     */
    public boolean clearIfFinished() {  
        final boolean finished = isDone() || isCancelled();  
        if (finished) {  
            ref.clear();  
        }  
        return finished;  
    }  
}
