/*
 * Checks the exit path. Running the exit thread first performs the copies registered with
 * ExitcopyfileProc and then runs the registered exit processes, so an exit process already sees
 * the copied files. A registration can ask for its source to be deleted after copying. A failed
 * copy does not stop the later ones, and registrations are gone once processed.
 */
package com.callebex.npclient.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shutdown hook copies the files deferred to exit (downloaded module jars) before the
 * registered exit processes (the restart) run.
 */
public class SystemexitThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exitCopiesRegisteredFilesBeforeTheExitProcesses() throws Exception {
		File cache = tmp.newFolder("lib", "cache");
		File lib = cache.getParentFile();
		File cachejar = new File(cache, "module.jar");
		Files.write(cachejar.toPath(), new byte[] { 2, 2 });
		File libjar = new File(lib, "module.jar");
		Files.write(libjar.toPath(), new byte[] { 1 });
		File kept = new File(cache, "kept.jar");
		Files.write(kept.toPath(), new byte[] { 3 });
		// With true the source is removed after copying, as the assertions on cachejar show.
		// kept.jar is registered with false and stays, and the copy creates its target folder sub.
		ExitcopyfileProc.addCopyfile(cachejar, libjar, true);
		ExitcopyfileProc.addCopyfile(kept, new File(lib, "sub/kept.jar"), false);
		List<String> seen = new ArrayList<String>();
		// The exit process records the lib jar's length and whether the cache jar still exists.
		// Seeing 2:false proves it ran after the copy.
		SystemexitThread.addExitproc(() -> seen.add(libjar.length() + ":" + cachejar.exists()));

		new SystemexitThread().run();

		assertArrayEquals(new byte[] { 2, 2 }, Files.readAllBytes(libjar.toPath()));
		assertFalse(cachejar.exists());
		assertTrue(kept.exists());
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(new File(lib, "sub/kept.jar").toPath()));
		assertEquals("[2:false]", seen.toString());
	}

	@Test
	public void aFailedCopyDoesNotStopTheOthers() throws Exception {
		File target = new File(tmp.getRoot(), "b.jar");
		File source = tmp.newFile("b.src");
		// The missing source fails to copy, yet the registration after it is still copied.
		ExitcopyfileProc.addCopyfile(new File(tmp.getRoot(), "missing.jar"), new File(tmp.getRoot(), "a.jar"), true);
		ExitcopyfileProc.addCopyfile(source, target, false);
		new ExitcopyfileProc().process();
		assertTrue(target.exists());
		assertFalse(new File(tmp.getRoot(), "a.jar").exists());
		// the registrations are done once processed
		target.delete();
		new ExitcopyfileProc().process();
		assertFalse(target.exists());
	}
}
