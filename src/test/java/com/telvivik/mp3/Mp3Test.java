/*
 * Runs the MP3 browser over a small tree of empty files on the emulated card. setUp clears static
 * state and creates the tree. names reads the "mp3name" of every row in sorted order, and click
 * performs a click on the row with a given name. These helpers check which entries are listed,
 * that the current folder is remembered in the "lkgo" preferences, and what leaving the browser
 * starts. Leaving the browser by playing, by either button or by Back must always start MainPage
 * and finish the browser.
 */
package com.telvivik.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.telvivik.MainPage;
import com.telvivik.R;
import com.telvivik.StaticState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The MP3 browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Mp3Test {
	private File root;

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// Mixes folders, upper-case and lower-case extensions and files that are not music, at two
		// depths, so the listing filter is exercised.
		for (String f : new String[] { "music/sub/x.mp3", "music/b.MP3", "music/a.wav",
				"music/c.txt", "note.txt", "top.mp3" }) {
			new File(root, f).getParentFile().mkdirs();
			// Files are created empty; only the names and paths matter to the browser.
			new File(root, f).createNewFile();
		}
	}

	static String names(ListView list) {
		// A TreeSet sorts the names and drops duplicates, so the comparison ignores adapter order
		// and prints as "[a, b]".
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) ((Map) list.getAdapter().getItem(i)).get("mp3name"));
		}
		return names.toString();
	}

	static void click(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map) list.getAdapter().getItem(i)).get("mp3name"))) {
				// Clicks the first row whose name matches, with a null view and the position
				// reused as the id; a missing name fails with the names actually listed.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not in " + names(list));
	}

	@Test
	public void browsesFoldersAndPlaysThePickedSong() {
		Mp3Main browser = Robolectric.setupActivity(Mp3Main.class);
		ListView list = (ListView) browser.findViewById(R.id.showAllMp3);
		// At the card root, note.txt is hidden and no "上一级" entry is shown.
		assertEquals("[music, top.mp3]", names(list));
		click(list, "music");
		// Inside music, a.wav and the upper-case b.MP3 are listed, c.txt is not, and a parent
		// entry is added.
		assertEquals("[a.wav, b.MP3, sub, 上一级]", names(list));
		click(list, "上一级");
		assertEquals("[music, top.mp3]", names(list));
		click(list, "music");
		click(list, "sub");
		click(list, "上一级");
		// After entering sub and going back up, the stored path is music, so the current folder is
		// saved on each move.
		assertEquals(new File(root, "music").getPath(), browser.getSharedPreferences("lkgo", Context.MODE_PRIVATE)
				.getString("curMp3Path", null));

		// 下次进入仍在上次的文件夹
		browser = Robolectric.setupActivity(Mp3Main.class);
		list = (ListView) browser.findViewById(R.id.showAllMp3);
		// 4 rows are expected: a.wav, b.MP3, sub and the parent entry.
		assertEquals(4, list.getAdapter().getCount());
		click(list, "b.MP3");
		Intent play = shadowOf(browser).getNextStartedService();
		assertEquals(LocalPlayService.class.getName(), play.getComponent().getClassName());
		assertEquals(7, play.getIntExtra("sign", 0));
		// The list passed to the service has as many entries as the browser shows rows, and cursor
		// is the index of the picked song in it.
		List<Map> songs = (List<Map>) play.getSerializableExtra("allSong");
		int cursor = play.getIntExtra("cursor", -1);
		assertEquals(new File(root, "music/b.MP3").getPath(), songs.get(cursor).get("mp3path"));
		assertEquals(4, songs.size());
		assertEquals(MainPage.class.getName(),
				shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(browser.isFinishing());
		// Playing also sets the static flags that MainPage reads after the browser finishes.
		assertTrue(Mp3Main.ISPLAY);
		assertEquals(1, MainPage.showMp3);
	}

	@Test
	public void submitResetAndBackReturnToTheDashboard() {
		// 记住的文件夹已不存在时回到SD卡根目录
		RuntimeEnvironment.getApplication().getSharedPreferences("lkgo", Context.MODE_PRIVATE).edit()
				.putString("curMp3Path", new File(root, "gone").getPath()).commit();
		// 0 stands for the Back key; each pass opens a new browser.
		for (int button : new int[] { R.id.mp3Submit, R.id.mp3Reset, 0 }) {
			Mp3Main browser = Robolectric.setupActivity(Mp3Main.class);
			assertEquals("[music, top.mp3]", names((ListView) browser.findViewById(R.id.showAllMp3)));
			if (button == 0) {
				// onKeyDown is called directly instead of going through dispatch.
				browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
			} else {
				browser.findViewById(button).performClick();
			}
			assertEquals(MainPage.class.getName(),
					shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
			assertTrue(browser.isFinishing());
		}
	}
}
