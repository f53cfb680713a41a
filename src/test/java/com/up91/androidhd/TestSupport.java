/*
 * Gives the Robolectric tests a way to wait for asynchronous results, read screen text, start from
 * an empty account, catch a process exit and follow activity launches. idleUntil is the core loop:
 * each pass runs what the main looper has queued and then tests the condition, so callbacks posted
 * by worker threads arrive before the check; nextStarted builds on it. signInAsNewUser starts
 * QuizServer before its first request, and trapExit replaces the JVM-wide SecurityManager only
 * while the action runs.
 */
package com.up91.androidhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.up91.androidhd.domain.User;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

/**
 * Helpers for the app's Robolectric tests: background work (AsyncTask, loaders, HTTP to the
 * stand-in server) runs on real threads and reports to the paused main looper, so tests wait for
 * a condition with a deadline while idling the looper.
 */
public final class TestSupport {

    /**
     * One deadline for every wait, so a test that hangs fails after 15 seconds instead of blocking
     * the run.
     */
    private static final long TIMEOUT_MILLIS = 15000;

    private TestSupport() {
    }

    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition fails, so a condition met on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short pause gives worker threads time to post their results before the
                // looper is idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of a TextView (or EditText) on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in server's demo account. */
    public static final String DEMO_USER = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo1234";

    /**
     * Starts the stand-in server (once per JVM) and signs in as a newly registered user, so that
     * the test sees no answers, marks or notes left by other tests.
     */
    public static User signInAsNewUser() {
        QuizServer.startOnce();
        String name = "u" + System.nanoTime() % 1000000000000L + "@example.com";
        User.register(name, "secret12", "新同学");
        return User.login(name, "secret12");
    }

    /**
     * Runs an action that should end the process (BaseActivity.exit calls System.exit), trapping
     * that call; answers the exit status.
     */
    public static int trapExit(Runnable action) {
        // Kept so that the finally block can put it back on every path out, including other
        // exceptions from the action.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            // Throwing here unwinds out of System.exit into the catch below, so the process keeps
            // running.
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
        // Reached only when the action returns normally without trying to exit.
        throw new AssertionError("the process did not end");
    }

    private static final class ExitTrapped extends SecurityException {
        private static final long serialVersionUID = 1L;
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /** Waits for the next activity that the given one starts, and prints the screen reached. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil("an activity started by " + activity.getClass().getSimpleName(), () -> {
            // Robolectric's getNextStartedActivity removes the intent from the shadow's queue, so
            // a later call sees the following start.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        System.out.println(activity.getClass().getSimpleName() + " -> "
                + (next[0].getComponent() == null ? next[0].getAction() : next[0].getComponent().getShortClassName()));
        return next[0];
    }
}
