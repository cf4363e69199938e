// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
	public enum DamageCause {
		CONTACT, ENTITY_ATTACK, FALL
	}
	
	private final DamageCause cause;
	
	public EntityDamageEvent(Entity entity, DamageCause cause) {
		super(entity);
		this.cause = cause;
	}
	
	public DamageCause getCause() {
		return cause;
	}
}
