/*
 * 替身服务器的一部分：首页：版本、用户来源、数据同步（issue 4）。
 */
package server;

final class HomeApi {
	HomeApi(StubServer server) {
	}
}
