// Stand-in for Worldology's PlayerProgress: a player's level.
package com.garnovel.worldology.progress;

public final class PlayerProgress {
	public int level;

	public int getLevel() {
		return level;
	}
}
