// Stand-in for Minecraft 1.20.1's NbtList: a list of NBT elements.
package net.minecraft;

import java.util.ArrayList;

public final class class_2499 extends ArrayList<Object> {
	public class_2487 method_10602(int index) {
		return get(index) instanceof class_2487 compound ? compound : new class_2487();
	}
}
