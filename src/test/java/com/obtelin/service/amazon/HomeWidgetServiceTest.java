/*
 * Checks the home screen hero widget that UE3JavaApp sets up when it starts. A launch intent
 * carrying widget data is passed to the engine as a navigation command. The widget lists three
 * entries whose icons are copied from raw resources into a folder on external storage. The setup
 * runs once for each default locale. Engine and HomeManager keep static state across activities,
 * so both are cleared before each test, and the default locale is put back after each test.
 */
package com.obtelin.service.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HomeManager;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.wb.goog.injustice.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetServiceTest
{
	/**
	 * Captured when the test instance is built, before any test changes the default, so
	 * restoreLocale can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void reset()
	{
		Engine.clear();
		HomeManager.reset();
	}

	@After
	public void restoreLocale()
	{
		Locale.setDefault(locale);
	}

	@Test
	public void firstStartSetsUpWidgetAndTappedEntryNavigates() throws Exception
	{
		// The extra carries the data of the tapped widget entry; "widget-to-shop" is the data the
		// Store entry holds below.
		Intent tapped = new Intent().putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", "widget-to-shop");
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class, tapped).setup().get();

		// The tapped entry's data reaches the engine exactly once, as the argument of
		// gameNavigationCommand.
		assertEquals("[gameNavigationCommand(widget-to-shop)]", Engine.calls("gameNavigationCommand").toString());
		// The icons' folder is fixed when the class is first used: <external storage of the first test>/InjusticeGAU/widget/.
		List<GroupedListHeroWidget.ListEntry> listed = HomeManager.getInstance(app).getWidget().getGroups().get(0).getListEntries();
		// The regex removes everything after the last slash, so ".../widget/hero_icon_fight.png"
		// becomes ".../widget/" with its trailing slash.
		String dir = listed.get(0).getPrimaryIcon().getPath().replaceFirst("[^/]*$", "");
		assertTrue(dir, dir.endsWith("/InjusticeGAU/widget/"));
		List<String> entries = new ArrayList<String>();
		for (GroupedListHeroWidget.ListEntry entry : listed) {
			// Each entry is flattened to primary text, secondary text, icon file name, activity
			// class and data, so the whole list compares in one assertion.
			entries.add(entry.getPrimaryText() + "|" + entry.getSecondaryText() + "|" + entry.getPrimaryIcon().getPath().replace(dir, "")
					+ "|" + entry.getContentIntent().getActivityClassName() + "|" + entry.getContentIntent().getData());
		}
		assertEquals("[Online Battle|Fight other players online|hero_icon_online_battle.png|" + UE3JavaApp.class.getName() + "|widget-to-multiplayer, "
				+ "Store|Get gold packs and power credits|hero_icon_gold_pack.png|" + UE3JavaApp.class.getName() + "|widget-to-shop, "
				+ "Challenge|Take on this week's challenge|hero_icon_fight.png|" + UE3JavaApp.class.getName() + "|widget-to-challenge]",
				entries.toString());

		// icons and names are parallel by index: each resource is compared with the file copied
		// under the name at the same index.
		int[] icons = { R.drawable.hero_icon_online_battle, R.drawable.hero_icon_gold_pack, R.drawable.hero_icon_fight };
		String[] names = { "hero_icon_online_battle.png", "hero_icon_gold_pack.png", "hero_icon_fight.png" };
		for (int i = 0; i < icons.length; i++) {
			byte[] expected = app.getResources().openRawResource(icons[i]).readAllBytes();
			File copy = new File(dir + names[i]);
			// The copy may still be written after the activity is set up, so the test waits for
			// the full length before comparing bytes.
			Until.holds(() -> copy.length() == expected.length);
			assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
		}
	}

	@Test
	public void widgetIsSetUpOncePerLanguage()
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// A second start in the same locale must not update the widget again, so the count stays
		// 1.
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		assertEquals(1, HomeManager.getInstance(app).getUpdateCount());

		// A new default locale makes the next start set the widget up again, which brings the
		// count to 2.
		Locale.setDefault(Locale.FRENCH);
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		assertEquals(2, HomeManager.getInstance(app).getUpdateCount());
		// None of these launches carried widget data, so no navigation command was sent.
		assertEquals(0, Engine.calls("gameNavigationCommand").size());
	}
}
