// Stand-in for xUtils 2's MultipartEntity: hands on to httpmime's multipart body.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
