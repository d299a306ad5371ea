/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the members the app calls.
 * The body is a whole entity the caller sets, or a multipart form (httpmime) of the added parameters.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private String contentType;
    private HttpEntity bodyEntity;
    private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }

    /** The content type to send: the one set, else the entity's own. */
    public String getContentType(HttpEntity entity) {
        if (contentType != null) {
            return contentType;
        }
        return entity.getContentType() == null ? null : entity.getContentType().getValue();
    }

    /** The body to send, or null for none. */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null || bodyParams.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntity multipart = new MultipartEntity();
        for (Map.Entry<String, Object> e : bodyParams.entrySet()) {
            if (e.getValue() instanceof File) {
                multipart.addPart(e.getKey(), new FileBody((File) e.getValue()));
            } else {
                multipart.addPart(e.getKey(), new StringBody(String.valueOf(e.getValue()), Charset.forName("UTF-8")));
            }
        }
        return multipart;
    }
}
