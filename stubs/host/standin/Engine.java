// Stand-in for the game engine's native library (Unreal Engine 3, not here): receives every native
// method of the project through the Robolectric shadows beside it, prints each call with its
// arguments and keeps it for the tests. It answers NativeCallback_HasDelegate with true.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine
{
	/** One native call: the method's name and its arguments. */
	public static final class Call
	{
		public final String name;
		public final List<Object> args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = Arrays.asList(args);
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.size(); i++) {
				Object arg = args.get(i);
				text.append(i > 0 ? ", " : "").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
			}
			return text.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	private Engine()
	{
	}

	static void receive(String name, Object... args)
	{
		Call call = new Call(name, args);
		synchronized (calls) {
			calls.add(call);
		}
		System.out.println("engine <- " + call);
	}

	/** The calls received so far, oldest first. */
	public static List<Call> calls()
	{
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls of one native method received so far, oldest first. */
	public static List<Call> calls(String name)
	{
		List<Call> named = new ArrayList<Call>();
		for (Call call : calls()) {
			if (call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	public static void clear()
	{
		synchronized (calls) {
			calls.clear();
		}
	}
}
