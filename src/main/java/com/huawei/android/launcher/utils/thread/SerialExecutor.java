/*
 * Runs commands one at a time on top of another executor. Each submitted command is wrapped and
 * queued, and only one wrapper at a time is handed to the backing executor. When its own command
 * finishes, a wrapper starts the next queued one. Commands therefore run in submission order
 * without overlap, though they may run on different threads. One lock guards both the queue and
 * the running-command slot.
 */
package com.huawei.android.launcher.utils.thread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

/**
 * Runs the submitted commands one after another on the underlying executor.
 */
public class SerialExecutor implements Executor {

    private final Object mLock = new Object();

    private final Queue<Runnable> mCommands = new LinkedList<>();

    /**
     * Null when no wrapper is in flight; execute uses this to decide whether it must start the
     * chain itself.
     */
    private Runnable mExecutingCommand;

    private final Executor mExecutor;

    public SerialExecutor(Executor executor) {
        mExecutor = executor;
    }

    public SerialExecutor() {
        this(Executors.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void execute(final Runnable command) {
        synchronized (mLock) {
            mCommands.offer(new QueuedCommand(command));
            // While a command is running, the new one only waits in the queue; the running
            // wrapper's finally block picks it up.
            if (mExecutingCommand == null) {
                scheduleNext();
            }
        }
    }

    private void scheduleNext() {
        synchronized (mLock) {
            mExecutingCommand = mCommands.poll();
            if (mExecutingCommand != null) {
                mExecutor.execute(mExecutingCommand);
            }
        }
    }

    public void clearCommands(Predicate<Runnable> predicate) {
        if (predicate == null) {
            return;
        }
        synchronized (mLock) {
            // The predicate sees the submitted commands; the running command is never removed.
            mCommands.removeIf(queued -> predicate.test(((QueuedCommand) queued).mCommand));
        }
    }

    private final class QueuedCommand implements Runnable {
        private final Runnable mCommand;

        QueuedCommand(Runnable command) {
            mCommand = command;
        }

        @Override
        public void run() {
            try {
                mCommand.run();
            } finally {
                // This is in finally so that a command that throws still hands over to the next
                // one; otherwise the queue would stall forever.
                scheduleNext();
            }
        }
    }
}
