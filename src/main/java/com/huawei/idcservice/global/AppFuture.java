/*
 * Wraps a Future so that its get calls do not throw checked exceptions; those failures are logged
 * and null is returned instead. The other methods pass straight through to the wrapped future.
 */
package com.huawei.idcservice.global;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppFuture<V> implements Future<V>
{
    private Future<V> delegate;
    
    /**
     * A null future is rejected here, so delegate is never null afterwards.
     */
    public AppFuture(Future<V> future)
    {
        if (future == null)
        {
            throw new NullPointerException("The parameter 'Future<V> future' of AppFuture's constructor  is null.");
        }
        delegate = future;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return delegate.cancel(mayInterruptIfRunning);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public V get()
    {
        // A null return can mean either a null result or a logged ExecutionException or
        // InterruptedException. A CancellationException is unchecked and still reaches the caller.
        try
        {
            return delegate.get();
        }
        catch (ExecutionException e)
        {
        	Log.d("", "AppFuture<V>: ExecutionException occurred in get(), " + e.getMessage());
        }
        catch (InterruptedException e)
        {
        	Log.d("", "AppFuture<V>: InterruptedException occurred in get(), " + e.getMessage());
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCancelled()
    {
        return delegate.isCancelled();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDone()
    {
        return delegate.isDone();
    }
    
    /**
     * Same handling as get(), plus TimeoutException: if the task is not done within the timeout,
     * this logs and returns null instead of throwing.
     */
    @Override
    public V get(long timeout, TimeUnit unit)
    {
        try
        {
            return delegate.get(timeout, unit);
        }
        catch (ExecutionException e)
        {
        	Log.d("", "AppFuture<V>: ExecutionException occurred in get(long timeout, TimeUnit unit), " + e.getMessage());
        }
        catch (InterruptedException e)
        {
        	Log.d("", "AppFuture<V>: InterruptedException occurred in get(long timeout, TimeUnit unit), " + e.getMessage());
        }
        catch (TimeoutException e)
        {
        	Log.d("", "AppFuture<V>: TimeoutException occurred in get(long timeout, TimeUnit unit), " + e.getMessage());
        }
        return null;
    }
    
}
