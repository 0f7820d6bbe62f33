// Part of the engine stand-in (see Engine): the native method of HomeWidgetService.
package standin;

import com.obtelin.service.amazon.HomeWidgetService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HomeWidgetService.class)
public class EngineHomeWidget
{
	@Implementation
	protected void gameNavigationCommand(String actionID)
	{
		Engine.receive("gameNavigationCommand", actionID);
	}
}
