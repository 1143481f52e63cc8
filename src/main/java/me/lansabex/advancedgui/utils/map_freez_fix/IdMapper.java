/*
 * Hands out consecutive ids from a start value and gives each distinct input id one fixed output;
 * for example, starting at 5000, map(7), map(9) and map(7) return 5000, 5001 and 5000.
 */
package me.lansabex.advancedgui.utils.map_freez_fix;

import java.util.HashMap;
import java.util.Map;

public class IdMapper {
	private int nextId;
	private Map<Integer, Integer> mapper = new HashMap<>();

	public IdMapper(int nextId) {
		this.nextId = nextId;
	}

	public int map(int id) {
		Integer mapped = this.mapper.get(id);
		if (mapped == null) {
			mapped = this.nextId++;
			this.mapper.put(id, mapped);
		}
		return mapped;
	}
}
