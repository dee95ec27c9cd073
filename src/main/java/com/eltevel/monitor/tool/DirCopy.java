/*
 * Background thread that pushes a local directory tree to a remote server over SFTP every few
 * seconds. Each cycle sends only the files modified since the last successful copy. After a cycle
 * in which every file was uploaded, the time is saved in a file inside the watched directory, so a
 * restart resumes from there. Files that fail to upload leave the timestamp unchanged, so the next
 * cycle sends them again. An optional DirCopyLog receives a line per copied file and per cycle.
 */
package com.eltevel.monitor.tool;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.eltevel.utils.lang.IOUtil;
import com.eltevel.utils.lang.JavaUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * 目录复制到远程服务器
 * 
 */
public class DirCopy extends Thread {
	private final static Logger logger = Logger.getLogger(DirCopy.class);

	private String localPath;
	private String destPath;
	private String destUser;
	private String destPwd;
	private String destSrv;
	private int inteval;
	/**
	 * Epoch milliseconds; files with a later modification time are copied, and 0 means copy
	 * everything.
	 */
	private long lastCopyTime;
	private DirCopyLog dirCopyLog;
	public void setDirCopyLog(DirCopyLog dirCopyLog){
		this.dirCopyLog=dirCopyLog;
	}

	private String lastCopyTimeFilepath = null;

	public DirCopy(String localPath, String destSrv, String destPath,
			String destUser, String destPwd, int inteval) throws IOException {
		File f = new File(localPath);
		// The constructor rejects any path that is not an existing directory.
		if (!f.isDirectory() || !f.exists()) {
			throw new RuntimeException("localPath set error!" + localPath);
		}
		this.localPath = f.getAbsolutePath();
		this.destPath = destPath;
		this.destUser = destUser;
		this.destPwd = destPwd;
		this.destSrv = destSrv;
		this.inteval = inteval;

		// 目前的最后拷贝时间存在硬盘上，作为一个文件once失败不影响下一次
		lastCopyTimeFilepath = this.localPath + "/ssh_last_copy_time.txt";
		lastCopyTime = this.getLastCopyTimeFromFile();
	}

	private long getLastCopyTimeFromFile() throws IOException {
		File f = new File(lastCopyTimeFilepath);
		if (!f.exists()) {
			return 0;
		}

		byte[] data = IOUtil.getFileData(lastCopyTimeFilepath);
		// The timestamp file holds the decimal text of a millisecond value, read and written as
		// GBK.
		return Long.parseLong(new String(data, "GBK"));
	}

	private void saveLastCopyTimeToFile() throws UnsupportedEncodingException,
			IOException {
		IOUtil.saveToFile(("" + lastCopyTime).getBytes("GBK"),
				lastCopyTimeFilepath);
	}

	/**
	 * Breadth-first walk over every subdirectory, using fileQueue as the list of directories still
	 * to scan.
	 */
	private ArrayList<String> getNeedCopyFileList() {
		ArrayList<String> files = new ArrayList<String>();
		File root = new File(localPath);

		LinkedList<File> fileQueue = new LinkedList<File>();
		fileQueue.add(root);

		while (fileQueue.size() > 0) {
			File dir = fileQueue.removeFirst();
			File[] subFiles = dir.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				if (subFiles[i].isDirectory()) {
					fileQueue.add(subFiles[i]);
				} else {
					// Compares modification time with lastCopyTime and skips the timestamp file
					// itself, which lives in the same tree.
					if (subFiles[i].lastModified() > lastCopyTime
							&& !lastCopyTimeFilepath.equals(subFiles[i]
									.getAbsolutePath())) {
						files.add(subFiles[i].getAbsolutePath());
					}
				}
			}
		}

		return files;
	}

	private void moveFiles(ArrayList<String> files) throws IOException {
		SshClient ssh = new SshClient();
		ssh.connect(destSrv);
		PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
		auth.setAuthenticationPrompt(null);
		auth.setUsername(destUser);
		auth.setPassword(destPwd);
		int result = ssh.authenticate(auth);

		if (result == AuthenticationProtocolState.COMPLETE) {
			logger.info("login Ok ... start upload ...");
			SftpClient sftpClient = ssh.openSftpClient();
			int failCount = 0;

			for (String filepath : files) {
				// Replaces the local root with destPath: root /data/a, file /data/a/x/y.txt and
				// destPath /backup give /backup/x/y.txt.
				String remotePath = destPath
						+ filepath.substring(this.localPath.length());
				// Turns Windows separators into forward slashes for the remote side.
				remotePath = remotePath.replaceAll("\\\\", "/");
				try {
					sftpClient.put(filepath, remotePath);
					String logStr="copy ... " + filepath + " --> "
					+ remotePath;
					JavaUtil.debugPrint(logStr);
					if(this.dirCopyLog!=null){
						dirCopyLog.addLog(logStr);
					}
				} catch (Exception ex) {
					logger.info("filepath:" + filepath);
					logger.error("", ex);
					// One failed file does not stop the others; failures are counted and reported
					// after the loop.
					failCount++;
				}
			}

			sftpClient.quit();

			ssh.disconnect();
			if (failCount > 0) {
				// 不记录拷贝时间, 下次重拷
				throw new IOException(failCount + " files copy fail");
			}
		} else {
			throw new RuntimeException("ssh server login Fail");
		}

	}

	private void doCopy() throws UnsupportedEncodingException, IOException {
		ArrayList<String> files = this.getNeedCopyFileList();
		if (files.size() > 0) {
			this.moveFiles(files);
			// 只有认为成功后才记录拷贝的记录
			lastCopyTime = System.currentTimeMillis();
			this.saveLastCopyTimeToFile();
		}
	}

	public void doCopyAll() {
		// Makes the next cycle resend every file; the value on disk changes only after that cycle
		// succeeds.
		lastCopyTime = 0;
	}

	@Override
	public void run() {
		long startT;
		int count = 0;

		try {
			int i=0;
			while (true) {
				try {
					startT = System.currentTimeMillis();
					count++;

					this.doCopy();

					long completeT = System.currentTimeMillis();
					long t = completeT - startT;
					JavaUtil.debugPrint("doCopy time:" + t);
					i++;
					if(dirCopyLog!=null){
						dirCopyLog.addLog("...  "+i);
					}
					// inteval is in seconds; the long literal keeps the multiplication in long
					// arithmetic.
					Thread.sleep(this.inteval * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// 网络或登录失败, 下个周期再试
					logger.error("doCopy error", e);
					// An interrupt during this sleep escapes to the outer catch, which ends the
					// process.
					Thread.sleep(this.inteval * 1000L);
				}
			}//end while
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}

	}
}
