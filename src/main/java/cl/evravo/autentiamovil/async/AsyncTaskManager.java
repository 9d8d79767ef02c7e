/*
 * Runs doWork off the UI thread and routes the outcome to exactly one of onResult or onError,
 * depending on whether doWork threw. The caught exception is held in a field between the two
 * phases.
 */
package cl.evravo.autentiamovil.async;

import android.os.AsyncTask;

public abstract class AsyncTaskManager<E> extends AsyncTask<Object,Integer,E>
{

    private Exception exception;

    @Override
    protected E doInBackground(Object... params){
        try{
            return doWork(params);

        }catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        // Reached only after doWork threw; the null result never reaches onResult because
        // exception is now set.
        return null;
    }

    @Override
    protected void onPostExecute(E result)
    {
        super.onPostExecute(result);

        if (exception == null)
        {
            onResult(result);

        } else
        {
            onError(exception);
        }
    }

    public abstract E doWork(Object... params)   throws Exception;
    public abstract void onResult(E result);
    public abstract void onError(Exception e);
}
