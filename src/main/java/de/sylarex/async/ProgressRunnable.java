/*
 * Carries one progress and total pair, captured at posting time, so that AsyncWorker.postProgress
 * can deliver onProgress on the main looper.
 */
package de.sylarex.async;

final class ProgressRunnable
  implements Runnable
{
  private AsyncWorker owner;
  private final long progress;
  private final long total;

  ProgressRunnable(AsyncWorker worker, long progressValue, long totalValue)
  {
    this.owner = worker;
    this.progress = progressValue;
    this.total = totalValue;
  }

  public final void run()
  {
    this.owner.onProgress(this.progress, this.total);
  }
}
