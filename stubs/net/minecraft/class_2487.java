// Stand-in for Minecraft 1.20.1's NbtCompound: named ints, strings, lists and compounds.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void method_10569(String key, int value) {
		values.put(key, value);
	}

	public void method_10582(String key, String value) {
		values.put(key, value);
	}

	public void method_10566(String key, Object element) {
		values.put(key, element);
	}

	public int method_10550(String key) {
		// Minecraft's getInt also reads other numeric tags, such as byte or long; this stub gives
		// 0 for anything but an Integer.
		return values.get(key) instanceof Integer value ? value : 0;
	}

	public String method_10558(String key) {
		return values.get(key) instanceof String value ? value : "";
	}

	public class_2487 method_10562(String key) {
		return values.get(key) instanceof class_2487 value ? value : new class_2487();
	}

	public class_2499 method_10554(String key, int type) {
		return values.get(key) instanceof class_2499 list && list.stream().allMatch(element -> type(element) == type) ? list : new class_2499();
	}

	public boolean method_10573(String key, int type) {
		return type(values.get(key)) == type;
	}

	// NBT's tag type ids: 3 int, 8 string, 9 list, 10 compound
	private static int type(Object element) {
		if (element instanceof Integer) return 3;
		if (element instanceof String) return 8;
		if (element instanceof class_2499) return 9;
		return element instanceof class_2487 ? 10 : 0;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
