// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> items = new ArrayList<ItemStack>(); // Slot 0 is the one in hand
	private ItemStack[] armor = new ItemStack[4];
	
	public void clear() {
		items.clear();
	}
	
	public void setArmorContents(ItemStack[] armor) {
		this.armor = armor == null ? new ItemStack[4] : armor; // null takes all armour off
	}
	
	public void addItem(ItemStack... added) {
		items.addAll(Arrays.asList(added));
	}
	
	public ItemStack getItem(int slot) {
		return slot < items.size() ? items.get(slot) : null;
	}
}
