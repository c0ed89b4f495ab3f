/*
 * 替身服务器的一部分：健康档案的上传与读取（issue 3）。
 */
package server;

final class RecordApi {
	RecordApi(StubServer server) {
	}
}
