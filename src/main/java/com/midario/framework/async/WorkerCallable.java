package com.midario.framework.async;

import java.util.concurrent.Callable;

/**
 * The background half of an AsyncJob: holds the parameters that execute was given.
 */
abstract class WorkerCallable<Params, Result> implements Callable<Result> {
	Params[] params;
}
