// Stand-in for AndEngine's SoundManager: a plain holder passed to sounds.
package org.andengine.audio.sound;

public class SoundManager {
}
