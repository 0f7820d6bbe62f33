/*
 * Robolectric checks of crash-dump handling at app start. Before each test a dump with three frame
 * lines is written under external storage, and DumpManager deletes it after each test. launch
 * starts UE3JavaApp and waits until the stack walker has been copied and the dialog result is 1,
 * which a pending dump gives. The tests then follow a dump through getBacktrace into Flurry, check
 * how the walker is copied from assets, and cover a dump folder that cannot be listed.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class DumpManagerTest
{
	private File dump;
	private File walker;

	@Before
	public void crashLeftADump() throws Exception
	{
		dump = new File(Environment.getExternalStorageDirectory(), "InjusticeGAU/dump/x.dmp");
		dump.getParentFile().mkdirs();
		// Each line is frame class|method|file|line; a ? line number is read as 0, as the first
		// test shows for lib.cpp.
		Files.write(dump.toPath(), "frame Fighter|punch|fighter.cpp|42\nframe Game|tick|game.cpp|7\nframe Lib|load|lib.cpp|?\n".getBytes());
	}

	@After
	public void noDump()
	{
		DumpManager.DeleteDumpFile();
	}

	/** Launches the app and waits until it has copied the walker and the symbols. */
	private UE3JavaApp launch() throws Exception
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		walker = app.getFileStreamPath("minidump_stackwalk");
		Until.holds(() -> walker.exists() && DumpManager.GetDialogResult() == 1);
		return app;
	}

	@Test
	public void dumpFramesReachFlurry() throws Exception
	{
		launch();
		assertTrue(new File(DumpManager.GetSymbolFilePath(),
				"libInjusticeGAU.so/0A1B2C3D4E5F60718293A4B5C6D7E8F90/libInjusticeGAU.so.sym").isFile());
		// Counted first, so only the throwable that getBacktrace adds is checked.
		int errors = FlurryAgent.getErrorThrowables().size();
		DumpManager.instance().getBacktrace();
		// A null dump path means the dump was handled and removed.
		Until.holds(() -> DumpManager.GetDumpFilePath() == null);
		List<Throwable> thrown = FlurryAgent.getErrorThrowables();
		assertEquals(errors + 1, thrown.size());
		Throwable crash = thrown.get(errors);
		assertEquals(DumpManager.THROW_NAME, crash.getMessage());
		assertEquals("[Fighter.punch(fighter.cpp:42), Game.tick(game.cpp:7), Lib.load(lib.cpp:0)]", Arrays.toString(crash.getStackTrace()));
		assertFalse(dump.exists());

		Robolectric.buildActivity(UE3JavaApp.class).setup();
		// With the dump gone, a fresh launch reports 0.
		assertEquals(0, DumpManager.GetDialogResult());
	}

	@Test
	public void missingWalkerIsCopiedAgain() throws Exception
	{
		UE3JavaApp app = launch();
		DumpManager.FileUtil files = DumpManager.instance().new FileUtil(app.getAssets(), null, 1);
		// Right after launch nothing is missing; deleting the walker makes checkMissingFiles
		// report it.
		assertFalse(files.checkMissingFiles());
		walker.delete();
		assertTrue(files.checkMissingFiles());
		launch();

		// a new app version replaces the walker on disk
		Files.write(walker.toPath(), "stale".getBytes());
		// Version 2 with the app's DumpManager preferences makes run copy again over the stale
		// file, so the walker matches the asset.
		DumpManager.instance().new FileUtil(app.getAssets(), app.getSharedPreferences("DumpManager", Context.MODE_PRIVATE), 2).run();
		assertEquals(new String(app.getAssets().open("minidump_stackwalk").readAllBytes()), new String(Files.readAllBytes(walker.toPath())));
	}

	@Test
	public void unlistableDumpFolderMeansNoDump() throws Exception
	{
		// a file where the dump folder should be: its listing is null
		dump.delete();
		dump.getParentFile().delete();
		Files.write(dump.getParentFile().toPath(), new byte[0]);
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		assertEquals(0, DumpManager.GetDialogResult());
	}
}
