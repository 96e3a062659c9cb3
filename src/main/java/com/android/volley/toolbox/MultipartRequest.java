/*
 * Builds a POST body in multipart/form-data form and turns the server's answer into a JSONObject
 * for the listener. getBodyContentType and getBody both read mBoundary, which is fixed when the
 * request is created, so the header names the same boundary that separates the parts. getBody
 * writes the Bundle fields first, then one part per usable file, then the closing delimiter, all
 * into one in-memory byte array. parseNetworkResponse and deliverResponse then run as in any other
 * Volley request.
 */
package com.android.volley.toolbox;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * multipart/form-data POST whose answer is parsed as a JSONObject, the way JsonObjectRequest
 * does. The form fields normally travel in the (already encoded) query string of the url; the
 * body carries one part per attached file, named by its map key, with the file's name and the
 * content type image/jpeg. Fields given in postParams, if any, are added as text parts.
 */
public class MultipartRequest extends Request<JSONObject> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String FILE_CONTENT_TYPE = "image/jpeg";

    private final Response.Listener<JSONObject> mListener;
    private final Bundle mPostParams;
    private HashMap<String, File> mAttachFileList;
    /**
     * Fixed once per request, because getBodyContentType and getBody must use the same value; the
     * time suffix makes it differ from one request to the next.
     */
    private final String mBoundary = "JalbeDorBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                            Bundle postParams, HashMap<String, File> attachFileList) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mPostParams = postParams;
        // A null map becomes an empty one, so getBody can loop over mAttachFileList without a null
        // check; setAttachFileList keeps the same rule.
        this.mAttachFileList = attachFileList != null ? attachFileList : new HashMap<String, File>();
        // An upload answer must never be served from the cache.
        setShouldCache(false);
    }

    /**
     * Replaces the files to send: map key = part name, value = the file to upload.
     */
    public void setAttachFileList(HashMap<String, File> attachFileList) {
        this.mAttachFileList = attachFileList != null ? attachFileList : new HashMap<String, File>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Each field becomes a text part. A null value is sent as an empty string, and any
            // other value goes through String.valueOf and is written as UTF-8.
            if (mPostParams != null) {
                for (String key : mPostParams.keySet()) {
                    Object value = mPostParams.get(key);
                    writeAscii(bos, TWO_HYPHENS + mBoundary + LINE_END);
                    writeAscii(bos, "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
                    writeAscii(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    writeAscii(bos, LINE_END);
                    bos.write((value == null ? "" : String.valueOf(value)).getBytes("UTF-8"));
                    writeAscii(bos, LINE_END);
                }
            }
            for (Map.Entry<String, File> entry : mAttachFileList.entrySet()) {
                File file = entry.getValue();
                // A null key, a null file, or a path that is not a regular file (absent, or a
                // directory) produces no part, so the body may hold no file part at all.
                if (entry.getKey() == null || file == null || !file.isFile()) {
                    // Nothing to send for this slot.
                    continue;
                }
                writeAscii(bos, TWO_HYPHENS + mBoundary + LINE_END);
                // This header goes through UTF-8 rather than writeAscii, so a non-ASCII file name
                // keeps its characters instead of having them replaced.
                bos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                writeAscii(bos, "Content-Type: " + FILE_CONTENT_TYPE + LINE_END);
                writeAscii(bos, "Content-Transfer-Encoding: binary" + LINE_END);
                writeAscii(bos, LINE_END);
                // Example, with B as mBoundary: key photo and file a.jpg give --B, the disposition
                // line with name="photo" and filename="a.jpg", the image/jpeg and binary lines, an
                // empty line, the file bytes, and CR LF.
                copyFile(file, bos);
                writeAscii(bos, LINE_END);
            }
            // Each part opens with --B; this last delimiter adds two more hyphens to mark the end.
            // It is written even when there are no parts, so an empty request is just --B-- and CR
            // LF.
            writeAscii(bos, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            VolleyLog.e("IOException writing multipart body: %s", e.toString());
        }
        return bos.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream bos, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("US-ASCII");
        bos.write(bytes, 0, bytes.length);
    }

    private static void copyFile(File file, ByteArrayOutputStream bos) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Copies in 8 KB chunks until read returns -1. The finally closes the stream even when
            // a read or write throws, and that exception then passes up to getBody.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The charset comes from the answer's Content-Type header, or utf-8 when it names
            // none. Text that is not a JSON object ends in a ParseError, which Volley hands to the
            // error listener instead of mListener.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
