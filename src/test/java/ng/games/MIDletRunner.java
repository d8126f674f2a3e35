package ng.games;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside the game as MicroEmulator starts it: the host is started headless
 * once, and the class is loaded through the running MIDlet's class loader, so that it shares the
 * game's statics. The tests reach the host through this class alone.
 */
public class MIDletRunner extends BlockJUnit4ClassRunner {

    /**
     * Classes that the tests share with JUnit and the host rather than load again.
     */
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith",
            MIDletRunner.class.getName()};

    public MIDletRunner(Class<?> testClass) throws Exception {
        super(loadInMIDlet(testClass.getName()));
    }

    /**
     * Loads a test class through the class loader of the MainMIDlet now running, starting the host
     * first when none runs.
     */
    public static Class<?> loadInMIDlet(String className) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            // Starts the host in this JVM; the call returns while the MIDlet comes up on its own
            // threads.
            Headless.main(new String[] {"--rms", "memory", "ng.games.MainMIDlet"});
        }
        ClassLoader loader = waitForMainMIDlet(null).getClass().getClassLoader();
        // Adds the location of the test classes, so the MIDlet's loader can load the tests
        // themselves.
        loader.getClass().getMethod("addURL", URL.class)
                .invoke(loader, MIDletRunner.class.getProtectionDomain().getCodeSource().getLocation());
        // The SHARED names are handed to this loader method, so that the test classes and JUnit
        // see one copy of each.
        Method share = loader.getClass().getMethod("disableClassPreporcessing", String.class);
        for (String name : SHARED) {
            share.invoke(loader, name);
        }
        // Statics reached from this class, such as Game.getInstance, are those of the running
        // MIDlet.
        return loader.loadClass(className);
    }

    /**
     * Waits for a MainMIDlet other than the one given to be running.
     */
    private static MIDlet waitForMainMIDlet(MIDlet old) throws InterruptedException {
        // Waits up to 200 × 50 ms, 10 seconds.
        for (int i = 0; i < 200; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != old && midlet.getClass().getName().equals("ng.games.MainMIDlet")) {
                return midlet;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("MainMIDlet did not start");
    }

    /**
     * Waits for the threads of the running MIDlet to end, starts it again in the same host, then
     * runs a static method of a test class loaded in the new MIDlet.
     */
    public static void restartAndRun(String className, String methodName) throws Throwable {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        // Sleeps at least once, then polls until no thread named MIDletThread is left.
        for (boolean running = true; running; Thread.sleep(50)) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                running |= thread.getName().startsWith("MIDletThread");
            }
        }
        Object host = MIDletBridge.getMicroEmulator();
        // Called by reflection because initMIDlet is not on the type that MIDletBridge returns.
        host.getClass().getMethod("initMIDlet", boolean.class).invoke(host, Boolean.FALSE);
        waitForMainMIDlet(old);
        try {
            loadInMIDlet(className).getMethod(methodName).invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrows the test's own failure instead of the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Presses a key as a player would, waits for the host's event thread to hand it to the game
     * (events run in order, so a call queued after it runs once it has), then waits for the logic
     * tick that menus act on.
     */
    public static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        final CountDownLatch delivered = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                delivered.countDown();
            }
        });
        delivered.await();
        // Time left for the game loop to act on the delivered key.
        Thread.sleep(100);
    }
}
