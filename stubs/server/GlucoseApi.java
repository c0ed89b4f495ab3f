/*
 * 替身服务器的一部分：血糖：手动与血糖仪读数的上传与查询（issue 5）。
 */
package server;

final class GlucoseApi {
	GlucoseApi(StubServer server) {
	}
}
