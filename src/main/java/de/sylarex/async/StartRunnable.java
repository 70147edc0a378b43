/*
 * Runs the owner's onPrepare when AsyncWorker posts it to the main looper in main-looper mode.
 */
package de.sylarex.async;

final class StartRunnable
  implements Runnable
{
  private AsyncWorker.WorkerRunnable worker;

  StartRunnable(AsyncWorker.WorkerRunnable workerRunnable)
  {
    this.worker = workerRunnable;
  }

  @Override
  public final void run() {
	this.worker.owner.onPrepare();
  }
}
