/*
 * Creates a server group through AdminServerAction, assigns two servers to it and inserts run data
 * for both. It then checks the group table, the graph parameter string and the PNG that
 * DataGraphUtil renders from it. All rows are found by the group name, which is unique for each
 * run, and the @After method removes them.
 */
package com.eltevel.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import com.eltevel.monitor.view.model.RunData;
import com.eltevel.monitor.view.model.ServerGroup;

public class ServerGroupTest extends ViewTestBase {
	String name = "group-" + System.nanoTime();

	@After
	public void cleanGroup() {
		// Both member servers are cleaned as well as the group, since run data was inserted under
		// their names.
		clean(name + "-s1");
		clean(name + "-s2");
		jt.update("delete from TBL_SERVER_GROUP where Name=?", name);
	}

	@Test
	public void groupTableAndGraph() throws Exception {
		AdminServerAction.getServerGroupAddPageData(param(name));
		ServerGroup group = null;
		// Finds the group by its unique name; if creation failed, group stays null and the next
		// line throws.
		for (ServerGroup g : (ArrayList<ServerGroup>) AdminServerAction.getServerGroupPageData().get("serverGroups")) {
			if (g.getName().equals(name)) {
				group = g;
			}
		}
		assertEquals(0, group.getGroupServerList().size());
		String id = "" + group.getId();
		// Names are padded with spaces and separated by CRLF and a blank line; the three table
		// rows below show both were still read.
		AdminServerAction.getServerGroupUpdatePageData(id, " " + name + "-s1\r\n\n" + name + "-s2 \n");
		addRunData(name + "-s1", TODAY, "pro.a", 1, 3);
		addRunData(name + "-s1", TODAY, "pro.a", 1, 4);
		// This row belongs to another day and is left out: the s1 total below is 3 + 4 = 7, not
		// 107.
		addRunData(name + "-s1", 19990101, "pro.a", 1, 100);
		addRunData(name + "-s2", TODAY, "queue", 2, 4);
		addRunData(name + "-s2", TODAY, "queue", 2, 6);

		HashMap<Object, Object> data = AdminServerAction.getServerGroupDataPageData(id, "5");
		ArrayList<ArrayList<HashMap<String, Object>>> table = (ArrayList<ArrayList<HashMap<String, Object>>>) data.get("tableData");
		// One header row, then one row per member server.
		assertEquals(3, table.size());
		// Column 0 of the header row is left for server names; data names start at column 1.
		assertEquals("pro.a", table.get(0).get(1).get("title"));
		assertEquals("queue", table.get(0).get(2).get("title"));
		assertEquals(name + "-s1", table.get(1).get(0).get("title"));
		assertEquals(7, ((RunData) table.get(1).get(1).get("data")).getData1());
		// s1 has no queue data, so that cell has an empty title.
		assertEquals("", table.get(1).get(2).get("title"));
		RunData queue = (RunData) table.get(2).get(2).get("data");
		// 4 + 6 = 10 for the two queue rows of s2.
		assertEquals(10, queue.getData1());
		assertEquals(2, queue.getData2());

		data = AdminServerAction.getServerGroupSrvDataPageData(name + "-s1", "pro.a", "5", id);
		String param = (String) data.get("picDataParam");
		assertTrue(param, param.matches("1a\\d+_0a4a0a0a0_-?\\d+a3a0a0a0"));
		// Both the generated string and a fixed one must render as an 800 by 600 image.
		for (String p : new String[] { param, "4a1700000000_0a30a3a15a5_-60a20a4a9a2" }) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataGraphUtil.genGraph(png, p);
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
			assertEquals(800, img.getWidth());
			assertEquals(600, img.getHeight());
		}

		// 200 条以上时每 dividePeriod 条合成一个点, 每条数据都算进去
		for (int i = 0; i < 250; i++) {
			// 250 rows of 1 exceed 200, so the graph merges them into points.
			addRunData(name + "-s1", TODAY, "pro.b", 1, 1);
		}
		// The first part before "_" is not a point, so the loop below starts at index 1.
		String[] points = ((String) AdminServerAction.getServerGroupSrvDataPageData(name + "-s1", "pro.b", "5", id).get("picDataParam")).split("_");
		int sum = 0;
		for (int i = 1; i < points.length; i++) {
			// The second "a"-separated field of each point is added up, and it must total 250 so
			// that no row is lost when points are merged.
			sum += Integer.parseInt(points[i].split("a")[1]);
		}
		assertEquals(250, sum);
	}
}
