// Stand-in for Trinkets' TrinketsApi (not served here): keeps the component of each player that has one.
package dev.emi.trinkets.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_3222;

public final class TrinketsApi {
	private static final Map<class_3222, TrinketComponent> COMPONENTS = new WeakHashMap<>();

	/** Gives the player a component with no slots yet; a host adds them with TrinketComponent.addSlot. */
	public static TrinketComponent attach(class_3222 player) {
		return COMPONENTS.computeIfAbsent(player, owner -> new TrinketComponent());
	}

	public static Optional<TrinketComponent> getTrinketComponent(class_3222 player) {
		return Optional.ofNullable(COMPONENTS.get(player));
	}
}
