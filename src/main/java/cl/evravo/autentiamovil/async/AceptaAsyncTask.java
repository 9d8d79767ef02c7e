/*
 * Wraps AsyncTask so that a callbacks object receives each lifecycle event, and carries an error
 * record that background work can set and callers can read after the task completes. The record
 * holds a code, an exception or arguments, and a flag. The constructor links the callbacks back to
 * this task. Every forwarding method skips the call when no callbacks were given.
 */
package cl.evravo.autentiamovil.async;

import android.os.AsyncTask;

public class AceptaAsyncTask<T1, T2, T3> extends AsyncTask<T1, T2, T3>
{
	private	boolean	finishedWithError;
	private	Exception	exception;
	private	int	errorCode;
	private	Object[]	errorArguments;
	private	AceptaAsyncTaskCallbacks<T1, T2, T3> callbacks;

	/**
	 * A null caller leaves callbacks unset, so every later lifecycle event is dropped. Otherwise
	 * the caller gets a reference back to this task through setAsyncTask before any event can
	 * fire.
	 */
	public AceptaAsyncTask(AceptaAsyncTaskCallbacks<T1, T2, T3> caller)
	{
		if (null != caller)
		{
			callbacks = caller;
			callbacks.setAsyncTask(this);
		}
	}

	public	boolean	isFinishedWithError()
	{
		return finishedWithError;
	}

	public	int	getErrorCode()
	{
		return errorCode;
	}

	public	Object[]	getErrorArguments()
	{
		return errorArguments;
	}

	public	Exception	getException()
	{
		return exception;
	}

	/**
	 * Resets every error field, including the exception and arguments that the single-argument
	 * setError leaves untouched.
	 */
	public	void	clearError()
	{
		errorCode = 0;
		exception = null;
		errorArguments = null;
		finishedWithError = false;
	}

	/**
	 * Only the code and the flag change, so an exception or arguments from an earlier setError
	 * stay in place unless clearError runs first.
	 */
	public	void	setError(int errorCode)
	{
		this.errorCode = errorCode;
		this.finishedWithError = true;
	}

	public	void	setError(int errorCode, Exception exception)
	{
		this.errorCode = errorCode;
		this.exception = exception;
		this.finishedWithError = true;
	}

	public	void	setError(int errorCode, Object[] errorArguments)
	{
		this.errorCode = errorCode;
		this.errorArguments = errorArguments;
		this.finishedWithError = true;
	}

	@Override
	protected void onCancelled()
	{
		if (null != callbacks)
		{
			callbacks.onCancelled();
		}
	}

	@Override
	protected void onCancelled(T3 param)
	{
		if (null != callbacks)
		{
			callbacks.onCancelled(param);
		}
	}

	/**
	 * The base class does no work and yields null, so onPostExecute hands null to the callbacks
	 * unless a subclass overrides this method.
	 */
	@Override
	protected T3 doInBackground(T1... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(T3 param)
	{
		if (null != callbacks)
		{
			callbacks.onPostExecute(param);
		}
	}

	@Override
	protected void onPreExecute ()
	{
		if (null != callbacks)
		{
			callbacks.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(T2... param)
	{
		if (null != callbacks)
		{
			callbacks.onProgressUpdate(param);
		}
	}
}
