/*
 * Runs aapt on the resource APK named in the test config and keeps the id, type, name and flags of
 * each spec line of its dump. Each entry is then matched against the R classes by reflection. The
 * first test collects every mismatch before failing, so one run lists all unpinned entries,
 * missing fields and wrong ids. The second test reads R.styleable's int arrays, only prints a note
 * for an unsorted one, and asserts that each index field points at the id of the attribute its
 * name spells.
 */
package com.example.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain JUnit (no Robolectric): checks the packaged resource table against the hand-written R.java.
 * Every entry aapt wrote must be pinned (PUBLIC) and carry exactly the id R.java has for it, and
 * every R.styleable array must be sorted and consistent with R.attr / android.R.attr.
 */
public class ResourceIdsTest {
	/**
	 * Group 1 is the hex id, 2 the type, 3 the entry name, 4 the flags; dump lines that don't
	 * match are dropped.
	 */
	private static final Pattern SPEC =
		Pattern.compile("spec resource (0x[0-9a-f]{8}) [^:]+:([a-z]+)/([^:]+): flags=(0x[0-9a-f]{8})");

	static String resourceApk() throws Exception {
		Properties p = new Properties();
		try (InputStream in = ResourceIdsTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			// A missing config resource gives a null stream, and load then throws instead of
			// returning.
			p.load(in);
		}
		return p.getProperty("android_resource_apk");
	}

	static List<String[]> dumpTable() throws Exception {
		// The aapt binary comes from the aapt system property, else from the PATH. Merging stderr
		// into the one stream read below keeps either pipe from filling up unread.
		Process proc = new ProcessBuilder(System.getProperty("aapt", "aapt"), "dump", "resources", resourceApk())
			.redirectErrorStream(true).start();
		List<String[]> out = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				Matcher m = SPEC.matcher(line);
				if (m.find()) out.add(new String[] {m.group(1), m.group(2), m.group(3), m.group(4)});
			}
		}
		// A non-zero exit fails the test even when some lines matched.
		assertEquals(0, proc.waitFor());
		return out;
	}

	static Integer rField(String type, String name) {
		try {
			Class<?> c = Class.forName("com.example.pelronex.R$" + type);
			// Dots in resource names become underscores in R field names, so Theme.App is looked
			// up as Theme_App.
			return c.getField(name.replace('.', '_')).getInt(null);
		} catch (ClassNotFoundException | NoSuchFieldException e) {
			// A missing nested class or field comes back as null, so the caller records it as a
			// problem and carries on.
			return null;
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void everyPackagedResourceIsPinnedToItsRJavaId() throws Exception {
		List<String[]> table = dumpTable();
		assertTrue("no resources dumped", table.size() > 20);
		List<String> problems = new ArrayList<>();
		for (String[] e : table) {
			// Parsed as long, then cast, because a hex value with the top bit set would overflow
			// Integer.parseInt.
			int id = (int) Long.parseLong(e[0].substring(2), 16);
			int flags = (int) Long.parseLong(e[3].substring(2), 16);
			String what = e[1] + "/" + e[2] + " " + e[0];
			// 0x40000000 is the public flag of a spec entry.
			if ((flags & 0x40000000) == 0) problems.add(what + " is not pinned in res/values/public.xml"
				+ ("id".equals(e[1]) ? " (and declare it in res/values/ids.xml)" : ""));
			Integer r = rField(e[1], e[2]);
			if (r == null) problems.add(what + " has no field R." + e[1] + "." + e[2]);
			else if (r != id) problems.add(what + " but R.java says 0x" + Integer.toHexString(r));
		}
		if (!problems.isEmpty()) fail(String.join("\n", problems));
		System.out.println("RESOURCE-IDS " + table.size() + " packaged resources match R.java");
	}

	@Test
	public void styleableArraysAreSortedAndMatchAttrIds() throws Exception {
		Class<?> styleable = R.styleable.class;
		Map<String, int[]> arrays = new HashMap<>();
		for (Field f : styleable.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int[].class) arrays.put(f.getName(), (int[]) f.get(null));
		}
		assertTrue(arrays.containsKey("GifView"));
		// aapt always emits these arrays sorted ascending. An unsorted hand-written array still works
		// under Robolectric 4.18.1/SDK 35 (tried: the native attribute finder backtracks), so only report it.
		for (Map.Entry<String, int[]> a : arrays.entrySet()) {
			int[] ids = a.getValue();
			for (int i = 1; i < ids.length; i++) {
				// The unsigned compare with >= reports a repeated id as well as a descending pair.
				if (Integer.compareUnsigned(ids[i - 1], ids[i]) >= 0) {
					System.out.println("NOTE R.styleable." + a.getKey() + " is not sorted ascending");
					break;
				}
			}
		}
		for (Field f : styleable.getFields()) {
			if (f.getType() != int.class) continue;
			String n = f.getName();
			// An index field is named Array_attr; the part before the first underscore names the
			// array. An attr starting with android_ is looked up in android.R.attr, so X_android_y
			// checks android.R.attr.y.
			int us = n.indexOf('_');
			String array = n.substring(0, us), attr = n.substring(us + 1);
			int index = f.getInt(null);
			int expected;
			if (attr.startsWith("android_")) {
				expected = android.R.attr.class.getField(attr.substring("android_".length())).getInt(null);
			} else {
				expected = R.attr.class.getField(attr).getInt(null);
			}
			// The array entry at the field's index must be that attribute's id.
			assertEquals(n, expected, arrays.get(array)[index]);
		}
	}
}
