package com.obtelin.wbnet;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import standin.GameServers;
import standin.Until;

/** Test helper: launches the app with fresh stand-ins, and finds and works the views of the showing dialogs. */
final class Session
{
	final UE3JavaApp app;
	final WBNetController controller;

	Session()
	{
		Engine.clear();
		GameServers.start();
		GameServers.clear();
		MessageDialog.mNetController = null;  // as in a new process: no earlier test's controller
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		controller = app.mWBNetController;
	}

	/** The view of that id in the latest showing dialog that has one, once there is one. */
	static View view(int id) throws InterruptedException
	{
		View[] found = {null};
		Until.holds(() -> (found[0] = showing(id)) != null);
		return found[0];
	}

	static View showing(int id)
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	static void type(int id, String text) throws InterruptedException
	{
		((TextView) view(id)).setText(text);
	}

	/** Clicks the view as a user would: it must be showing. */
	static void click(int id) throws InterruptedException
	{
		View view = view(id);
		assertTrue(view.isShown());
		view.performClick();
	}

	static String text(int id) throws InterruptedException
	{
		return ((TextView) view(id)).getText().toString();
	}

	/** The services of the account and profile requests the game servers got, in order. */
	static List<String> services()
	{
		return GameServers.requests().stream().map(GameServers.Request::service).collect(Collectors.toList());
	}
}
