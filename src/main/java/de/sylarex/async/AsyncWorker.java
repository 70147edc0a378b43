/*
 * Runs a subclass's onWork once on its own background-priority thread, either at once or after a
 * delay through DelayedStarter. In main-looper mode, a main-looper Handler carries onPrepare,
 * progress and onFinish to the main thread via StartRunnable, ProgressRunnable and FinishRunnable,
 * and the worker thread loops until FinishRunnable quits its looper. Otherwise every callback runs
 * on the worker thread.
 */
package de.sylarex.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import de.sylarex.util.CrashLogger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncWorker
{
  static final String TAG = "AsyncWorker";
  private static final AtomicInteger threadCounter = new AtomicInteger(1);
  /**
   * True while a DelayedStarter sleeps; a second delayed start is refused until that starter
   * clears the flag.
   */
  boolean delayPending = false;
  Thread thread;
  private Handler handler;
  private final WorkerRunnable workerRunnable = new WorkerRunnable();
  private final boolean useMainLooper;

  public AsyncWorker()
  {
    this(false);
  }

  public AsyncWorker(boolean doPrepareOnMainLooper)
  {
    this.useMainLooper = doPrepareOnMainLooper;
    // The thread is built only once, and a Java thread starts only once, so a start after it has
    // ended makes Thread.start throw, which is caught and logged.
    this.thread = new Thread(this.workerRunnable, "AndLib SimpleAsyncThread #" + threadCounter.getAndIncrement());
    CrashLogger.debug(TAG, "SimpleAsyncThread #" + (threadCounter.get() - 1));
  }

  public abstract void onWork();

  public void onProgress(long progress, long total)
  {
  }

  public abstract void onFinish();

  public void onPrepare()
  {
  }

  public boolean isRunning()
  {
    return (this.thread != null) && (this.thread.isAlive());
  }

  public void start()
  {
    startWork(0L);
  }

  public void startWork(long delayInMillis)
  {
    if ((this.thread != null) && (!this.thread.isAlive()))
    {
      if (delayInMillis > 0L)
      {
        if (this.delayPending)
        {
          CrashLogger.info(TAG, "AndLib startWork() delayed, thread already running!!!");
          return;
        }
        this.delayPending = true;
        new Thread(new DelayedStarter(this, delayInMillis)).start();
      }
      else
      {
        this.delayPending = false;
        try
        {
          this.thread.start();
        }
        catch (Exception e)
        {
          CrashLogger.error(TAG, "AndLib startWork() Error:" + e.getMessage(), e);
        }
      }
    }
  }

  public void postProgress(long progress, long total)
  {
    if (this.useMainLooper)
    {
      // handler is assigned only inside run, so in this mode postProgress must come after the
      // thread has started, as from onWork.
      this.handler.post(new ProgressRunnable(this, progress, total));
    }
    else
    {
      onProgress(progress, total);
    }
  }

  final class WorkerRunnable
    implements Runnable
  {
    final AsyncWorker owner = AsyncWorker.this;
    /** This thread's looper in main-looper mode; FinishRunnable quits it after onFinish. */
    Looper looper;

    private WorkerRunnable()
    {
    }

    public final void run()
    {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      if (AsyncWorker.this.useMainLooper)
      {
        AsyncWorker.this.handler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == null)
          Looper.prepare();
        this.looper = Looper.myLooper();
        // onPrepare is only posted, so it may run on the main thread after onWork has already
        // begun here.
        AsyncWorker.this.handler.post(new StartRunnable(this));
      }
      else
      {
        AsyncWorker.this.onPrepare();
      }
      AsyncWorker.this.onWork();
      if (AsyncWorker.this.useMainLooper)
      {
        AsyncWorker.this.handler.post(new FinishRunnable(this));
        // Blocks until FinishRunnable quits this looper, so isRunning stays true until onFinish
        // has run.
        Looper.loop();
      }
      else
      {
        AsyncWorker.this.onFinish();
      }
    }
  }
}
