/*
 * Empty abstract base type that declares no members or behavior.
 */
package com.garbeto.media.shortvideo.audio;

public abstract class AudioSink {
}
