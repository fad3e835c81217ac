/*
 * Immutable handle for a started engine process. Two sessions are equal when their id strings are
 * equal, so a session rebuilt from the same id works as a map key; toString gives the bare id.
 */
package MITI.mimb.driver;

import java.util.Objects;

/**
 * A started engine process, known by its session id.
 */
public class MimbSession {

	private final String sessionId;

	public MimbSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MimbSession && Objects.equals(sessionId, ((MimbSession)obj).sessionId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(sessionId);
	}

	@Override
	public String toString() {
		return sessionId;
	}
}
