package com.telvinix.example;

import android.os.Looper;

import com.telvinix.tools.TelvinixTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the example game started, what its stand-ins logged and its native side received. */
public final class ExampleGame {
    private static final Path NATIVE_LOG = Paths.get(System.getenv("GAME_NATIVE_LOG"));

    /** Starts the example game, with no native calls recorded yet. */
    public static ActivityController<ExampleActivity> start() throws IOException {
        Files.deleteIfExists(NATIVE_LOG);
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    public static TelvinixTools tools() {
        return TelvinixTools.getTelvinixToolsInstance();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that reached the native side since the game started, once the game thread has run. */
    public static List<String> nativeCalls() {
        idle();
        try {
            return Files.exists(NATIVE_LOG) ? Files.readAllLines(NATIVE_LOG) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the stand-in logging under this tag was told. */
    public static List<String> stubLog(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits up to two seconds for each thread running code of this class to end; counts those still running. */
    public static int threadsStillIn(Class<?> owner) throws InterruptedException {
        int running = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(owner.getName()) || frame.getClassName().startsWith(owner.getName() + "$")) {
                    thread.getKey().join(2000);
                    running += thread.getKey().isAlive() ? 1 : 0;
                    break;
                }
            }
        }
        return running;
    }

    public static Element config(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }
}
