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
	 * Every failure ends in onError, and onSuccess runs only after execute3 returns. Exceptions
	 * other than ApiException are logged and reported as serverError.
	 */
	@Override
	public final void run()
	{
		onStart();
		try 
		{
			final V input = buildInput();
			final T result = execute3(input);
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
		final V input = buildInput();
		return execute3(input);
	}

	protected V buildInput()
	{
		return null;
	}
	protected void onStart() {}
	protected abstract T execute3(V input) throws ApiException;
	protected void onSuccess(T output) {}
	protected void onError(ApiException error) {}
}
