// Stand-in for xUtils 2's FileBody: hands on to httpmime's file part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file, String mimeType) {
		super(file, mimeType);
	}
}
