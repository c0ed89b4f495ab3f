/*
 * 替身服务器的一部分：解析 multipart/form-data 请求体（头像、饮食图片等上传）。
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	static void parse(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, mark, 0);
		while (pos >= 0) {
			int start = pos + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher m = NAME.matcher(headers);
			if (m.find()) {
				if (headers.contains("filename=")) {
					files.put(m.group(1), content);
				} else {
					fields.put(m.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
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
