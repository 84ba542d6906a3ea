// Stand-in for Better Revive's API (not served here): what a grave keeps of an addon.
package de.selrivik.better_revive.api;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

public record AddonInventorySnapshot(class_2487 data, List<class_1799> fallbacks) {
	public static AddonInventorySnapshot empty() {
		return new AddonInventorySnapshot(new class_2487(), List.of());
	}
}
