/*
 * Gives the file parts and text fields of a multipart request body, each keyed by part name.
 */
package app.imageloader.request;

import java.io.File;
import java.util.Map;

public interface MultipartSource {

	Map<String, File> getFileParams();
	
	Map<String, String> getStringParams();
	
} // MultipartSource
