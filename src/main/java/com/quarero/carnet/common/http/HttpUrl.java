/*
 * The three base URLs end in a slash so HttpCommon can append action names directly. The two
 * upload URLs are complete endpoints and hold the same value.
 */
package com.quarero.carnet.common.http;

/**
 * 类描述:WEB URL
 */

public class HttpUrl {

	public static final String BASEURL = "http://mg.vehicle-cloud.example/tcn-mg/m/telematics/mg/";

	public static final String AVNBASEURL = "http://vg.vehicle-cloud.example/tcn-vg/m/telematics/vg/";

	public static final String MIRRORBASEURL = "http://tg.vehicle-cloud.example/tcn-tg/m/telematics/tg/"; 

	public static final String actionUploadUrlVt = "http://mg.vehicle-cloud.example/tcn-mg/m/telematics/mglog/sendLogFile";
	public static final String actionUploadUrl = "http://mg.vehicle-cloud.example/tcn-mg/m/telematics/mglog/sendLogFile";

}
