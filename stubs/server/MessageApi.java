/*
 * 替身服务器的一部分：消息、代金券、版本与帮助等“关于/消息/收藏”（issue 4）。
 */
package server;

final class MessageApi {
	MessageApi(StubServer server) {
	}
}
