// Stand-in for Trinkets' TrinketComponent (not served here): a player's slots, by group and slot name.
package dev.emi.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1799;

public final class TrinketComponent {
	private final Map<String, Map<String, TrinketInventory>> inventory = new LinkedHashMap<>();

	/** Adds a slot with the given number of places, taking the items that its rule accepts. */
	public TrinketInventory addSlot(String group, String slot, int size, Predicate<class_1799> rule) {
		TrinketInventory places = new TrinketInventory(size, rule);
		inventory.computeIfAbsent(group, name -> new LinkedHashMap<>()).put(slot, places);
		return places;
	}

	public Map<String, Map<String, TrinketInventory>> getInventory() {
		return inventory;
	}
}
