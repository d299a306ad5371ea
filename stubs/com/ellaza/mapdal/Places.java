/*
 * Stand-in for the map SDK's place data (not the real engine): the small place list in
 * stubs/ellaza/places.txt (or the file the property ellaza.places names), read once.
 * World coordinates are degrees x 1e5 (x longitude, y latitude), as the app uses them.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

	public static final int ROOT_ID = 0;

	/** A province (level 1), a city (level 2) or the root (level 0). */
	public static class Region {
		public int id;
		public int parentId;
		public int level;
		public String name;
		public boolean specialAdmin;
		public Point pos;
		public final List<Region> children = new ArrayList<Region>();
	}

	/** A point of interest. */
	public static class Place {
		public int cityId;
		public String name;
		public String category;
		public String address;
		public String road;
		public Point pos;
	}

	private static List<Region> sRegions;
	private static List<Place> sPlaces;

	private Places() {
	}

	private static synchronized void load() {
		if (sRegions != null) {
			return;
		}
		List<Region> regions = new ArrayList<Region>();
		List<Place> places = new ArrayList<Place>();
		Region root = new Region();
		root.id = ROOT_ID;
		root.parentId = -1;
		root.name = "中国";
		regions.add(root);
		try {
			File f = new File(System.getProperty("ellaza.places", "stubs/ellaza/places.txt"));
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] p = line.split("\\|");
				if ("P".equals(p[0])) {
					Region r = new Region();
					r.id = Integer.parseInt(p[1]);
					r.parentId = ROOT_ID;
					r.level = 1;
					r.name = p[2];
					r.specialAdmin = "1".equals(p[3]);
					regions.add(r);
					root.children.add(r);
				} else if ("C".equals(p[0])) {
					Region r = new Region();
					r.id = Integer.parseInt(p[1]);
					r.parentId = Integer.parseInt(p[2]);
					r.level = 2;
					r.name = p[3];
					r.pos = toWorld(p[4], p[5]);
					regions.add(r);
					Region parent = find(regions, r.parentId);
					if (parent != null) {
						parent.children.add(r);
						if (parent.pos == null) {
							parent.pos = r.pos;
						}
					}
				} else if ("I".equals(p[0])) {
					Place pl = new Place();
					pl.cityId = Integer.parseInt(p[1]);
					pl.name = p[2];
					pl.category = p[3];
					pl.address = p[4];
					pl.road = p[5];
					pl.pos = toWorld(p[6], p[7]);
					places.add(pl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sRegions = regions;
		sPlaces = places;
	}

	private static Point toWorld(String lon, String lat) {
		return new Point((int) Math.round(Double.parseDouble(lon) * 1e5),
				(int) Math.round(Double.parseDouble(lat) * 1e5));
	}

	private static Region find(List<Region> regions, int id) {
		for (Region r : regions) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	public static Region region(int id) {
		load();
		return find(sRegions, id);
	}

	public static List<Place> places() {
		load();
		return Collections.unmodifiableList(sPlaces);
	}

	/** True if the place lies in the region: its city, or the province of its city, or the root. */
	public static boolean inRegion(Place p, int regionId) {
		if (regionId == ROOT_ID || p.cityId == regionId) {
			return true;
		}
		Region city = region(p.cityId);
		return city != null && city.parentId == regionId;
	}

	public static Place nearest(Point pt) {
		Place best = null;
		double bestDis = Double.MAX_VALUE;
		for (Place p : places()) {
			double d = distance(pt, p.pos);
			if (d < bestDis) {
				bestDis = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres between two world points. */
	public static double distance(Point a, Point b) {
		double lat1 = Math.toRadians(a.y / 1e5), lat2 = Math.toRadians(b.y / 1e5);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.x - a.x) / 1e5);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Bearing from a to b in degrees, clockwise from north. */
	public static double bearing(Point a, Point b) {
		double lat1 = Math.toRadians(a.y / 1e5), lat2 = Math.toRadians(b.y / 1e5);
		double dLon = Math.toRadians((b.x - a.x) / 1e5);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** Metres per world unit along x and y at a latitude. */
	public static double metresPerUnitX(int y) {
		return 111320.0 * Math.cos(Math.toRadians(y / 1e5)) / 1e5;
	}

	public static double metresPerUnitY() {
		return 110540.0 / 1e5;
	}
}
