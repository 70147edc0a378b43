/*
 * Sleeps for the delay on its own thread, then starts the owner's worker thread and clears
 * delayPending. An interrupt only cuts the wait short, and a failed start is logged.
 */
package de.sylarex.async;

import de.sylarex.util.CrashLogger;

final class DelayedStarter
  implements Runnable
{
  private final long delayMillis;
  private AsyncWorker owner;

  DelayedStarter(AsyncWorker worker, long delay)
  {
    this.owner = worker;
    this.delayMillis = delay;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(this.delayMillis);
    }
    catch (InterruptedException interruptedException)
    {
      interruptedException.printStackTrace();
    }
    try
    {
      this.owner.thread.start();
    }
    catch (Exception e)
    {
      CrashLogger.error(AsyncWorker.TAG, "AndLib startWork() delayed Error:" + e.getMessage(), e);
    }
    this.owner.delayPending = false;
  }
}
