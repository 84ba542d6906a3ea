// Stand-in for the hosts, Fabric Loader and Better Revive (neither runs here): loads the mod as Fabric does,
// then has a player die, clears grave compasses and revives the player as Better Revive does.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.selrivik.better_revive.api.AddonInventoryTransaction;
import de.selrivik.better_revive.api.BetterReviveApi;
import de.selrivik.better_revive.api.GraveInventoryAddon;

import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketInventory;
import dev.emi.trinkets.api.TrinketsApi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class HostsExample {
	public static void main(String[] args) throws Exception {
		JsonObject mod;
		try (Reader reader = new InputStreamReader(HostsExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// Fabric Loader also accepts entrypoints written as objects with an adapter and value, and
		// method or field references. This loop handles only plain class names that have a
		// no-argument constructor.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
		}

		class_3222 player = new class_3222();
		TrinketComponent trinkets = TrinketsApi.attach(player);
		trinkets.addSlot("chest", "necklace", 1, stack -> true).method_5447(0, new class_1799("minecraft:totem_of_undying", 1));
		TrinketInventory rings = trinkets.addSlot("hand", "ring", 2, stack -> true);
		rings.method_5447(0, new class_1799("better_revive:grave_compass", 1));
		rings.method_5447(1, new class_1799("minecraft:gold_ingot", 3));
		System.out.println("Worn: " + trinkets.getInventory());

		Map<class_2960, class_2487> grave = new LinkedHashMap<>();
		for (GraveInventoryAddon addon : BetterReviveApi.graveInventoryAddons().values()) {
			AddonInventoryTransaction capture = addon.beginCapture(player);
			grave.put(addon.id(), capture.snapshot().data());
			capture.commit();
		}
		System.out.println("Grave: " + grave);
		System.out.println("After death: " + trinkets.getInventory());

		for (GraveInventoryAddon addon : BetterReviveApi.graveInventoryAddons().values()) {
			System.out.println("Grave compasses removed: " + addon.removeMatchingItems(player, BetterReviveApi::isGraveCompass));
			addon.restore(player, grave.get(addon.id()));
		}
		System.out.println("After revive: " + trinkets.getInventory());
	}
}
