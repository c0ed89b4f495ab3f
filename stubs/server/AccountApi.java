/*
 * 替身服务器的一部分：账号：登录、注册、找回密码、健康档案（issue 3）。
 */
package server;

final class AccountApi {
	AccountApi(StubServer server) {
	}
}
