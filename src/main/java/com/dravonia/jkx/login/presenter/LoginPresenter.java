/*
 * A single shared presenter that handles login, registration, password setting, SMS codes and
 * server config downloads over the inherited jkxServer connection. Each operation registers a
 * JKXServer or ServerConfig listener before it starts the connection or request, and most of these
 * listeners remove themselves after the response they wait for. A successful login saves the
 * credentials and nonce, then requests the code table and the colour config. User rights arrive as
 * a server notification, and loginViewer is kept in a field so that these later callbacks can
 * reach the screen.
 */
package com.dravonia.jkx.login.presenter;

import android.util.Log;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.common.SimpleJkxServerListener;
import com.dravonia.jkx.login.viewer.LoginViewer;
import com.dravonia.jkx.login.viewer.RegistViewer;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.color.ColorManager;
import com.dravonia.jkx.server.right.UserRight;
import com.dravonia.jkx.server.serverconfig.CodeTableConfig;
import com.dravonia.jkx.server.serverconfig.ColorConfig;
import com.dravonia.jkx.server.serverconfig.ConfigBase;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.VersionConfig;
import com.dravonia.jkx.server.x01.ChangePassRequest;
import com.dravonia.jkx.server.x01.RegisterRequest;
import com.dravonia.jkx.server.x01.SmsCodeRequest;
import com.dravonia.jkx.server.x02.CloseQuoteNotifyRequest;
import com.dravonia.jkx.utils.SPUtil;

/**
 * 登陆界面Presenter
 */
public class LoginPresenter extends BasePresenter implements JKXServer.JKXNotificationListener {

	private static LoginPresenter instance;

	/**
	 * Created on the first call and reused afterwards, so every screen shares the same instance
	 * and its stored loginViewer.
	 */
	public static LoginPresenter getInstance() {
		if (instance == null) {
			instance = new LoginPresenter();
		}
		return instance;
	}

	private LoginPresenter() {

	}

	/**
	 * Set by login and read by the config callbacks, which skip onLogin while it is null.
	 */
	private LoginViewer loginViewer;

	//登陆服务器
	public void login(final String address, final int port, final String name, final String pwd, LoginViewer viewer) {
		this.loginViewer = viewer;

		JkxApplication.getInstance().removeServerListener();

		// Any current connection is closed first, so the login below runs on the connection opened
		// at the end of this method.
		jkxServer.disconnect();
		// Registers for the notification handled in onDataReceived, which parses it as user
		// rights.
		jkxServer.addServerNotification((byte) 7, (byte) 2, this);

		jkxServer.addServerListener(new JKXServer.JKXServerListener() {
			@Override
			public void onServerConnected(JKXServer jkxServer) {
				//连接成功
				String imei = SPUtil.getString("pre_imei", "");
				// Logs in with the device id that WelcomeActivity stored under pre_imei.
				LoginPresenter.this.jkxServer.login(name, pwd, imei);
			}

			@Override
			public void onServerDisconnected(JKXServer server) {

			}

			@Override
			public void onServerLogin(JKXServer server, int loginResult, String nonce) {
				switch (loginResult) {
					case 0:
						//登陆成功
						SPUtil.setString("user_name", name);
						SPUtil.setString("password", pwd);
						SPUtil.setString("nonce", nonce);

						// Both config files are requested only after a successful login, and each
						// file's handler calls onLogin when that file arrives.
						getCodeConfig();
						getColorConfig();
						break;
					case -1:
						//登陆失败
						showToast("登录失败，请检查网络或联系示例科技");
						loginViewer.onLoginError();
						break;
					case 1:
						//密码错误
						showToast("密码错误");
						loginViewer.onLoginError();
						break;
					case 2:
						//注册码不正确
						showToast("注册码不正确");
						loginViewer.onLoginError();
						break;
					case 3:
						//账号不存在
						showToast("账号不存在");
						loginViewer.onLoginError();
						break;
					case 4:
						//到期
						showToast("您的账户已经到期,请及时联系示例科技");
						loginViewer.onLoginError();
						break;

				}

				// Runs for every result code, including unlisted ones, so this listener serves a
				// single login attempt.
				server.removeServerListener(this);
			}
		});
		// Called after the listener is added, so the connect and login callbacks reach it.
		jkxServer.connectToServer(address, port);
	}

	public void regist(String name, String company, String phone, final RegistViewer registViewer) {
		RegisterRequest registerRequest = new RegisterRequest(new RegisterRequest.RegisterRequestListener() {
			@Override
			public void onRegistered(RegisterRequest registerRequest) {
				// Codes 1 to 3 only show a toast and leave the screen on step one; other codes do
				// nothing.
				switch (registerRequest.repResult) {
					case 0:
						//注册成功
						registViewer.onRegist();

						break;
					case 1:
						//已被其他域名注册
						showToast("本手机号已被其他域名注册");
						break;
					case 2:
						//不是11位手机号
						showToast("请输入正确的手机号");
						break;
					case 3:
						//用户已经存在
						showToast("已注册过，请登录");
						break;
				}
			}

			@Override
			public void onRequestError(RequestBase requestBase) {
				showToast(requestBase.errorString);
			}
		});

		registerRequest.reqUserName = name;
		registerRequest.reqCompany = company;
		registerRequest.reqPhoneNumber = phone;
		// The realm sent with the registration, SMS and password requests is the stored device id.
		registerRequest.reqRealm = SPUtil.getString("pre_imei", "");

		connectToServer();
		jkxServer.addServerListener(new SimpleJkxServerListener() {
			@Override
			public void onServerConnected(JKXServer server) {
				super.onServerConnected(server);

				// The request is sent only once the connection reports that it is connected.
				sendRequest(registerRequest);
			}

			@Override
			public void onServerLogin(JKXServer server, int loginResult, String nonce) {
				//连接失败后移除，不在以后的连接上发送
				if (loginResult == -1) {
					server.removeServerListener(this);
				}
			}
		});
	}

	public void changePwd(String msgCode, String pwd, String phone, final RegistViewer registViewer) {
		ChangePassRequest changePassRequest = new ChangePassRequest(new ChangePassRequest.ChangePassRequestListener() {
			@Override
			public void onPassChanged(ChangePassRequest changePassRequest) {
				// Only 0 advances the screen. Codes 1 and 2 and any other value fall to default
				// and show nothing.
				switch (changePassRequest.repResult) {
					case 0:
						//修改成功
						registViewer.onPwdSetted();
						break;
					case 3:
						//验证码不正确
						showToast("验证码不正确！");
						break;
					case 4:
						//用户修改失败
						showToast("修改失败！");
						break;
					case 5:
						//服务器错误
						showToast("服务器出错！");
						break;
					default:
						break;
				}
			}

			@Override
			public void onRequestError(RequestBase requestBase) {
				showToast(requestBase.errorString);
			}
		});
		changePassRequest.reqPhoneNumber = phone;
		changePassRequest.reqNewPass = pwd;
		changePassRequest.reqSmsCode = msgCode;
		changePassRequest.reqRealm = SPUtil.getString("pre_imei", "");

		// Unlike regist, this hands the request to sendRequest without calling connectToServer
		// first.
		sendRequest(changePassRequest);

	}

	public void getMsgCode(String phone) {
		SmsCodeRequest smsCodeRequest = new SmsCodeRequest(new SmsCodeRequest.SmsCodeRequestListener() {
			@Override
			public void onSmsCodeSent(SmsCodeRequest smsCodeRequest) {
				//验证码发送成功
				LoginPresenter.this.showToast("验证码已经发送，请注意接收！");
			}

			@Override
			public void onRequestError(RequestBase requestBase) {
				LoginPresenter.this.showToast(requestBase.errorString);
			}
		});

		smsCodeRequest.reqPhoneNumber = phone;
		smsCodeRequest.reqRealm = SPUtil.getString("pre_imei", "");

		sendRequest(smsCodeRequest);

	}


	/**
	 * Non-null while a version-fetch listener is registered, so a repeat call reuses it instead of
	 * adding a second one. It is cleared once the server connects or a login fails.
	 */
	private SimpleJkxServerListener getVersionListener;

	//获取Version.ini
	public void getVersionConfig(String address, int port, final LoginViewer loginViewer) {

		Log.d("wyblog", "getVersionConfig: " + loginViewer);

		jkxServer.disconnect();
		if (getVersionListener == null) {
			getVersionListener = new SimpleJkxServerListener() {
				@Override
				public void onServerLogin(JKXServer server, int loginResult, String nonce) {
					super.onServerLogin(server, loginResult, nonce);

					if (loginResult == -1) {
						//失败后移除，下次请求为当前界面新建监听
						server.removeServerListener(this);
						LoginPresenter.this.getVersionListener = null;
						loginViewer.onGetVersionError();
					}
				}

				@Override
				public void onServerConnected(JKXServer server) {
					// This config listener ignores other files and removes itself after
					// VERSION.INI arrives.
					LoginPresenter.this.serverConfig.addListener(new ServerConfig.ServerConfigListener() {
						@Override
						public void onServerConfigFetched(String filename, ConfigBase configData) {

							if (filename.equalsIgnoreCase("VERSION.INI")) {
								VersionConfig versionConfig = (VersionConfig) configData;
								LoginPresenter.this.serverConfig.removeListener(this);

								loginViewer.onGetVersionInfo(versionConfig);
							}
						}
					});
					LoginPresenter.this.serverConfig.requestServerConfig("VERSION.INI", 5);
					// The connection listener is removed right after the request, so later
					// reconnects do not fetch the version again.
					LoginPresenter.this.jkxServer.removeServerListener(LoginPresenter.this.getVersionListener);
					LoginPresenter.this.getVersionListener = null;
				}

				@Override
				public void onServerDisconnected(JKXServer server) {
					super.onServerDisconnected(server);

				}
			};
			jkxServer.addServerListener(getVersionListener);
		}

		jkxServer.connectToServer(address, port);
	}

	//获取Config.ini
	public void getColorConfig() {
		serverConfig.addListener(new ServerConfig.ServerConfigListener() {
			@Override
			public void onServerConfigFetched(String filename, ConfigBase configData) {
				if (filename.equalsIgnoreCase("CONFIG.INI")) {
					ColorConfig colorConfig = (ColorConfig) configData;
					serverConfig.removeListener(this);

					//设置颜色值表
					ColorManager.shareInstance().parseColorConfigFile(colorConfig.colorContent);
					if (loginViewer != null) {
						loginViewer.onLogin();
					}
				}
			}
		});
		serverConfig.requestServerConfig("CONFIG.INI", 4);
	}

	//获取CodeTable.dat
	public void getCodeConfig() {
		serverConfig.addListener(new ServerConfig.ServerConfigListener() {
			@Override
			public void onServerConfigFetched(String filename, ConfigBase configData) {

				if (filename.equalsIgnoreCase("CODETABLE.DAT")) {
					CodeTableConfig codeTableConfig = (CodeTableConfig) configData;
					serverConfig.removeListener(this);
					// The code table and the stock list are stored in the application object
					// before onLogin is called.
					JkxApplication.getInstance().setCodeTableMap(codeTableConfig.codeTableMap);
					JkxApplication.getInstance().setAllStockInfoList(codeTableConfig.allStockInfoList);

					if (loginViewer != null) {
						loginViewer.onLogin();
					}
				}
			}
		});
		serverConfig.requestServerConfig("CODETABLE.DAT", 1);

		//关闭行情
		CloseQuoteNotifyRequest closeQuoteNotifyRequest = new CloseQuoteNotifyRequest(null);
		sendRequest(closeQuoteNotifyRequest);
	}

	@Override
	public void onDataReceived(JkxInputStream jkxInputStream) {
		// Stores the parsed user rights, then unregisters the notification, so only the first
		// payload after each login is handled.
		UserRight userRight = UserRight.parseUserRight(jkxInputStream);
		JkxApplication.getInstance().setUserRight(userRight);

		jkxServer.removeServerNotification((byte) 7, (byte) 2, this);
	}

}
