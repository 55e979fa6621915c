// Stand-in for AndEngine's MusicManager: a plain holder passed to music.
package org.andengine.audio.music;

public class MusicManager {
}
