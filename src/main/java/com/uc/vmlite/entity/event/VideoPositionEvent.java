/*
 * Bus event pairing a scene name with a position; the constructor overwrites the -1 default.
 */
package com.uc.vmlite.entity.event;

public class VideoPositionEvent implements BaseEvent {
	private int position = -1;
	private String scene;
	public VideoPositionEvent(String scene, int position) {
		this.scene = scene;
		this.position = position;
	}
	public int getPosition() {
		return position;
	}

	public String getScene() {
		return scene;
	}
}
