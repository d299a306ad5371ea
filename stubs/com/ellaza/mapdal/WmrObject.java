/*
 * Stand-in for the map SDK's WmrObject (one region of the WorldManager tree); not the real engine.
 * level 0 root, 1 province, 2 city. getChildren never returns null.
 */
package com.ellaza.mapdal;

public class WmrObject {
	public String chsName;
	public int level;
	public boolean specialAdmin;
	private int mId;
	private int mParentId;

	public WmrObject(int id) {
		mId = id;
		Places.Region r = Places.region(id);
		if (r != null) {
			chsName = r.name;
			level = r.level;
			specialAdmin = r.specialAdmin;
			mParentId = r.parentId;
		} else {
			mParentId = -1;
		}
	}

	public int getId() {
		return mId;
	}

	public int getParentId() {
		return mParentId;
	}

	public WmrObject[] getChildren() {
		Places.Region r = Places.region(mId);
		if (r == null) {
			return new WmrObject[0];
		}
		WmrObject[] children = new WmrObject[r.children.size()];
		for (int i = 0; i < children.length; i++) {
			children[i] = new WmrObject(r.children.get(i).id);
		}
		return children;
	}
}
