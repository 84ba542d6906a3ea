/*
 * Tests the Trinkets grave addon that BetterReviveTrinkets registers, through its capture, restore
 * and item-removal calls. Each test builds a player with hand/ring, hand/glove and chest/necklace
 * slots and fills some of them. It then checks the results by comparing the string form of the
 * worn slots and of the snapshot data against fixed strings, so those strings hold the expected
 * slot order, indices and counts. The restore tests take their input from grave(), which captures
 * a dressed player and keeps only the snapshot data.
 */
package de.selrivik.better_revive_trinkets;

import static org.junit.jupiter.api.Assertions.*;

import de.selrivik.better_revive.api.AddonInventoryRestoreTransaction;
import de.selrivik.better_revive.api.AddonInventorySnapshot;
import de.selrivik.better_revive.api.AddonInventoryTransaction;
import de.selrivik.better_revive.api.BetterReviveApi;
import de.selrivik.better_revive.api.GraveInventoryAddon;

import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketInventory;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class TrinketsGraveInventoryAddonTest {
	/**
	 * load() looks the addon up by this id; if nothing is registered under it, Map.get gives null
	 * and each test fails when it first calls the addon.
	 */
	private static final class_2960 ID = new class_2960("better_revive_trinkets", "inventory");
	private static final class_1799 COMPASS = new class_1799("better_revive:grave_compass", 1);
	private static final class_1799 GOLD = new class_1799("minecraft:gold_ingot", 3);
	private static final class_1799 DIRT = new class_1799("minecraft:dirt", 1);
	/**
	 * Expected slots after restoring a GOLD grave: ring place 0 stays air because capture skips
	 * the compass there, and gold goes back to place 1, its captured Index.
	 */
	private static final String RESTORED = "{hand={ring=[0 minecraft:air, 3 minecraft:gold_ingot], glove=[1 minecraft:leather]}, chest={necklace=[1 minecraft:totem_of_undying]}}";
	/**
	 * The layout of player(2) with nothing worn: two ring places, one glove and one necklace, all
	 * air.
	 */
	private static final String EMPTY = "{hand={ring=[0 minecraft:air, 0 minecraft:air], glove=[0 minecraft:air]}, chest={necklace=[0 minecraft:air]}}";

	/**
	 * JUnit makes a new instance for each test method, so onInitialize runs and the addon is
	 * fetched again before every test.
	 */
	private final GraveInventoryAddon addon = load();

	private static GraveInventoryAddon load() {
		new BetterReviveTrinkets().onInitialize();
		return BetterReviveApi.graveInventoryAddons().get(ID);
	}

	// hand/ring (taking no dirt), hand/glove and chest/necklace, out of their sorted order
	private static class_3222 player(int rings) {
		class_3222 player = new class_3222();
		TrinketComponent trinkets = TrinketsApi.attach(player);
		// Only the ring slot refuses a stack, and only dirt; the restore of grave(DIRT) depends on
		// this refusal.
		trinkets.addSlot("hand", "ring", rings, stack -> !class_1799.method_31577(stack, DIRT));
		trinkets.addSlot("hand", "glove", 1, stack -> true);
		trinkets.addSlot("chest", "necklace", 1, stack -> true);
		return player;
	}

	private static TrinketInventory slot(class_3222 player, String group, String slot) {
		// orElseThrow fails if the player was never given a trinket component.
		return TrinketsApi.getTrinketComponent(player).orElseThrow().getInventory().get(group).get(slot);
	}

	private static String worn(class_3222 player) {
		return TrinketsApi.getTrinketComponent(player).orElseThrow().getInventory().toString();
	}

	private static class_3222 dressed(class_1799 ring) {
		class_3222 player = player(2);
		// The compass goes in place 0 and the worn item in place 1, so a test can see that capture
		// leaves the compass where it is.
		slot(player, "hand", "ring").method_5447(0, COMPASS);
		slot(player, "hand", "ring").method_5447(1, ring);
		slot(player, "hand", "glove").method_5447(0, new class_1799("minecraft:leather", 1));
		slot(player, "chest", "necklace").method_5447(0, new class_1799("minecraft:totem_of_undying", 1));
		return player;
	}

	private class_2487 grave(class_1799 ring) {
		// The capture is never committed, so the dressed player is discarded unchanged and only
		// the snapshot data is used.
		return addon.beginCapture(dressed(ring)).snapshot().data();
	}

	@Test
	void loadRegistersTheBridgeUnderItsId() {
		new BetterReviveTrinkets().onInitialize();
		assertInstanceOf(TrinketsGraveInventoryAddon.class, BetterReviveApi.graveInventoryAddons().get(ID));
	}

	@Test
	void captureOnDeathKeepsWornItemsInOrderThenCommitsAndRollsBack() {
		class_3222 player = dressed(GOLD);
		String worn = worn(player);
		AddonInventoryTransaction capture = addon.beginCapture(player);
		// Slots come sorted by group and then slot (chest before hand, glove before ring), not in
		// the order they were added. The compass at ring 0 is left out, so Count is 3.
		assertEquals("{Format=1, Count=3, Slots=[{Group=chest, Slot=necklace, Index=0, Stack={id=minecraft:totem_of_undying, Count=1}}, "
				+ "{Group=hand, Slot=glove, Index=0, Stack={id=minecraft:leather, Count=1}}, {Group=hand, Slot=ring, Index=1, Stack={id=minecraft:gold_ingot, Count=3}}]}",
				capture.snapshot().data().toString());
		// The fallback stacks follow the same order as the Slots entries.
		assertEquals("[1 minecraft:totem_of_undying, 1 minecraft:leather, 3 minecraft:gold_ingot]", capture.snapshot().fallbacks().toString());
		capture.commit();
		// After commit, only the compass is still worn, in ring place 0; every other place is air.
		assertEquals(EMPTY.replace("ring=[0 minecraft:air", "ring=[1 better_revive:grave_compass"), worn(player));
		capture.rollback();
		// A rollback after commit puts back each captured stack, and the slots print the same as
		// before the capture.
		assertEquals(worn, worn(player));
	}

	@Test
	void restoreOnRevivePutsEachStackIntoItsOwnSlotAndRollsBack() {
		class_3222 player = player(2);
		AddonInventoryRestoreTransaction restore = addon.beginRestore(player, grave(GOLD));
		restore.commit();
		assertEquals(RESTORED, worn(player));
		restore.rollback();
		assertEquals(EMPTY, worn(player));
	}

	@Test
	void removeMatchingItemsEmptiesAndCountsEachMatchingSlot() {
		class_3222 player = dressed(GOLD);
		slot(player, "chest", "necklace").method_5447(0, COMPASS);
		// The two matches are the compass at ring 0 and the compass just put into the necklace;
		// both places are emptied.
		assertEquals(2, addon.removeMatchingItems(player, BetterReviveApi::isGraveCompass));
		assertEquals(RESTORED.replace("1 minecraft:totem_of_undying", "0 minecraft:air"), worn(player));
		// A player without a trinket component gives 0 rather than an exception.
		assertEquals(0, addon.removeMatchingItems(new class_3222(), stack -> true));
	}

	@Test
	void captureIsEmptyWhenNothingIsWornAndRefusesChangedSlots() {
		class_3222 compassOnly = player(2);
		slot(compassOnly, "hand", "ring").method_5447(0, COMPASS);
		// A bare player and a player wearing only a compass both give an empty compound and an
		// empty fallback list.
		for (class_3222 player : List.of(new class_3222(), compassOnly)) {
			AddonInventorySnapshot snapshot = addon.beginCapture(player).snapshot();
			assertEquals("{} []", snapshot.data() + " " + snapshot.fallbacks());
		}

		class_3222 player = dressed(GOLD);
		AddonInventoryTransaction capture = addon.beginCapture(player);
		slot(player, "hand", "glove").method_5447(0, new class_1799("minecraft:leather", 2));
		// The glove count changed from 1 to 2 after the capture began, so commit must refuse. The
		// test then expects a new leather stack with count 1 to pass, so the check compares item
		// and count, not the object.
		assertThrows(IllegalStateException.class, capture::commit);
		slot(player, "hand", "glove").method_5447(0, new class_1799("minecraft:leather", 1));
		capture.commit();
		slot(player, "hand", "glove").method_5447(0, DIRT);
		// Commit left the glove place empty; with dirt now in it, rollback must refuse rather than
		// overwrite it.
		assertThrows(IllegalStateException.class, capture::rollback);
	}

	@Test
	void restoreRemovesGraveCompassesAndRefusesSlotsItCannotFill() throws Exception {
		class_3222 player = player(2);
		slot(player, "hand", "ring").method_5447(0, COMPASS);
		// A grave compass in the target slot does not block the restore. RESTORED shows ring place
		// 0 as air, so the compass is removed.
		addon.restore(player, grave(GOLD));
		assertEquals(RESTORED, worn(player));

		class_3222 occupied = player(2);
		slot(occupied, "hand", "glove").method_5447(0, DIRT);
		class_3222 noSlots = new class_3222();
		TrinketsApi.attach(noSlots);
		// The three refusals are a glove place that already holds dirt, a component with no slots,
		// and a single ring place, so captured Index 1 has no place.
		for (class_3222 target : List.of(occupied, noSlots, player(1))) {
			assertThrows(IllegalStateException.class, () -> addon.beginRestore(target, grave(GOLD)));
		}
		assertThrows(IllegalStateException.class, () -> addon.beginRestore(player(2), grave(DIRT)));
	}

	@Test
	void malformedGraveDataIsRejected() {
		// Each fault breaks one rule: Format is not 1; Count does not match the three entries; an
		// entry is repeated with Count raised to 4 so that the totals agree; or a Stack is a
		// string instead of a compound.
		List<Consumer<class_2487>> faults = List.of(
				data -> data.method_10569("Format", 2),
				data -> data.method_10569("Count", 2),
				data -> {
					// Every element is a compound, so method_10554 with type 10 returns the stored
					// list itself, and add changes data in place.
					data.method_10554("Slots", 10).add(data.method_10554("Slots", 10).method_10602(0));
					data.method_10569("Count", 4);
				},
				data -> data.method_10554("Slots", 10).method_10602(0).method_10582("Stack", "none"));
		for (Consumer<class_2487> fault : faults) {
			class_2487 data = grave(GOLD);
			fault.accept(data);
			// A bare player would fail the slot checks with IllegalStateException. Expecting
			// IllegalArgumentException instead means the data must be rejected before any slot is
			// looked at.
			assertThrows(IllegalArgumentException.class, () -> addon.beginRestore(new class_3222(), data));
		}
	}
}
