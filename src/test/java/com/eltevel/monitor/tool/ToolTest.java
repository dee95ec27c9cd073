/*
 * Runs the command-line tools against a real database and a local SSH server. captureOut swaps
 * System.out for a UTF-8 buffer around an action and restores it in finally, so printed output can
 * be asserted; callPrivate reaches DBMaintaince's private static one-string methods by reflection.
 * The tests cover database stats and SQL-file runs, SSH upload, download and shell, periodic
 * directory copying over SSH, and a web check that restarts up to a daily limit.
 */
package com.eltevel.monitor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.eltevel.utils.lang.PropertyUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * 命令行工具: 数据库在 conf/jdbc.properties, SSH 服务器由 scripts/start-sshd.sh 在本机启动(sshtest/sshtest)
 */
public class ToolTest {

	/**
	 * Like Runnable but may throw checked exceptions, so tool calls can be passed as lambdas.
	 */
	interface Act {
		void run() throws Exception;
	}

	static String captureOut(Act act) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			act.run();
		} finally {
			// Restored in finally so a failing action does not leave System.out redirected for
			// later tests.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	static void callPrivate(String name, String db) throws Exception {
		Method m = DBMaintaince.class.getDeclaredMethod(name, String.class);
		m.setAccessible(true);
		// A null target works because the looked-up methods are static.
		m.invoke(null, db);
	}

	@Test
	public void dbMaintainceStatAndExecuteSql() throws Exception {
		// A static path, set before the private methods are called.
		DBMaintaince.jdbcConfigPath = "conf/jdbc.properties";
		String stat = captureOut(() -> callPrivate("dbStat", "monitor"));
		assertTrue(stat, stat.contains("tableName\tRowCount\tSize") && stat.contains("\nTBL_RUN_DATA\t") && stat.contains("totalSize:"));

		String name = "dbm-" + System.nanoTime();
		File sql = new File("sql.txt");
		// The # line must not run and the blank line is in the file as well; only the select
		// prints a result.
		Files.write(sql.toPath(), ("# 注释行不执行 select 1/0 x\ninsert into TBL_SERVER_GROUP(Name) values('" + name + "')\n\n"
				+ "select Name from TBL_SERVER_GROUP where Name='" + name + "'\n"
				+ "delete from TBL_SERVER_GROUP where Name='" + name + "'\n").getBytes("UTF-8"));
		try {
			String out = captureOut(() -> callPrivate("executeSql", "monitor"));
			assertTrue(out, out.contains("[{Name=" + name + "}]"));
			assertFalse(out, out.contains("注释行"));
		} finally {
			// sql.txt sits in the working directory and is removed even if an assertion fails.
			sql.delete();
		}
	}

	static String[] sshArgs(String act, String pwd, String... more) {
		List<String> args = new ArrayList<String>();
		// Host, port and user are fixed; only the action, password and extra options change
		// between calls.
		Collections.addAll(args, "--" + act, "--host", "127.0.0.1", "--port", "22", "--user", "sshtest", "--pwd", pwd);
		Collections.addAll(args, more);
		return args.toArray(new String[0]);
	}

	@Test
	public void sshToolMovesFilesAndRunsCommand() throws Exception {
		String id = "" + System.nanoTime();
		Path local = Files.createTempFile("up", ".txt");
		Files.write(local, ("上传 " + id).getBytes("UTF-8"));
		String remote = "/tmp/sshtool-" + id + ".txt";
		SSHTool.main(sshArgs("upload", "sshtest", "--remotePath", remote, "--localPath", local.toString()));
		assertEquals("上传 " + id, new String(Files.readAllBytes(Path.of(remote)), "UTF-8"));

		Path back = Files.createTempFile("down", ".txt");
		SSHTool.main(sshArgs("download", "sshtest", "--remotePath", remote, "--localPath", back.toString()));
		assertEquals("上传 " + id, new String(Files.readAllBytes(back), "UTF-8"));

		// whoami should print sshtest, and the output should also hold the file uploaded above.
		String out = captureOut(() -> SSHTool.main(sshArgs("shell", "sshtest", "--cmd", "whoami; sleep 3; cat " + remote)));
		assertTrue(out, out.contains("sshtest\n") && out.contains("上传 " + id));

		String wrong = "/tmp/sshtool-wrong-" + id;
		// With a wrong password main does not throw, but the remote file must not appear.
		SSHTool.main(sshArgs("upload", "wrong", "--remotePath", wrong, "--localPath", local.toString()));
		assertFalse(new File(wrong).exists());
		// With no arguments the tool prints usage starting with "--download --host".
		assertTrue(captureOut(() -> SSHTool.main(new String[0])).startsWith("--download --host"));
	}

	@Test
	public void dirCopyCopiesChangedFiles() throws Exception {
		Path src = Files.createTempDirectory("dircopy");
		File dest = Files.createTempDirectory("dircopy-dest").toFile();
		// Made world-writable so the sshtest login can write into a directory created by the
		// test's user.
		Files.setPosixFilePermissions(dest.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
		Files.write(src.resolve("a.txt"), "a".getBytes());
		Files.write(src.resolve("b.txt"), "b".getBytes());
		final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
		DirCopy copy = new DirCopy(src.toString(), "localhost", dest.getPath(), "sshtest", "sshtest", 1);
		copy.setDirCopyLog(logs::add);
		copy.setDaemon(true);
		copy.start();
		// After the wait both files are copied and ssh_last_copy_time.txt has been written in the
		// source directory.
		Thread.sleep(2500);
		assertEquals("a", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));
		assertEquals("b", new String(Files.readAllBytes(new File(dest, "b.txt").toPath())));
		assertTrue(Files.exists(src.resolve("ssh_last_copy_time.txt")));
		// With the log cleared, only b.txt is changed, so it must be the one "copy ... " entry.
		logs.clear();
		Files.write(src.resolve("b.txt"), "b2".getBytes());
		Thread.sleep(2500);
		assertEquals("b2", new String(Files.readAllBytes(new File(dest, "b.txt").toPath())));
		List<String> copied = new ArrayList<String>();
		for (String log : logs) {
			if (log.startsWith("copy ... ")) {
				copied.add(log);
			}
		}
		assertEquals(Collections.singletonList("copy ... " + src.resolve("b.txt") + " --> " + dest.getPath() + "/b.txt"), copied);

		// 远程没有 sub 目录时拷贝失败, 有了以后下个周期再拷
		Files.createDirectory(src.resolve("sub"));
		// Copying sub/c.txt first fails because sub does not exist at the destination.
		Files.write(src.resolve("sub/c.txt"), "c".getBytes());
		Thread.sleep(2000);
		File remoteSub = new File(dest, "sub");
		// Once sub exists and is writable, the next pass must copy c.txt.
		assertTrue(remoteSub.mkdir() && remoteSub.setWritable(true, false));
		Thread.sleep(2500);
		assertEquals("c", new String(Files.readAllBytes(new File(remoteSub, "c.txt").toPath())));
	}

	@Test
	public void webSrvCheckRestartsUpToDailyLimit() throws Exception {
		// Port 0 takes any free port; the handler always answers "version 2.0".
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			byte[] answer = "version 2.0".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		web.start();
		File conf = File.createTempFile("WebSrvCheck", ".conf");
		WebSrvCheck.configFilepath = conf.getPath();
		// The restart log in HOME is deleted first so its line count starts at zero.
		File restartLog = new File(System.getenv("HOME"), "tomcat_restart.log");
		restartLog.delete();
		try {
			String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/__data.stat?type=ver";
			// "2.0" is in the answer, so no restart happens and no log appears.
			WebSrvCheck.main(new String[] { "--checkUrl", url, "--successWord", "2.0" });
			assertFalse(restartLog.exists());
			// Three failing checks with a limit of 2 are expected to restart only twice.
			for (int i = 0; i < 3; i++) {
				WebSrvCheck.main(new String[] { "--checkUrl", url, "--successWord", "3.0", "--retartTimes", "2" });
			}
			assertEquals(2, Files.readAllLines(restartLog.toPath()).size());
			// The restart count for today is kept under the day of the month in a file named after
			// the config path plus ".yyyy-MM".
			String month = conf.getPath() + "." + new SimpleDateFormat("yyyy-MM").format(new Date());
			assertEquals("2", PropertyUtil.loadFromFile(month).getProperty(new SimpleDateFormat("dd").format(new Date())));
			// Removing the month file clears the count, and testRestart is expected to add a third
			// line.
			new File(month).delete();
			WebSrvCheck.main(new String[] { "--act", "testRestart" });
			assertEquals(3, Files.readAllLines(restartLog.toPath()).size());
		} finally {
			web.stop(0);
		}
	}
}
