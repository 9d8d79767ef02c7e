package cl.evravo.autentiamovil.async;

/**
 * What an AceptaAsyncTask forwards its lifecycle hooks to; the task hands itself over first, so
 * the callbacks can read its error state.
 */
public interface AceptaAsyncTaskCallbacks<T1, T2, T3>
{
	void setAsyncTask(AceptaAsyncTask<T1, T2, T3> asyncTask);

	void onPreExecute();

	void onProgressUpdate(T2... progress);

	void onPostExecute(T3 result);

	void onCancelled();

	void onCancelled(T3 result);
}
