/*
 * Runs an AsyncJob's background work: marks the job invoked, lowers the thread to background
 * priority, then passes doInBackground's result to postResult.
 */
package com.midario.framework.async;

class JobWorker extends WorkerCallable {
	final AsyncJob job;
	JobWorker(AsyncJob job) {
		this.job = job;
	}

	@Override
	public Object call() {
		job.mTaskInvoked.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return job.postResult(job.doInBackground(params));
	}
}
