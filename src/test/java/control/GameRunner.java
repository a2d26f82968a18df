package control;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the game's host: MicroEmulator starts the MIDlet headless (in-memory record store) once
 * per JVM, and the test class is loaded by the MIDlet's own class loader, so it sees the game's classes and statics.
 */
public class GameRunner extends BlockJUnit4ClassRunner {

	private static MIDletClassLoader loader;

	private static synchronized Class inHost(Class test) throws ClassNotFoundException {
		// Only the first test class starts the emulator. Later classes in the same JVM reuse that
		// MIDlet, so game statics carry over between classes.
		if (loader == null) {
			Headless.main(new String[] { "control.GameMIDlet" });
			loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			String[] shared = { "org.junit.Test", "org.junit.Assert", "org.junit.Before", "org.junit.BeforeClass",
					"org.junit.After", "org.junit.runner.RunWith", "org.junit.FixMethodOrder",
					"org.junit.runners.MethodSorters", "control.GameRunner", "org.microemu.MIDletBridge",
					"org.microemu.MIDletAccess" };
			// These JUnit and bridge classes are excluded from the loader's preprocessing, so the
			// runner and the host-loaded test refer to the same types.
			for (int i = 0; i < shared.length; i++) {
				loader.disableClassPreporcessing(shared[i]);
			}
		}
		return loader.loadClass(test.getName());
	}

	public GameRunner(Class test) throws InitializationError, ClassNotFoundException {
		// JUnit runs the host-loaded class, so the test methods see the game's statics and not a
		// second copy of them.
		super(inHost(test));
	}
}
