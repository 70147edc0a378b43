package de.sylarex.async;

/**
 * Runs the owner's onFinish on the main looper, posted once onWork has returned, then quits the
 * worker thread's looper so that the thread ends.
 */
final class FinishRunnable
  implements Runnable
{
  private AsyncWorker.WorkerRunnable worker;

  FinishRunnable(AsyncWorker.WorkerRunnable workerRunnable)
  {
    this.worker = workerRunnable;
  }

  @Override
  public final void run() {
		this.worker.owner.onFinish();
		this.worker.looper.quit();
  }
}
