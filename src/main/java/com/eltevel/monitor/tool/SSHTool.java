/*
 * Command-line tool that logs in to an SSH server with a password and then downloads or uploads a
 * file over SCP, or runs a remote command and streams its output to standard output. main picks
 * the mode from whichever of --download, --upload or --shell is present. It fills the shared
 * connection settings through init, then calls the matching run method. Each run method opens its
 * own connection, authenticates, does its work only if login completes, and disconnects in every
 * case where no exception is thrown.
 */
package com.eltevel.monitor.tool;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.connection.Channel;
import com.sshtools.j2ssh.connection.ChannelEventListener;
import com.sshtools.j2ssh.connection.ChannelState;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.eltevel.utils.lang.CommandLineUtil;
import com.eltevel.utils.lang.Log4jConfig;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 这个工具可以通过ssh从服务器下载、上传数据或执行命令
 * 
 */
public class SSHTool {
	private final static Logger logger = Logger.getLogger(SSHTool.class);
	/**
	 * Connection settings shared by the run methods; they are unset until init is called.
	 */
	static private String user;
	static private int port;
	static private String pwd;
	static private String host;

	/**
	 * Uses SFTP on the server's default port, taking its credentials as arguments instead of from
	 * the static fields.
	 */
	static void downloadFileFromSrv(String srv, String user, String password,
			String remoteFilePath, String localFilePath) throws IOException {
		logger.info("download " + srv + ":" + remoteFilePath + " to "
				+ localFilePath);

		SshClient ssh = new SshClient();
		ssh.connect(srv);
		PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
		auth.setAuthenticationPrompt(null);
		auth.setUsername(user);
		auth.setPassword(password);
		int result = ssh.authenticate(auth);

		if (result == AuthenticationProtocolState.COMPLETE) {
			logger.info("login Ok ... start download ...");
			ssh.openSftpClient().get(remoteFilePath, localFilePath);
		} else {
			// A failed login is only logged; the method returns normally and the caller cannot
			// tell it from success.
			logger.info("loginFail ...");
		}

		ssh.disconnect();
	}

	private static void printHelp() {
		System.out
				.println("--download --host host --port 22 --user user --pwd password --remotePath path --localPath path");
		System.out
				.println("--upload --host host --port 22 --user user --pwd password --remotePath path --localPath path");
		System.out
				.println("--shell --host host --port 22 --user user --pwd password --cmd \"cdm ddfd dfcmd \"");
	}

	/**
	 * port must be present and numeric, or parseInt throws and main logs the error.
	 */
	static void init(Properties cmdProp) {
		user = CommandLineUtil.getParam(cmdProp, "user");
		pwd = CommandLineUtil.getParam(cmdProp, "pwd");
		host = CommandLineUtil.getParam(cmdProp, "host");

		String strPort = CommandLineUtil.getParam(cmdProp, "port");
		port = Integer.parseInt(strPort);
	}

	static void runUpload(String remotePath, String localPath) throws Exception {
		SshClient ssh = new SshClient();
		ssh.connect(host, port);
		PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
		auth.setAuthenticationPrompt(null);
		auth.setUsername(user);
		auth.setPassword(pwd);
		int result = ssh.authenticate(auth);

		if (result == AuthenticationProtocolState.COMPLETE) {
			logger.info("login Ok ... ");
			// Sends the local file to the remote path through SCP.
			ssh.openScpClient().put(localPath, remotePath, false);
		} else {
			logger.info("loginFail ...");
		}

		ssh.disconnect();

	}

	static void runDownload(String remotePath, String localPath)
			throws Exception {
		SshClient ssh = new SshClient();
		ssh.connect(host, port);
		PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
		auth.setAuthenticationPrompt(null);
		auth.setUsername(user);
		auth.setPassword(pwd);
		int result = ssh.authenticate(auth);

		if (result == AuthenticationProtocolState.COMPLETE) {
			logger.info("login Ok ... ");
			// Arguments go to get in the order localPath, remotePath.
			ssh.openScpClient().get(localPath, remotePath, false);
		} else {
			logger.info("loginFail ...");
		}

		ssh.disconnect();

	}
	
	static void runShell(String cmd) throws IOException,InterruptedException {
		SshClient ssh = new SshClient();
		ssh.connect(host, port);
		PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
		auth.setAuthenticationPrompt(null);
		auth.setUsername(user);
		auth.setPassword(pwd);
		int result = ssh.authenticate(auth);

		if (result == AuthenticationProtocolState.COMPLETE) {
			logger.info("login Ok ... ");
			// Opens a session channel whose listener copies every received output chunk straight
			// to standard output.
			SessionChannelClient scc=ssh.openSessionChannel();
			scc.addEventListener(new ChannelEventListener(){

				public void onChannelClose(Channel channel) {
				}

				public void onChannelEOF(Channel channel) {
				}

				public void onChannelOpen(Channel channel) {
				}

				public void onDataReceived(Channel channel, byte[] data) {
					try {
						System.out.write(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				public void onDataSent(Channel channel, byte[] bytes) {
				}
				
			});
			scc.executeCommand(cmd);
			
			//等待命令执行完
			scc.getState().waitForState(ChannelState.CHANNEL_CLOSED);
		} else {
			logger.info("loginFail ...");
		}

		ssh.disconnect();

	}
	

	public static void main(String[] args) {
		Log4jConfig.LogAlltoConsole();

		Properties cmdProp = CommandLineUtil.parseCommandParam(args);

		// With no arguments at all, only help is printed.
		if (cmdProp.size() == 0) {
			printHelp();
			return;
		}

		try {

			// Modes are checked in order, so download wins over upload, and upload over shell, if
			// several flags are given.
			if (cmdProp.getProperty("download") != null) {
				String remotePath = CommandLineUtil.getParam(cmdProp,
						"remotePath");
				String localPath = CommandLineUtil
						.getParam(cmdProp, "localPath");

				init(cmdProp);
				runDownload(remotePath, localPath);

			} else if (cmdProp.getProperty("upload") != null) {
				String remotePath = CommandLineUtil.getParam(cmdProp,
						"remotePath");
				String localPath = CommandLineUtil
						.getParam(cmdProp, "localPath");

				init(cmdProp);
				runUpload(remotePath, localPath);
			} else if (cmdProp.getProperty("shell") != null) {
				init(cmdProp);
				String cmd = CommandLineUtil
						.getParam(cmdProp, "cmd");
				
				runShell(cmd);
			} else {
				printHelp();
			}
		} catch (Exception ex) {
			// Failures are logged only and the process ends normally.
			logger.error("",ex);
		}

	}

}
