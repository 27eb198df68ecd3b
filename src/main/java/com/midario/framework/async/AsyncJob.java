/*
 * Runs a job's background work on a shared cached thread pool and hands its results back through a
 * main-looper Handler. execute calls onPreExecute on the caller's thread, stores the params in the
 * worker, then submits the FutureTask. postResult then picks onPostExecute or onCancelled on the
 * UI thread from the cancel flag.
 */
package com.midario.framework.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on a pool thread, with onPreExecute, onProgressUpdate, onPostExecute and
 * onCancelled on the UI thread.
 */
public abstract class AsyncJob<Params, Progress, Result> {
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory());
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * If this is still false when the future completes, done() posts a null result itself.
	 */
	final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	/**
	 * This flag is kept apart from the future's state; publishProgress and postResult read it.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final WorkerCallable<Params, Result> worker;
	private final FutureTask<Result> future;

	@SuppressWarnings("unchecked")
	public AsyncJob() {
		worker = new JobWorker(this);
		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				// A job cancelled before it started still ends through onCancelled.
				if (!mTaskInvoked.get()) {
					postResult(null);
				}
			}
		};
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final AsyncJob<Params, Progress, Result> execute(Params... params) {
		onPreExecute();
		worker.params = params;
		EXECUTOR.execute(future);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled. That way, when done() posts null for an
		// unstarted job, the handler routes it to onCancelled.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	protected final void publishProgress(final Progress... values) {
		// After cancel, progress is dropped instead of being queued to the UI thread.
		if (!isCancelled()) {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	Result postResult(final Result result) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the Runnable runs, not when it is posted. A cancel that
				// lands in between still ends in onCancelled.
				if (isCancelled()) {
					onCancelled(result);
				} else {
					onPostExecute(result);
				}
			}
		});
		return result;
	}
}
