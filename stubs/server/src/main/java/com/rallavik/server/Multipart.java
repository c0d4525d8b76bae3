package com.rallavik.server;

import com.rallavik.api.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the backend's form upload parsing: reads a multipart/form-data body into its
 * parts by name.
 */
class Multipart {

    static class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final byte[] CRLF_CRLF = {'\r', '\n', '\r', '\n'};

    static Map<String, Part> parse(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Matcher matcher = PARAM.matcher(contentType);
            while (matcher.find()) {
                if (matcher.group(1).equalsIgnoreCase("boundary")) {
                    boundary = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        Map<String, Part> parts = new LinkedHashMap<>();
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int lineEnd = position + delimiter.length;
            // "--" after the delimiter closes the body
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
                break;
            }
            lineEnd = indexOf(body, new byte[]{'\r', '\n'}, lineEnd);
            if (lineEnd < 0) {
                break;
            }
            int headersEnd = indexOf(body, CRLF_CRLF, lineEnd);
            if (headersEnd < 0) {
                break;
            }
            String headers = headersEnd > lineEnd + 2
                    ? new String(body, lineEnd + 2, headersEnd - lineEnd - 2, StandardCharsets.UTF_8) : "";
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            Part part = new Part();
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    Matcher matcher = PARAM.matcher(header.substring(colon + 1));
                    while (matcher.find()) {
                        String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                        if (matcher.group(1).equalsIgnoreCase("name")) {
                            part.name = value;
                        } else if (matcher.group(1).equalsIgnoreCase("filename")) {
                            part.filename = value;
                        }
                    }
                }
            }
            part.data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            position = dataEnd + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
