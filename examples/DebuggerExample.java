/*
 * Uses the debugger library on a running debuggee: connects, prints each thread with its top frame
 * whenever the listener reports a change, then suspends all threads, prints their stacks, resumes
 * them and disconnects, leaving the debuggee to run on.
 * Run after building, against a JVM started with
 * -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:<port>:
 *   java -cp target/classes examples/DebuggerExample.java <host> <port>
 */
import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DebuggerExample {

    public static void main(final String[] args) throws Exception {
        // Reports in which every changed thread is suspended, such as the one suspendAll makes
        final BlockingQueue<ThreadChanges> suspensions = new LinkedBlockingQueue<>();
        final ThreadStateListener listener = new ThreadStateListener() {
            @Override
            public void threadsChanged(final ThreadChanges changes) {
                print("started", changes.getStartedThreads());
                print("stopped", changes.getStoppedThreads());
                print("changed", changes.getChangedThreads());
                boolean allSuspended = changes.getChangedThreads().length > 0;
                for (final ThreadHandle thread : changes.getChangedThreads()) {
                    allSuspended &= thread.isSuspended();
                }
                if (allSuspended) {
                    suspensions.add(changes);
                }
            }

            @Override
            public void vmDied() {
                System.out.println("debuggee ended or disconnected");
            }
        };
        final Debugger debugger = DebuggerFactory.connect(args[0], Integer.parseInt(args[1]), listener, null, null,
                false);
        Thread.sleep(1000);

        debugger.suspendAll();
        final ThreadChanges suspended = suspensions.poll(10, TimeUnit.SECONDS);
        if (suspended != null) {
            System.out.println("stacks:");
            for (final ThreadHandle thread : suspended.getChangedThreads()) {
                System.out.println(thread);
                for (final FrameHandle frame : thread.getFrames()) {
                    System.out.println("    at " + frame);
                }
            }
        }
        debugger.resumeAll();
        Thread.sleep(500);
        debugger.disconnect();
        Thread.sleep(500);
    }

    private static void print(final String what, final ThreadHandle[] threads) {
        for (final ThreadHandle thread : threads) {
            final FrameHandle[] frames = thread.getFrames();
            System.out.println(what + " " + thread + (thread.isSuspended() ? " suspended" : " running")
                    + (frames.length > 0 ? " at " + frames[0] : ""));
        }
    }
}
