/*
 * 替身服务器的一部分：首页与“我的”页：版本、用户来源、数据同步、个人信息、反馈、消息、代金券（issue 4）。
 */
package server;

final class HomeApi {
	HomeApi(StubServer server) {
	}
}
