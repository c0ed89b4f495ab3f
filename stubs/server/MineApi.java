/*
 * 替身服务器的一部分：“我的”页的个人信息、改名改区、换手机号、改密码、头像、反馈（issue 4）。
 */
package server;

final class MineApi {
	MineApi(StubServer server) {
	}
}
