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
		System.out.println("host -> create");
		app.create();
		settle();
		System.out.println("host -> start");
		app.start();
		settle();
		System.out.println("host -> resume");
		app.resume();
		settle();
		System.out.println("host -> pause");
		app.pause();
		settle();
		System.out.println("host -> destroy");
		app.destroy();
		settle();
		System.out.println("host: the engine received " + Engine.calls().size() + " native calls");
	}

	/** Lets the app's background work and posted callbacks run. */
	private static void settle() throws InterruptedException
	{
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
