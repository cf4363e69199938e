// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int amount;
	private short durability; // Wear: 0 is new
	
	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}
	
	public Material getType() {
		return type;
	}
	
	public short getDurability() {
		return durability;
	}
	
	public void setDurability(short durability) {
		this.durability = durability;
	}
}
