/*
 * Redirects System.out into an in-memory buffer while a call runs and returns what was printed,
 * decoded as UTF-8. Writes from the thread named Finalizer go to the previous stream instead. The
 * previous stream is restored in finally even when the call throws.
 */
package ru.brarenia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Перехват System.out на время вызова (для программ, печатающих результат).
 * Печать потока Finalizer (finalize() объектов прежних тестов) идёт в прежний System.out.
 */
public class Console {

    public interface Call {
        void run() throws Exception;
    }

    public static String capture(Call call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Both write overloads go through target(), so the destination is chosen per write by the
        // calling thread, and autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) throws IOException {
                target().write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                target().write(b, off, len);
            }

            // Any thread other than Finalizer that prints during the call is captured, not only
            // the caller.
            private OutputStream target() {
                return "Finalizer".equals(Thread.currentThread().getName()) ? old : buffer;
            }
        }, true, "UTF-8"));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        // The buffer is decoded with UTF-8, the same charset the PrintStream used to encode.
        return buffer.toString("UTF-8");
    }
}
