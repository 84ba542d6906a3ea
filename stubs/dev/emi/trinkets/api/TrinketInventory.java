// Stand-in for Trinkets' TrinketInventory (not served here): a slot's fixed places, empty at first.
package dev.emi.trinkets.api;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.class_1799;

public final class TrinketInventory {
	private final class_1799[] stacks;
	private final Predicate<class_1799> rule;

	TrinketInventory(int size, Predicate<class_1799> rule) {
		stacks = new class_1799[size];
		Arrays.fill(stacks, class_1799.field_8037);
		this.rule = rule;
	}

	public int method_5439() {
		return stacks.length;
	}

	public class_1799 method_5438(int index) {
		return stacks[index];
	}

	public void method_5447(int index, class_1799 stack) {
		stacks[index] = stack;
	}

	public void method_5431() {
		// nothing to sync here
	}

	public boolean method_5437(int index, class_1799 stack) {
		return rule.test(stack);
	}

	@Override
	public String toString() {
		return Arrays.toString(stacks);
	}
}
