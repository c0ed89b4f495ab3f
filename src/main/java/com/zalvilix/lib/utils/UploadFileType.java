/*
 * Enumerates the two upload file types, a PNG image and an AMR file.
 */
package com.zalvilix.lib.utils;

public enum UploadFileType {
	IMAGE_PNG, YUYIN_AMR
}
