package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until a condition holds, while background work goes on. */
public final class Until
{
	private Until()
	{
	}

	public static void holds(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the engine stand-in got a call of that name, and returns it. */
	public static Engine.Call engineGets(String name) throws InterruptedException
	{
		holds(() -> !Engine.calls(name).isEmpty());
		return Engine.calls(name).get(0);
	}
}
