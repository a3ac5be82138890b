package ru.brarenia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Перехват System.out на время вызова (для программ, печатающих результат). */
public class Console {

    public interface Call {
        void run() throws Exception;
    }

    public static String capture(Call call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        return buffer.toString("UTF-8");
    }
}
