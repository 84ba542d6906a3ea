/*
 * Bridges Trinkets equipment slots into Better Revive graves. Capture copies every non-empty,
 * non-compass slot into a sorted list, encodes it as a compound with fallback stack copies, and
 * returns a transaction that clears those slots only on commit. Restore decodes and validates that
 * compound, drops grave compasses, and checks that each target slot exists, is empty and accepts
 * its item before writing the stacks on commit. Both kinds of transaction re-check slot contents
 * just before writing, and they refuse to roll back over slots that now hold a different item.
 */
package de.selrivik.better_revive_trinkets;

import de.selrivik.better_revive.api.AddonInventoryRestoreTransaction;
import de.selrivik.better_revive.api.AddonInventorySnapshot;
import de.selrivik.better_revive.api.AddonInventoryTransaction;
import de.selrivik.better_revive.api.BetterReviveApi;
import de.selrivik.better_revive.api.GraveInventoryAddon;

import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketInventory;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class TrinketsGraveInventoryAddon implements GraveInventoryAddon {
	/**
	 * The addon is identified to the API by the mod's namespace with the path "inventory".
	 */
	private static final class_2960 ID = new class_2960(BetterReviveTrinkets.MOD_ID, "inventory");
	private static final String FORMAT_KEY = "Format";
	/**
	 * Count holds the number of slot entries, so decode can reject a list whose length disagrees,
	 * e.g. Count 3 with only 2 entries.
	 */
	private static final String COUNT_KEY = "Count";
	/**
	 * Written into every payload and compared exactly on decode, so a payload with any other
	 * format number is refused.
	 */
	private static final int FORMAT = 1;
	private static final String SLOTS_KEY = "Slots";
	private static final String GROUP_KEY = "Group";
	private static final String SLOT_KEY = "Slot";
	private static final String INDEX_KEY = "Index";
	private static final String STACK_KEY = "Stack";

	@Override
	public class_2960 id() {
		return ID;
	}

	@Override
	public AddonInventoryTransaction beginCapture(class_3222 player) {
		// A player without a Trinkets component, or with nothing to capture, gets a no-op
		// transaction whose snapshot is empty.
		TrinketComponent component = TrinketsApi.getTrinketComponent(player).orElse(null);
		if (component == null) return emptyCapture();
		List<CapturedSlot> captured = captureSlots(component);
		if (captured.isEmpty()) return emptyCapture();

		class_2487 data = encode(captured);
		// Fallbacks are copies in the same sorted order as the encoded entries, so element i of
		// this list matches entry i of Slots.
		List<class_1799> fallbacks = captured.stream()
				.map(slot -> slot.stack().method_7972())
				.toList();
		AddonInventorySnapshot snapshot = new AddonInventorySnapshot(data, fallbacks);
		return new AddonInventoryTransaction() {
			// True only between a successful commit and the next rollback, so repeated commits do
			// nothing and a rollback without a commit does nothing.
			private boolean changed;

			@Override
			public AddonInventorySnapshot snapshot() {
				return snapshot;
			}

			@Override
			public void commit() {
				if (changed) return;
				// Verification runs before changed is set, so if any slot no longer holds its
				// captured stack the exception leaves every slot untouched and rollback stays a
				// no-op.
				verifyCapturedSlots(captured);
				changed = true;
				for (CapturedSlot slot : captured) {
					slot.inventory().method_5447(slot.index(), class_1799.field_8037);
					slot.inventory().method_5431();
				}
			}

			@Override
			public void rollback() {
				if (!changed) return;
				// The first loop only checks, so a single conflicting slot aborts the rollback
				// before anything is written.
				for (CapturedSlot slot : captured) {
					class_1799 current = slot.inventory().method_5438(slot.index());
					if (!current.method_7960() && !sameStack(current, slot.stack())) {
						throw new IllegalStateException("Cannot roll back occupied Trinkets slot " + slot.key());
					}
				}
				for (CapturedSlot slot : captured) {
					// Slots that still hold an equal stack are left alone; only emptied slots
					// receive a fresh copy of the captured stack.
					if (slot.inventory().method_5438(slot.index()).method_7960()) {
						slot.inventory().method_5447(slot.index(), slot.stack().method_7972());
						slot.inventory().method_5431();
					}
				}
				changed = false;
			}
		};
	}

	@Override
	public AddonInventoryRestoreTransaction beginRestore(class_3222 player, class_2487 data) {
		// Compasses in the payload are dropped first, so a payload holding only compasses yields
		// the no-op restore without needing a Trinkets component.
		List<StoredSlot> stored = decode(data).stream()
				.filter(slot -> !BetterReviveApi.isGraveCompass(slot.stack()))
				.toList();
		if (stored.isEmpty()) return emptyRestore();

		// Once there is something to restore, a missing component is an error rather than a skip.
		TrinketComponent component = TrinketsApi.getTrinketComponent(player)
				.orElseThrow(() -> new IllegalStateException("Player has no Trinkets component"));
		// Equipped compasses are removed here, when the restore begins rather than on commit, so
		// their slots are already empty when resolveRestoreSlots inspects them.
		removeMatchingItems(component, BetterReviveApi::isGraveCompass);
		// Resolution throws on the first missing, occupied or rejecting slot, so a returned
		// transaction has a valid target for every stored entry.
		List<RestoreSlot> targets = resolveRestoreSlots(component, stored);
		return new AddonInventoryRestoreTransaction() {
			private boolean changed;

			@Override
			public void commit() {
				if (changed) return;
				// Each target must still match its recorded previous stack, which is empty;
				// otherwise commit throws before anything is written.
				verifyRestoreTargets(targets);
				changed = true;
				for (RestoreSlot target : targets) {
					target.inventory().method_5447(target.stored().index(), target.stored().stack().method_7972());
					target.inventory().method_5431();
				}
			}

			@Override
			public void rollback() {
				if (!changed) return;
				for (RestoreSlot target : targets) {
					class_1799 current = target.inventory().method_5438(target.stored().index());
					// A slot that is empty or still holds the restored item may be rolled back;
					// any other item blocks the whole rollback.
					if (!current.method_7960() && !sameStack(current, target.stored().stack())) {
						throw new IllegalStateException("Cannot roll back changed Trinkets slot " + target.stored().key());
					}
				}
				for (RestoreSlot target : targets) {
					// Previous was empty at resolve time, so rollback empties every target slot.
					target.inventory().method_5447(target.stored().index(), target.previous().method_7972());
					target.inventory().method_5431();
				}
				changed = false;
			}
		};
	}

	@Override
	public void restore(class_3222 player, class_2487 data) throws Exception {
		// Begins and commits in one step, so any validation or conflict exception reaches the
		// caller.
		beginRestore(player, data).commit();
	}

	@Override
	public int removeMatchingItems(class_3222 player, Predicate<class_1799> predicate) {
		TrinketComponent component = TrinketsApi.getTrinketComponent(player).orElse(null);
		return component == null ? 0 : removeMatchingItems(component, predicate);
	}

	/**
	 * Scans every slot of every group and returns the total cleared, e.g. two matching stacks in
	 * one slot inventory and one in another return 3.
	 */
	private static int removeMatchingItems(TrinketComponent component, Predicate<class_1799> predicate) {
		int removed = 0;
		for (Map<String, TrinketInventory> group : component.getInventory().values()) {
			for (TrinketInventory inventory : group.values()) {
				for (int index = 0; index < inventory.method_5439(); index++) {
					class_1799 stack = inventory.method_5438(index);
					if (!stack.method_7960() && predicate.test(stack)) {
						inventory.method_5447(index, class_1799.field_8037);
						removed++;
					}
				}
				if (removed > 0) inventory.method_5431();
			}
		}
		return removed;
	}

	/**
	 * Records, for each non-empty, non-compass stack, its group, slot name, index, owning
	 * inventory and a copy of the stack, and returns an unmodifiable list.
	 */
	private static List<CapturedSlot> captureSlots(TrinketComponent component) {
		List<CapturedSlot> captured = new ArrayList<>();
		component.getInventory().entrySet().stream()
				.sorted(Map.Entry.comparingByKey())
				.forEach(groupEntry -> groupEntry.getValue().entrySet().stream()
						.sorted(Map.Entry.comparingByKey())
						.forEach(slotEntry -> {
							TrinketInventory inventory = slotEntry.getValue();
							for (int index = 0; index < inventory.method_5439(); index++) {
								class_1799 stack = inventory.method_5438(index);
								if (!stack.method_7960() && !BetterReviveApi.isGraveCompass(stack)) {
									captured.add(new CapturedSlot(groupEntry.getKey(), slotEntry.getKey(), index, inventory, stack.method_7972()));
								}
							}
						}));
		// This sort fixes the order as group, then slot, then index, e.g. a/b[1] before a/b[2]
		// before a/c[0].
		captured.sort(Comparator.comparing(CapturedSlot::group)
				.thenComparing(CapturedSlot::slot)
				.thenComparingInt(CapturedSlot::index));
		return List.copyOf(captured);
	}

	/**
	 * Each entry carries Group, Slot, Index and the stack written into its own compound, and Count
	 * is set to the number of entries.
	 */
	private static class_2487 encode(List<CapturedSlot> captured) {
		class_2487 root = new class_2487();
		root.method_10569(FORMAT_KEY, FORMAT);
		root.method_10569(COUNT_KEY, captured.size());
		class_2499 entries = new class_2499();
		for (CapturedSlot slot : captured) {
			class_2487 entry = new class_2487();
			entry.method_10582(GROUP_KEY, slot.group());
			entry.method_10582(SLOT_KEY, slot.slot());
			entry.method_10569(INDEX_KEY, slot.index());
			entry.method_10566(STACK_KEY, slot.stack().method_7953(new class_2487()));
			entries.add(entry);
		}
		root.method_10566(SLOTS_KEY, entries);
		return root;
	}

	/**
	 * Validates the whole payload before returning, so a caller gets either a complete,
	 * duplicate-free list or an IllegalArgumentException.
	 */
	private static List<StoredSlot> decode(class_2487 data) {
		// 9 = NBT list tag type, 10 = NBT compound tag type
		if (data.method_10550(FORMAT_KEY) != FORMAT || !data.method_10573(SLOTS_KEY, 9)) {
			throw new IllegalArgumentException("Unsupported or incomplete Trinkets grave payload");
		}

		class_2499 entries = data.method_10554(SLOTS_KEY, 10);
		if (data.method_10550(COUNT_KEY) != entries.size()) {
			throw new IllegalArgumentException("Incomplete Trinkets grave slot list");
		}

		List<StoredSlot> stored = new ArrayList<>(entries.size());
		Set<String> keys = new HashSet<>();
		for (int i = 0; i < entries.size(); i++) {
			class_2487 entry = entries.method_10602(i);
			String group = entry.method_10558(GROUP_KEY);
			String slot = entry.method_10558(SLOT_KEY);
			int index = entry.method_10550(INDEX_KEY);
			// A missing Stack compound is rejected explicitly rather than read as an empty stack.
			if (!entry.method_10573(STACK_KEY, 10)) {
				throw new IllegalArgumentException("Missing Trinkets ItemStack at index " + i);
			}
			class_1799 stack = class_1799.method_7915(entry.method_10562(STACK_KEY));
			StoredSlot storedSlot = new StoredSlot(group, slot, index, stack);
			// Blank names, negative indexes and stacks that decode as empty are all rejected.
			if (group.isBlank() || slot.isBlank() || index < 0 || stack.method_7960()) {
				throw new IllegalArgumentException("Invalid stored Trinkets slot at index " + i);
			}
			// Duplicates are found by the group/slot[index] key, e.g. two entries at x/y[0] fail
			// even when their items differ.
			if (!keys.add(storedSlot.key())) {
				throw new IllegalArgumentException("Duplicate stored Trinkets slot " + storedSlot.key());
			}
			stored.add(storedSlot);
		}
		return List.copyOf(stored);
	}

	/**
	 * Binds each stored entry to the player's current inventory for its group and slot, recording
	 * what the slot holds now.
	 */
	private static List<RestoreSlot> resolveRestoreSlots(TrinketComponent component, List<StoredSlot> stored) {
		List<RestoreSlot> targets = new ArrayList<>(stored.size());
		Map<String, Map<String, TrinketInventory>> inventories = component.getInventory();
		for (StoredSlot slot : stored) {
			Map<String, TrinketInventory> group = inventories.get(slot.group());
			TrinketInventory inventory = group == null ? null : group.get(slot.slot());
			// An index at or beyond the inventory's current size counts as missing, e.g. index 2
			// in a slot inventory of size 2.
			if (inventory == null || slot.index() >= inventory.method_5439()) {
				throw new IllegalStateException("Trinkets slot no longer exists: " + slot.key());
			}
			class_1799 previous = inventory.method_5438(slot.index()).method_7972();
			if (!previous.method_7960()) {
				throw new IllegalStateException("Trinkets slot is occupied: " + slot.key());
			}
			// The inventory must accept the stored stack at that index; one refusal aborts the
			// whole restore.
			if (!inventory.method_5437(slot.index(), slot.stack())) {
				throw new IllegalStateException("Trinkets slot rejects its stored item: " + slot.key());
			}
			targets.add(new RestoreSlot(slot, inventory, previous));
		}
		return List.copyOf(targets);
	}

	/**
	 * Runs at commit time and throws on the first slot whose stack differs from the captured copy.
	 */
	private static void verifyCapturedSlots(List<CapturedSlot> captured) {
		for (CapturedSlot slot : captured) {
			if (!sameStack(slot.inventory().method_5438(slot.index()), slot.stack())) {
				throw new IllegalStateException("Trinkets slot changed during capture: " + slot.key());
			}
		}
	}

	private static void verifyRestoreTargets(List<RestoreSlot> targets) {
		for (RestoreSlot target : targets) {
			class_1799 current = target.inventory().method_5438(target.stored().index());
			if (!sameStack(current, target.previous())) {
				throw new IllegalStateException("Trinkets slot changed during restore: " + target.stored().key());
			}
		}
	}

	/**
	 * Two empty stacks are equal and an empty stack never equals a non-empty one; otherwise the
	 * counts must match and the pair must pass method_31577.
	 */
	private static boolean sameStack(class_1799 first, class_1799 second) {
		if (first.method_7960() || second.method_7960()) return first.method_7960() && second.method_7960();
		return first.method_7947() == second.method_7947() && class_1799.method_31577(first, second);
	}

	/**
	 * Used when there is nothing to capture; commit and rollback do nothing.
	 */
	private static AddonInventoryTransaction emptyCapture() {
		return new AddonInventoryTransaction() {
			@Override
			public AddonInventorySnapshot snapshot() {
				return AddonInventorySnapshot.empty();
			}

			@Override
			public void commit() {
			}

			@Override
			public void rollback() {
			}
		};
	}

	/**
	 * Used when nothing remains to restore once compasses are dropped.
	 */
	private static AddonInventoryRestoreTransaction emptyRestore() {
		return new AddonInventoryRestoreTransaction() {
			@Override
			public void commit() {
			}

			@Override
			public void rollback() {
			}
		};
	}

	/**
	 * The owning inventory is kept so commit and rollback write back to the same slot they read
	 * from; stack is a copy taken at capture time.
	 */
	private record CapturedSlot(String group, String slot, int index, TrinketInventory inventory, class_1799 stack) {
		private String key() {
			return group + "/" + slot + "[" + index + "]";
		}
	}

	/**
	 * A decoded payload entry that is not yet bound to any inventory.
	 */
	private record StoredSlot(String group, String slot, int index, class_1799 stack) {
		private String key() {
			return group + "/" + slot + "[" + index + "]";
		}
	}

	/**
	 * previous is the copy of the target slot taken at resolve time, and rollback writes it back.
	 */
	private record RestoreSlot(StoredSlot stored, TrinketInventory inventory, class_1799 previous) {
	}
}
