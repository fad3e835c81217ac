/*
 * Value key for one bridge in one direction. Equality and hash both use the id string and the
 * direction, so the same id under IMPORT and under EXPORT gives two distinct keys. A null id
 * equals only another null id.
 */
package MITI.mimb.bridge;

import java.util.Objects;

/**
 * Identifies a bridge by its id and direction.
 */
public class BridgeId {

	public enum Direction {
		IMPORT,
		EXPORT
	}

	private final String id;
	private final Direction direction;

	public BridgeId(String id, Direction direction) {
		this.id = id;
		this.direction = direction;
	}

	public String getId() {
		return id;
	}

	public Direction getDirection() {
		return direction;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BridgeId && Objects.equals(id, ((BridgeId)obj).id) && direction == ((BridgeId)obj).direction;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, direction);
	}

	@Override
	public String toString() {
		return id + " (" + direction + ")";
	}
}
