package com.zenvitor.chat.api_client;

import java.util.concurrent.Callable;

public abstract class AsyncApiTask<T, V> implements Runnable, Callable<T>
{
	private final String tag;
	
	public AsyncApiTask(String tag)
	{
		this.tag = tag;
	}
	
	/**
	 * Every failure ends in onError, and onSuccess runs only after execute returns. Exceptions
	 * other than ApiException are logged and reported as serverError.
	 */
	@Override
	public final void run()
	{
		onStart();
		try 
		{
			final V input = getRequest();
			final T result = execute(input);
			onSuccess(result);
		} catch (ApiException error) 
		{
			onError(error);
		} catch (Exception ex)
		{
			ApiLogger.error(ex);
			onError(ApiException.serverError());
		}
	}
	
	/**
	 * Unlike run, this skips onStart, onSuccess and onError and lets exceptions reach the caller.
	 */
	@Override
	public T call() throws Exception
	{
		final V input = getRequest();
		return execute(input);
	}

	protected V getRequest()
	{
		return null;
	}
	protected void onStart() {}
	protected abstract T execute(V input) throws ApiException;
	protected void onSuccess(T output) {}
	protected void onError(ApiException error) {}
}
