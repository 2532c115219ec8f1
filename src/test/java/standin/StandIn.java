/*
 * Gives each caller a new StubServer over a new temporary data folder, with 0 passed as the port.
 * It also polls a condition every 50 ms until the condition holds or 20 seconds pass.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a fresh stand-in back end in a temporary folder, and polling with a deadline.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() throws IOException {
        File data = Files.createTempDirectory("standin").toFile();
        return StubServer.start(0, data);
    }

    /**
     * No looper is run, so only conditions changed by other threads can come true here.
     */
    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
