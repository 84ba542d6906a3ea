// Stand-in for Better Revive's API (not served here): its addon registry and grave compass.
package de.selrivik.better_revive.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class BetterReviveApi {
	private static final class_1799 GRAVE_COMPASS = new class_1799("better_revive:grave_compass", 1);
	private static final Map<class_2960, GraveInventoryAddon> ADDONS = new LinkedHashMap<>();

	public static void registerGraveInventoryAddon(GraveInventoryAddon addon) {
		ADDONS.put(addon.id(), addon);
	}

	/** The registered addons by id, as the host reads them when a player dies or is revived. */
	public static Map<class_2960, GraveInventoryAddon> graveInventoryAddons() {
		return Collections.unmodifiableMap(ADDONS);
	}

	public static boolean isGraveCompass(class_1799 stack) {
		return class_1799.method_31577(stack, GRAVE_COMPASS);
	}
}
