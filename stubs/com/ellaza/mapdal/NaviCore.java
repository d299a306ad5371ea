/*
 * Stand-in for the map SDK's NaviCore; not the real engine.
 * A data file is recognised by its first line "NAVIDATA <vendor> <year> <month> <build>";
 * anything else has no metadata (null).
 */
package com.ellaza.mapdal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class NaviCore {
	public static NaviDataMetadata getNaviDataMetadata(String path) {
		File f = new File(path);
		if (!f.isFile()) {
			return null;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String line = in.readLine();
				if (line == null || !line.startsWith("NAVIDATA ")) {
					return null;
				}
				String[] p = line.trim().split(" +");
				NaviDataMetadata m = new NaviDataMetadata();
				m.mapbarVersion = new NaviDataVersion(p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]),
						Integer.parseInt(p[4]));
				return m;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
