/*
 * Decides whether a failed request attempt is retried. Attempts up to retryCount are retried
 * unless the exception matches only the no-retry set. Before each retry the handler sleeps
 * retryIntervalMs on the calling thread.
 */
package net.jalvovia.retry;

import android.os.SystemClock;

import d.a.a.a.z;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

class RetryHandler implements d.a.a.a.j0.j {
	private  static final HashSet<Class<?>> retryExceptions = new HashSet<Class<?>>();
	private  static final HashSet<Class<?>> noRetryExceptions = new HashSet<Class<?>>();
	private final int retryIntervalMs;
	private final int retryCount;
	static{
		// 这些异常可以重试
		retryExceptions.add(z.class);
		retryExceptions.add(UnknownHostException.class);
		retryExceptions.add(SocketException.class);
		// 不在可重试列表中的这些异常不再重试
		noRetryExceptions.add(InterruptedIOException.class);
		noRetryExceptions.add(SSLException.class);
	}
	public RetryHandler(int count,int intervalMs){
		retryCount=count;
		retryIntervalMs = intervalMs;
	}
	@Override
	public boolean a(IOException exception, int executionCount,
			d.a.a.a.v0.e context) {
		
	    // 如果有设置，重试次数达到指定数时不再重试
        Boolean b = (Boolean) context.d("http.request_sent");
        if ((b != null) && b) {
            // 请求是否已发送不影响是否重试
        }
        boolean retry=true;
        // 是否继续重试
        if((executionCount > retryCount) || (!matchesAny(retryExceptions,exception) && matchesAny(noRetryExceptions,exception))) { // 重试次数超过retryCount则不重试
            retry = false;
        }
        // 没有当前请求时不再重试
        if(retry && context.d("http.request")==null){
        	return false;
        }
        if(retry){
        	// 延迟一会后重试
 			SystemClock.sleep(retryIntervalMs);
        }else{
        	exception.printStackTrace(); // 打印异常
        }
        return retry;
	}
	/**
	 * isInstance matches subclasses too, so SocketTimeoutException counts as an
	 * InterruptedIOException.
	 */
	protected boolean matchesAny(HashSet<Class<?>> set, Throwable t) {
		for(Class<?> item:set){
			if(item.isInstance(t)){
				return true;
			}
		}
        return false;
    }
}
