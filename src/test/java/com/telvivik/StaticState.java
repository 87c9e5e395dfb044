package com.telvivik;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper. Robolectric keeps one class loader for all the tests of a run, so the app's many
 * static fields carry over from one test to the next; this puts them back to the values they had
 * right after class initialisation (taken the first time a class is named here) and empties
 * static collections and players. The native camera database is freed, since MainPage's
 * SearchCamera keeps it across tests, and the clock threads of earlier MainPages are ended.
 */
public final class StaticState {
	/**
	 * Per class, its non-static-final fields and their values as first recorded; filled once per
	 * run.
	 */
	private static final Map<Class<?>, Map<Field, Object>> initial = new HashMap<>();

	public static final Class<?>[] APP = { MainPage.class, SoundService.class,
			NMEAService.class, LeiDaService.class, LeiDaReciver.class, SpeedLayout.class,
			YuJinglayout.class, com.telvivik.mp3.LocalPlayService.class,
			com.telvivik.mp3.Mp3Main.class, com.telvivik.data.DownFile.class,
			com.telvivik.data.Downloader.class, com.telvivik.system.BluetoothMain.class,
			com.telvivik.system.ChePaiMain.class };

	public static void reset() throws Exception {
		// A thread that ignores the interrupt is left running after its one-second join.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : t.getStackTrace()) {
				if (frame.getClassName().startsWith(MainPage.class.getName() + "$")
						&& "run".equals(frame.getMethodName())) {
					t.interrupt();
					t.join(1000);
				}
			}
		}
		// what those threads sent still finds the views it was meant for
		shadowOf(Looper.getMainLooper()).idle();
		for (Class<?> c : APP) {
			Map<Field, Object> values = initial.get(c);
			if (values == null) {
				// Forces static initialisation, so the recorded values are the initialisers'
				// results, not Java defaults.
				Class.forName(c.getName(), true, c.getClassLoader());
				values = new HashMap<>();
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
						f.setAccessible(true);
						values.put(f, f.get(null));
					}
				}
				initial.put(c, values);
				// The first call for a class only records; it restores nothing.
				continue;
			}
			for (Map.Entry<Field, Object> e : values.entrySet()) {
				// The recorded object itself goes back, so a collection or player is cleared or
				// reset in place.
				e.getKey().set(null, e.getValue());
				if (e.getValue() instanceof Collection) {
					((Collection<?>) e.getValue()).clear();
				} else if (e.getValue() instanceof MediaPlayer) {
					((MediaPlayer) e.getValue()).reset();
				}
			}
		}
		MainPage.sc.cameraDeInit();
	}

	/** How many threads are inside that class's run(). */
	public static int threadsRunning(String className) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Counts frames, not threads: a thread with that run() twice on its stack counts
				// twice.
				n += frame.getClassName().equals(className) && "run".equals(frame.getMethodName()) ? 1 : 0;
			}
		}
		return n;
	}
}
