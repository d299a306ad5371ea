/*
 * Serializable notification record whose fields mirror the sys_notify columns; read 0 and deleted
 * "N" match the table defaults.
 */
package com.elranex.carnet.adCenter.data;

import java.io.Serializable;

public class SystemNotification implements Serializable{
	public int formWhich = 0;
	public int id = -1;
	public String displayTime = "";
	public String title = "";
	public String content = "";
	public String url = "";
	public String key = "";
	public String type = "";
	public int read = 0;
	public String deleted = "N";	
}
