package me.slon.slon.testing;

import android.os.Looper;
import java.io.PrintStream;
import java.util.function.Supplier;

/** What the main thread prints (System.out and System.err) once a screen has started, waited for. */
public final class MainThreadPrints {
    private MainThreadPrints() {}

    /** Starts the screen, then waits until the main thread has printed this text, e.g. a reply it read. */
    public static <T> T await(String text, Supplier<T> start) {
        StringBuilder printed = new StringBuilder();
        PrintStream out = System.out, err = System.err;
        System.setOut(watching(out, printed));
        System.setErr(watching(err, printed));
        try {
            T screen = start.get();
            MainLooperWait.until(() -> printed.toString().contains(text));
            return screen;
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    private static PrintStream watching(PrintStream stream, StringBuilder printed) {
        return new PrintStream(stream, true) {
            @Override
            public void print(String s) {
                if (Looper.getMainLooper().isCurrentThread()) printed.append(s);
                super.print(s);
            }
        };
    }
}
