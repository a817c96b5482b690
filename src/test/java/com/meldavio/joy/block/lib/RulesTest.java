/*
 * Checks three rules of the ad library through the shared app fixture: which candidate package
 * names filterPackageNames keeps and with what value, which names the notifier's filterPackages
 * keeps, and how recordAdChoice tallies choices per package in the stored properties. Installed
 * packages and recorded choices stay in place for the rest of a test, so the order of the steps in
 * each test matters.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;

import com.meldavio.joy.block.lib.logging.AppUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class RulesTest extends AppTestCase {

	/**
	 * Always prepends the same three candidates, so each call varies only the rule params after
	 * them; in every expected map, com.a maps to 0, com.b to 1 and com.c to 2, matching their
	 * order in this list.
	 */
	private Map<String, Integer> picks(String params) {
		return app.filterPackageNames(AppUtils.parseParams("{pname=com.a, com.b, com.c}" + params));
	}

	/**
	 * Builds an insertion-ordered map from alternating key and value arguments; assertEquals still
	 * compares maps by content, not by order.
	 */
	private static Map<String, Integer> of(Object... keysAndValues) {
		Map<String, Integer> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void pickFiltersDropInstalledAndFilteredPackagesAndApplyTheCountRules() {
		// With no count param nothing is kept, while execount=-1 keeps all three candidates.
		assertEquals(of(), picks(""));
		assertEquals(of("com.a", 0, "com.b", 1, "com.c", 2), picks("{execount=-1}"));
		installPackage("com.b");
		installPackage("com.x");
		// With com.b installed and filter3 given, only com.a is left.
		assertEquals(of("com.a", 0), picks("{execount=-1}{filter3=com.y, com.x}"));

		AppUtils.recordAdChoice(app, "com.a", "yes");
		AppUtils.recordAdChoice(app, "com.a", "yes");
		AppUtils.recordAdChoice(app, "com.c", "no");
		// After two yes choices for com.a and one no for com.c, the next three calls show
		// execount, nocount and sumcount each picking a different survivor from the same tallies.
		assertEquals(of("com.c", 2), picks("{execount=2}"));
		assertEquals(of("com.a", 0), picks("{execount=3}{nocount=1}"));
		assertEquals(of("com.c", 2), picks("{execount=3}{sumcount=2}"));
	}

	@Test
	public void messageAdFiltersDropInstalledAndFilteredPackages() {
		installPackage("com.b");
		installPackage("com.x");
		Map<?, ?> kept = app.getNotifier().filterPackages(new String[] { "com.a", "com.b", "com.c", "" },
				AppUtils.parseParams("{com.a=A}{com.b=B}{com.c=C}{filter1=com.x}"));
		assertEquals(Arrays.asList("com.c"), Arrays.asList(kept.keySet().toArray()));
		assertEquals("C", kept.get("com.c"));
	}

	@Test
	public void adChoicesAreCountedPerPackage() {
		AppUtils.recordAdChoice(app, "com.a", "auto");
		// An auto choice still creates the entry, but with all three counts at zero.
		assertEquals("0,0,0", AppUtils.loadProperties(app).getProperty("com.a"));
		for (String choice : new String[] { "yes", "no", "back", "auto", "YES" }) {
			AppUtils.recordAdChoice(app, "com.a", choice);
		}
		AppUtils.recordAdChoice(app, "com.b", "back");
		// Of yes, no, back, auto and YES, only auto leaves the counts alone, so com.a ends at
		// 2,1,1, which shows YES counted like yes.
		assertEquals("2,1,1", AppUtils.loadProperties(app).getProperty("com.a"));
		assertEquals("0,0,1", AppUtils.loadProperties(app).getProperty("com.b"));
	}
}
