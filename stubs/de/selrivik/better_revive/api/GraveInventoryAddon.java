// Stand-in for Better Revive's API (not served here): an inventory that a grave keeps.
package de.selrivik.better_revive.api;

import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public interface GraveInventoryAddon {
	class_2960 id();

	AddonInventoryTransaction beginCapture(class_3222 player);

	AddonInventoryRestoreTransaction beginRestore(class_3222 player, class_2487 data);

	void restore(class_3222 player, class_2487 data) throws Exception;

	int removeMatchingItems(class_3222 player, Predicate<class_1799> predicate);
}
