package com.aldenor.orpheodroidmodel;

/**
 * The record of a downloaded source file: its uri on the server and where it is stored.
 */
public class SourceDB {

	private String uri;
	private String fileName;
	private String filePath;
	private int filesize;

	public SourceDB() {
	}

	public SourceDB(String uri, String fileName, String filePath, int filesize) {
		this.uri = uri;
		this.fileName = fileName;
		this.filePath = filePath;
		this.filesize = filesize;
	}

	public String getUri() {
		return uri;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
