// Stand-in for the support site's file upload, served by the MRGS server stand-in: takes the
// multipart form (the page's post parameters and "file") and names the file by its content's MD5.
package mrgsserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits the multipart body on its boundary, takes the part with a filename as the file, and
 * answers with its MD5 hex plus extension, or an error when the file or sign, project_id or
 * user_id is missing.
 */
final class SupportUpload {

    private SupportUpload() {
    }

    /** {"file":[{"md5name"}]} for a signed upload of a file, else {"file":[{"md5name":"","error"}]}. */
    static MRGSServer.Answer answer(String contentType, byte[] body) throws Exception {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=", "");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "";
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : boundary == null ? new String[0] : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, value);
            }
        }
        String error = null;
        if (file == null) {
            error = "no file";
        } else if (fields.get("sign") == null || fields.get("project_id") == null || fields.get("user_id") == null) {
            error = "not signed";
        }
        JSONObject entry = new JSONObject();
        if (error != null) {
            entry.put("md5name", "").put("error", error);
        } else {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            int dot = fileName.lastIndexOf('.');
            entry.put("md5name", md5 + (dot >= 0 ? fileName.substring(dot) : ""));
        }
        return MRGSServer.ok(new JSONObject().put("file", new JSONArray().put(entry)).toString());
    }
}
