// The start: plays the host's part (Android) for UE3JavaApp under Robolectric, with the engine and
// game servers stand-ins, and prints what the app did. Run it with the README's start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		GameServers.start();
		ActivityController<UE3JavaApp> app = Robolectric.buildActivity(UE3JavaApp.class);
		step("create", app);
		step("start", app);
		step("resume", app);
		step("pause", app);
		step("destroy", app);
		System.out.println("host: the engine received " + Engine.calls().size() + " native calls");
	}

	private static void step(String name, ActivityController<UE3JavaApp> app) throws InterruptedException
	{
		System.out.println("host -> " + name);
		switch (name) {
			case "create": app.create(); break;
			case "start": app.start(); break;
			case "resume": app.resume(); break;
			case "pause": app.pause(); break;
			default: app.destroy(); break;
		}
		// let the app's background work and posted callbacks run
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
