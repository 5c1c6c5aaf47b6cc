/*
 * Runs a subclass's work in three coroutine stages on GlobalScope: onPreExecute on the main
 * dispatcher, doInBackground on the IO dispatcher, then onPostExecute on main with the stored
 * result. execute starts the chain and returns at once. The three job fields are shared state read
 * by cancel and getStatus, which check initialization because each job is assigned only when its
 * stage is reached.
 */
package com.dalmenia.common_lib

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class AsyncTaskCoroutine<I, O> {
    private lateinit var onPreExecuteJob: Job
    private lateinit var doInBackgroundJob: Deferred<Unit>
    private lateinit var onPostExecuteJob: Job
  var  result: O? = null

    fun <T> execute(vararg input: I): AsyncTaskCoroutine<I, O>? {
        onPreExecuteJob = GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(*input)
        }
        return this
    }

    protected abstract fun doInBackground(vararg params: I): O
    protected open fun onPreExecute() {}

    protected open fun onPostExecute(result: O?) {}

    /**
     * Runs doInBackground on the IO dispatcher, then onPostExecute on the main thread
     */
    suspend fun callAsync(vararg input: I) {
        doInBackgroundJob = GlobalScope.async(Dispatchers.IO) {
            result = doInBackground(*input)
        }
        // await suspends the main-dispatcher coroutine without blocking the thread, so
        // onPostExecute starts only after result is set; if doInBackground throws, await rethrows
        // and onPostExecute is skipped.
        doInBackgroundJob.await()  // wait until job is done

        onPostExecuteJob = GlobalScope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }

    // Cancels all Jobs
    fun cancel(isCancel: Boolean) {
        println("cancelled--->")
        if (::onPreExecuteJob.isInitialized)
            onPreExecuteJob.cancel()
        if (::doInBackgroundJob.isInitialized)
            doInBackgroundJob.cancel()
        if (::onPostExecuteJob.isInitialized)
            onPostExecuteJob.cancel()
        // Called even when no stage has started yet.
        onCancelled(isCancel)
    }

    protected open fun onCancelled(isCancel: Boolean) {

    }

    // Get Status, if anyone of the Job executing, then it returns true
    fun getStatus(): Boolean {
        if (::onPreExecuteJob.isInitialized)
            if (onPreExecuteJob.isActive)
                return true
        if (::doInBackgroundJob.isInitialized)
            if (doInBackgroundJob.isActive)
                return true
        if (::onPostExecuteJob.isInitialized)
            if (onPostExecuteJob.isActive)
                return true
        // Returns false both before execute and after every stage has finished.
        return false
    }

}
