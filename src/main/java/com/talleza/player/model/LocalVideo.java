/*
 * Plain holder of one local video's album, title, id, file path and duration.
 */
package com.talleza.player.model;

public class LocalVideo {

	public String album;
	public String title;
	public int id;
	public String path;
	public long duration;
}
