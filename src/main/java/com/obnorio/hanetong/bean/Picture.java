package com.obnorio.hanetong.bean;

/** A local picture to upload: the path of its file. */
public class Picture {
	private String file;

	public Picture(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}
}
