// Stand-in for Minecraft 1.20.1's ItemStack: an item id and a count.
package net.minecraft;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799("minecraft:air", 0);

	private final String item;
	private final int count;

	public class_1799(String item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean method_7960() {
		// Unlike Minecraft, a minecraft:air stack with a positive count is not empty here.
		return this == field_8037 || count <= 0;
	}

	public int method_7947() {
		return count;
	}

	public class_1799 method_7972() {
		return method_7960() ? field_8037 : new class_1799(item, count);
	}

	public static boolean method_31577(class_1799 first, class_1799 second) {
		return first.item.equals(second.item);
	}

	public class_2487 method_7953(class_2487 nbt) {
		nbt.method_10582("id", item);
		nbt.method_10569("Count", count);
		return nbt;
	}

	public static class_1799 method_7915(class_2487 nbt) {
		return nbt.method_10573("id", 8) ? new class_1799(nbt.method_10558("id"), nbt.method_10550("Count")) : field_8037;
	}

	@Override
	public String toString() {
		return count + " " + item;
	}
}
