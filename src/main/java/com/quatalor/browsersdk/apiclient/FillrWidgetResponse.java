/*
 * Reads a content stream fully as UTF-8 text while computing its SHA-1 on the fly. It returns the
 * text only when the text is non-empty and the lowercase hex digest equals the checksum header
 * given at construction. A read failure, an unavailable algorithm or a null header gives null
 * instead.
 */
package com.quatalor.browsersdk.apiclient;

import com.quatalor.browsersdk.model.FillrWidgetParams;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class FillrWidgetResponse {

    private final InputStream inputStream;
    private final String checksumHeader;
    private FillrWidgetParams fillrWidgetParams;

    public FillrWidgetResponse(InputStream contentStream, String awsChecksumHeader) {
        this.checksumHeader = awsChecksumHeader;
        this.inputStream = contentStream;
    }

    public FillrWidgetResponse(InputStream contentStream, String awsChecksumHeader, FillrWidgetParams fillrWidgetParams) {
        this(contentStream, awsChecksumHeader);
        this.fillrWidgetParams = fillrWidgetParams;
    }

    public String getWidgetString() {
        String widgetContent = null;

        try {
            // The digest is updated as IOUtils reads through this wrapper, so the hash covers
            // exactly the bytes that were decoded into the string.
            DigestInputStream dis = new DigestInputStream(inputStream, MessageDigest.getInstance("SHA-1"));
            widgetContent = IOUtils.toString(dis, "utf-8");
            MessageDigest md = dis.getMessageDigest();
            String checksum = toHex(md.digest());
            // A null checksumHeader throws NullPointerException here, and the catch below turns
            // that into null. The comparison is case-sensitive, so the header must be lowercase
            // hex.
            return (widgetContent.length() > 0 && checksumHeader.equals(checksum)) ? widgetContent : null;

        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, so (byte) -1 gives "ff" and a 20-byte
            // SHA-1 digest gives 40 characters.
            buffer.append(String.format("%02x", b));
        }
        return buffer.toString();
    }

}
