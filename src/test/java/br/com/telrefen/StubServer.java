package br.com.telrefen;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts stubs/server.py (fresh seed) on the host of telrefen.ip, for a test class's @BeforeClass,
 * and stops it in @AfterClass. Its output goes to target/stub-server.log.
 */
public class StubServer {

    private static Process processo;

    public static synchronized void start() throws Exception {
        stop();
        String host = URI.create(System.getProperty("telrefen.ip", "http://127.0.0.1")).getHost();
        File base = new File(System.getProperty("user.dir"));
        File log = new File(base, "target/stub-server.log");
        log.getParentFile().mkdirs();
        processo = new ProcessBuilder("python3", "stubs/server.py", "--host", host)
                .directory(base)
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        long fim = System.currentTimeMillis() + 10000;
        // the ready line is this process's own (a leftover server on the same ports would also accept)
        while (!(new String(Files.readAllBytes(log.toPath())).contains("ready")
                && aceita(host, 8080) && aceita(host, 80))) {
            if (!processo.isAlive() || System.currentTimeMillis() > fim) {
                stop();
                throw new IllegalStateException("stubs/server.py did not start; see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (processo == null)
            return;
        processo.destroy();
        if (!processo.waitFor(5, TimeUnit.SECONDS))
            processo.destroyForcibly().waitFor();
        processo = null;
    }

    /** Runs the main looper (AsyncTasks post their results there) until the condition holds, 10 s at most. */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            if (System.currentTimeMillis() > fim)
                throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }

    private static boolean aceita(String host, int porta) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, porta), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
